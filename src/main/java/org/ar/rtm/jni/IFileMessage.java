package org.ar.rtm.jni;

/**
 * A native file message; channels pass it on untouched.
 */
public class IFileMessage extends IMessage {
  protected IFileMessage(long cPtr, boolean cMemoryOwn) {
    // cMemoryOwn decides whether this wrapper frees the native message.
    super(cPtr, cMemoryOwn);
  }
}
