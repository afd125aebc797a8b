/*
 * Runs an AbstractRequest on a new thread per call, parses the body as a JSONObject and posts the
 * outcome to the main looper for the listener.
 */
package com.milevo.mobill.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Sends the request on a worker thread and hands the JSON reply, or the failure, to the listener on
 * the main thread.
 */
public class JSONRequestRunner extends AbstractRequest implements RequestRunner<JSONObject> {

    public JSONRequestRunner(Builder builder) {
        super(builder);
    }

    @Override
    public void call(final ResponseListener<JSONObject> listener) {
        // Bound to the main looper whatever thread calls, so the listener runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject response = null;
                Exception error = null;
                try {
                    response = new JSONObject(send());
                } catch (IOException | JSONException e) {
                    // Only I/O and JSON errors are caught; either way exactly one of response and
                    // error is non-null when delivered.
                    error = e;
                }
                deliver(handler, listener, response, error);
            }
        }).start();
    }

    private static void deliver(Handler handler, final ResponseListener<JSONObject> listener, final JSONObject response, final Exception error) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onResponse(response, error);
            }
        });
    }
}
