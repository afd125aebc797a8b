/*
 * Starts a request and later hands its outcome to the given listener.
 */
package com.milevo.mobill.net;

public interface RequestRunner<T> {

    void call(ResponseListener<T> listener);
}
