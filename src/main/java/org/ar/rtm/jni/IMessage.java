/*
 * Wraps a native message handle. Each getter and setter hands the stored pointer to
 * ARRtmServiceJNI and returns its result, so text, raw data, message ID, server timestamp and
 * offline flag all live on the native side, not in Java fields.
 */
package org.ar.rtm.jni;

public class IMessage {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;
  
  protected IMessage(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IMessage obj)
  {
    if (obj == null) {
      return 0L;
    }
    return obj.swigCPtr;
  }
  
  /**
   * Messages from IRtmService.createMessage are built unowned, so for them this only zeroes the
   * pointer. An owned message throws once, with the flag cleared first, so a repeat call zeroes
   * it.
   */
  public synchronized void delete()
  {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn)
      {
        this.swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      this.swigCPtr = 0L;
    }
  }
  
  /**
   * This method gets the ID of sent message.
   *
   * @return ID of message
   */
  public long getMessageId()
  {
    return ARRtmServiceJNI.nativeMessageGetId(this.swigCPtr);
  }
  
  /**
   * This method gets the message type.
   *
   * @return the MESSAGE_TYPE of the message.
   */
  public MESSAGE_TYPE getMessageType()
  {
    return MESSAGE_TYPE.swigToEnum(ARRtmServiceJNI.nativeMessageGetType(swigCPtr));
  }
  
 
  public void setText(String text)
  {
    ARRtmServiceJNI.nativeSetText(swigCPtr, text);
  }
  
  public String getText()
  {
    return ARRtmServiceJNI.nativeMessageGetText(this.swigCPtr);
  }
  
  public byte[] getRawMessageData() {
	    return ARRtmServiceJNI.nativeGetRawMessageData(swigCPtr);
	  }
  public int getRawMessageLength() {
	    return ARRtmServiceJNI.nativeGetRawMessageLength(swigCPtr);
	  }
  public long getServerReceivedTs() {
	    return ARRtmServiceJNI.nativeGetServerReceivedTs(swigCPtr);
	  }
  public boolean isOfflineMessage() {
	    return ARRtmServiceJNI.nativeIsOfflineMessage(swigCPtr);
	  }
 
  public void release() {
	    ARRtmServiceJNI.nativeMessageRelease(swigCPtr);
	  }

}
