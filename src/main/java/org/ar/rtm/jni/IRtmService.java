package org.ar.rtm.jni;

/**
 * Root native handle. Channels, messages and the call manager are all created from its swigCPtr.
 * The constructor is public, unlike the other wrappers here.
 */
public class IRtmService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;
  
  public IRtmService(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IRtmService obj)
  {
    if (obj == null) {
      return 0L;
    }
    return obj.swigCPtr;
  }
  
  /**
   * Same ownership rule as the other wrappers: an owned instance clears the flag and throws on the
   * first call, and swigCPtr is zeroed only on a later one.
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
  
  public void release()
  {
    // Frees the native service. Call it before delete(), since delete() zeroes swigCPtr.
    ARRtmServiceJNI.nativeRelease(swigCPtr);
  }

  public int login(String token, String userId)
  {
      return ARRtmServiceJNI.nativeLogin(swigCPtr,  token, userId);
  }
  
  public int logout()
  {
      return ARRtmServiceJNI.nativeLogout(swigCPtr);
  }
  
  public IMessage createMessage(String givenMessageContent)
  {
	  // Native code returns 0 on failure, and that becomes null. The wrapper is created unowned,
	  // so delete() on it only zeroes the pointer, and release() frees the message.
	  long msgHandle = ARRtmServiceJNI.nativeCreateMessageSWIG1(swigCPtr, givenMessageContent);
	  if(msgHandle == 0)
	      return null;
	  else
		  return new IMessage(msgHandle, false);
  }
  
 
  public int sendMessageToPeer(String peerId, IMessage message)
  {
  	// A null message becomes handle 0 through IMessage.getCPtr.
  	return ARRtmServiceJNI.nativeSendMessageToPeerSWIG0(swigCPtr, peerId,
  			              		IMessage.getCPtr(message));
  }
  
  /**
   * This method sends a text message to a specified channel member.
   * @param peerId The user ID of the target user.
   * @param message A pointer to a text message to be sent. See IMessage.
   * @param options An ISendMessageOptions object specifying whether the specified user receives the text message, and whether the message should be saved as a historical message. See ISendMessageOptions.
   * @return The method call succeeds if the message sending process is reported, in which case, the text message is delivered to the specified user; otherwise, this method returns a specific error code.
   *
   */
  public int sendMessageToPeer(String peerId, IMessage message, ISendMessageOptions options)
  {
	// options must be non-null because both flags are read directly.
	return ARRtmServiceJNI.nativeSendMessageToPeerSWIG1(swigCPtr, peerId,
				                  IMessage.getCPtr(message),
				                  options.enableOfflineMessaging,
				              	  options.enableHistoricalMessaging);
  }
  

  public IChannel createChannel(String channelId, IChannelEventHandler channelListener)
  {
	  // channelListener is passed as a Java object for native code to call back into.
	  long channelHandle =  ARRtmServiceJNI.nativeCreateChannel(swigCPtr, channelId,  channelListener);
	  if(channelHandle == 0)
	      return null;
	  else
		  return new IChannel(channelHandle, true);
  }

  
  /**
   * This method queries the online status of a list of specified users.
   * @param peerIds A pointer to the array of the target user ID.
   * @param requestId The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the query request; otherwise, this method returns a specific error code.
   */
  public int queryPeersOnlineStatus(String[] peerIds, int peerCount, long requestId)
  {
	  // peerCount travels separately from peerIds.length, and nothing here checks that the two
	  // agree.
	  return ARRtmServiceJNI.nativeQueryPeersOnlineStatus(swigCPtr, peerIds, peerCount, requestId);
	  		  
  }
  public int queryPeersBySubscriptionOption(PEER_SUBSCRIPTION_OPTION  option, long requestId)
  {
	  // Only the enum's int value reaches native code. A null option throws NullPointerException
	  // here.
	  return ARRtmServiceJNI.nativeQueryPeersBySubscriptionOption(swigCPtr, option.swigValue(),  requestId);
  }

  /**
   * This method subscribes the online status of a specified user.
   * If a user subscribes to the online status of another user successfully,
   * he/she receives the callback \p onPeersOnlineStatusChanged.
   * @param peerIds A pointer to the array of the target user ID.
   * @param requestId The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the subscription request; otherwise, this method returns a specific error code.
   */
  public int subscribePeersOnlineStatus(String[] peerIds, int peerCount, long requestId)
  {
	  // peerCount is passed separately from the array and is not checked against peerIds.length.
	  return ARRtmServiceJNI.nativeSubscribePeersOnlineStatus(swigCPtr, peerIds, peerCount, requestId);
  }
  
  
  /**
   * This method unsubscribes the online status of a list of specified users.
   * If a user unsubscribes successfully,
   *  he/she receives the callback \p onSubscriptionRequestResult.
   * @param peerIds A pointer to the array of the target user ID.
   * @param requestId The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the unsubscription request; otherwise, this method returns a specific error code.
   */
  public int unsubscribePeersOnlineStatus(String[] peerIds, int peerCount, long requestId)
  {
	  // peerCount is passed separately from the array and is not checked against peerIds.length.
	  return ARRtmServiceJNI.nativeUnsubscribePeersOnlineStatus(swigCPtr, peerIds, peerCount,  requestId);
	  
  }
  
  /**
   * This method gets the number of members in a specified channel.
   * If a user calls this method successfully,
   *  the receiver receives the callback \p onGetChannelMemberCountResult.
   * @param channelIds A pointer to the array of a string of IDs of the queried channels.
   * @param requestId The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the request to get the channel member count; otherwise, this method returns a specific error code.
   */
  public int getChannelMemberCount(String[] channelIds, long requestId)
  {
	  // Unlike the peer methods, no separate count is passed for channelIds.
	  return ARRtmServiceJNI.nativeGetChannelMemberCount( swigCPtr, channelIds,   requestId);
  }

  

  
  /**
   * This method sets or updates the local user attributes. It will overwrite all existing attributes.
   *
   * @param attributes A pointer to the array of IRtmAttribute. It contains the following members:
   *                   - key
   *                   - value
   *
   * @param requestId  The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the request to set or update the local user
   * attributes; otherwise, this method returns a specific error code.
   */
  public int setLocalUserAttributes(IRtmAttribute[] attributes, long requestId)
  {
    // Replaces the whole attribute set, whereas addOrUpdateLocalUserAttributes only adds or
    // updates the keys given.
    return ARRtmServiceJNI.nativeSetLocalUserAttributes(swigCPtr, attributes, requestId);
  }

  
  /**
   * This method adds or updates the local user attribute.
   *
   * @param attributes A pointer to the array of IRtmAttribute. It contains the following members:
   *                   - key
   *                   - value
   *
   * @param requestId  The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the request to add or update the local user
   * attributes; otherwise, this method returns a specific error code.
   */
  public int addOrUpdateLocalUserAttributes(IRtmAttribute[] attributes, long requestId)
  {
	  // The return value covers sending only. The outcome arrives in
	  // onAddOrUpdateLocalUserAttributesResult with a requestId.
	  return ARRtmServiceJNI.nativeAddOrUpdateLocalUserAttributes(swigCPtr, attributes, requestId);
  }
  
  /**
   * This method deletes the local user attributes by the specified attribute keys.
   *
   * @param attributeKeys The pointer to an array of the keys of the attributes to be deleted.
   * @param requestId     The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the request to delete the attributes by the
   * specified attribute keys; otherwise, this method returns a specific error code.
   */
  public int deleteLocalUserAttributesByKeys(String[] attributeKeys, long requestId)
  {
	  return ARRtmServiceJNI.nativeDeleteLocalUserAttributesByKeys(swigCPtr, attributeKeys, requestId);
  }
  
  /**
   * This method deletes all the local user attributes.
   *
   * @param requestId The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the request to delete all the local user
   * attributes; otherwise, this method returns a specific error code.
   */
  public int clearLocalUserAttributes(long requestId)
  {
    // The outcome arrives in onClearLocalUserAttributesResult with a requestId.
    return ARRtmServiceJNI.nativeClearLocalUserAttributes(swigCPtr, requestId);
  }

  /**
   * This method obtains the attributes of a specified user.
   *
   * @param userId    The user ID of the specified user.
   * @param requestId The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the request to get attributes of a specified
   * user; otherwise, this method returns a specific error code.
   */
  public int getUserAttributes(String userId, long requestId)
  {
	  // Attributes are not returned here. They arrive in onGetUserAttributesResult with userId and
	  // requestId.
	  return ARRtmServiceJNI.nativeGetUserAttributes(swigCPtr, userId, requestId);
  }

  
  /**
   * This method gets user attributes by the specified attribute keys.
   * If the method is called successfully,
   *  the callback IRtmServiceEventHandler::onGetUserAttributesResult is triggered.
   *
   * @param userId        The user ID of the specified user.
   * @param attributeKeys The pointer to an array of the attribute keys of the user attributes to be
   *                      retrieved.
   * @param requestId     The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the request to get the specified user
   * attributes by the specified user ID and attribute keys; otherwise, this method returns a
   * specific error code.
   */
  public int getUserAttributesByKeys(String userId, String[] attributeKeys, long requestId)
  {
	  return ARRtmServiceJNI.nativeGetUserAttributesByKeys(swigCPtr, userId, attributeKeys, requestId);
  }

  
  /**
   * This method sets channel attributes.
   * It will overwrite all existing channel attributes of the current channel.
   *
   * @param channelId         The channel ID.
   * @param attributes        A pointer to the array of IRtmChannelAttribute.
   * @param options           Channel attribute options.
   * @param requestId         The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the request to set channel attributes;
   * otherwise, this method returns a specific error code.
   */
  public int setChannelAttributes(String channelId, IRtmChannelAttribute[] attributes, IChannelAttributeOptions options, long requestId)
  {
	  // options is passed as a whole object, unlike ISendMessageOptions, whose two flags are
	  // unpacked in Java.
	  return ARRtmServiceJNI.nativeSetChannelAttributes(swigCPtr, channelId, attributes, options, requestId);
  }

  
  /**
   * This method adds or updates the channel attributes.
   * If an attribute of a key does not exist, then add the attribute. Otherwise, update it.
   *
   * @param channelId         The channel ID.
   * @param attributes        A pointer to the array of IRtmChannelAttribute.
   * @param options           Channel attribute options.
   * @param requestId         The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the request to add or update channel
   * attributes;
   * otherwise, this method returns a specific error code.
   */
  public int addOrUpdateChannelAttributes(String channelId, IRtmChannelAttribute[] attributes, IChannelAttributeOptions options, long requestId)
  {
	  return ARRtmServiceJNI.nativeAddOrUpdateChannelAttributes(swigCPtr, channelId, attributes, options, requestId);
  }
  
  /**
   * This method deletes channel attributes by the specified attribute keys.
   *
   * @param channelId        The channel ID.
   * @param attributeKeys    The pointer to an array of the keys of the channel attributes to be
   *                         deleted.
   * @param options          Channel attribute options.
   * @param requestId        The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the request to delete channel attributes
   * by the specified attribute keys; otherwise, this method returns a specific error code.
   */
  public int deleteChannelAttributesByKeys(String channelId, String[] attributeKeys, IChannelAttributeOptions options, long requestId)
  {
	  return ARRtmServiceJNI.nativeDeleteChannelAttributesByKeys(swigCPtr, channelId, attributeKeys, options, requestId);
  }

  
  /**
   * This method deletes all the attributes by a specified channel ID.
   *
   * @param channelId        The channel ID.
   * @param options          Channel attribute options.
   * @param requestId        The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the request to delete all attributes by the
   * specified channel ID; otherwise, this method returns a specific error code.
   */
  public int clearChannelAttributes(String channelId, IChannelAttributeOptions options, long requestId)
  {
    // Takes no attribute list and clears every channel attribute for channelId.
    return ARRtmServiceJNI.nativeClearChannelAttributes(swigCPtr, channelId, options, requestId);
  }
  
  /**
   * This method obtains all the channel attributes by channel ID.
   *
   * @param channelId        The channel ID.
   * @param requestId        The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the request to obtain all the channel
   * attributes by a specified channel ID; otherwise, this method returns a specific error code.
   */
  public int getChannelAttributes(String channelId, long requestId)
  {
    // Attributes arrive later in onGetChannelAttributesResult, together with numberOfAttributes.
    return ARRtmServiceJNI.nativeGetChannelAttributes(swigCPtr, channelId, requestId);
  }
  
  /**
   * This method gets the attributes of the specified channel
   * by the given channel ID and the attribute keys.
   *
   * @param channelId        The channel ID.
   * @param attributeKeys    The pointer to an array of the keys of the channel attributes to be
   *                         retrieved.
   * @param requestId        The request ID. Each request in SDK has its own ID number.
   * @return The method call succeeds if the SDKs sends the request to get channel attributes of a
   * specified channel; otherwise, this method returns a specific error code.
   */
  public int getChannelAttributesByKeys(String channelId, String[] attributeKeys, long requestId)
  {
	  return ARRtmServiceJNI.nativeGetChannelAttributesByKeys(swigCPtr, channelId, attributeKeys, requestId);
  }

  public IRtmCallManager getRtmCallManager(IRtmCallEventHandler listener)
  {
	  // listener is passed as a Java object for native code to call back into. A 0 handle means
	  // failure and becomes null.
	  long callManagerHandle = ARRtmServiceJNI.nativeGetRtmCallManager(swigCPtr,listener);
	  if(callManagerHandle == 0)
	      return null;
	  else
		  return new IRtmCallManager(callManagerHandle, true);
  }
  
  /**
   * Sets parameters for the SDK.
   * @param parameters SDK parameters.
   * @return
   * - 0: Success.
   * - < 0: Failure.
   */
  public int setParameters(final String parameters) {
    // The string is forwarded as is, so its format is checked only on the native side.
    return ARRtmServiceJNI.nativeSetParameters(swigCPtr, parameters);
  }
  
  
  /** 
	 * This method renews token.
	 * @param token The new token for renew.
	 * @return
	 * - 0: Success.
	 * - < 0: Failure.
	 */
  public int renewToken(String token){
	  // Swaps the token on the existing session without calling login() again.
	  return ARRtmServiceJNI.nativeReNewToken(swigCPtr,token);
  }
  
  /**
   * Sets the log file.
   * @param filePath File path of the log file.
   * @return
   * - 0: Success.
   * - < 0: Failure.
   */
  public int setLogFile(final String filePath) {
    return ARRtmServiceJNI.nativeSetLogFile(swigCPtr, filePath);
  }
  /**
   * Sets the log output level of the SDK.
   * @param filter Sets the log filter level.
   * @return
   * - 0: Success.
   * - < 0: Failure.
   */
  public int setLogFilter(int filter) {
    // filter is forwarded as a raw int with no range check here.
    return ARRtmServiceJNI.nativeSetLogFilter(swigCPtr, filter);
  }
  
  /**
   * Sets the output size of the log file.
   * @param fileSize Size of the log file.
   * @return
   * - 0: Success.
   * - < 0: Failure.
   */
  public int setLogFileSize(int fileSize) {
    // fileSize is forwarded unchecked, and its unit is defined on the native side.
    return ARRtmServiceJNI.nativeSetLogFileSize(swigCPtr, fileSize);
  }
}
