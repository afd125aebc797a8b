/*
 * Builds a URL from a Builder's settings, sends it over HttpURLConnection and returns the whole
 * reply body as a string; subclasses decide the thread and how the body is read.
 */
package com.milevo.mobill.net;

import android.net.Uri;

import com.milevo.mobill.api.exception.InAppRuntimeException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Scanner;

/**
 * An HTTP request made by a {@link Builder}, sent with {@link HttpURLConnection}.
 */
public abstract class AbstractRequest {

    private static final String CHARSET = "UTF-8";

    private final Builder builder;

    protected AbstractRequest(Builder builder) {
        this.builder = builder;
    }

    /**
     * Sends the request, off the main thread, and returns the reply's body. A POST with a JSON body
     * carries the params as that body, other requests in the query string.
     */
    protected String send() throws IOException {
        // Only a POST with the JSON flag set carries a body; a GET with the flag set still uses
        // the query string.
        final boolean hasBody = builder.method == HttpMethod.POST && builder.jsonBody;
        final Uri.Builder uri = Uri.parse(builder.uri).buildUpon();
        // The !hasBody test ends the loop at once for body requests; otherwise each param becomes
        // a query pair, so {"a":1} gives ?a=1.
        for (Iterator<String> keys = builder.params.keys(); !hasBody && keys.hasNext(); ) {
            final String key = keys.next();
            uri.appendQueryParameter(key, String.valueOf(builder.params.opt(key)));
        }

        final HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            connection.setRequestMethod(builder.method.name());
            if (hasBody) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                final OutputStream out = connection.getOutputStream();
                out.write(builder.params.toString().getBytes(CHARSET));
                out.close();
            }

            // The \A delimiter makes the whole stream one token, and an empty body gives an empty
            // string; for an HTTP error status getInputStream throws IOException instead.
            final Scanner body = new Scanner(connection.getInputStream(), CHARSET).useDelimiter("\\A");
            return body.hasNext() ? body.next() : "";
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Request Builder
     */
    public static class Builder {

        private final String uri;

        /**
         * Defaults are GET, no JSON body and empty params.
         */
        private HttpMethod method = HttpMethod.GET;

        private boolean jsonBody;

        private JSONObject params = new JSONObject();

        public Builder(String uri) {
            this.uri = uri;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder enableJsonBody(boolean enable) {
            this.jsonBody = enable;
            return this;
        }

        /**
         * Replaces the params object, so parameters added earlier through addParameter are
         * dropped; later addParameter calls write into the object passed here.
         */
        public Builder params(JSONObject params) {
            this.params = params;
            return this;
        }

        public Builder addParameter(String name, Object value) {
            try {
                params.put(name, value);
            } catch (JSONException e) {
                throw new InAppRuntimeException(e);
            }
            return this;
        }
    }
}
