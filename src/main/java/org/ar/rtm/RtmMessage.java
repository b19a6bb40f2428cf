package org.ar.rtm;

/**
 * A message; its type is a MESSAGE_TYPE value (1 for text).
 */
public abstract class RtmMessage {
    public abstract int getMessageType();

    /**
     * For a raw message, this is the text that came with the bytes.
     */
    public abstract String getText();
}
