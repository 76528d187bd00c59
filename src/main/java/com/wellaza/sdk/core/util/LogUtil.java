/*
 * Wraps android.util.Log behind a global switch, keeps an in-memory JSON trace of API calls, and
 * forwards selected messages to the RUM event pipeline. LogToFile appends numbered step entries to
 * the shared logJson object, which getLogMap exposes and clearLogSet drops. terminal is the main
 * entry point: it prints to Logcat when logging is on or the level is e or m, and when a
 * NetLogType is given it hands the formatted message to toServer, which forwards only level m with
 * type rum.
 */
package com.wellaza.sdk.core.util;

import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.rum.events.RumTraceNormalEvent;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.VerificationTool.VerificationUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil {

    /**
     * Global switch read by d, e, v, w and terminal; setLOG forces it on while VerificationUtils
     * reports that an SDK verification check has started.
     */
    private static boolean LOG = false;                        /*log开关*/
    private static String LOG_TAG = "🍺[centuryGame]🍺" + "-%s";  /*log 标签*/
    /**
     * Gates LogToFile; nothing in this class reassigns it, so recording stays on.
     */
    private static boolean traceFile = true;/*提交日志*/
    private static String TOSERVER_NAME="server_log";
    private static volatile JSONObject logJson;
    /**
     * Sequence number attached to each RUM event sent by toServer, starting at 0.
     */
    private static AtomicInteger STEP =new AtomicInteger(0);
    /**
     * Step number for LogToFile entries, starting at 1; clearLogSet does not reset it, so
     * numbering continues after a clear.
     */
    private static AtomicInteger logCount = new AtomicInteger(1);
    public enum LogType implements Proguard {
        v, d, w, e, m
    }
    public enum NetLogType implements Proguard {
        bi, rum, bizlog
    }

    /**
     * Synchronized with clearLogSet so creating, appending to and clearing logJson do not
     * interleave. The third call, for example, adds the key "step:3" holding MethodName, class
     * and, when non-empty, params.
     */
    public static synchronized void LogToFile(String params,String MethodName,String className){
        if (traceFile) {
                if (logJson==null) {
                    logJson = new JSONObject();
                }
            int step = logCount.getAndIncrement();
            JSONObject jsonObject= new JSONObject();
                try {
                    jsonObject.put("MethodName",MethodName);
                    jsonObject.put("class",className);
                    if(!TextUtils.isEmpty(params)){
                        jsonObject.put("params",params);
                    }
                    logJson.put(String.format("step:%d",step),jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Printed whatever LOG says, unlike d, e, v and w, which check it.
                Log.e("apiTestPrint","step:"+step+"---类名："+className+"---方法名："+MethodName+"---参数："+(TextUtils.isEmpty(params)?"":params));

        }
    }
    /**
     * Turns the map into a JSON string and records it through the String overload; a null map is
     * recorded as "{}", which is non-empty and so is stored as params.
     */
    public static void LogToFile(HashMap<String,Object> params,String MethodName,String className){
        try {
            JSONObject paramsJson = new JSONObject();
            if (params!=null){
                for (String key:params.keySet()){
                    paramsJson.put(key,params.get(key));
                }
            }
            LogToFile(paramsJson.toString(),MethodName,className);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    public static synchronized void clearLogSet(){
        if (logJson!=null){
            logJson=null;
        }
    }

    public static void d(String tag, String msg) {
        if (LOG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LOG) {
            Log.e(tag, msg, tr);
        }
    }
    /**
     * Returns the shared object itself, which is null before the first LogToFile and after
     * clearLogSet.
     */
    public static JSONObject getLogMap(){
        return logJson;
    }

    /**
     * Puts the caller's tag into the %s of LOG_TAG, so all terminal output shares one prefix.
     */
    private static String getTag(String tag) {
        return String.format(LOG_TAG, tag);
    }

    public static boolean isLOG() {
        return LOG;
    }

    public static void setLOG(boolean LOG) {
        if(VerificationUtils.isSdkVerifyCheckStart()){
            LogUtil.LOG = true;
        }else {
            LogUtil.LOG = LOG;
        }
    }

    /**
     * Levels e and m get past the outer check even with LOG off. v, w and e call Log directly,
     * while d and m go through d(), which checks LOG again, so with LOG off an m message is not
     * printed but can still be sent.
     */
    public static void terminal(LogType type, NetLogType nType, String tag, String msg) {
        if (isLOG() || type==LogType.e || type==LogType.m) {
            switch (type) {
                case v:
                    Log.v(getTag(tag), msg);
                    break;
                case d:
                    d(getTag(tag), msg);
                    break;
                case w:
                    Log.w(getTag(tag), msg);
                    break;
                case e:
                    Log.e(getTag(tag), msg);
                    break;
                case m:
                    d(getTag(tag), msg);
                    break;
            }
        }

        if (nType != null) {
            // The copy sent to the network keeps the raw tag, not the prefixed one from getTag.
            String formatLog = String.format("formTag:%s\n,msg:%s", tag, msg);
            toServer(nType, tag, type, formatLog);
        }
    }

    /**
     * Only level m with type rum produces an event; bi and bizlog are accepted and dropped. The
     * event carries the message, the tag under config_etag, the level name and the next STEP
     * value.
     */
    private static void toServer(NetLogType type, String tag, LogType logLevel, String formatLog) {
        if (logLevel == LogType.m) {
            switch (type) {
                case rum:
                    HashMap<String, Object> props = new HashMap<String, Object>();
                    props.put("log", formatLog);
                    props.put("config_etag", tag);
                    props.put("log_level", logLevel.name());
                    props.put("step", STEP.getAndIncrement());
                    DDRumManager.getInstance().traceEvent(new RumTraceNormalEvent(TOSERVER_NAME, props));
                    break;
            }
        }
    }

    public static void v(String tag, String msg) {
        if (LOG) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG) {
            Log.w(tag, msg);
        }
    }

}
