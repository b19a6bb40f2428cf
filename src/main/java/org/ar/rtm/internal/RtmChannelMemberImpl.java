package org.ar.rtm.internal;

import org.ar.rtm.RtmChannelMember;
import org.ar.rtm.jni.IChannelMember;

/**
 * A channel member; one made from a native member copies its ids, so the native one can be released.
 */
public class RtmChannelMemberImpl extends RtmChannelMember {
    private final String userId;
    private final String channelId;

    public RtmChannelMemberImpl(String userId, String channelId) {
        this.userId = userId;
        this.channelId = channelId;
    }

    public RtmChannelMemberImpl(IChannelMember member) {
        // The ids are read once here, so later calls to getUserId and getChannelId never reach the
        // native member.
        this(member.getUserId(), member.getChannelId());
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }
}
