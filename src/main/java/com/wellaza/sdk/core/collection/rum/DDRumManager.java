package com.wellaza.sdk.core.collection.rum;

import com.wellaza.sdk.core.collection.rum.events.RumBaseEvent;
import com.wellaza.sdk.core.collection.rum.events.RumTraceNormalEvent;
import com.wellaza.sdk.core.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Drives RumQueue and RumSampler. Every call before initialize is a silent no-op, since LogUtil,
 * the server tasks and the service call it unconditionally.
 */
public class DDRumManager {

    private static final String TAG = "ddOneSDK--" + DDRumManager.class.getSimpleName();
    /** Name of the events built by the traceServiceMonitoring overloads */
    private static final String SERVICE_MONITORING_EVENT = "service_monitoring";
    /** Used when the rum block has no flush_threshold */
    private static final int DEFAULT_FLUSH_THRESHOLD = 10;

    private static volatile DDRumManager INSTANCE;

    private volatile RumQueue mQueue;

    private DDRumManager() {
    }

    public static DDRumManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DDRumManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DDRumManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Builds the queue from the rum block (app_id, tag, secret, data_version, endpoint,
     * flush_threshold), configures the sampler from the same block and takes back the events a
     * previous run left in storage. A second call replaces the queue; the pending events of the
     * old one move to the new one.
     */
    public synchronized void initialize(JSONObject rumConfig) throws Exception {
        if (rumConfig == null) {
            throw new IllegalArgumentException("rum config is null");
        }
        RumQueue old = mQueue;
        if (old != null) {
            old.persistQueue();
        }
        RumQueue queue = new RumQueue(
                rumConfig.optString("app_id", ""),
                rumConfig.optString("tag", ""),
                rumConfig.optString("secret", ""),
                rumConfig.optString("data_version", ""),
                rumConfig.optString("endpoint", ""),
                rumConfig.optInt("flush_threshold", DEFAULT_FLUSH_THRESHOLD));
        RumSampler.getInstance().configure(rumConfig);
        mQueue = queue;
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "RUM initialized, endpoint: " + rumConfig.optString("endpoint", ""));
        queue.restorePending();
    }

    /**
     * Queues the event when initialised and the sampler lets it through.
     */
    public void traceEvent(RumBaseEvent event) {
        RumQueue queue = mQueue;
        if (queue == null || event == null) {
            return;
        }
        if (RumSampler.getInstance().shouldTrace(event)) {
            queue.enqueueEvent(event);
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "RUM event sampled out: " + event.eventName);
        }
    }

    /**
     * Sends everything pending and empties the queue. A failed batch is requeued by RumQueue's
     * error handler.
     */
    public synchronized void flush() {
        RumQueue queue = mQueue;
        if (queue == null) {
            return;
        }
        queue.flush();
    }

    /**
     * The app comes back: events kept while it was in the background are queued again.
     */
    public synchronized void appForeGround() {
        RumQueue queue = mQueue;
        if (queue == null) {
            return;
        }
        queue.restorePending();
    }

    /**
     * The app goes to the background (right after flush): whatever is still queued is kept in
     * storage, so it survives if the process is ended there.
     */
    public synchronized void appBackGround() {
        RumQueue queue = mQueue;
        if (queue == null) {
            return;
        }
        queue.persistQueue();
    }

    public void traceServiceMonitoring(String method, String url, String status, int durationMs, int code,
                                       int contentLength, String requestParams, String traceId, String source,
                                       long startTs, long endTs) {
        traceServiceMonitoring(method, url, status, durationMs, code, contentLength, requestParams, traceId,
                source, startTs, endTs, null);
    }

    /**
     * One SDK server call: service_name is the call's method (e.g. login_with_channel), which
     * RumSampler's service_name_white_list matches; response is left out when null.
     */
    public void traceServiceMonitoring(String method, String url, String status, int durationMs, int code,
                                       int contentLength, String requestParams, String traceId, String source,
                                       long startTs, long endTs, String response) {
        if (mQueue == null) {
            return;
        }
        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("service_name", method);
        props.put("url", url);
        props.put("status", status);
        props.put("duration", durationMs);
        props.put("code", code);
        props.put("content_length", contentLength);
        props.put("request_params", requestParams);
        props.put("trace_id", traceId);
        props.put("source", source);
        props.put("start_ts", startTs);
        props.put("end_ts", endTs);
        if (response != null) {
            props.put("response", response);
        }
        new RumTraceNormalEvent(SERVICE_MONITORING_EVENT, props).trace();
    }

    /**
     * A call of the game's own services, as the game reports it.
     */
    public void traceServiceMonitoring(String serviceName, String interfaceName, String traceId, int statusCode,
                                       int netStatus, int errorType) {
        if (mQueue == null) {
            return;
        }
        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("service_name", serviceName);
        props.put("interface_name", interfaceName);
        props.put("trace_id", traceId);
        props.put("status_code", statusCode);
        props.put("net_status", netStatus);
        props.put("error_type", errorType);
        new RumTraceNormalEvent(SERVICE_MONITORING_EVENT, props).trace();
    }
}
