package com.milevo.mobill.api.core;

import com.milevo.common.INEResult;

/**
 * Takes the outcome of a server call, on the main thread.
 */
public interface InAppCallback<T> {

    /**
     * aData is null when the call failed before any reply arrived.
     */
    void onCallback(INEResult aResult, T aData);
}
