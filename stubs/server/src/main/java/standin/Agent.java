/*
 * Answers POST /v1/query from a JSON table of intents, keeping each session's open contexts in
 * memory between calls and building every reply in answer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import static standin.StandInServer.object;

/**
 * The api.ai agent (v1 query API, POST /v1/query): matches an event, or the user's text against the
 * phrases of the intents open in the session's contexts, as api.ai would, and answers the intent's
 * speech, payload (a type 4 message) and, for the places intents, the nearest shops as
 * fulfillment data.
 */
class Agent {

    /**
     * Requests an output context stays open for.
     */
    private static final int LIFESPAN = 2;
    private static final double DEFAULT_LAT = 48.8566;
    private static final double DEFAULT_LNG = 2.3522;

    private final JsonArray intents;
    private final Shops shops;
    private final Map<String, Map<String, Integer>> contextsBySession = new HashMap<>();

    Agent(JsonObject table, Shops shops) {
        this.intents = table.getAsJsonArray("intents");
        this.shops = shops;
    }

    synchronized Reply handle(Request request) {
        if (!request.path.equals("/v1/query")) {
            return Reply.json(404, object("message", "Not found"));
        }
        JsonObject query = request.json();
        String sessionId = query.has("sessionId") ? query.get("sessionId").getAsString() : "default";
        Map<String, Integer> contexts = contextsBySession.computeIfAbsent(sessionId, id -> new HashMap<>());
        String text = query.has("query") ? query.getAsJsonArray("query").get(0).getAsString() : "";
        JsonObject intent = query.has("event") && query.get("event").isJsonObject()
                ? byEvent(query.getAsJsonObject("event").get("name").getAsString())
                : byText(text, contexts);
        if (intent == null) {
            intent = fallback();
        } else {
            openContexts(intent, contexts);
        }
        return Reply.json(200, answer(intent, text, sessionId, contexts, query, request.base));
    }

    private JsonObject byEvent(String event) {
        for (JsonElement intent : intents) {
            JsonObject candidate = intent.getAsJsonObject();
            if (candidate.has("events") && candidate.getAsJsonArray("events").toString().contains("\"" + event + "\"")) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * An intent whose input contexts are all open wins over one with none; then the longest
     * matching phrase.
     */
    private JsonObject byText(String text, Map<String, Integer> contexts) {
        // An intent matches only when one of its phrases appears word for word in this cleaned
        // text, unlike api.ai, which classifies the query with a trained model and extracts
        // entities from it.
        String said = " " + text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9 ]", " ").replaceAll(" +", " ").trim() + " ";
        JsonObject best = null;
        int bestScore = 0;
        for (JsonElement element : intents) {
            JsonObject intent = element.getAsJsonObject();
            int needed = intent.has("inputContexts") ? intent.getAsJsonArray("inputContexts").size() : 0;
            if (needed > 0 && !allOpen(intent.getAsJsonArray("inputContexts"), contexts) || !intent.has("phrases")) {
                continue;
            }
            for (JsonElement phrase : intent.getAsJsonArray("phrases")) {
                if (said.contains(" " + phrase.getAsString() + " ")) {
                    int score = needed * 1000 + phrase.getAsString().length();
                    if (score > bestScore) {
                        best = intent;
                        bestScore = score;
                    }
                }
            }
        }
        return best;
    }

    private static boolean allOpen(JsonArray names, Map<String, Integer> contexts) {
        for (JsonElement name : names) {
            if (!contexts.containsKey(name.getAsString())) {
                return false;
            }
        }
        return true;
    }

    private JsonObject fallback() {
        for (JsonElement intent : intents) {
            if (intent.getAsJsonObject().has("fallback")) {
                return intent.getAsJsonObject();
            }
        }
        throw new IllegalStateException("agent.json has no fallback intent");
    }

    /**
     * Each matched request ages the open contexts; the intent's output contexts open anew.
     */
    private static void openContexts(JsonObject intent, Map<String, Integer> contexts) {
        if (intent.has("resetContexts")) {
            contexts.clear();
        }
        for (Iterator<Map.Entry<String, Integer>> open = contexts.entrySet().iterator(); open.hasNext(); ) {
            Map.Entry<String, Integer> context = open.next();
            int left = context.getValue() - 1;
            if (left <= 0) {
                open.remove();
            } else {
                context.setValue(left);
            }
        }
        if (intent.has("outputContexts")) {
            intent.getAsJsonArray("outputContexts").forEach(name -> contexts.put(name.getAsString(), LIFESPAN));
        }
    }

    private JsonObject answer(JsonObject intent, String text, String sessionId, Map<String, Integer> contexts,
                              JsonObject query, String base) {
        String speech = intent.get("speech").getAsString();
        JsonArray messages = new JsonArray();
        JsonObject speechMessage = object("type", 0);
        speechMessage.addProperty("speech", speech);
        messages.add(speechMessage);
        if (intent.has("payload")) {
            JsonObject payload = intent.getAsJsonObject("payload").deepCopy();
            if (payload.has("categories")) {
                payload.getAsJsonArray("categories").forEach(category -> category.getAsJsonObject()
                        .addProperty("iconUrl", base + "/prime_zone/" + category.getAsJsonObject().get("iconUrl").getAsString()));
            }
            JsonObject payloadMessage = object("type", 4);
            payloadMessage.add("payload", payload);
            messages.add(payloadMessage);
        }
        JsonObject fulfillment = object("speech", speech);
        fulfillment.add("messages", messages);
        if (intent.has("nearestShops")) {
            JsonObject location = query.has("location") ? query.getAsJsonObject("location") : null;
            fulfillment.add("data", object("items", shops.nearestShops(
                    location == null ? DEFAULT_LAT : location.get("latitude").getAsDouble(),
                    location == null ? DEFAULT_LNG : location.get("longitude").getAsDouble(),
                    intent.get("nearestShops").getAsString(), base)));
        }

        JsonArray openContexts = new JsonArray();
        contexts.forEach((name, lifespan) -> {
            JsonObject context = object("name", name);
            context.addProperty("lifespan", lifespan);
            openContexts.add(context);
        });
        JsonObject metadata = object("intentName", intent.get("name").getAsString());
        metadata.addProperty("intentId", Integer.toHexString(intent.get("name").getAsString().hashCode()));
        metadata.addProperty("webhookUsed", "false");
        JsonObject result = object("source", "agent");
        result.addProperty("resolvedQuery", text);
        result.addProperty("action", "");
        result.addProperty("actionIncomplete", false);
        // Parameters is always an empty object here, while api.ai fills it with the values it
        // extracts from the query.
        result.add("parameters", new JsonObject());
        result.add("contexts", openContexts);
        result.add("metadata", metadata);
        result.add("fulfillment", fulfillment);
        // The score is fixed at 1.0 for every match, fallback included, whereas api.ai reports its
        // match confidence between 0 and 1.
        result.addProperty("score", 1.0);

        JsonObject status = object("code", 200);
        status.addProperty("errorType", "success");
        JsonObject answer = object("id", UUID.randomUUID().toString());
        answer.addProperty("timestamp", Instant.now().toString());
        answer.addProperty("lang", "en");
        answer.add("result", result);
        answer.add("status", status);
        answer.addProperty("sessionId", sessionId);
        return answer;
    }
}
