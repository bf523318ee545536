/*
 * Mutable product description used both for store listings and as the input to
 * PayHelper.createOrderRequest. That method copies productId, title, payload, amount and currency
 * into the order.
 */
package com.dravorio.sdk.payment;

/**
 * A product to buy; amount is the price as a number, price the store's text.
 */
public class PZProduct {
    private String productId;
    private String payload;
    /**
     * The numeric value that orders send as "amount".
     */
    private float amount;
    private String currency;
    /**
     * The store's display text for the price, kept apart from amount so it is never parsed back
     * into a number.
     */
    private String price;
    private String title;
    private String description;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Lists every field, for logging.
     */
    @Override
    public String toString() {
        return "PZProduct{productId=" + productId + ", payload=" + payload + ", amount=" + amount
                + ", currency=" + currency + ", price=" + price + ", title=" + title
                + ", description=" + description + "}";
    }
}
