package com.orange.labs.shoppingassistant;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a MockWebServer that plays the REST server and the assistant's agent, and a wait
 * for what the app does off the main thread.
 */
public final class TestServer {

    private TestServer() {
    }

    /**
     * Starts a server and points the app's REST calls (prime_zone/) and agent calls (v1/) at it.
     */
    public static MockWebServer start() {
        MockWebServer server = new MockWebServer();
        try {
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("prime_zone.url", server.url("/prime_zone/").toString());
        System.setProperty("dialogflow.url", server.url("/v1/").toString());
        return server;
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * Runs the main looper until the condition holds, for five seconds at most.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met within 5 s");
    }
}
