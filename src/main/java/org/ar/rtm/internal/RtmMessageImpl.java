/*
 * An immutable message whose type is decided by which public constructor is used. The text form
 * sets MESSAGE_TYPE_TEXT and passes no bytes. The raw form sets MESSAGE_TYPE_RAW and keeps both
 * the bytes and the text. Both delegate to the private constructor, which stores the enum's native
 * integer.
 */
package org.ar.rtm.internal;

import org.ar.rtm.RtmMessage;
import org.ar.rtm.jni.MESSAGE_TYPE;

/**
 * A text or raw message, sent by the local user or received from a channel.
 */
public class RtmMessageImpl extends RtmMessage {
    private final int messageType;
    private final String text;
    private final byte[] rawMessage;
    private final long serverReceivedTs;
    private final boolean isOfflineMessage;

    public RtmMessageImpl(String text, long serverReceivedTs, boolean isOfflineMessage) {
        this(MESSAGE_TYPE.MESSAGE_TYPE_TEXT, null, text, serverReceivedTs, isOfflineMessage);
    }

    public RtmMessageImpl(byte[] rawMessage, String text, long serverReceivedTs, boolean isOfflineMessage) {
        this(MESSAGE_TYPE.MESSAGE_TYPE_RAW, rawMessage, text, serverReceivedTs, isOfflineMessage);
    }

    private RtmMessageImpl(MESSAGE_TYPE type, byte[] rawMessage, String text, long serverReceivedTs, boolean isOfflineMessage) {
        // The type is kept as its swig integer (1 for text, 2 for raw), so getMessageType returns
        // the number the native side uses.
        this.messageType = type.swigValue();
        // The array is assigned as passed, not copied, so later changes by the caller show through
        // getRawMessage.
        this.rawMessage = rawMessage;
        this.text = text;
        this.serverReceivedTs = serverReceivedTs;
        this.isOfflineMessage = isOfflineMessage;
    }

    @Override
    public int getMessageType() {
        return messageType;
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * Null for a message built with the text constructor, since it passes no bytes.
     */
    public byte[] getRawMessage() {
        return rawMessage;
    }

    public long getServerReceivedTs() {
        return serverReceivedTs;
    }

    public boolean isOfflineMessage() {
        return isOfflineMessage;
    }
}
