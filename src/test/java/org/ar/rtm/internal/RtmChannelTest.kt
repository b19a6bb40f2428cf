/*
 * Drives two RtmClientImpl instances, each logged in through its native service, into the same
 * channel and checks the events and callback results each side sees. Channel events are kept as
 * text lines in an Events queue and callback outcomes in a Result queue. Each test starts
 * asynchronous calls and then blocks up to 5 s for the expected line or result. Every channel made
 * by channelOf is kept in channels and released after each test, and each test uses its own
 * channel id.
 */
package org.ar.rtm.internal

import org.ar.rtm.ErrorInfo
import org.ar.rtm.ResultCallback
import org.ar.rtm.RtmChannel
import org.ar.rtm.RtmChannelAttribute
import org.ar.rtm.RtmChannelListener
import org.ar.rtm.RtmChannelMember
import org.ar.rtm.RtmMessage
import org.ar.rtm.SendMessageOptions
import org.ar.rtm.jni.CHANNEL_MESSAGE_ERR_CODE
import org.ar.rtm.jni.ISendMessageOptions
import org.ar.rtm.jni.JOIN_CHANNEL_ERR
import org.ar.rtm.jni.PEER_SUBSCRIPTION_OPTION
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Channels of two clients on the engine stand-in, used as a caller of the SDK uses them. */
class RtmChannelTest {
    /** Keeps each channel event as a line of text. */
    private class Events : RtmChannelListener {
        /**
         * A blocking queue lets the test thread read, in arrival order, events from whichever
         * thread calls the listener.
         */
        val lines = LinkedBlockingQueue<String>()
        override fun onMemberCountUpdated(memberCount: Int) { lines.add("count $memberCount") }
        override fun onAttributesUpdated(attributes: List<RtmChannelAttribute>) { lines.add("attributes ${attributes.size}") }
        override fun onMessageReceived(message: RtmMessage, fromMember: RtmChannelMember) {
            lines.add("message ${message.messageType} ${message.text} from ${fromMember.userId} in ${fromMember.channelId}")
        }
        override fun onMemberJoined(member: RtmChannelMember) { lines.add("joined ${member.userId}") }
        override fun onMemberLeft(member: RtmChannelMember) { lines.add("left ${member.userId}") }

        /** Waits for [line], skipping other events. */
        fun await(line: String) {
            while (true) {
                // Lines that don't match are consumed and dropped, so consecutive awaits must name
                // events in the order they arrive: an event that came before the awaited one is
                // already gone.
                val next = lines.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no '$line' within 5 s")
                if (next == line) return
            }
        }
    }

    private class Result<T> : ResultCallback<T> {
        val results = LinkedBlockingQueue<Any>()
        /**
         * A success with a null payload, as for Result<Void>, is stored as "ok" because
         * LinkedBlockingQueue rejects null elements; join and the send checks compare against that
         * string.
         */
        override fun onSuccess(responseInfo: T) { results.add(responseInfo ?: "ok") }
        override fun onFailure(errorInfo: ErrorInfo) { results.add(errorInfo) }
        /**
         * Failures come back as ErrorInfo and successes as their payload or "ok", so callers cast
         * the returned value to what they expect.
         */
        fun next(): Any = results.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no result within 5 s")
    }

    private val channels = ArrayList<RtmChannel>()

    /**
     * Releases every channel created through channelOf, including one a test has already released
     * itself, as in leaveAndRelease.
     */
    @After
    fun release() = channels.forEach { it.release() }

    private fun channelOf(userId: String, channelId: String, events: Events): RtmChannel {
        val client = RtmClientImpl()
        // Each channel gets its own client so the two users are separate members; login must
        // return 0 before createChannel is called.
        assertEquals(0, client.mRtmServiceNative.login("token", userId))
        return client.createChannel(channelId, events)!!.also { channels.add(it) }
    }

    private fun join(channel: RtmChannel) = assertEquals("ok", Result<Void>().also { channel.join(it) }.next())

    @Test
    fun joinTellsTheOthers() {
        val aliceEvents = Events()
        val alice = channelOf("alice", "room-join", aliceEvents)
        join(alice)
        // alice's own join is counted, so the member count starts at 1.
        aliceEvents.await("count 1")
        join(channelOf("bob", "room-join", Events()))
        // "joined bob" is awaited before "count 2", so the listener must deliver them in that
        // order.
        aliceEvents.await("joined bob")
        aliceEvents.await("count 2")
    }

    @Test
    fun textMessagesReachTheOtherMember() {
        val alice = channelOf("alice", "room-chat", Events())
        val bobEvents = Events()
        join(alice)
        join(channelOf("bob", "room-chat", bobEvents))

        assertEquals("ok", Result<Void>().also { alice.sendMessage(RtmMessageImpl("hello", 0, false), it) }.next())
        // The 1 in the awaited line is the messageType the receiver sees for this text message.
        bobEvents.await("message 1 hello from alice in room-chat")
        val options = SendMessageOptions().apply { enableOfflineMessaging = true }
        // Enabling offline messaging in the options does not change what an online member
        // receives.
        assertEquals("ok", Result<Void>().also { alice.sendMessage(RtmMessageImpl("again", 0, false), options, it) }.next())
        bobEvents.await("message 1 again from alice in room-chat")

        val failure = CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_FAILURE
        for (message in listOf(null, RtmMessageImpl(byteArrayOf(1, 2), "raw", 0, false))) {
            // poll() without a timeout means a refused send must report its failure before
            // sendMessage returns; a null message and a raw byte message both get
            // CHANNEL_MESSAGE_ERR_FAILURE.
            val refused = Result<Void>().also { alice.sendMessage(message, it) }.results.poll() as ErrorInfo
            assertEquals(failure.swigValue(), refused.errorCode)
            // The description is the enum constant's toString, so renaming the constant changes
            // the text callers see.
            assertEquals(failure.toString(), refused.errorDescription)
        }
    }

    @Test
    fun membersListBothUsers() {
        val alice = channelOf("alice", "room-members", Events())
        join(alice)
        join(channelOf("bob", "room-members", Events()))
        @Suppress("UNCHECKED_CAST")
        val members = Result<List<RtmChannelMember>>().also { alice.getMembers(it) }.next() as List<RtmChannelMember>
        assertEquals(setOf("alice", "bob"), members.map { it.userId }.toSet())
        assertTrue(members.all { it.channelId == "room-members" })
        // A null callback is accepted; the test only needs the call not to throw.
        alice.getMembers(null)
    }

    @Test
    fun leaveAndRelease() {
        val aliceEvents = Events()
        val alice = channelOf("alice", "room-leave", aliceEvents)
        val bob = channelOf("bob", "room-leave", Events())
        join(alice)
        join(bob)
        // bob leaving reaches alice as a "left" event followed by the count dropping back to 1.
        assertEquals("ok", Result<Void>().also { bob.leave(it) }.next())
        aliceEvents.await("left bob")
        aliceEvents.await("count 1")

        alice.release()
        val rejected = JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_REJECTED
        // After release, join is refused synchronously with JOIN_CHANNEL_ERR_REJECTED, yet the
        // channel still reports its id.
        val refused = Result<Void>().also { alice.join(it) }.results.poll() as ErrorInfo
        assertEquals(rejected.swigValue(), refused.errorCode)
        assertEquals("room-leave", alice.id)
    }

    @Test
    fun serviceCallsReachTheEngine() {
        val service = RtmClientImpl().mRtmServiceNative
        val message = service.createMessage("to a peer")!!
        // Sending to a peer before login returns 102, and so does a second logout; every other
        // call here returns 0.
        assertEquals(102, service.sendMessageToPeer("bob", message))
        assertEquals(0, service.login("token", "carol"))
        assertEquals("to a peer", message.text)
        assertEquals(0, service.sendMessageToPeer("bob", message))
        assertEquals(0, service.sendMessageToPeer("bob", message, ISendMessageOptions(false, false)))
        assertEquals(0, service.queryPeersBySubscriptionOption(PEER_SUBSCRIPTION_OPTION.PEER_SUBSCRIPTION_OPTION_ONLINE_STATUS, 1))
        assertEquals(0, service.subscribePeersOnlineStatus(arrayOf("bob"), 1, 2))
        assertEquals(0, service.setParameters("{}"))
        assertNotNull(service.getRtmCallManager(null))
        // An empty channel id with no listener yields no channel.
        assertNull(service.createChannel("", null))
        message.release()
        assertEquals(0, service.logout())
        assertEquals(102, service.logout())
        service.release()
        // Once the service is released it no longer creates messages.
        assertNull(service.createMessage("after release"))
    }
}
