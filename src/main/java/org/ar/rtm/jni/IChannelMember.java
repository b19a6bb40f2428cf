package org.ar.rtm.jni;

/**
 * The IChannelMember class represents a user in a message channel.
 */
public class IChannelMember {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;
  
  protected IChannelMember(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }
  
  /**
   * Null maps to 0, so native code receives a zero handle rather than a Java exception.
   */
  protected static long getCPtr(IChannelMember obj)
  {
    if (obj == null) {
      return 0L;
    }
    return obj.swigCPtr;
  }
  
  /**
   * If owned, the first call clears the flag and throws, and only a later call zeroes swigCPtr.
   * Call release() first, because it reads swigCPtr.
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
   * This method gets the user ID of the channel member.
   *
   * @return The user ID of the channel member.
   */
  public String getUserId()
  {
    return ARRtmServiceJNI.nativeChannelMemberGetUserId(swigCPtr);
  }
  /**
   * This method gets the channel ID of the channel member.
   *
   * @return The channel ID of the channel member.
   */
  public String getChannelId() {

    return ARRtmServiceJNI.nativeChannelMemberGetChannelId(swigCPtr);
  }
  /**
   * This method releases all the resources associated with the IChannelMember class.
   *
   * @return N/A.
   */
  public void release()
  {
    ARRtmServiceJNI.nativeChannelMemberRelease(swigCPtr);
  }
}
