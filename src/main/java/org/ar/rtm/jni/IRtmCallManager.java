/*
 * Wraps a native call-manager handle. It forwards invitation send, cancel, accept and refuse, plus
 * release, to ARRtmServiceJNI with the stored pointer and returns the native int unchanged.
 */
package org.ar.rtm.jni;

import org.ar.rtm.internal.LocalInvitationWrapper;
import org.ar.rtm.internal.RemoteInvitationWrapper;

public class IRtmCallManager {
	//-----------------------------cpp obj-----------
	  protected transient boolean swigCMemOwn;
	  private transient long swigCPtr;
	  
	  protected IRtmCallManager(long cPtr, boolean cMemoryOwn)
	  {
	    this.swigCMemOwn = cMemoryOwn;
	    this.swigCPtr = cPtr;
	  }
	  
	  protected static long getCPtr(IRtmCallManager obj)
	  {
	    if (obj == null) {
	      return 0L;
	    }
	    return obj.swigCPtr;
	  }
	  
	  /**
	   * IRtmService.getRtmCallManager builds this object as owned, so the first delete clears the
	   * flag and throws UnsupportedOperationException; only a second call zeroes the pointer.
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
   * The message methods pass native pointers through getCPtr, but invitations go to native code as
   * the Java wrapper objects themselves.
   */
  public int sendLocalInvitation(LocalInvitationWrapper localinvitation){
	  return ARRtmServiceJNI.nativeSendLocalInvitation(swigCPtr,localinvitation);
	  
  }
  public int acceptRemoteInvitation(RemoteInvitationWrapper remoteinvitation){
	  return ARRtmServiceJNI.nativeAcceptRemoteInvitation(swigCPtr,remoteinvitation);
	  
  }
  public int refuseRemoteInvitation(RemoteInvitationWrapper remoteinvitation){
	  return ARRtmServiceJNI.nativeRefuseRemoteInvitation(swigCPtr,remoteinvitation);
	  
  }
  public int cancelLocalInvitation(LocalInvitationWrapper localinvitation){
	  return ARRtmServiceJNI.nativeCancelLocalInvitation(swigCPtr,localinvitation);
	  
  }
  /**
   * This method releases all the resources associated with the IRtmCallManager class.
   * @return N/A
   */
  public void release()
  {
	  ARRtmServiceJNI.nativeCallManagerRelease(swigCPtr);
  }
}
