package org.ar.rtm.internal;

/**
 * An invitation handed to the native call manager as it is.
 */
public class LocalInvitationWrapper {
}
