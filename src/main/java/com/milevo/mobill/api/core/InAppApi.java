package com.milevo.mobill.api.core;

/**
 * The IAP server's API paths; %s is the market id, for QUERY_ITEMS the app id.
 */
public enum InAppApi {

    RESERVE("/inapp/markets/%s/reserve"),

    VERIFY("/inapp/markets/%s/verify"),

    MULTIPLE_VERIFY("/inapp/markets/%s/verify/multiple"),

    QUERY_PURCHASES("/inapp/purchases"),

    CONSUME("/inapp/consume"),

    QUERY_ITEMS("/inapp/apps/%s/items"),

    LOG("/inapp/log");

    /**
     * Paths with %s need String.format before use; the others have no placeholder and are used as
     * they stand.
     */
    private final String uri;

    InAppApi(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
