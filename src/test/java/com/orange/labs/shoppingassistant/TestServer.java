package com.orange.labs.shoppingassistant;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a MockWebServer that plays the REST server and the assistant's agent (as a class
 * rule), and a wait for what the app does off the main thread.
 */
public final class TestServer extends ExternalResource {

    public MockWebServer server;

    @Override
    protected void before() {
        server = start();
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
     * Answers by path: each path prefix has its queue of answers, taken in order.
     */
    public static class Routes extends Dispatcher {
        private final Map<String, Queue<MockResponse>> answers = new LinkedHashMap<>();
        private final List<RecordedRequest> received = new CopyOnWriteArrayList<>();

        /**
         * @return the first request received on the path prefix
         */
        public RecordedRequest received(String pathPrefix) {
            await(() -> received.stream().anyMatch(request -> request.getPath().startsWith(pathPrefix)));
            return received.stream().filter(request -> request.getPath().startsWith(pathPrefix)).findFirst().get();
        }

        public Routes answer(String pathPrefix, MockResponse response) {
            answers.computeIfAbsent(pathPrefix, key -> new ConcurrentLinkedQueue<>()).add(response);
            return this;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            received.add(request);
            for (Map.Entry<String, Queue<MockResponse>> entry : answers.entrySet()) {
                if (request.getPath().startsWith(entry.getKey()) && !entry.getValue().isEmpty()) {
                    return entry.getValue().poll();
                }
            }
            return new MockResponse().setResponseCode(404);
        }
    }

    /**
     * An answer of the api.ai agent (v1 query format).
     *
     * @param payload JSON of a custom payload message, or null
     * @param data    JSON of the fulfillment data, or null
     */
    public static MockResponse agentReply(String intentName, String speech, String payload, String data) {
        String messages = "[{\"type\":0,\"speech\":" + JSONObject.quote(speech) + "}"
                + (payload == null ? "" : ",{\"type\":4,\"payload\":" + payload + "}") + "]";
        return json("{\"id\":\"1\",\"lang\":\"en\",\"sessionId\":\"s\",\"status\":{\"code\":200,\"errorType\":\"success\"},"
                + "\"result\":{\"source\":\"agent\",\"metadata\":{\"intentName\":" + JSONObject.quote(intentName) + "},"
                + "\"fulfillment\":{\"speech\":" + JSONObject.quote(speech) + ",\"messages\":" + messages
                + (data == null ? "" : ",\"data\":" + data) + "}}}");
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

    /**
     * @return the next request the server received, running the main looper meanwhile, for five
     * seconds at most
     */
    public static RecordedRequest take(MockWebServer server) {
        RecordedRequest[] request = new RecordedRequest[1];
        await(() -> {
            try {
                request[0] = server.takeRequest(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return request[0] != null;
        });
        return request[0];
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
