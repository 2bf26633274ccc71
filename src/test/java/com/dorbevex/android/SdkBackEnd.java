package com.dorbevex.android;

import android.app.Application;
import android.content.Context;

import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.UrlManager;
import com.dorbevex.android.internal.logger.LogManager;
import com.dorbevex.android.internal.storage.Database;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Test helper: the SDK's back end played by a MockWebServer (the auth call answers the token
 * "logs"; other calls answer what a test queued, else success), and the SDK restarted on the test's
 * Application as a new process would start it. The test JVM's hosts file sends auth.localhost,
 * logs.localhost and sor-logs.localhost here.
 */
public final class SdkBackEnd extends ExternalResource {

    public final MockWebServer server = new MockWebServer();
    public final Queue<MockResponse> answers = new ConcurrentLinkedQueue<>();
    public JSONObject lastAuth;

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/api/deployment")) {
                    return new MockResponse().setBody("{\"token\":\"logs\"}");
                }
                MockResponse answer = answers.poll();
                return answer != null ? answer : new MockResponse().setBody("{}");
            }
        });
        server.start();
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forgets what the SDK holds in memory, as a process restart does; what it stored stays.
     */
    public static void forgetSdkState() {
        ReflectionHelpers.setStaticField(DorbeVex.class, "initDone", false);
        ReflectionHelpers.setField(Hub.INSTANCE, "init", false);
        ReflectionHelpers.setStaticField(Database.class, "instance", null);
        ReflectionHelpers.setStaticField(LogManager.class, "instance", null);
    }

    /**
     * Starts the SDK with the app key, pointed at this back end.
     */
    public Application start() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.dorbevex.configuration", Context.MODE_PRIVATE).edit()
           .putString(UrlManager.KEY_PROTOCOL, "http")
           .putString(UrlManager.KEY_DOMAIN, "localhost:" + server.getPort())
           .commit();
        forgetSdkState();
        DorbeVex.init(app, "app-key");
        UrlManager.getInstance().refreshSDKProtocol();
        return app;
    }

    /**
     * @return the next request but the auth calls, which are kept in lastAuth
     */
    public RecordedRequest take() throws Exception {
        while (true) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull("no request within 5 s", request);
            if (!request.getPath().equals("/api/deployment")) {
                return request;
            }
            assertEquals("auth.localhost:" + server.getPort(), request.getHeader("Host"));
            lastAuth = new JSONObject(request.getBody().readUtf8());
        }
    }

    public JSONArray takeLogs() throws Exception {
        RecordedRequest request = take();
        assertEquals("logs.localhost:" + server.getPort(), request.getHeader("Host"));
        assertEquals("/api/logs", request.getPath());
        return new JSONObject(request.getBody().readUtf8()).getJSONArray("logs");
    }
}
