package org.ar.rtm;

/**
 * The result of an asynchronous request.
 */
public interface ResultCallback<T> {
    /**
     * When T is Void, responseInfo can only be null.
     */
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
