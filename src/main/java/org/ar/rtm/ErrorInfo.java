/*
 * An immutable code and description pair; toString joins both into one line.
 */
package org.ar.rtm;

/**
 * The code and description of a failed request.
 */
public class ErrorInfo {
    private final int errorCode;
    private final String errorDescription;

    /**
     * The one-argument form sets the description to the empty string, so code 5 prints as
     * "errorCode:5, errorDescription:".
     */
    public ErrorInfo(int errorCode) {
        this(errorCode, "");
    }

    public ErrorInfo(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorDescription:" + errorDescription;
    }
}
