/*
 * Stand-in for the Tune attribution SDK's event, which is not served.
 */
package com.tune;

import java.util.List;

public class TuneEvent {
    public final String name;
    public List<TuneEventItem> eventItems;
    public double revenue;
    public String currencyCode;
    public String advertiserRefId;

    public TuneEvent(String name) {
        this.name = name;
    }

    public TuneEvent withEventItems(List<TuneEventItem> items) {
        eventItems = items;
        return this;
    }

    public TuneEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public TuneEvent withAdvertiserRefId(String advertiserRefId) {
        this.advertiserRefId = advertiserRefId;
        return this;
    }
}
