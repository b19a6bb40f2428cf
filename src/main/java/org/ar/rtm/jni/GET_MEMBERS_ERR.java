package org.ar.rtm.jni;

/**
 * Codes of a member list request.
 */
public enum GET_MEMBERS_ERR {
  GET_MEMBERS_ERR_OK(0),
  GET_MEMBERS_ERR_FAILURE(1),
  /**
   * Here 5 follows 1, so ordinal and native code differ; convert only through swigToEnum.
   */
  GET_MEMBERS_ERR_NOT_IN_CHANNEL(5);

  private final int swigValue;

  GET_MEMBERS_ERR(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The constant for a native code, or null for an unknown one.
   */
  public static GET_MEMBERS_ERR swigToEnum(int swigValue) {
    for (GET_MEMBERS_ERR value : values()) {
      if (value.swigValue == swigValue) {
        return value;
      }
    }
    return null;
  }
}
