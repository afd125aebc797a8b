package com.milevo.mobill.api.core;

/**
 * An item of the server's list; the fields are named as the reply's keys (AbstractInAppRequester's *_KEY).
 */
public class INEItem {

    /**
     * Gson fills these fields by name, so renaming one stops it being read from the reply.
     */
    private long itemSeq;

    private String marketItemId;

    private double price;

    private String currency;

    public long getItemId() {
        return itemSeq;
    }

    public String getMarketItemId() {
        return marketItemId;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
