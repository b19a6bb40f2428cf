package org.ar.rtm.jni;

/**
 * Codes of a leave request.
 */
public enum LEAVE_CHANNEL_ERR {
  LEAVE_CHANNEL_ERR_OK(0),
  LEAVE_CHANNEL_ERR_FAILURE(1),
  LEAVE_CHANNEL_ERR_REJECTED(2),
  /**
   * Contiguous from 0 to 3, yet still convert with swigToEnum. Matching by ordinal would break
   * once a code is skipped.
   */
  LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL(3);

  private final int swigValue;

  LEAVE_CHANNEL_ERR(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The constant for a native code, or null for an unknown one.
   */
  public static LEAVE_CHANNEL_ERR swigToEnum(int swigValue) {
    for (LEAVE_CHANNEL_ERR value : values()) {
      if (value.swigValue == swigValue) {
        return value;
      }
    }
    return null;
  }
}
