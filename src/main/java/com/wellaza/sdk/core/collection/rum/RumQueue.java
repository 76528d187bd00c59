/*
 * Buffers serialized RUM events in memory and sends them as signed HTTP batches through the shared
 * Volley queue. enqueue adds lines until flushThreshold is reached, then moves the whole buffer
 * into a copy and hands it to upload, which splits it into requests of at most 99 lines; flush
 * does the same on demand. Lines from a failed request go back to the front of the buffer through
 * requeueFirst. persistQueue writes what is left to local storage as newline-joined text under one
 * key, and restorePending reads it back through enqueue and then wipes the key.
 */
package com.wellaza.sdk.core.collection.rum;

import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.collection.BiTagListener;
import com.wellaza.sdk.core.collection.rum.events.RumBaseEvent;
import com.wellaza.sdk.core.net.DDStringRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class RumQueue {

    /**
     * These configuration values are static, so all instances share them, as do getAppId and
     * getDataVersion. The values passed to the most recent constructor are the ones in use.
     */
    private static String tag;
    private static String secret;
    private static String dataVersion;
    private static String appId;
    private static String endpoint;
    private static int flushThreshold;
    private static final String STORAGE_KEY = "Rum";
    /**
     * Upper bound on lines per request; upload starts a new request each time a batch reaches this
     * count.
     */
    private static final int BATCH_SIZE = 99;
    /**
     * Cap on buffered lines: once the buffer holds this many, enqueue drops a new line and
     * requeueFirst refuses one.
     */
    private static final int MAX_QUEUE_SIZE = 512;

    private static final String TAG = RumQueue.class.getSimpleName();
    private final Deque<String> queue;

    public RumQueue(String appId, String tag, String secret, String dataVersion, String endpoint, int flushThreshold) {
        this.appId = appId;
        this.tag = tag;
        this.secret = secret;
        this.dataVersion = dataVersion;
        this.endpoint = endpoint;
        this.flushThreshold = flushThreshold;
        queue = new LinkedBlockingDeque<>();
    }

    private void enqueue(String eventStr) {
        if (queue.size() < MAX_QUEUE_SIZE) {
            synchronized (queue) {
                queue.add(eventStr);

                Log.i(TAG, "RUM queue size: "+queue.size());
                // At the threshold, a snapshot goes to upload and the buffer is emptied, so the
                // same lines are not sent twice. With a threshold of 0 or 1, every event is sent
                // at once.
                if (queue.size() >= flushThreshold) {
                    Deque<String> temp = new LinkedBlockingDeque<>(queue);
                    queue.clear();
                    upload(temp);
                }
            }
        }
    }

    /**
     * Puts a line back at the head so it goes out before newer ones. Because each call adds to the
     * front, requeueing a batch a, b, c in that order leaves c, b, a at the head. Returns false
     * once the buffer is full, so the caller can stop.
     */
    private boolean requeueFirst(String logStr) {
        synchronized (queue) {
            if (queue.size() < MAX_QUEUE_SIZE) {
                queue.addFirst(logStr);
                return true;
            } else {
                return false;
            }
        }
    }

    public static String getAppId() { return appId; }

    public static String getDataVersion() { return dataVersion; }

    /**
     * Each stored line is one event. The lines pass through enqueue, so a threshold upload can
     * fire during the restore, and the key is wiped only after every line has been offered.
     */
    public void restorePending() {
        String existing = LocalStorageUtils.retrieve(STORAGE_KEY, null);
        if (existing != null) {
            String[] pending = existing.split("\\n");
            for (String event : pending) {
                enqueue(event);
            }
            LocalStorageUtils.wipe(STORAGE_KEY);
        }
    }

    public void enqueueEvent(final RumBaseEvent event) {
        enqueue(event.toString());
    }

    /**
     * One timestamp and one signature are made per call and shared by every request. With 250
     * lines, the loop sends two requests with num=99 and the tail block sends the last 52; with 0
     * lines, nothing is sent.
     */
    public void upload(Deque<String> temp) {
        int count = 0;
        String currentTimeStamp = System.currentTimeMillis() + "";
        String signature = CipherUtil.makeSignature(tag, currentTimeStamp, secret);
        final ArrayList<String> logList = new ArrayList<>();
        for (String logStr : temp) {
            logList.add(logStr);
            count += 1;
            if (count == BATCH_SIZE) {
                final String url = endpoint + "?tag=" + tag + "&timestamp=" + currentTimeStamp + "&num="+count+"&signature=" + signature;

                // Each request keeps its own batch so later batches neither resend nor alter it
                final ArrayList<String> batch = new ArrayList<>(logList);
                logList.clear();
                String body = TextUtils.join("\n", batch);
                final HashMap<String, String> header = new HashMap<>();
                DDStringRequest dataUploadRequest = new DDStringRequest(
                        url,
                        body,
                        header,
                        new BiTagListener() {
                            public void logFlushed(String response, Object tag) {
                                Log.i(TAG, "RUM events flushed, request: " + url);
                            }

                            @Override
                            public void onTagResponse(Object response, Object tag) {
                                logFlushed((String) response, tag);
                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Requeue the logs that failed to flush at the front of the queue while there is room
                        for (String log : batch) {
                            if (!requeueFirst(log)) {
                                break;
                            }
                        }
                    }
                });

                NetWorkVolley.getINSTANCE().addRquest(dataUploadRequest);

                // Resetting the count starts the next batch; logList was already cleared when this
                // batch was copied.
                count = 0;
            }
        }
        // Sends the remaining lines, fewer than 99, which are still held in logList.
        if (count != 0) {
            final String url = endpoint + "?tag=" + tag + "&timestamp=" + currentTimeStamp + "&num="+count+"&signature=" + signature;

            String body = TextUtils.join("\n", logList);
            final HashMap<String, String> header = new HashMap<>();
            DDStringRequest dataUploadRequest = new DDStringRequest(
                    url,
                    body,
                    header,
                    new BiTagListener() {
                        public void logFlushed(String response, Object tag) {
                            Log.i(TAG, "RUM events flushed, request: " + url);
                        }

                        @Override
                        public void onTagResponse(Object response, Object tag) {
                            logFlushed((String) response, tag);
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Requeue the logs that failed to flush at the front of the queue while there is room
                    for (String log : logList) {
                        if (!requeueFirst(log)) {
                            break;
                        }
                    }
                }
            });

            NetWorkVolley.getINSTANCE().addRquest(dataUploadRequest);
        }
    }

    /**
     * Joins the buffer with newlines, the separator that restorePending splits on. Event lines
     * come from JSONObject.toString, which escapes newlines inside values, so each event stays on
     * one line.
     */
    public void persistQueue() {
        synchronized (queue) {
            if (queue.size() != 0) {
                String pending = "";
                for (String logStr : queue) {
                    pending += "\n" + logStr;
                }
                // Drops the newline added before the first line, so "\na\nb" becomes "a\nb".
                pending = pending.substring(1);
                LocalStorageUtils.save(STORAGE_KEY, pending);
                // The buffer is emptied so the saved lines are not also sent by a later flush.
                queue.clear();
            }
        }
    }

    /**
     * Sends the current contents in batches. As at the threshold, the contents are copied and the
     * queue emptied under the lock, so a later flush or upload does not send them again.
     */
    public void flush() {
        synchronized (queue) {
            Deque<String> temp = new LinkedBlockingDeque<>(queue);
            queue.clear();
            upload(temp);
        }
    }
}
