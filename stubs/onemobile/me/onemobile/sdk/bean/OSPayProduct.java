// Stand-in for the OneMobile SDK's OSPayProduct (called members only).
package me.onemobile.sdk.bean;

public class OSPayProduct {
    private final String name;
    private final String description;
    private final int price;
    private final String orderId;
    private final int channel;

    public OSPayProduct(String name, String description, int price, String orderId, int channel) {
        this.name = name;
        this.description = description;
        this.price = price;
        this.orderId = orderId;
        this.channel = channel;
    }

    public String getOrderId() {
        return orderId;
    }

    /** In hundredths of the currency. */
    public int getPrice() {
        return price;
    }
}
