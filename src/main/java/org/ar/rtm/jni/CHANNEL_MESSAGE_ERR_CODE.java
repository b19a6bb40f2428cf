package org.ar.rtm.jni;

/**
 * Codes of a channel message.
 */
public enum CHANNEL_MESSAGE_ERR_CODE {
  CHANNEL_MESSAGE_ERR_OK(0),
  CHANNEL_MESSAGE_ERR_FAILURE(1),
  /**
   * Codes are sparse, with 4 after 1, so map native codes with swigToEnum and never by ordinal.
   */
  CHANNEL_MESSAGE_ERR_INVALID_MESSAGE(4);

  private final int swigValue;

  CHANNEL_MESSAGE_ERR_CODE(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The constant for a native code, or null for an unknown one.
   */
  public static CHANNEL_MESSAGE_ERR_CODE swigToEnum(int swigValue) {
    for (CHANNEL_MESSAGE_ERR_CODE value : values()) {
      if (value.swigValue == swigValue) {
        return value;
      }
    }
    return null;
  }
}
