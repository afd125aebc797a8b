package com.milevo.mobill.net;

/**
 * Takes a reply, or the failure, on the main thread.
 */
public interface ResponseListener<T> {

    /**
     * With JSONRequestRunner, exactly one of response and error is non-null.
     */
    void onResponse(T response, Exception error);
}
