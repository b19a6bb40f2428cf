package org.ar.rtm;

/**
 * A user in a channel.
 */
public abstract class RtmChannelMember {
    /**
     * A user id alone does not name a member across channels; pair it with getChannelId.
     */
    public abstract String getUserId();

    public abstract String getChannelId();
}
