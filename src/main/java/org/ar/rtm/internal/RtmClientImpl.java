package org.ar.rtm.internal;

import org.ar.rtm.RtmChannel;
import org.ar.rtm.RtmChannelListener;
import org.ar.rtm.jni.ARRtmServiceJNI;
import org.ar.rtm.jni.IRtmService;

/**
 * A client of the messaging service: it owns the native service and creates the channels on it.
 */
public class RtmClientImpl {
    public final IRtmService mRtmServiceNative;

    public RtmClientImpl() {
        // The true flag makes this wrapper the owner of the native service, in the usual SWIG
        // manner.
        mRtmServiceNative = new IRtmService(ARRtmServiceJNI.nativeCreateService(), true);
    }

    /**
     * A channel attached to this client's native service, or null when the service refuses it.
     */
    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        RtmChannelImpl channel = new RtmChannelImpl(channelId, channelListener);
        // A refused attach drops the channel, so callers check for null rather than catch an
        // exception.
        return channel.attach(this) ? channel : null;
    }
}
