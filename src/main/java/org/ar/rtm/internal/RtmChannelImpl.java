/*
 * Exposes a native messaging channel through the public RtmChannel API, turning the native layer's
 * asynchronous results into ResultCallback calls and its events into RtmChannelListener calls.
 * attach creates the native channel through the client's native service and registers the inner
 * event handler. join, leave, getMembers and sendMessage each call the native channel, store the
 * caller's callback only when the native call reports OK, and otherwise fail that callback at
 * once. The inner handler later takes the stored callback out under mChannelCallbackLock and runs
 * it outside the lock. mChannelLock guards the native channel and client references against detach
 * and release, and mChannelCallbackLock guards the pending callbacks.
 */
package org.ar.rtm.internal;

import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

import org.ar.rtm.ErrorInfo;
import org.ar.rtm.ResultCallback;
import org.ar.rtm.RtmChannel;
import org.ar.rtm.RtmChannelAttribute;
import org.ar.rtm.RtmChannelListener;
import org.ar.rtm.RtmChannelMember;
import org.ar.rtm.RtmMessage;
import org.ar.rtm.RtmSdkContext;
import org.ar.rtm.SendMessageOptions;
import org.ar.rtm.jni.CHANNEL_MESSAGE_ERR_CODE;
import org.ar.rtm.jni.GET_MEMBERS_ERR;
import org.ar.rtm.jni.IChannel;
import org.ar.rtm.jni.IChannelEventHandler;
import org.ar.rtm.jni.IChannelMember;
import org.ar.rtm.jni.IFileMessage;
import org.ar.rtm.jni.IImageMessage;
import org.ar.rtm.jni.IMessage;
import org.ar.rtm.jni.IRtmChannelAttribute;
import org.ar.rtm.jni.ISendMessageOptions;
import org.ar.rtm.jni.JOIN_CHANNEL_ERR;
import org.ar.rtm.jni.LEAVE_CHANNEL_ERR;
import org.ar.rtm.jni.MESSAGE_TYPE;

public class RtmChannelImpl extends RtmChannel {
    /**
     * Set by attach and cleared by detach; its mRtmServiceNative creates the native channel and
     * outgoing messages, and a null value makes isNativeReady false.
     */
    private RtmClientImpl mRtmClient;
    private IChannel mChannelNative;
    private ChannelEventHandlerNative mChannelListenerNative;
    private long fChannelNativeHandle;


    /**
     * Empty arrays used only as monitors. The public methods take mChannelLock before
     * mChannelCallbackLock, while the event handler takes only mChannelCallbackLock, so the two
     * locks are never acquired in opposite orders.
     */
    private final byte[] mChannelLock = new byte[0];
    private final byte[] mChannelCallbackLock = new byte[0];

    private String mChannelId;
    private RtmChannelListener mChannelListener;

    /**
     * Each pending request has a single slot, so a second join made before the first completes
     * overwrites the first callback, and that first callback then gets no result.
     */
    private ResultCallback<Void> mJoinChannelCallback;
    private ResultCallback<Void> mLeaveChannelCallback;
    private ResultCallback<List<RtmChannelMember>> mGetMembersCallback;
    /**
     * Keyed by message id and holding at most 500 entries; past that the least recently used
     * callback is evicted and never receives its send result.
     */
    private final LruCache<Long, ResultCallback<Void>> mSendChannelMessageCallbacks = new LruCache<>(500);

    private boolean mIsReleased = false;

    public RtmChannelImpl(String channelId, RtmChannelListener channelListener){
        mChannelId = channelId;
        mChannelListener = channelListener;
    }

    /**
     * Returns false when createChannel yields null; the channel then stays not ready and later
     * calls fail through their callbacks.
     */
    boolean attach(RtmClientImpl rtmClient) {
        synchronized(mChannelLock){
            mRtmClient = rtmClient;
            mChannelListenerNative = new ChannelEventHandlerNative();
            mChannelNative = rtmClient.mRtmServiceNative.createChannel(mChannelId, mChannelListenerNative);
            return (mChannelNative != null);
        }
    }

    /**
     * Releases the native channel at most once and drops the client, so later calls see
     * isNativeReady false. Pending callbacks are left in place.
     */
    void detach() {
        synchronized (mChannelLock){
            if(mChannelNative != null){
                mChannelNative.release();
                mChannelNative = null;
            }
            if(mChannelListenerNative != null){
                mChannelListenerNative = null;
            }
            mRtmClient = null;
        }
    }

    boolean isChannelNativeReady(){
        synchronized (mChannelLock){
            return isNativeReady();
        }
    }

    /**
     * Callers must hold mChannelLock, since detach can null these references from another thread.
     */
    private boolean isNativeReady(){
        return (mChannelNative != null && mRtmClient != null && mRtmClient.mRtmServiceNative != null);
    }

    @Override
    public void join(ResultCallback<Void> callback) {
        // Stays null when the native side is not ready, which the failure branch below maps to
        // JOIN_CHANNEL_ERR_REJECTED.
        JOIN_CHANNEL_ERR errCode = null;
        synchronized (mChannelLock){
            if(isNativeReady()){
                synchronized (mChannelCallbackLock){
                    // The callback is stored only when the native call accepted the request,
                    // because only then will onJoinSuccess or onJoinFailure arrive to consume it.
                    errCode = RtmSdkContext.swigValueToEnumSafe(mChannelNative.join(), JOIN_CHANNEL_ERR.class);
                    if(errCode == JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_OK){
                        mJoinChannelCallback = callback;
                    }
                }
            }
        }

        // Failures are reported after both locks are released, so a callback that calls back into
        // this channel does not run while the locks are held. For example, after release errCode
        // stays null and the callback gets onFailure with JOIN_CHANNEL_ERR_REJECTED.
        if(errCode != JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_OK && callback != null){
            if(errCode == null){
                errCode = JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_REJECTED;
            }
            callback.onFailure(new ErrorInfo(errCode.swigValue(), errCode.toString()));
        }
    }

    @Override
    public void leave(ResultCallback<Void> callback) {
        // Same pattern as join: null means not ready and becomes LEAVE_CHANNEL_ERR_REJECTED, and
        // the callback is kept only on OK for onLeave.
        LEAVE_CHANNEL_ERR errCode = null;
        synchronized (mChannelLock){
            if(isNativeReady()){
                synchronized (mChannelCallbackLock){
                    errCode = RtmSdkContext.swigValueToEnumSafe(mChannelNative.leave(), LEAVE_CHANNEL_ERR.class);
                    if(errCode == LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_OK){
                        mLeaveChannelCallback = callback;
                    }
                }
            }
        }

        if(errCode != LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_OK && callback != null){
            if(errCode == null){
                errCode = LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_REJECTED;
            }
            callback.onFailure(new ErrorInfo(errCode.swigValue(), errCode.toString()));
        }
    }

    @Override
    public void sendMessage(RtmMessage rtmMessage, ResultCallback<Void> callback) {
        // Null options select the single-argument native send without offline or historical flags.
        sendMessage(rtmMessage, null, callback);
    }

    @Override
    public void sendMessage(RtmMessage rtmMessage, SendMessageOptions options, ResultCallback<Void> callback) {
        CHANNEL_MESSAGE_ERR_CODE errCode = null;

        // Taken under mChannelLock like join, leave and getMembers, so release() cannot detach
        // the native channel mid-send.
        synchronized (mChannelLock){
            // A null message or an unready channel leaves errCode null, reported below as
            // CHANNEL_MESSAGE_ERR_FAILURE.
            if(isNativeReady() && rtmMessage != null){
                IMessage iMessage = null;
                // only text messages are sent
                if(rtmMessage.getMessageType() == MESSAGE_TYPE.MESSAGE_TYPE_TEXT.swigValue()){
                    iMessage = mRtmClient.mRtmServiceNative.createMessage(rtmMessage.getText());
                }

                // A non-text message leaves iMessage null and also ends in
                // CHANNEL_MESSAGE_ERR_FAILURE.
                if(iMessage != null){
                    iMessage.setText(rtmMessage.getText());
                    // The callback is stored under mChannelCallbackLock in the same block as the
                    // native send, so a result that arrives on another thread finds it.
                    synchronized (mChannelCallbackLock){
                        int sendMessageErrCode;
                        if(options == null){
                            sendMessageErrCode = mChannelNative.sendMessage(iMessage);
                        }else{
                            ISendMessageOptions iSendMessageOptions =
                                    new ISendMessageOptions(options.enableOfflineMessaging, options.enableHistoricalMessaging);
                            sendMessageErrCode = mChannelNative.sendMessage(iMessage, iSendMessageOptions);
                        }
                        errCode = RtmSdkContext.swigValueToEnumSafe(sendMessageErrCode, CHANNEL_MESSAGE_ERR_CODE.class);

                        if(errCode == CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_OK
                                && callback != null){
                            // The message id is the key onSendMessageResult looks up by requestId.
                            // A null callback is never stored, so its result is dropped.
                            mSendChannelMessageCallbacks.put(iMessage.getMessageId(), callback);
                        }
                    }
                    // The native message is released whether or not the send succeeded; its id was
                    // already read above.
                    iMessage.release();
                }
            }
        }

        if(errCode != CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_OK && callback != null){
            if(errCode == null){
                errCode = CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_FAILURE;
            }
            callback.onFailure(new ErrorInfo(errCode.swigValue(), errCode.toString()));
        }
    }

    @Override
    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        // With no callback there is nowhere to deliver members, so no native request is made.
        if(callback == null){
            return;
        }

        GET_MEMBERS_ERR errCode = null;
        synchronized (mChannelLock){
            if(isNativeReady()){
                synchronized (mChannelCallbackLock){
                    errCode = RtmSdkContext.swigValueToEnumSafe(mChannelNative.getMembers(), GET_MEMBERS_ERR.class);
                    if(errCode == GET_MEMBERS_ERR.GET_MEMBERS_ERR_OK){
                        mGetMembersCallback = callback;
                    }
                }
            }
        }

        // For example, when the native side is not ready, errCode stays null and becomes
        // GET_MEMBERS_ERR_FAILURE.
        if(errCode != GET_MEMBERS_ERR.GET_MEMBERS_ERR_OK){
            if(errCode == null){
                errCode = GET_MEMBERS_ERR.GET_MEMBERS_ERR_FAILURE;
            }
            callback.onFailure(new ErrorInfo(errCode.swigValue(), errCode.toString()));
        }
    }

    @Override
    public String getId() {
        return mChannelId;
    }

    @Override
    public void release() {
        // Guards against a second detach. release and detach leave the channel permanently not
        // ready.
        if(!mIsReleased){
            detach();
            mIsReleased = true;
        }
    }


    /**
     * Each result method takes its pending callback and clears it under mChannelCallbackLock, then
     * invokes it outside the lock, so every stored callback fires at most once.
     */
    private class ChannelEventHandlerNative extends IChannelEventHandler{
        @Override
        public void onJoinSuccess() {
            ResultCallback<Void> tempCallback = null;
            synchronized (mChannelCallbackLock){
                if(mJoinChannelCallback != null){
                    tempCallback = mJoinChannelCallback;
                    mJoinChannelCallback = null;
                }
            }
            if(tempCallback != null) tempCallback.onSuccess(null);
        }

        @Override
        public void onJoinFailure(int errorCode) {
            JOIN_CHANNEL_ERR joinChannelErr = JOIN_CHANNEL_ERR.swigToEnum(errorCode);
            // When the code does not map to an enum value the event is dropped and the stored join
            // callback stays pending.
            if(joinChannelErr == null) return;

            ResultCallback<Void> tempCallback = null;
            synchronized (mChannelCallbackLock){
                if(mJoinChannelCallback != null){
                    tempCallback = mJoinChannelCallback;
                    mJoinChannelCallback = null;
                }
            }
            if(tempCallback != null) tempCallback.onFailure(new ErrorInfo(joinChannelErr.swigValue(), joinChannelErr.toString()));
        }

        @Override
        public void onLeave(int errorCode) {
            ResultCallback<Void> tempCallback = null;
            synchronized (mChannelCallbackLock){
                if(mLeaveChannelCallback != null){
                    tempCallback = mLeaveChannelCallback;
                    mLeaveChannelCallback = null;
                }
            }
            if(tempCallback != null){
                // The raw code is compared with the OK value directly; only failure codes are
                // converted to the enum for the ErrorInfo.
                if(errorCode == LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_OK.swigValue()){
                    tempCallback.onSuccess(null);
                }else {
                    tempCallback.onFailure(new ErrorInfo(LEAVE_CHANNEL_ERR.swigToEnum(errorCode).swigValue(),
                                                            LEAVE_CHANNEL_ERR.swigToEnum(errorCode).toString()));
                }
            }
        }

        @Override
        public void onMessageReceived(String userId, IMessage iMessage) {
            // Messages of undefined type are ignored. Text messages carry only text, while raw
            // messages carry the byte payload as well as text, and both keep the server receive
            // time and the offline flag.
            if(iMessage != null && mChannelListener != null){
                if(iMessage.getMessageType() != MESSAGE_TYPE.MESSAGE_TYPE_UNDEFINED){
                    RtmMessageImpl rtmMessage = null;
                    if(iMessage.getMessageType() == MESSAGE_TYPE.MESSAGE_TYPE_TEXT) {
                        rtmMessage = new RtmMessageImpl(iMessage.getText(), iMessage.getServerReceivedTs(), iMessage.isOfflineMessage());
                    }else if(iMessage.getMessageType() == MESSAGE_TYPE.MESSAGE_TYPE_RAW){
                        rtmMessage = new RtmMessageImpl(iMessage.getRawMessageData(), iMessage.getText(), iMessage.getServerReceivedTs(), iMessage.isOfflineMessage());
                    }
                    // The sender is wrapped together with this channel's id, so the listener knows
                    // which channel the member belongs to.
                    RtmChannelMemberImpl rtmChannelMember = new RtmChannelMemberImpl(userId, mChannelId);
                    mChannelListener.onMessageReceived(rtmMessage, rtmChannelMember);
                }
            }
        }

        @Override
        public void onSendMessageResult(long requestId, int errorCode) {
            // An unmapped code is dropped before the lookup, so the matching callback stays in the
            // cache until it is evicted.
            CHANNEL_MESSAGE_ERR_CODE channelMessageErrCode = CHANNEL_MESSAGE_ERR_CODE.swigToEnum(errorCode);
            if(channelMessageErrCode == null) return;

            ResultCallback<Void> tempCallback = null;
            synchronized (mChannelCallbackLock){
                // Returns null when no callback was stored for this id or it was evicted, in which
                // case the result is silently ignored.
                tempCallback = mSendChannelMessageCallbacks.remove(requestId);
            }
            if(tempCallback != null){
                if(channelMessageErrCode == CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_OK){
                    tempCallback.onSuccess(null);
                }else{
                    tempCallback.onFailure(new ErrorInfo(channelMessageErrCode.swigValue(), channelMessageErrCode.toString()));
                }
            }
        }

        @Override
        public void onMemberJoined(String userId) {
            if(mChannelListener != null){
                RtmChannelMemberImpl rtmChannelMember = new RtmChannelMemberImpl(userId, mChannelId);
                mChannelListener.onMemberJoined(rtmChannelMember);
            }
        }

        @Override
        public void onMemberLeft(String userId) {
            if(mChannelListener != null){
                RtmChannelMemberImpl rtmChannelMember = new RtmChannelMemberImpl(userId, mChannelId);
                mChannelListener.onMemberLeft(rtmChannelMember);
            }
        }

        @Override
        public void onFileMessageReceived(String userId, IFileMessage iFileMessage) {
        }

        @Override
        public void onImageMessageReceived(String userId, IImageMessage iImageMessage) {
        }

        @Override
        public void onGetMembers(final IChannelMember[] iChannelMembers, int errorCode) {
            GET_MEMBERS_ERR getMembersErr = GET_MEMBERS_ERR.swigToEnum(errorCode);
            if(getMembersErr == null) return;

            ResultCallback<List<RtmChannelMember>> temp = null;
            synchronized (mChannelCallbackLock){
                if(mGetMembersCallback != null){
                    temp = mGetMembersCallback;
                    mGetMembersCallback = null;
                }
            }

            if(temp != null){
                if(getMembersErr != GET_MEMBERS_ERR.GET_MEMBERS_ERR_OK){
                    temp.onFailure(new ErrorInfo(getMembersErr.swigValue(), getMembersErr.toString()));
                }else{
                    // An OK code with a null array is reported as failure with error code 1. An
                    // empty array instead yields success with an empty list.
                    if(iChannelMembers == null){
                        temp.onFailure(new ErrorInfo(1));
                        return;
                    }

                    List<RtmChannelMember> rtmChannelMembers = new ArrayList<>();
                    // Each native member is wrapped and then released right away; e.g., three
                    // members yield a list of three wrappers and three release calls.
                    for (int i = 0; i < iChannelMembers.length; i++) {
                        rtmChannelMembers.add(new RtmChannelMemberImpl(iChannelMembers[i]));
                        iChannelMembers[i].release();
                    }
                    temp.onSuccess(rtmChannelMembers);
                }
            }
        }

        @Override
        public void onAttributesUpdated(IRtmChannelAttribute[] attributes) {
            // A null array skips the listener, while an empty array still notifies it with an
            // empty list.
            if (attributes != null && mChannelListener != null) {
                List<RtmChannelAttribute> channelAttributes = new ArrayList<>();
                if (attributes.length > 0) {
                    for (int i = 0; i < attributes.length; i++) {
                        IRtmChannelAttribute attribute = attributes[i];
                        // Each native attribute's key, value, last updating user and last update
                        // time are copied into a Java RtmChannelAttribute.
                        RtmChannelAttribute channelAttribute = new RtmChannelAttribute(attribute.getKey(), attribute.getValue(), attribute.getLastUpdateUserId(), attribute.getLastUpdateTs());
                        channelAttributes.add(channelAttribute);
                    }
                }
                mChannelListener.onAttributesUpdated(channelAttributes);
            }
        }

        @Override
        public void onMemberCountUpdated(int memberCount) {
            // The count is passed through unchanged, and only when a listener was supplied.
            if(mChannelListener != null){
                mChannelListener.onMemberCountUpdated(memberCount);
            }
        }
    }
}
