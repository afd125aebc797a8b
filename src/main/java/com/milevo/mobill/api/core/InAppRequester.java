/*
 * Sends a purchase verification to the IAP server and relays its reply to the caller's callback.
 */
package com.milevo.mobill.api.core;

import com.google.gson.JsonElement;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;
import com.milevo.mobill.net.RequestRunner;

import org.json.JSONObject;

/**
 * The {@link AbstractInAppRequester} that the SDK uses.
 */
public class InAppRequester extends AbstractInAppRequester {

    @Override
    public void requestVerification(JSONObject params, InAppCallback<JsonElement> aCallback) {
        // The JSON body flag matters: without it AbstractRequest would put the params in the query
        // string instead of writing them as the POST body.
        final AbstractRequest.Builder builder = new AbstractRequest.Builder(getVerifyApiUri())
                .method(HttpMethod.POST)
                .enableJsonBody(true)
                .params(params);

        final RequestRunner<JSONObject> requestRunner = new JSONRequestRunner(builder);
        requestRunner.call(new InAppResponseListener(aCallback));
    }
}
