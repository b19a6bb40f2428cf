package org.ar.rtm;

import java.util.List;

/**
 * A message channel that the local user joins, sends to and leaves.
 */
public abstract class RtmChannel {
    /**
     * Every request answers through its callback, not by a return value, because results arrive
     * asynchronously.
     */
    public abstract void join(ResultCallback<Void> callback);

    public abstract void leave(ResultCallback<Void> callback);

    public abstract void sendMessage(RtmMessage message, ResultCallback<Void> callback);

    public abstract void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback);

    public abstract void getMembers(ResultCallback<List<RtmChannelMember>> callback);

    public abstract String getId();

    public abstract void release();
}
