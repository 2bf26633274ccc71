package com.dorbevex.android.internal.service;

import android.content.Context;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.UrlManager;
import com.dorbevex.android.internal.utils.Ln;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the back end, one request at a time off the main thread: sends the pending log entries
 * and the user id, after getting the redirection token from the auth URL when there is none yet.
 */
public class RequestService {

    private static final String TAG = RequestService.class.getName();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Sends what earlier runs left pending.
     */
    public static void init(Context context) {
        sendPending();
    }

    /**
     * Sends the pending entries; what the back end took is deleted, the rest waits for the next
     * try.
     */
    public static void sendPending() {
        EXECUTOR.execute(() -> {
            List<JSONObject> entries = Hub.getDatabase().loadPendingLogs();
            if (entries.isEmpty() || !hasRedirectionToken()) {
                return;
            }
            List<Long> ids = new ArrayList<>();
            JSONArray logs = new JSONArray();
            for (JSONObject entry : entries) {
                ids.add(entry.optLong("id"));
                logs.put(entry);
            }
            if (post(UrlManager.getInstance().getSendLogsUrl(), body("logs", logs)) != null) {
                Hub.getDatabase().deleteLogs(ids);
            }
        });
    }

    /**
     * @param userId the user's id, or null once it is unset
     */
    public static void sendUserId(String userId) {
        EXECUTOR.execute(() -> {
            if (hasRedirectionToken()) {
                post(UrlManager.getInstance().getUploadAttributeUrl(),
                        body("userId", userId == null ? JSONObject.NULL : userId));
            }
        });
    }

    private static boolean hasRedirectionToken() {
        if (UrlManager.getInstance().getRedirectionToken() != null) {
            return true;
        }
        JSONObject answer = post(UrlManager.getInstance().getAuthUrl(), body("platform", Configuration.getPlatform()));
        String token = answer == null ? "" : answer.optString("token");
        if (token.isEmpty()) {
            return false;
        }
        UrlManager.getInstance().setRedirectionToken(token);
        return true;
    }

    /**
     * @return a request body naming the app and the device, with one more value
     */
    private static JSONObject body(String key, Object value) {
        try {
            return new JSONObject()
                    .put("appKey", Configuration.getDorbeVexId())
                    .put("deviceId", Configuration.getDeviceId())
                    .put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @return the back end's JSON answer, or null when it could not be reached or refused
     */
    private static JSONObject post(URL url, JSONObject body) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(Configuration.getRequestTimeout());
            connection.setReadTimeout(Configuration.getRequestTimeout());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 != 2) {
                Ln.d(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        } catch (IOException | JSONException e) {
            Ln.d(TAG, "request to " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
