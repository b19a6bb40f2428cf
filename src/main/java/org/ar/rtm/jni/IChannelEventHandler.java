/*
 * Callbacks of one native channel, one abstract method per event, so a concrete handler must
 * implement every one of them.
 */
package org.ar.rtm.jni;

/**
 * Events of one native channel. The engine calls them on its own thread.
 */
public abstract class IChannelEventHandler {
  public abstract void onJoinSuccess();
  /**
   * Failures carry the raw integer code; JOIN_CHANNEL_ERR.swigToEnum and
   * LEAVE_CHANNEL_ERR.swigToEnum map it to a constant, or to null for an unknown code.
   */
  public abstract void onJoinFailure(int errorCode);
  public abstract void onLeave(int errorCode);
  public abstract void onMessageReceived(String userId, IMessage message);
  public abstract void onFileMessageReceived(String userId, IFileMessage message);
  public abstract void onImageMessageReceived(String userId, IImageMessage message);
  public abstract void onSendMessageResult(long messageId, int errorCode);
  public abstract void onMemberJoined(String userId);
  public abstract void onMemberLeft(String userId);
  public abstract void onGetMembers(IChannelMember[] members, int errorCode);
  public abstract void onAttributesUpdated(IRtmChannelAttribute[] attributes);
  public abstract void onMemberCountUpdated(int memberCount);
}
