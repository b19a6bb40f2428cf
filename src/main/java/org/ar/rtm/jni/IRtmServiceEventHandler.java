/*
 * Abstract base for login, connection, peer-message, online-status, channel-member-count,
 * attribute and token callbacks; a subclass implements each abstract method. The lifecycle and
 * director hooks here do nothing, so an instance holds only its pointer and ownership flag, and
 * only getCPtr reads them.
 */
package org.ar.rtm.jni;

public abstract class IRtmServiceEventHandler {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;
  
  protected IRtmServiceEventHandler(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IRtmServiceEventHandler obj)
  {
    if (obj == null) {
      return 0L;
    }
    return obj.swigCPtr;
  }
  
  /**
   * Garbage collection calls delete, which is empty, so no native cleanup starts from the Java
   * side.
   */
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete()
  {

  }
  
 
  

  /**
   * The public no-argument constructor leaves the pointer at 0 and the ownership flag false, so
   * getCPtr on such a handler returns 0.
   */
  public IRtmServiceEventHandler() {
  }
  
  protected void swigDirectorDisconnect() {
  }
  
  public void swigReleaseOwnership() {
  }
  
  public void swigTakeOwnership() {
  }
  
  public abstract void    onLoginSuccess();
  public abstract void    onLoginFailure(int errorCode);
  public abstract void    onLogout(int errorCode);
  public abstract void    onConnectionStateChanged(int state, int reason);
  public abstract void    onMessageReceivedFromPeer(String peerId, IMessage message);
  public abstract void    onSendMessageResult(long messageId, int errorCode);
  /**
   * The result callbacks carry a requestId of the same long type that the IRtmService query and
   * attribute methods accept, so a handler can pair each result with its request.
   */
  public abstract void    onQueryPeersOnlineStatusResult(PeerOnlineStatus[] peerOnlineStatus, int peerCount, long requestId);
  public abstract void    onPeersOnlineStatusChanged(PeerOnlineStatus[] peerOnlineStatus, int peerCount);
  public abstract void    onSubscriptionRequestResult(long requestId, int errorCode);
 
  public abstract void    onQueryPeersBySubscriptionOptionResult(long requestId, String[] peers, int peerCount,
				                                                         		 int errorCode);
                                   
  /**
   * Here requestId comes last, after memberCount and errorCode, while
   * onQueryPeersBySubscriptionOptionResult puts it first, so argument positions differ between
   * callbacks.
   */
  public abstract void    onGetChannelMemberCountResult(IRtmChannelMemberCount[] channelMemberCounts,
			                                                          int memberCount, int errorCode,
			                                                          long requestId);
                                 
  public abstract void    onSetLocalUserAttributesResult(long requestId, int errorCode);

  public abstract void    onAddOrUpdateLocalUserAttributesResult(long requestId, int errorCode);
  
  public abstract void    onDeleteLocalUserAttributesResult(long requestId, int errorCode);
  
  public abstract void    onClearLocalUserAttributesResult(long requestId, int errorCode);
  
  public abstract void    onGetUserAttributesResult(IRtmAttribute[] storageItemList, String userId, long requestId,
			                                                     int storageItemCount, int errorCode);
  public abstract void    onSetChannelAttributesResult(long requestId, int errorCode);
  public abstract void    onAddOrUpdateChannelAttributesResult(long requestId, int errorCode);
  public abstract void    onDeleteChannelAttributesResult(long requestId, int errorCode);
  public abstract void    onClearChannelAttributesResult(long requestId, int errorCode);
  public abstract void    onGetChannelAttributesResult(IRtmChannelAttribute[] attributes, int numberOfAttributes,
			                                                        int errorCode, long requestId);

  
  public abstract void    onTokenExpired();
  public abstract void    onTokenWillExpire();

}
