/*
 * Stand-in for the Tune attribution SDK's event item, which is not served.
 */
package com.tune;

public class TuneEventItem {
    public final String item;
    public int quantity;
    public double unitPrice;
    public double revenue;

    public TuneEventItem(String item) {
        this.item = item;
    }
}
