package org.ar.rtm.jni;

/**
 * Codes of a join request.
 */
public enum JOIN_CHANNEL_ERR {
  JOIN_CHANNEL_ERR_OK(0),
  JOIN_CHANNEL_ERR_FAILURE(1),
  JOIN_CHANNEL_ERR_REJECTED(2),
  JOIN_CHANNEL_ERR_ALREADY_JOINED(6),
  /**
   * Codes jump to 6 and 102. An unlisted code maps to null through swigToEnum, never to a
   * constant.
   */
  JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN(102);

  private final int swigValue;

  JOIN_CHANNEL_ERR(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The constant for a native code, or null for an unknown one.
   */
  public static JOIN_CHANNEL_ERR swigToEnum(int swigValue) {
    for (JOIN_CHANNEL_ERR value : values()) {
      if (value.swigValue == swigValue) {
        return value;
      }
    }
    return null;
  }
}
