package org.ar.rtm.jni;

/**
 * The native form of SendMessageOptions; both flags go to the engine as they are.
 */
public class ISendMessageOptions {
  public boolean enableOfflineMessaging;
  public boolean enableHistoricalMessaging;

  /**
   * Argument order is offline, then historical, matching SendMessageOptions.
   */
  public ISendMessageOptions(boolean enableOfflineMessaging, boolean enableHistoricalMessaging) {
    this.enableOfflineMessaging = enableOfflineMessaging;
    this.enableHistoricalMessaging = enableHistoricalMessaging;
  }
}
