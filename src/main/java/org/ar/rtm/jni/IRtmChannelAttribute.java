/*
 * An immutable record: its four fields are set once in the constructor and only read afterwards.
 * They match org.ar.rtm.RtmChannelAttribute field for field, so one can be built from the other's
 * getters.
 */
package org.ar.rtm.jni;

/**
 * A channel attribute as the native engine reports it.
 */
public class IRtmChannelAttribute {
  private final String key;
  private final String value;
  private final String lastUpdateUserId;
  private final long lastUpdateTs;

  public IRtmChannelAttribute(String key, String value, String lastUpdateUserId, long lastUpdateTs) {
    this.key = key;
    this.value = value;
    this.lastUpdateUserId = lastUpdateUserId;
    this.lastUpdateTs = lastUpdateTs;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public String getLastUpdateUserId() {
    return lastUpdateUserId;
  }

  public long getLastUpdateTs() {
    return lastUpdateTs;
  }
}
