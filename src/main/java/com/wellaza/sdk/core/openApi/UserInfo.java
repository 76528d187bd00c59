package com.wellaza.sdk.core.openApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game role as submitted through ddOpenSubmitUserInfo.
 */
public class UserInfo {

    private String roleId;
    private String roleName;
    private String lv;
    private String vip;
    private int zoneId;
    private String zoneName;
    private String partyName;
    private String balance;
    private String roleCreateTime;

    public UserInfo() {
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

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("roleId", roleId);
            json.put("roleName", roleName);
            json.put("lv", lv);
            json.put("vip", vip);
            json.put("zoneId", zoneId);
            json.put("zoneName", zoneName);
            json.put("partyName", partyName);
            json.put("balance", balance);
            json.put("roleCreateTime", roleCreateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
