package com.wellaza.sdk.core.param;

import android.app.Application;

import com.wellaza.sdk.core.DDSDKCore;

import java.util.HashMap;

/**
 * The game's purchase request as given to ddOpenPay: the DD order plus the role and server data
 * the channel and BI need.
 */
public class OrderParams extends PayOrderParams {

    private int serverId;
    private String serverName;
    private int exchangeRate;
    private String currencyName;
    private String company;
    private String roleId;
    private String roleName;
    private String lv;
    private String vip;
    private String balance;
    private String partyName;

    public OrderParams() {
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    /**
     * The app's label, or "" when the SDK has no application.
     */
    public String getAppName() {
        Application application = DDSDKCore.getInstance().getApplication();
        if (application == null) {
            return "";
        }
        CharSequence label = application.getApplicationInfo().loadLabel(application.getPackageManager());
        return label == null ? "" : label.toString();
    }

    @Override
    public HashMap<String, Param> toHashMap() {
        HashMap<String, Param> map = super.toHashMap();
        put(map, "appserverid", String.valueOf(serverId));
        put(map, "serverName", serverName);
        put(map, "exchangeRate", String.valueOf(exchangeRate));
        put(map, "currencyName", currencyName);
        put(map, "company", company);
        put(map, "roleId", roleId);
        put(map, "roleName", roleName);
        put(map, "lv", lv);
        put(map, "vip", vip);
        put(map, "balance", balance);
        put(map, "partyName", partyName);
        return map;
    }
}
