/* Stand-in for Flexion's Item: a store listing's entry, as FlexionSDK reads it. */
package com.flexionmobile.sdk.billing;

public class Item {
    private final String id;
    private final String title;
    private final String description;
    private final String price;
    private final Long priceAmountMicros;
    private final String priceCurrencyCode;

    public Item(String id, String title, String description, String price, Long priceAmountMicros,
                String priceCurrencyCode) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getPrice() { return price; }
    public Long getPriceAmountMicros() { return priceAmountMicros; }
    public String getPriceCurrencyCode() { return priceCurrencyCode; }
}
