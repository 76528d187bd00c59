/*
 * Collects analytics events, caches some of them on disk while the device is offline, and sends
 * them as signed HTTP requests through the shared Volley queue. A single lazily created instance
 * holds the config, a ready flag, the session id and two maps of base fields. setBiConfig must run
 * first: it stores the config, sets the ready flag, fills the base maps and replays cached event
 * files, and every public send method returns early until then. Core, payment and custom events
 * pass through the private traceEvent, which builds the body with makeJson and signs the URL with
 * the config's app id. Error logs go to a separate ".bizlog" stream, and the map-based traceEvent
 * posts to a fixed tag signed with a fixed key.
 */
package com.wellaza.sdk.core.collection;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.collection.exception.GameServerNotInException;
import com.wellaza.sdk.core.net.DDStringRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.FileUtil;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.NetWorkUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BiTraceManager {

	private static String TAG = "ddOneSDK--" + BiTraceManager.class.getSimpleName();

	/**
	 * 36 * 3600 * 1000 = 129,600,000 ms, or 36 hours, which fits in int arithmetic; a cached file
	 * older than this is deleted instead of resent.
	 */
	private static long BI_CACHE_EXPIRE_MS = 36 * 3600 * 1000;
	/**
	 * Only the map-based traceEvent uses this tag and bi_key for its stream and signature; every
	 * other path signs with the config's app id.
	 */
	private final String bi_tag = "sdk.data.eventcollection";
	private final String bi_key = "YOUR_BI_KEY";
	/**
	 * Stays null until setBiConfig runs, and only the first setBiConfig call assigns it.
	 */
	private BiConfig mBiConfig;
	private Gson gson = null;
	/**
	 * Set true only in setBiConfig and never reset here, so the config is loaded once for the
	 * instance's life.
	 */
	private Boolean mIsReady = false;
	private static BiTraceManager INSTANCE;
	/**
	 * When false, traceEvent throws GameServerNotInException for every non-custom event except
	 * those passed the "new_user" literal.
	 */
	private static boolean isGameServerIn = false;
	/**
	 * Filled by addBaseParams and copied per event by the map-based traceEvent; ConcurrentHashMap
	 * rejects null values, so a helper that returns null throws inside addBaseParams.
	 */
	private final Map<String, String> baseProperties = new ConcurrentHashMap<>();
	private final Map<String, String> baseAttributes = new ConcurrentHashMap<>();

	/**
	 * Blocks repeated session starts; only ClearSessionId sets it back to false.
	 */
	private Boolean mIsSessionStarted = false;
	/**
	 * Static and 0 until createSessionId succeeds; getSessionLength measures from it.
	 */
	private static long sessionStartTs;

	/**
	 * Null until createSessionId finds a user session with an fpid; payloads use fallback ids
	 * while it is empty.
	 */
	private String sessionId;

	private BiTraceManager() {
		// Offline events are written here, and setBiConfig scans this same files directory to
		// replay them, so the two paths must stay the same.
		biFilePath = DDSDKCore.getInstance().getApplication().getFilesDir().getAbsolutePath();
		gson = new GsonBuilder().create();
	}

	private String biFilePath;

	/**
	 * Fills the base maps used by the map-based traceEvent; a failing put, such as a null value,
	 * jumps to the catch and leaves all later keys unset.
	 */
	private void addBaseParams() {
		try {
			baseProperties.put("sdk_distinct_id", getDistinctId());
			baseProperties.put("android_id", DeviceUtils.getAndroidId(DDSDKCore.getInstance().getContext()));
			// Joins version name and code, so name "1.4" and code 27 give "1.4.27".
			String appVersion = DeviceUtils.getGameVersionName(DDSDKCore.getInstance().getApplication()) + "." + DeviceUtils.getGameVersionCode(DDSDKCore.getInstance().getApplication());
			appVersion = TextUtils.isEmpty(appVersion) ? "" : appVersion;
			baseProperties.put("app_version", appVersion);
			baseProperties.put("lang", DeviceUtils.getLanguage(Locale.getDefault())); //设备语言
			baseProperties.put("os", DeviceUtils.getOsName());
			baseProperties.put("os_version", DeviceUtils.getOsVersion());
			baseProperties.put("device", DeviceUtils.getDeviceName());
			baseProperties.put("time_zone", TextUtils.isEmpty(DeviceUtils.getCurrentTimeZone()) ? "" : DeviceUtils.getCurrentTimeZone());
			String inerVersion = DDSDKCore.getInstance().getInerSDKVersion();
			// An empty version from the core is replaced by "1.2.3" here and also in makeJson.
			baseProperties.put("sdk_version", TextUtils.isEmpty(inerVersion) ? "1.2.3" : inerVersion);
			baseAttributes.put("data_version", mBiConfig != null ? mBiConfig.getDataVersion() : "2.0");
			// "unknown" placeholders; the map-based traceEvent overwrites these in its per-event
			// copy, not in this map.
			baseAttributes.put("session_id", "unknown");
			baseAttributes.put("user_id", "unknown");
			baseAttributes.put("app_id", mBiConfig.getBiAppTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Double-checked locking, so only one thread creates the instance when several call at once.
	 */
	public static BiTraceManager getInstance() {
		if (INSTANCE == null) {
			synchronized (BiTraceManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new BiTraceManager();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Builds payment properties from the order; only JsonIOException is caught, so a non-numeric
	 * price or server id throws NumberFormatException out to sendPayment's caller.
	 */
	private JsonObject makePayParam(OrderParams params) {
		JsonObject obj = new JsonObject();
		try {
			obj.addProperty("iap_product_id", params.getProductId());
			// Integer division by 100 drops the remainder, so a price of "1999" is sent as amount
			// "19".
			obj.addProperty("amount", String.valueOf(Integer.parseInt(params.getPrice()) / 100));
			obj.addProperty("iap_product_name", params.getProductName());
			obj.addProperty("transaction_id", params.getOrderId());
			obj.addProperty("currency", "CNY");
			// A count of zero leaves product_count out of the payload.
			if (params.getProductCount() != 0) {
				obj.addProperty("product_count", params.getProductCount());
			}
			obj.addProperty("gameuserid", params.getRoleId());
			obj.addProperty("server_id", Integer.valueOf(params.getServerId()));
			obj.addProperty("server_name", params.getServerName());
			obj.addProperty("user_name", params.getRoleName());
			obj.addProperty("payment_processor", DDSdk.getInstance().ddGetChannelName());
		} catch (JsonIOException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static boolean isGameServerIn() {
		return isGameServerIn;
	}

	/**
	 * sessionStart, sessionEnd and payment force fixed event names, customer selects the ".custom"
	 * stream, and newUser keeps the name it is given.
	 */
	public enum EventType {
		sessionStart, sessionEnd, payment, newUser, customer
	}

	/**
	 * Milliseconds since the last createSessionId; with no session ever created the start is 0, so
	 * the result is the whole epoch time.
	 */
	public String getSessionLength() {
		return String.valueOf(System.currentTimeMillis() - sessionStartTs);
	}

	public static void setIsGameServerIn(boolean isIn) {
		isGameServerIn = isIn;
	}

	/**
	 * Builds one event body, writes it to a file when offline, or else signs a URL and queues the
	 * POST; it does nothing while mIsReady is false or the config is null.
	 */
	private void traceEvent(EventType eventType, String event, String properties) {
		if (!mIsReady) return;
		if (eventType != EventType.customer && event != "new_user" && !isGameServerIn()) {
			throw new GameServerNotInException();
		}
		if (mBiConfig != null) {
			final String appTag = mBiConfig.getBiAppTag();
			LocalStorageUtils.save("bi_app_key", appTag);

			// With app tag "game", custom events go to "game.custom" and all others go to
			// "game.core".
			final String streamTag = eventType == EventType.customer ? (appTag + ".custom") : (appTag + ".core");

			String params = null;
			switch (eventType) {
				case sessionStart:
					event = "session_start";
					break;
				case sessionEnd:
					event = "session_end";
					break;
				case payment:
					event = "payment";
					break;
				default:
					break;
			}
			try {
				JsonObject object;
				// Non-empty properties must parse to a JSON object; anything else makes
				// getAsJsonObject throw IllegalStateException.
				if (TextUtils.isEmpty(properties)) {
					object = makeJson(event, null);
				} else {
					JsonElement property = new JsonParser().parse(properties);
					object = makeJson(event, property.getAsJsonObject());
				}
				params = gson.toJson(object);
				LogUtil.terminal(LogUtil.LogType.d, null, TAG, "params:" + params);
			} catch (JsonParseException | IllegalStateException e) {
				// Properties that are not a JSON object leave params null, which the check below
				// reports as a parser error.
				e.printStackTrace();
			}

			// Offline, non-custom bodies are saved as "bi---<current ms>.txt" so the replay path
			// can read the age from the name; custom events are dropped.
			if (!NetWorkUtil.isNetworkConnected()) {
				if (eventType != EventType.customer) {
					String filePath = biFilePath + File.separator + "bi---" + System.currentTimeMillis() + ".txt";
					LogUtil.terminal(LogUtil.LogType.d, null, TAG, "traceEvent:" + params);
					FileUtil.writeContentToFile(filePath, params);
					LogUtil.terminal(LogUtil.LogType.d, null, TAG, "SAVE KPI EVENT:" + filePath);
				}
				return;
			}

			long requestTs = System.currentTimeMillis();
			// The signature covers stream tag, request timestamp and app id, and the same
			// timestamp goes into the query string beside it.
			String signature = CipherUtil.makeSignature(streamTag, String.valueOf(requestTs), getBiConfig().getBiAppId());
			String call_url = getBiConfig().getBiServerUrl() + "?tag=" + streamTag + "&timestamp=" + requestTs + "&num=1&signature=" + signature;
			LogUtil.terminal(LogUtil.LogType.d, null, TAG, "url:" + call_url);

			// Parsing params again catches a null body, which throws NullPointerException, before
			// any request is built.
			try {
				JsonParser jsonParser = new JsonParser();
				jsonParser.parse(params).getAsJsonObject();
			} catch (JsonIOException | NullPointerException e) {
				e.printStackTrace();
				traceZLogEvent(-1024, "bi trace data parser error", e.fillInStackTrace().toString(), null);
				return;
			}
			final String finalParams = params;
			// The listeners only log, so a failed online send is not retried or cached.
			DDStringRequest request = new DDStringRequest(call_url, finalParams, new HashMap<String, String>(), new BiTagListener() {
				public void onResponse(String response, Object tag) {
					LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onResponse:" + response);
				}

				@Override
				public void onTagResponse(Object response, Object tag) {
					onResponse((String) response, tag);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onErrorResponse:" + error.getMessage());
				}
			});
			NetWorkVolley.getINSTANCE().addRquest(request);
		}
	}

	/**
	 * Resends one cached body, where event is the file content and filePath is its cache file; the
	 * file is removed once it is too old or the server answers "OK".
	 */
	private void traceEvent(String event, final String filePath) {
		if (!mIsReady) return;
		final String[] pathSegments = filePath.split(File.separator);
		// Takes the digits from the file name, so ".../bi---1700000000123.txt" gives
		// "1700000000123".
		String timestamp = pathSegments[pathSegments.length - 1].replace("bi---", "").replace(".txt", "");
		File cacheFile = new File(filePath);
		LogUtil.terminal(LogUtil.LogType.d, null, TAG, "traceEvent:" + timestamp);
		// Age is measured from the write time in the name; a file written 37 hours ago is deleted
		// without being sent.
		if ((System.currentTimeMillis() - Long.valueOf(timestamp)) >= BI_CACHE_EXPIRE_MS) {
			cacheFile.delete();
			LogUtil.terminal(LogUtil.LogType.d, null, TAG, "traceEvent bi timeout ,so delete:" + filePath);
		} else {
			// Offline, the file stays on disk untouched.
			if (!NetWorkUtil.isNetworkConnected()) return;
			// Always the ".core" stream, because custom events are never cached.
			String streamTag = mBiConfig.getBiAppTag() + ".core";
			long requestTs = System.currentTimeMillis();
			String signature = CipherUtil.makeSignature(streamTag, String.valueOf(requestTs), getBiConfig().getBiAppId());
			String call_url = getBiConfig().getBiServerUrl() + "?tag=" + streamTag + "&timestamp=" + requestTs + "&num=1&signature=" + signature;
			LogUtil.terminal(LogUtil.LogType.d, null, TAG, "url:" + call_url);

			DDStringRequest request = new DDStringRequest(call_url, event, new HashMap<String, String>(), new BiTagListener() {
				public void onResponse(String response, Object tag) {
					// Only an exact "OK" deletes the file named by the tag; any other reply or an
					// error leaves it on disk.
					if (response.equals("OK")) {
						if (tag != null && !TextUtils.isEmpty((String) tag)) {
							File file = new File((String) tag);
							if (file.exists()) {
								file.delete();
							}
						}
					}
					LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onResponse:" + response);
				}

				@Override
				public void onTagResponse(Object response, Object tag) {
					onResponse((String) response, tag);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onErrorResponse:" + error.getMessage());
				}
			});
			// The tag carries the file path into onTagResponse, which is how the listener knows
			// which file to delete.
			request.setTag(filePath);
			NetWorkVolley.getINSTANCE().addRquest(request);
		}
	}

	/**
	 * Posts an error record to the "<app tag>.bizlog" stream; it is never cached, so offline
	 * records are lost.
	 */
	private void traceZLogEvent(int code, String errorMsg, String errorContent, String params) {
		if (!mIsReady || mBiConfig == null) return;
		String logTag = String.format("%s.bizlog", mBiConfig.getBiAppTag());
		JsonObject allParams = new JsonObject();
		try {
			JsonObject properties = new JsonObject();
			JsonObject property = null;
			if (!TextUtils.isEmpty(params)) {
				// Non-object params throw here and jump to the outer catch, and the request is
				// still sent with allParams as it stands, which is {} at that point.
				property = new JsonParser().parse(params).getAsJsonObject();
			}
			UserSession session = DDSDKCore.getInstance().getUserSession();
			Application application = DDSDKCore.getInstance().getApplication();
			UserInfo info = DDSDKCore.getInstance().getUserInfo();
			LogUtil.terminal(LogUtil.LogType.d, null, TAG, session == null ? "session==null" : "session!=null");
			String fpid = session == null ? null : session.getFpid();
			String lv = info == null ? null : info.getLv();
			String roleId = info == null ? null : info.getRoleId();
			String appVersion = DeviceUtils.getGameVersionName(DDSDKCore.getInstance().getApplication()) + "." + DeviceUtils.getGameVersionCode(DDSDKCore.getInstance().getApplication());
			try {
				String channelName = DDSdk.getInstance().ddGetChannelName();
				allParams.addProperty("app_id", mBiConfig.getBiAppTag());
				long ts = System.currentTimeMillis();
				Log.e(TAG, "bi ts :" + ts);
				allParams.addProperty("ts", ts);
				// With no session id the fallback is "a" plus current ms, such as
				// "a1700000000123".
				allParams.addProperty("session_id", TextUtils.isEmpty(sessionId) ? String.format("a%s", System.currentTimeMillis()) : sessionId);
				allParams.addProperty("user_id", fpid);
				allParams.addProperty("error_msg", errorMsg);
				allParams.addProperty("error_code", code);
				allParams.addProperty("log_content", errorContent);
				allParams.addProperty("clientIP", DeviceUtils.getIPAddress(application));
				allParams.addProperty("uid", roleId);
				allParams.addProperty("level", lv);
				// Caller fields are copied first, so device fields added after them with the same
				// key replace the caller's values.
				if (property != null) {
					for (String key : property.keySet()) {
						try {
							properties.add(key, property.get(key));
						} catch (JsonIOException e) {
							e.printStackTrace();
						}

					}
				}
				String androidId = DeviceUtils.getAndroidId(application);
				properties.addProperty("android_id", androidId);
				String device = DeviceUtils.getDeviceName();
				properties.addProperty("device", device);
				String available_memory = DeviceUtils.getSystemAvaialbeMemorySize();
				if (available_memory != null) {
					properties.addProperty("available_memory", available_memory);
				}
				properties.addProperty("app_version", appVersion);
				properties.addProperty("os", DeviceUtils.getOsName());
				properties.addProperty("os_version", DeviceUtils.getOsVersion());
				String lang = DeviceUtils.getLanguage(Locale.getDefault());
				properties.addProperty("device_lang", lang);
				properties.addProperty("channel_name", channelName);
				properties.addProperty("channel_id", Integer.valueOf(DDSdk.getInstance().getChannelId()));
				properties.addProperty("sdk_distinct_id", getDistinctId());
			} catch (JsonIOException e) {
				e.printStackTrace();
			}
			allParams.add("properties", properties);
			LogUtil.terminal(LogUtil.LogType.d, null, TAG, "bizlog params:" + gson.toJson(allParams));
		} catch (JsonParseException | IllegalStateException e) {
			e.printStackTrace();
		}
		// Offline, the built record is discarded.
		if (!NetWorkUtil.isNetworkConnected()) {
			return;
		}
		long requestTs = System.currentTimeMillis();
		String signature = CipherUtil.makeSignature(logTag, String.valueOf(requestTs), getBiConfig().getBiAppId());
		String call_url = getBiConfig().getBiServerUrl() + "?tag=" + logTag + "&timestamp=" + requestTs + "&num=1&signature=" + signature;
		LogUtil.terminal(LogUtil.LogType.d, null, TAG, "url:" + call_url);
		DDStringRequest request = new DDStringRequest(call_url, allParams.toString(), new HashMap<String, String>(), new BiTagListener() {
			public void onResponse(String response, Object tag) {
				LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onResponse:" + response);
			}

			@Override
			public void onTagResponse(Object response, Object tag) {
				onResponse((String) response, tag);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onErrorResponse:" + error.getMessage());
			}
		});
		NetWorkVolley.getINSTANCE().addRquest(request);
	}

	public BiConfig getBiConfig() {
		return mBiConfig;
	}

	/**
	 * The order matters: mIsReady must be true before the replay loop, because the replay
	 * traceEvent returns early otherwise. Later calls are ignored.
	 */
	public void setBiConfig(JSONObject jsonObject) {
		if (!mIsReady) {
			LogUtil.terminal(LogUtil.LogType.d, null, TAG, "biconfig:" + jsonObject.toString());
			this.mBiConfig = new BiConfig(jsonObject);
			mIsReady = true;
			addBaseParams();
			//获取缓存数据
			for (String filePath : FileUtil.getListFiles(DDSDKCore.getInstance().getApplication().getFilesDir())) {
				String fileContent = FileUtil.readFileContent(filePath);
				traceEvent(fileContent, filePath);
			}
		}
	}

	/**
	 * Builds the core event body: top-level event, app id, data version, ts, session id and user
	 * id, plus a "properties" object holding caller fields followed by device, user and channel
	 * fields.
	 */
	public JsonObject makeJson(String event, JsonObject properties) {
		UserSession session = DDSDKCore.getInstance().getUserSession();
		Context application = DDSDKCore.getInstance().getApplication();
		UserInfo info = DDSDKCore.getInstance().getUserInfo();
		LogUtil.terminal(LogUtil.LogType.d, null, TAG, session == null ? "session==null" : "session!=null");

		// A session end with no user session is also reported as bizlog code -666, and the body is
		// still built with null user fields.
		if (session == null && event.equals("session_end")) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("gameId", DDSDKCore.getInstance().getAppInfo().getAppId());
				jsonObject.put("ts", System.currentTimeMillis());
				jsonObject.put("event", event);
				if (properties != null) {
					jsonObject.put("property", properties.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendBIZLog(-666, "bi trace event session is null", "sessionNullException", jsonObject.toString());
		}
		String fpid = session == null ? null : session.getFpid();
		String roleServerId = info == null ? null : String.valueOf(info.getZoneId());
		String lv = info == null ? null : info.getLv();
		String vip = info == null ? null : info.getVip();
		String roleId = info == null ? null : info.getRoleId();
		String fpidCreateTs = session == null ? null : String.valueOf(session.getFpidCreateTs());
		String appVersion = DeviceUtils.getGameVersionName(DDSDKCore.getInstance().getApplication()) + "." + DeviceUtils.getGameVersionCode(DDSDKCore.getInstance().getApplication());

		JsonObject obj = new JsonObject();
		JsonObject property = new JsonObject();
		try {
			String channelName = DDSdk.getInstance().ddGetChannelName();
			LocalStorageUtils.save("bi_app_key", getBiConfig().getBiAppTag());
			obj.addProperty("event", event);
			obj.addProperty("app_id", mBiConfig != null ? mBiConfig.getBiAppTag() : null);
			obj.addProperty("data_version", mBiConfig != null ? mBiConfig.getDataVersion() : null);
			long ts = System.currentTimeMillis();
			Log.e(TAG, "bi ts :" + ts);
			// ts is sent as a string here, while the bizlog path sends it as a number.
			obj.addProperty("ts", ts > 0 ? String.valueOf(ts) : String.valueOf(System.currentTimeMillis()));
			// With no session id the fallback looks like "a1700000000123_emptySessionId".
			obj.addProperty("session_id", TextUtils.isEmpty(sessionId) ? String.format("a%s_emptySessionId", System.currentTimeMillis()) : sessionId);
			obj.addProperty("user_id", fpid);

			// Caller fields go in first, so later SDK fields with the same key replace them.
			if (properties != null) {
				for (String key : properties.keySet()) {
					try {
						property.add(key, properties.get(key));
					} catch (JsonIOException e) {
						e.printStackTrace();
					}
				}
			}
			String androidId = DeviceUtils.getAndroidId(application);
			property.addProperty("android_id", androidId);
			String device = DeviceUtils.getDeviceName();
			property.addProperty("device", device);
			String sdkVersionName = DDSDKCore.getInstance().getInerSDKVersion();
			property.addProperty("sdk_version", TextUtils.isEmpty(sdkVersionName) ? "1.2.3" : sdkVersionName);
			property.addProperty("data_from", "android_phone");
			if (roleServerId != null) {
				property.addProperty("gameserver_id", roleServerId);
			}
			if (lv != null) {
				property.addProperty("level", lv);
			}
			if (vip != null) {
				property.addProperty("vip_level", vip);
			}
			String available_memory = DeviceUtils.getSystemAvaialbeMemorySize();
			if (available_memory != null) {
				property.addProperty("available_memory", available_memory);
			}
			property.addProperty("app_version", appVersion);
			property.addProperty("os", DeviceUtils.getOsName());
			property.addProperty("os_version", DeviceUtils.getOsVersion());
			property.addProperty("ip", DeviceUtils.getIPAddress(application));
			String deviceLang = application.getResources().getConfiguration().locale.getDisplayLanguage(Locale.getDefault());
			if (deviceLang != null) {
				property.addProperty("lang", deviceLang);
			}
			String adId = LocalStorageUtils.retrieve("FP_MARKETING_ADJUST_ID", null);
			if (!TextUtils.isEmpty(adId)) {
				property.addProperty("adid", adId);
			}
			String lang = DeviceUtils.getLanguage(Locale.getDefault());
			property.addProperty("device_lang", lang);
			property.addProperty("install_source", channelName);
			property.addProperty("channel_name", channelName);
			property.addProperty("channel_id", Integer.valueOf(DDSdk.getInstance().getChannelId()));
			property.addProperty("game_user_id", roleId);
			property.addProperty("app_install_ts", DeviceUtils.getFirstInstallTime(application));
			// With no user session, install_ts and fpid_create_ts both fall back to the app's
			// first install time.
			if (TextUtils.isEmpty(fpidCreateTs)) {
				fpidCreateTs = String.valueOf(DeviceUtils.getFirstInstallTime(application));
			}
			LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "userIdCreateTs:" + fpidCreateTs);
			property.addProperty("install_ts", fpidCreateTs);
			property.addProperty("fpid_create_ts", fpidCreateTs);
			String timeZone = DeviceUtils.getCurrentTimeZone();
			if (timeZone != null) {
				property.addProperty("time_zone", timeZone);
			}
			String imei = DeviceUtils.getDeviceId(application);
			if (imei != null) {
				property.addProperty("imei", imei);
			}
			property.addProperty("channel_id", Integer.valueOf(DDSdk.getInstance().getChannelId()));
			property.addProperty("channel_name", channelName);
			// Only session_end carries session_length; sendSessionEnd calls traceEvent before
			// ClearSessionId.
			if (event.equals("session_end")) {
				property.addProperty("session_length", getSessionLength());
			}
			property.addProperty("sdk_distinct_id", getDistinctId());
		} catch (JsonIOException e) {
			e.printStackTrace();
		}
		if (event.equals("new_user")) {
			Map<String, String> publicProperty = new HashMap<String, String>();
			publicProperty.put("created_ts", fpidCreateTs);
			publicProperty.put("fpid", fpid);
		}
		try {
			obj.add("properties", property);
		} catch (JsonIOException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public String getDistinctId() {
		return DeviceUtils.getDistinctId(DDSDKCore.getInstance().getContext());
	}

	/**
	 * Creates a session id when none exists; if that fails because there is no fpid, the start is
	 * still sent with a fallback id and marked as started.
	 */
	public void sendSessionStart() {
		if (!mIsReady) return;
		if (mIsSessionStarted) return;//防止多次传入
		if (TextUtils.isEmpty(sessionId)) {
			createSessionId();
		}
		traceEvent(EventType.sessionStart, "session_start", null);
		mIsSessionStarted = true;
	}

	/**
	 * Clearing the id and the started flag after sending lets the next sendSessionStart create a
	 * new id.
	 */
	public void sendSessionEnd() {
		if (!mIsReady) return;
		traceEvent(EventType.sessionEnd, "session_end", null);//发送sessionEnd之后即刻清除sessionId
		ClearSessionId();
	}

	/**
	 * Tries to create a session id first so the event can carry it; creation still fails without
	 * an fpid.
	 */
	public void sendNewUser() {
		if (!mIsReady) return;
		if (TextUtils.isEmpty(sessionId)) {
			BiTraceManager.getInstance().createSessionId();
		}
		traceEvent(EventType.newUser, "new_user", null);
	}

	public void sendBIZLog(int errorCode, String errorMsg, String errorContent, String params) {
		if (!mIsReady) return;
		traceZLogEvent(errorCode, errorMsg, errorContent, params);
	}

	/**
	 * Without a session id the payment JSON is stored under "delay_bi_payment" in local storage
	 * and nothing is sent now.
	 */
	public void sendPayment(OrderParams payParams) {
		if (!mIsReady) return;
		JsonObject payment = makePayParam(payParams);
		if (TextUtils.isEmpty(sessionId)) {
			LogUtil.terminal(LogUtil.LogType.d, null, TAG, "delay pay bi:" + gson.toJson(payment));
			LocalStorageUtils.save("delay_bi_payment", gson.toJson(payment));
		} else {
			sendPayment(gson.toJson(payment));
		}
	}

	/**
	 * params must be a JSON object string; it becomes the event's extra properties.
	 */
	public void sendPayment(String params) {
		if (!mIsReady) return;
		traceEvent(EventType.payment, "payment", params);
	}

	/**
	 * Custom events skip the game-server check, use the ".custom" stream and are dropped when
	 * offline.
	 */
	public void traceCustome(String event, String properties) {
		if (!mIsReady) return;
		traceEvent(EventType.customer, event, properties);
	}

	/**
	 * Copies the base maps, adds the caller's entries over the base properties, adds game_lang,
	 * event, user id, session id and ts, then posts at once with no offline check or caching.
	 */
	public void traceEvent(final Map<String, String> properties, String eventName) {
		if (!mIsReady) return;
		if (mBiConfig == null) return;
		// JSONObject(Map) copies the entries, so per-event changes never reach the shared base
		// maps.
		final JSONObject jsonBaseProperties = new JSONObject(baseProperties);
		final JSONObject jsonBaseAttribute = new JSONObject(baseAttributes);
		try {
			for (String item : properties.keySet()) {
				jsonBaseProperties.put(item, properties.get(item));
			}
			jsonBaseProperties.put("game_lang", DDSDKCore.getInstance().getCurrentLanguage());
			jsonBaseAttribute.put("event", eventName);
			UserSession session = DDSDKCore.getInstance().getUserSession();
			String fpid = session == null ? "unknown" : session.getFpid();

			// A missing session or an empty fpid both give "unknown".
			jsonBaseAttribute.put("user_id", TextUtils.isEmpty(fpid) ? "unknown" : fpid);
			jsonBaseAttribute.put("session_id", TextUtils.isEmpty(sessionId) ? "unknown" : sessionId);
			jsonBaseAttribute.put("ts", String.valueOf(System.currentTimeMillis()));
			jsonBaseAttribute.put("properties", jsonBaseProperties);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long requestTs = System.currentTimeMillis();
		String signature = CipherUtil.makeSignature(bi_tag, String.valueOf(requestTs), bi_key);
		String call_url = getBiConfig().getBiServerUrl() + "?tag=" + bi_tag + "&timestamp=" + requestTs + "&num=1&signature=" + signature;
		LogUtil.terminal(LogUtil.LogType.d, null, TAG, "url:" + call_url + "\n参数：" + jsonBaseAttribute.toString());
		DDStringRequest request = new DDStringRequest(call_url, jsonBaseAttribute.toString(), new HashMap<String, String>(), new BiTagListener() {
			public void onResponse(String response, Object tag) {
				LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onResponse:" + response);
			}

			@Override
			public void onTagResponse(Object response, Object tag) {
				onResponse((String) response, tag);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onErrorResponse:" + error.getMessage());
			}
		});
		NetWorkVolley.getINSTANCE().addRquest(request);
	}

	/**
	 * sessionStartTs is left as it is, so getSessionLength keeps measuring from the last created
	 * session.
	 */
	public void ClearSessionId() {
		sessionId = null;
		mIsSessionStarted = false;
	}

	/**
	 * Needs a user session with a non-empty fpid; app id must be numeric for Integer.valueOf.
	 */
	public void createSessionId() {
		UserSession session = DDSDKCore.getInstance().getUserSession();
		String fpid = session == null ? null : session.getFpid();
		if (session == null || TextUtils.isEmpty(fpid)) {
			LogUtil.terminal(LogUtil.LogType.d, null, TAG, "CREATE SESSION ID FAIL ,BECAUSE FPID IS NULL");
			return;
		}
		sessionStartTs = System.currentTimeMillis();
		// "a" + app id + fpid + start ms, so app id "1001", fpid "u42" and ms 1700000000123 give
		// "a1001u421700000000123".
		sessionId = String.format("a%s%s%d", Integer.valueOf(DDSDKCore.getInstance().getAppInfo().getAppId()), fpid, sessionStartTs);
	}

	public String getSessionId() {
		return sessionId;
	}

	public Boolean BiIsReady() {
		return mIsReady;
	}
}
