/*
 * Sends analytics through the ThinkingAnalytics SDK. A static SDK handle is created once by
 * initialize, and each event tracked through TGTrace is enriched by getBaseParamsJson with device,
 * user, session and SDK fields read from the core SDK and BiTraceManager. getInstance must run
 * before initialize, because it fills the auto-track list that a type list containing "all" turns
 * on. User lifecycle calls (new user, session start and end, login, logout, info update) become
 * events, user-property writes or identity changes. Level and VIP level live in static counters,
 * so level_up and viplevel_up fire only when a value rises, and most calls made before
 * initialization succeeds are only logged.
 */
package com.wellaza.sdk.core.collection.tga;

import android.app.Activity;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every reference returned by getInstance shares one SDK handle, one init
 * flag and one pair of level counters.
 */
public class DDTGATraceManager implements Proguard {

    private static String LOG_TAG = "ddOneSDK--" + DDTGATraceManager.class.getSimpleName();
    /**
     * Stays null until initialize succeeds; the tracking methods test it before touching the SDK
     * and log instead when it is missing.
     */
    private static ThinkingAnalyticsSDK taInstance;
    /**
     * Rebuilt on each getInstance call with all six auto-track types, and read only when the
     * configured type list asks for "all".
     */
    private static List<ThinkingAnalyticsSDK.AutoTrackEventType> allEventTypeList;

    /**
     * These are atomic holders rather than plain ints so traceLevelUp can update whichever counter
     * it is passed by reference.
     */
    private static AtomicInteger level = new AtomicInteger(-1);
    private static AtomicInteger viplevel = new AtomicInteger(-1);

    /**
     * Read from local storage in initialize; when true, userLogin skips logging in by fpid and the
     * account ID comes from tgaLoginByCustomId instead.
     */
    private static boolean mUseCustomAccountId = false;

    /**
     * Set only at the end of a successful initialize, so an initialize that throws part-way can be
     * called again.
     */
    private static boolean mIsInit = false;

    private static final DDTGATraceManager instance = new DDTGATraceManager();

    /**
     * Declaration order gives ordinals 0, 1, 2, matching the integer codes that TGUserSet(String,
     * int) maps to these values.
     */
    public enum SetUserType {
        USER_SET,
        USER_SETONCE,
        USER_ADD
    }

    /**
     * Returns a new object holding the caller's keys plus the common fields, so the caller's
     * JSONObject is not modified. Common fields are written after the copied ones, so a caller key
     * such as "level" is overwritten. Returns null if any JSONException occurs.
     */
    private JSONObject getBaseParamsJson(JSONObject json) {
        Activity tempActivity = DDSdk.getActivity();
        JSONObject properties = new JSONObject();
        try {
            // Copies each key so that later puts land on a fresh object.
            if (json != null) {
                properties = new JSONObject();
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    properties.put(key, json.get(key));
                }
            } else {
                properties = new JSONObject();
            }
            UserSession session = DDSDKCore.getInstance().getUserSession();
            if (session != null) {
                String fpid = session.getFpid();
                if (!TextUtils.isEmpty(fpid)) {
                    properties.put("fpid", fpid);
                }
            }
            properties.put("app_version", DeviceUtils.getGameVersionName(tempActivity));
            properties.put("lang", DeviceUtils.getLanguage(Locale.getDefault()));
            properties.put("android_id", DeviceUtils.getAndroidId(tempActivity));
            properties.put("os", DeviceUtils.getOsName());
            properties.put("os_version", DeviceUtils.getOsVersion());
            properties.put("device", DeviceUtils.getDeviceName());
            UserInfo info = DDSDKCore.getInstance().getUserInfo();
            // With user info present the string concatenation always yields non-empty text, so
            // server_id is written; with no info it is left out.
            String zoneId = info == null ? null : info.getZoneId() + "";
            if (!TextUtils.isEmpty(zoneId)) {
                properties.put("server_id", zoneId);
            }
            String version = DDSDKCore.getInstance().getInerSDKVersion();
            // Falls back to a fixed version string when the core SDK reports none.
            properties.put("sdk_version", TextUtils.isEmpty(version) ? "1.2.3" : version);
            properties.put("cg_sdk_event_from_frontend", "android_frontend");
            String roleId = info == null ? null : info.getRoleId();
            if (!TextUtils.isEmpty(roleId)) {
                properties.put("role_id", roleId);
            }
            // Without user info the default is "0", so vip_level becomes 0; an empty string also
            // gives 0, and any other value must parse as an int.
            String vip = info == null ? "0" : info.getVip();
            if (!TextUtils.isEmpty(vip)) {
                properties.put("vip_level", Integer.parseInt(vip));
            } else {
                properties.put("vip_level", 0);
            }
            String lv = info == null ? "0" : info.getLv();
            if (!TextUtils.isEmpty(lv)) {
                properties.put("level", Integer.parseInt(lv));
            } else {
                properties.put("level", 0);
            }
            properties.put("app_id", BiTraceManager.getInstance().getBiConfig().getBiAppTag());
            String sessionId = BiTraceManager.getInstance().getSessionId();
            properties.put("session_id", sessionId);
            String timeZone = DeviceUtils.getCurrentTimeZone();
            if (!TextUtils.isEmpty(timeZone)) {
                properties.put("time_zone", timeZone);
            }
        } catch (JSONException e) {
            // Callers receive null here, and TGTrace passes that straight to track.
            properties = null;
            e.printStackTrace();
        }
        return properties;
    }

    public static DDTGATraceManager getInstance() {
        allEventTypeList = new ArrayList<>();
        allEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        allEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        allEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        allEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        allEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        allEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        return instance;
    }

    /**
     * Formats the millisecond instant with the default time zone and parses it back with the same
     * pattern, giving a Date for the same wall-clock moment at millisecond precision. Any parse
     * failure falls back to the current time, so a Date is always returned.
     */
    private Date getUtcDate(long time) {
        Date currentDate = null;
        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[sample studio] getUtcDate:" + time);
        try {
            SimpleDateFormat displaySdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            currentDate = new Date(time);
            String displayTime = displaySdf.format(currentDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            currentDate = sdf.parse(displayTime);
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[sample studio] getUtcDate success:" + currentDate.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[sample studio] getUtcDate fail:" + e.getMessage());
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[sample studio] getUtcDate new date");
            currentDate = new Date();
        }
        return currentDate;
    }

    // A stored value of -1 means no level seen yet: record it without tracking an event.
    private void traceLevelUp(String event, String propertyName, int currentLevel, AtomicInteger level) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[sample studio] thinking game traceLevelUp:" + level.get());
        if (level.get() == -1) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[sample studio] thinking game un traceLevelUp");
            level.set(currentLevel);
        } else if (level.get() < currentLevel) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[sample studio] thinking game traceLevelUp");
            level.set(currentLevel);
            jsonObject.put(propertyName, currentLevel);
            TGTrace(event, jsonObject);
        }
    }

    public void TGTrace(String eventname) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("[sample studio] thinking game TGTrace eventname:%s", eventname));
        if (taInstance != null) {

            // Without caller properties, the event carries only the common base fields.
            taInstance.track(eventname, getBaseParamsJson(null));
        } else {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[sample studio] thinking game module not init or init fail");
        }
    }

    public void TGTrace(String eventname, JSONObject properties) {
        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG,
                String.format("[sample studio] thinking game TGTrace eventname:%s,properties:%s:", eventname, properties != null ? properties.toString() : ""));
        if (taInstance != null) {
            // Both branches end in getBaseParamsJson, which treats null as an empty object, so a
            // null properties argument sends only the base fields.
            if (properties == null) {
                taInstance.track(eventname, getBaseParamsJson(null));
            } else {
                taInstance.track(eventname, getBaseParamsJson(properties));
            }
        } else {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[sample studio] thinking game module not init or init fail");
        }

    }

    /**
     * Maps each SetUserType to the matching SDK user-property call: set overwrites, setOnce writes
     * only absent properties, and add increments numeric ones.
     */
    public void TGUserSet(JSONObject properties, SetUserType type) {
        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, LOG_TAG,
                String.format("[sample studio] thinking game TGUserSet ,SetUserType:%s,properties:%s:", type.name(), properties.toString()));
        if (taInstance != null) {
            switch (type) {
                case USER_SET:
                    taInstance.user_set(properties);
                    break;
                case USER_ADD:
                    taInstance.user_add(properties);
                    break;
                case USER_SETONCE:
                    taInstance.user_setOnce(properties);
                    break;
                default:
                    break;
            }
        } else {
            // Before initialization the properties are only logged, to the rum net log type, and
            // are not sent.
            LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, LOG_TAG, String.format("SetUserType:%s,properties:%s:", type.name(), properties.toString()));
        }

    }

    /**
     * An empty string is logged and ignored. Malformed JSON is caught and logged.
     */
    public void TGUserSet(String jsonStr, int type) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[sample studio] thinking game TGUserSet get null jsonStr");
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                    String.format("[sample studio] thinking game TGUserSet jsonStr:%s,type:%d", jsonStr, type));
            try {
                JSONObject properties = new JSONObject(jsonStr);
                // Codes 0, 1 and 2 select set, setOnce and add; any other integer parses the JSON
                // and then does nothing.
                switch (type) {
                    case 0:
                        TGUserSet(properties, SetUserType.USER_SET);
                        break;
                    case 1:
                        TGUserSet(properties, SetUserType.USER_SETONCE);
                        break;
                    case 2:
                        TGUserSet(properties, SetUserType.USER_ADD);
                        break;
                }
            } catch (JSONException e) {
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[sample studio] thinking game TGUserSet fail:" + e.getMessage());
            }
        }
    }

    public String getDistinctId() {
        return DeviceUtils.getDistinctId(DDSDKCore.getInstance().getContext());
    }

    /**
     * Needs ta_app_id, ta_server_url and ta_typelist in properties. A missing key throws from
     * getString or getJSONArray before mIsInit is set, so the exception reaches the caller and no
     * state is marked ready.
     */
    public void initialize(JSONObject properties) throws Exception {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                String.format("[sample studio] thinking game init\n thinking game library version = %s", "2.8.3"));
        if (!mIsInit) {
            String ta_app_id = properties.getString("ta_app_id");
            String ta_server_url = properties.getString("ta_server_url");
            JSONArray jsonArray = properties.getJSONArray("ta_typelist");
            mUseCustomAccountId = LocalStorageUtils.retrieveBoolean("dd_tga_account_id_custom", false);
            TDConfig config = TDConfig.getInstance(DDSDKCore.getInstance().getContext(), ta_app_id, ta_server_url);
            // Event times are reported in UTC rather than the device zone.
            config.setDefaultTimeZone(TimeZone.getTimeZone("UTC"));
            taInstance = ThinkingAnalyticsSDK.sharedInstance(config);
            // The device distinct ID is the anonymous identity until userLogin or
            // tgaLoginByCustomId sets an account.
            String identity = getDistinctId();
            taInstance.identify(identity);
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("tga identity %s", identity));
            // Tests the lower-cased JSON text, so ["ALL"] or ["all"] both enable all six types.
            // This depends on allEventTypeList having been filled by getInstance.
            if (jsonArray.toString().toLowerCase().contains("\"all\"")) {
                taInstance.enableAutoTrack(allEventTypeList);
            } else {
                List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
                // Otherwise names match case-sensitively; unknown names are skipped, and if none
                // match, auto-tracking is not enabled at all.
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    switch (jsonArray.getString(i)) {
                        case "APP_VIEW_SCREEN":
                            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
                            break;
                        case "APP_CLICK":
                            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
                            break;
                        case "APP_INSTALL":
                            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
                            break;
                        case "APP_START":
                            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
                            break;
                        case "APP_END":
                            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
                            break;
                        case "APP_CRASH":
                            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
                            break;
                    }
                }
                if (eventTypeList.size() > 0) {
                    taInstance.enableAutoTrack(eventTypeList);
                }
            }
            mIsInit = true;
        }
    }

    /**
     * Sends the install profile once per user: it is written with user_setOnce merged with the
     * base fields, then tracked as a new_user event. A JSONException while building it is printed,
     * and whatever properties were already added are still sent.
     */
    public void sendNewUser(String fpid) {
        if (taInstance != null) {
            Activity tempActivity = DDSDKCore.getInstance().getActivity();
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[sample studio] thinking game onNewUser:" + fpid);
            JSONObject properties = new JSONObject();
            try {
                properties.put("install_os", DeviceUtils.getOsName());
                properties.put("install_device", DeviceUtils.getDeviceName());
                UserSession session = DDSDKCore.getInstance().getUserSession();
                if (session != null) {
                    properties.put("social_type", session.getChannelName());
                }
                long firstInstallTime = DeviceUtils.getFirstInstallTime(tempActivity);
                // created_ts is stored as JSON text with created_ts and fpid keys; an empty value
                // means no record exists.
                String createTsData = LocalStorageUtils.retrieve("created_ts", "");
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[sample studio] install_ts createTsJson:" + createTsData);
                if (!TextUtils.isEmpty(createTsData)) {
                    JSONObject createTsJson = new JSONObject(createTsData);
                    long createTs = Long.parseLong(createTsJson.getString("created_ts"));
                    if (fpid != null && fpid.equals(createTsJson.getString("fpid"))) {
                        // created_ts is in seconds and is used only when its fpid matches this
                        // user; for example, "12" becomes 12000 ms. Otherwise the app's first
                        // install time is used.
                        properties.put("install_ts", getUtcDate(createTs * 1000));
                    } else {
                        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[sample studio] install_ts appFirstLaunchTs:" + getUtcDate(firstInstallTime));
                        properties.put("install_ts", getUtcDate(firstInstallTime));
                    }
                } else {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[sample studio] install_ts appFirstLaunchTs 1:" + getUtcDate(firstInstallTime));
                    properties.put("install_ts", getUtcDate(firstInstallTime));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject upload = getBaseParamsJson(properties);
            // user_setOnce keeps the first install_ts recorded for the user. TGTrace then merges
            // the base fields into the event again.
            taInstance.user_setOnce(upload);
            TGTrace("new_user", properties);
            try {
                // distinctId is added only after sending, so it appears in the log line but not in
                // the uploaded data.
                upload.put("distinctId", getDistinctId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, LOG_TAG, "event new_user:" + upload.toString());
        } else {
            LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, LOG_TAG, "[sample studio] thinking game module not init or init fail：new_user:" + fpid);
        }
    }

    /**
     * The duration comes from BiTraceManager's current session length and is sent as a session_end
     * event.
     */
    public void sendSessionEnd() {
        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[sample studio] thinking game onSesseionEnd");
        JSONObject properties = new JSONObject();
        try {
            properties.put("duration", BiTraceManager.getInstance().getSessionLength());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TGTrace("session_end", properties);
    }

    public void sendSessionStart() {
        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[sample studio] thinking game onSessionStart");
        JSONObject properties = new JSONObject();
        try {
            // The same properties object is written as a user property and then tracked as the
            // session_start event, so last_login_time appears in both.
            properties.put("last_login_time", getUtcDate(SystemUtil.getAppLiveTime()));
            TGUserSet(properties, SetUserType.USER_SET);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TGTrace("session_start", properties);
    }

    /**
     * Does nothing for an empty account ID or before initialization.
     */
    public void tgaLoginByCustomId(String accountId) {
        if (!TextUtils.isEmpty(accountId)) {
            if (taInstance != null) {
                taInstance.login(accountId);
            }
        }
    }


    public void userInfoUpdate(UserInfo info) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[sample studio] thinking game onUserInfoUpdate:" + info.toString());
        if (taInstance != null) {
            // Clears super properties, then overwrites the user profile with the current base
            // fields built from an empty object.
            taInstance.clearSuperProperties();
            try {
                info.getRoleId();
                JSONObject profile = new JSONObject();
                taInstance.user_set(getBaseParamsJson(profile));
                String currentLevel = info.getLv();
                // The first update after start only seeds each counter, so no level event fires
                // until a later update reports a higher value. A non-numeric level is caught below
                // and logged.
                if (!TextUtils.isEmpty(currentLevel)) {
                    traceLevelUp("level_up", "level", Integer.parseInt(currentLevel), level);
                }
                String currentVipLevel = info.getVip();
                if (!TextUtils.isEmpty(currentVipLevel)) {
                    traceLevelUp("viplevel_up", "vip_level", Integer.parseInt(currentVipLevel), viplevel);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[sample studio] thinking game onUserInfoUpdate JSONException:" + e.getMessage());
            }
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[sample studio] thinking game module not init or init fail");
        }
    }

    public void userLogin() {
        if (taInstance != null) {
            String fpid = DDSDKCore.getInstance().getUserSession().getFpid();
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[sample studio] thinking game onUserLogin:" + fpid);
            // With a custom account ID configured, the fpid login is skipped so it does not
            // replace the custom account.
            if (!mUseCustomAccountId) {
                taInstance.login(fpid);
            }
        } else {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[sample studio] thinking game module not init or init fail");
        }
    }

    public void userLogout() {
        if (taInstance != null) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[sample studio] thinking game onUserLogout");
            // Clears the logged-in account in the SDK.
            taInstance.logout();
        } else {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[sample studio] thinking game module not init or init fail");
        }
    }
}
