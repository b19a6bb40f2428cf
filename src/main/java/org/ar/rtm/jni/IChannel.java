/*
 * Wraps a native channel handle. Join, leave, messaging, the ID and member queries and release
 * each pass the stored pointer to ARRtmServiceJNI and return its result unchanged. The constructor
 * sets the pointer and ownership flag, and only delete changes them afterwards.
 */
package org.ar.rtm.jni;

public class IChannel {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;
  
  protected IChannel(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IChannel obj)
  {
    if (obj == null) {
      return 0L;
    }
    return obj.swigCPtr;
  }
  
  /**
   * Channels built by IRtmService.createChannel are owned, so the first call clears the flag and
   * throws; a second call then zeroes the pointer, and every later method passes 0 to native code.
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
  
  public int join()
  {
    return ARRtmServiceJNI.nativeChannelJoin(swigCPtr);
  }
  
  public int leave()
  {
    return ARRtmServiceJNI.nativeChannelLeave(swigCPtr);
  }
  
  public int sendMessage(IMessage iMsg) {
    return ARRtmServiceJNI.nativeChannelSendMessageSWIG0(swigCPtr,   IMessage.getCPtr(iMsg)  );
  }

  /**
   * Both flags are read straight from options, so a null options throws NullPointerException
   * before any native call.
   */
  public int sendMessage(IMessage iMsg,
                          ISendMessageOptions options) {
    return ARRtmServiceJNI.nativeChannelSendMessageSWIG1(swigCPtr,   IMessage.getCPtr(iMsg) ,
                                                     options.enableOfflineMessaging,
                                             			options.enableHistoricalMessaging);
  }
  
  /**
   * This method gets the ID of the channel.
   * @return
   * 		the ID of channel.
   */
  public String getId()
  {
    return ARRtmServiceJNI.nativeGetChannelId(swigCPtr);
  }
  public int getMembers()
  {
    return ARRtmServiceJNI.nativeGetChannelMembers(swigCPtr);
  }
  
  /**
   * This method releases all the resources associated with the channel.
   * @return
   * 		N/A
   */
  public void release()
  {
    ARRtmServiceJNI.nativeChannelRelease(swigCPtr);
  }
}
