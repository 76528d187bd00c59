/*
 * Keeps key–value settings in one private SharedPreferences file named by PREF_NAME, opened
 * through the application held by DDSDKCore, or through a caller's Context for one retrieve
 * overload. Each typed getter returns the given default when the key is absent or holds a value of
 * another type, and prints the ClassCastException instead of throwing. save picks the editor put
 * method from the value's runtime type and commits with apply, and wipe removes a key the same
 * way. writeObject and readObject add Java serialization and Base64 text on top of save and
 * retrieve, so an object written under a key can only be read back through readObject with that
 * key.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.wellaza.sdk.core.DDSDKCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 自定义类
 */
public class LocalStorageUtils {

    /**
     * Public key names that callers pass to the methods below; each one names a single entry in
     * the shared preferences file.
     */
    public static final String GUID = "guid";
    public static final String FPID = "fpid";
    public static final String APP_INFO = "app_info";
    public static final String USER_SESSION = "user_session";
    public static final String PRIVACY_AGREEMENT_STATUS = "privacy_agreement_status";
    public static final String IDCARD_VERIFY_STATUS = "idcard_verify_status";
    public static final String IDCARD_VERIFY_PI = "idcard_verify_PI";
    public static final String DELAY_BI_PAYMENT = "delay_bi_payment";
    public static final String GAME_ID = "game_id";                  /*gameid*/
    public static final String BI_APP_KEY = "bi_app_key";
    public static final String KEY_UID_CREATE_TS = "created_ts";
    public static final String DISTINCT_ID = "distinct_id";
    public static final String IS_ONLINE_MONITOR_BY_INTERNAL = "online_monitor_by_internal";

    /**
     * Name of the preferences file that every method opens; changing it leaves previously stored
     * values out of reach.
     */
    private static final String PREF_NAME = "dd_sp";

    /**
     * Serializes obj, Base64-encodes the bytes and stores the text as a String preference, so obj
     * must be Serializable; any failure, such as a non-serializable object, is printed and nothing
     * is saved.
     */
    public static void writeObject(String key, Object obj) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            byte[] data = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks into the text; readObject decodes with the same
            // flag, which accepts them.
            data = Base64.encode(data, Base64.DEFAULT);

            // Base64 output is ASCII, so building the String with the platform charset still
            // round-trips exactly in readObject.
            save(key, new String(data));
            oos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses writeObject: returns null when the key is absent and also when decoding or
     * deserialization fails, so a missing entry looks the same as an unreadable one; the caller
     * casts the result.
     */
    public static Object readObject(String key) {
        Object target = null;
        try {
            String content = retrieve(key, null);
            if (null != content) {
                byte[] data = content.getBytes();
                data = Base64.decode(data, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                ObjectInputStream ois = new ObjectInputStream(bais);
                target = ois.readObject();
                ois.close();
                bais.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }

    /**
     * Same lookup as retrieve(key, defaultValue), but the file is opened through the given context
     * instead of the application from DDSDKCore.
     */
    public static String retrieve(Context context, String key, String defaultValue) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String value = defaultValue;
        try {
            // getString throws ClassCastException when the key holds a non-String value, and the
            // catch then leaves defaultValue in place.
            value = sharedPref.getString(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String retrieve(String key, String defaultValue) {
        SharedPreferences sharedPref = DDSDKCore.getInstance().getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String value = defaultValue;
        try {
            value = sharedPref.getString(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A key saved through save as Integer 1 is read here as defaultValue, not true, because only a
     * stored Boolean matches getBoolean.
     */
    public static boolean retrieveBoolean(String key, boolean defaultValue) {
        SharedPreferences sharedPref = DDSDKCore.getInstance().getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boolean value = defaultValue;
        try {
            value = sharedPref.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static float retrieveFloat(String key, float defaultValue) {
        SharedPreferences sharedPref = DDSDKCore.getInstance().getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        float value = defaultValue;
        try {
            value = sharedPref.getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int retrieveInteger(String key, int defaultValue) {

        SharedPreferences sharedPref = DDSDKCore.getInstance().getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int value = defaultValue;
        try {
            value = sharedPref.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Integers passed to save are stored with putInt, so reading one here throws
     * ClassCastException and returns defaultValue; a long must be saved as a Long to be found.
     */
    public static long retrieveLong(String key, long defaultValue) {

        SharedPreferences sharedPref = DDSDKCore.getInstance().getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long value = defaultValue;
        try {
            value = sharedPref.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Chooses the put method from the runtime type; a null, a Double or any other type falls
     * through every branch, so apply commits an empty edit and any old value stays.
     */
    public static void save(String key, Object data) {

        SharedPreferences sharedPreferences = DDSDKCore.getInstance().getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // retrieve right after this sees the new value.
        editor.apply();
    }

    /**
     * Removes the key whatever type it holds; later reads of it return their defaults.
     */
    public static void wipe(String key) {

        SharedPreferences sharedPreferences = DDSDKCore.getInstance().getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

}
