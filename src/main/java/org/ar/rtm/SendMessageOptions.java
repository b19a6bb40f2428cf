package org.ar.rtm;

/**
 * How a message is sent: kept for an offline receiver, and kept as history.
 */
public class SendMessageOptions {
    /**
     * Both are off by default; ISendMessageOptions carries the same two flags to the engine.
     */
    public boolean enableOfflineMessaging = false;
    public boolean enableHistoricalMessaging = false;
}
