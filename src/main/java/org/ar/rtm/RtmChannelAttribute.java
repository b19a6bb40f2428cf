/*
 * An immutable value: all four fields are fixed by the constructor, and there are no setters.
 */
package org.ar.rtm;

/**
 * A channel attribute, with who updated it last and when.
 */
public class RtmChannelAttribute {
    private final String key;
    private final String value;
    private final String lastUpdateUserId;
    /**
     * lastUpdateTs is stored exactly as passed; no unit conversion or check happens here.
     */
    private final long lastUpdateTs;

    public RtmChannelAttribute(String key, String value, String lastUpdateUserId, long lastUpdateTs) {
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
