/*
 * Maps each supported market to the id placed into the server's API paths.
 */
package com.milevo.mobill.api.core;

public enum InAppMarket {

    /**
     * Google Play
     */
    GOOGLE("GG");

    private final String marketId;

    InAppMarket(String marketId) {
        this.marketId = marketId;
    }

    public String getMarketId() {
        return marketId;
    }
}
