package com.wellaza.sdk.core.param;

import java.util.HashMap;

/**
 * The order data sent to the DD order API.
 */
public class PayOrderParams {

    private String orderId;
    private String orderNum;
    /**
     * In fen.
     */
    private String price;
    private String productId;
    private String productName;
    private String productDesc;
    private int productCount;
    private int appServerId;
    private String gameExtra;

    public String getOrderId() {
        return orderId;
    }

    /**
     * The DD order id, set once the server has answered.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    /**
     * The game's own order number.
     */
    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public int getAppServerId() {
        return appServerId;
    }

    public void setAppServerId(int appServerId) {
        this.appServerId = appServerId;
    }

    public String getGameExtra() {
        return gameExtra;
    }

    /**
     * The game's pass-through data (through_cargo).
     */
    public void setGameExtra(String gameExtra) {
        this.gameExtra = gameExtra;
    }

    /**
     * Every set field as a Param, keyed as in the game's order JSON; the game extra is
     * "through_cargo". Unset (null) text fields are left out.
     */
    public HashMap<String, Param> toHashMap() {
        HashMap<String, Param> map = new HashMap<String, Param>();
        put(map, "orderId", orderId);
        put(map, "orderNum", orderNum);
        put(map, "amount", price);
        put(map, "productId", productId);
        put(map, "productName", productName);
        put(map, "productDesc", productDesc);
        put(map, "productCount", String.valueOf(productCount));
        put(map, "fpAppserverid", String.valueOf(appServerId));
        put(map, "through_cargo", gameExtra);
        return map;
    }

    protected static void put(HashMap<String, Param> map, String key, String value) {
        if (value != null) {
            map.put(key, new Param(key, value, false));
        }
    }
}
