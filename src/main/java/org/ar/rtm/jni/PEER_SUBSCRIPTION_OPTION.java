package org.ar.rtm.jni;

/**
 * What a peer subscription is to.
 */
public enum PEER_SUBSCRIPTION_OPTION {
  /**
   * The only option, so swigToEnum gives null for any code but 0.
   */
  PEER_SUBSCRIPTION_OPTION_ONLINE_STATUS(0);

  private final int swigValue;

  PEER_SUBSCRIPTION_OPTION(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The constant for a native code, or null for an unknown one.
   */
  public static PEER_SUBSCRIPTION_OPTION swigToEnum(int swigValue) {
    for (PEER_SUBSCRIPTION_OPTION value : values()) {
      if (value.swigValue == swigValue) {
        return value;
      }
    }
    return null;
  }
}
