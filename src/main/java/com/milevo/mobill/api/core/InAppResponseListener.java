/*
 * Turns a JSON reply or a transport failure into an INEResult plus result data for an
 * InAppCallback.
 */
package com.milevo.mobill.api.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.milevo.common.INEResult;
import com.milevo.mobill.net.ResponseListener;

import org.json.JSONObject;

/**
 * Hands the server's reply {"code", "message", "result"}, or the failure, to an {@link InAppCallback}.
 */
public class InAppResponseListener implements ResponseListener<JSONObject> {

    private final InAppCallback<JsonElement> callback;

    public InAppResponseListener(InAppCallback<JsonElement> aCallback) {
        this.callback = aCallback;
    }

    @Override
    public void onResponse(JSONObject response, Exception error) {
        if (error != null) {
            // A failed request or an unreadable body gets the failed default code and null data.
            callback.onCallback(new INEResult(AbstractInAppRequester.DEFAULT_FAILED_CODE, error.getMessage()), null);
            return;
        }

        // The reply is parsed again with Gson so callbacks get a JsonElement; a reply without a
        // result key yields null.
        final JsonElement result = JsonParser.parseString(response.toString()).getAsJsonObject().get(AbstractInAppRequester.RESPONSE_RESULT_KEY);
        // A missing or non-integer code also becomes the failed default, which ServerCallback
        // reports as SERVER_UNKNOWN.
        final int code = response.optInt(AbstractInAppRequester.RESPONSE_CODE_KEY, AbstractInAppRequester.DEFAULT_FAILED_CODE);
        callback.onCallback(new INEResult(code, response.optString(AbstractInAppRequester.RESPONSE_MESSAGE)), result);
    }
}
