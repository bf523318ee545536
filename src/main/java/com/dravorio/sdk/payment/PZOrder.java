/*
 * Mutable holder for one purchase order, passed from PayHelper's order creation to the
 * PZPaymentListener callbacks. createOrderRequest fills every field except orderId, transactionId
 * and receipt, sends the filled fields to the order server, and sets orderId from the server's
 * reply.
 */
package com.dravorio.sdk.payment;

import org.json.JSONObject;

/**
 * An order created on the order server, with the store's receipt once bought.
 */
public class PZOrder {
    /**
     * Sent to the order server as "fpid" when the order is created.
     */
    private String userId;
    /**
     * Sent as "game_uid" when the order is created.
     */
    private String playerId;
    /**
     * Sent as "appid" when the order is created.
     */
    private String gameId;
    /**
     * Sent as "appservid" when the order is created.
     */
    private String serverId;
    private String packageChannel;
    private String channel;
    /**
     * Assigned by the order server; it stays null until a creation request returns code 0.
     */
    private String orderId;
    /**
     * The product's developer payload, copied from PZProduct and sent as "developer_payload".
     */
    private String payload;
    /**
     * The numeric price copied from PZProduct, sent as "amount".
     */
    private float amount;
    private String currency;
    private String transactionId;
    private String productId;
    private String productName;
    /**
     * The store receipt as JSON; createOrderRequest does not set it.
     */
    private JSONObject receipt;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getPackageChannel() {
        return packageChannel;
    }

    public void setPackageChannel(String packageChannel) {
        this.packageChannel = packageChannel;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public JSONObject getReceipt() {
        return receipt;
    }

    public void setReceipt(JSONObject receipt) {
        this.receipt = receipt;
    }
}
