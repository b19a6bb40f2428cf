package org.ar.rtm.jni;

/**
 * Passed between the SDK and the native engine as it is.
 */
public class IChannelAttributeOptions {
}
