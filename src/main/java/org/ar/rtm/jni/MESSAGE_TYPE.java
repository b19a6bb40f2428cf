package org.ar.rtm.jni;

/**
 * Types of a message.
 */
public enum MESSAGE_TYPE {
  /**
   * 0 stays undefined; RtmMessageImpl only ever builds types 1 and 2.
   */
  MESSAGE_TYPE_UNDEFINED(0),
  MESSAGE_TYPE_TEXT(1),
  MESSAGE_TYPE_RAW(2);

  private final int swigValue;

  MESSAGE_TYPE(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The constant for a native code, or null for an unknown one.
   */
  public static MESSAGE_TYPE swigToEnum(int swigValue) {
    for (MESSAGE_TYPE value : values()) {
      if (value.swigValue == swigValue) {
        return value;
      }
    }
    return null;
  }
}
