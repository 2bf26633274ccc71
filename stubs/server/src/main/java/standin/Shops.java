/*
 * Serves the app's /prime_zone/ routes from users, shops, offers, items, votes and images held
 * only in memory, seeded from one JSON object and an image resource in the constructor, so every
 * change is lost when the process ends.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import standin.StandInServer.Part;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import static standin.StandInServer.object;

/**
 * The app's REST server (ServiceAPI, under /prime_zone/): users, shops, community offers, items to
 * sell, likes, purchases and uploads. Login and registration answer HTTP 200 with the outcome in
 * codeStatus, as the app reads it; other refusals answer an HTTP error with a message.
 */
class Shops {

    private static final String ROOT = "/prime_zone/";
    /**
     * Offers and items further than this from the shopper are not listed.
     */
    private static final double NEAR_KM = 25;
    private static final int NEAREST = 5;

    private final Map<String, JsonObject> usersById = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private final List<JsonObject> shops = new ArrayList<>();
    private final List<JsonObject> offers = new ArrayList<>();
    private final List<JsonObject> items = new ArrayList<>();
    private final Map<String, Set<String>> votes = new HashMap<>();
    private final Map<String, Part> images = new HashMap<>();

    Shops(JsonObject seed) throws IOException {
        try (InputStream in = Shops.class.getResourceAsStream("/image.png")) {
            images.put("image.png", new Part(StandInServer.readAll(in), "image.png", "image/png"));
        }
        seed.getAsJsonArray("shops").forEach(shop -> shops.add(shop.getAsJsonObject()));
        for (JsonElement offer : seed.getAsJsonArray("offers")) {
            offers.add(withId(offer.getAsJsonObject(), "image.png"));
        }
        for (JsonElement item : seed.getAsJsonArray("items")) {
            items.add(withId(item.getAsJsonObject(), "image.png"));
        }
    }

    private static JsonObject withId(JsonObject entry, String image) {
        entry.addProperty("_id", UUID.randomUUID().toString().substring(0, 8));
        entry.addProperty("image", image);
        entry.addProperty("numberOfLikes", 0);
        entry.addProperty("numberOfDislikes", 0);
        return entry;
    }

    synchronized Reply handle(Request request) throws IOException {
        String path = request.path.substring(ROOT.length());
        boolean post = request.method.equals("POST");
        if (path.startsWith("images/")) {
            Part image = images.get(path.substring("images/".length()));
            return image == null ? Reply.json(404, object("message", "No such image"))
                    : new Reply(200, image.bytes, image.contentType);
        }
        if (path.equals("offers-page")) {
            return offersPage(request.query.get("shop"));
        }
        if (post && path.startsWith("places/reset/")) {
            return resetPassword(path.substring("places/reset/".length()), request.json());
        }
        switch ((post ? "POST " : "GET ") + path) {
            case "POST places/registration":
                return register(request.json());
            case "POST places/login":
                return login(request.json());
            case "POST places/forgot":
                return forgot(request.json(), request.base);
            case "POST places/offers":
                return offersOfShop(request.json(), request.base);
            case "GET places/community-offers":
                return communityOffers(request);
            case "POST places/like":
                return vote(request.json(), "numberOfLikes");
            case "POST places/dislike":
                return vote(request.json(), "numberOfDislikes");
            case "GET places/nearby-items":
                return nearbyItems(request);
            case "POST places/buy":
                return buy(request.json());
            case "POST places/upload-offer":
                return upload(request.parts(), offers, "offerImage",
                        new String[]{"offerName", "generalCategory", "shopName", "userId"}, "Offer uploaded");
            case "POST places/upload-item":
                return upload(request.parts(), items, "itemImage",
                        new String[]{"itemName", "itemDesc", "quantity", "price", "userId"}, "Item uploaded");
            default:
                if (!post && path.startsWith("places/")) {
                    return profile(path.substring("places/".length()));
                }
                return Reply.json(404, object("message", "Not found"));
        }
    }

    // ---------------------------------------------------------------- users

    private Reply register(JsonObject body) {
        String email = body.get("email").getAsString().trim().toLowerCase();
        if (userByEmail(email) != null) {
            return status(409, "This e-mail is already registered");
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", UUID.randomUUID().toString().substring(0, 8));
        user.addProperty("username", body.get("username").getAsString());
        user.addProperty("email", email);
        user.addProperty("phoneNumber", body.get("phoneNumber").getAsString());
        user.addProperty("password", body.get("password").getAsString());
        usersById.put(user.get("userId").getAsString(), user);
        System.out.println("registered " + email);
        return status(200, "Registered");
    }

    private Reply login(JsonObject body) {
        JsonObject user = userByEmail(body.get("email").getAsString().trim().toLowerCase());
        if (user == null || !user.get("password").getAsString().equals(body.get("password").getAsString())) {
            return status(401, "Wrong e-mail or password");
        }
        JsonObject answer = statusObject(200, "Welcome " + user.get("username").getAsString());
        answer.add("user", publicUser(user));
        return Reply.json(200, answer);
    }

    private Reply profile(String userId) {
        JsonObject user = usersById.get(userId);
        if (user == null) {
            return Reply.json(404, statusObject(404, "No such user"));
        }
        JsonObject answer = statusObject(200, "Profile");
        answer.add("user", publicUser(user));
        return Reply.json(200, answer);
    }

    /**
     * Makes a reset link; the console stands in for the mail that would carry it.
     */
    private Reply forgot(JsonObject body, String base) {
        JsonObject user = userByEmail(body.get("mail").getAsString().trim().toLowerCase());
        if (user == null) {
            return Reply.json(404, object("message", "No account uses this e-mail"));
        }
        String token = UUID.randomUUID().toString();
        resetTokens.put(token, user.get("userId").getAsString());
        System.out.println("reset link for " + user.get("email").getAsString() + ": " + base + ROOT + "places/reset/" + token);
        return Reply.json(200, object("message", "A reset link was sent to your e-mail"));
    }

    private Reply resetPassword(String token, JsonObject body) {
        String userId = resetTokens.get(token);
        if (userId == null) {
            return Reply.json(404, object("message", "This reset link is not valid"));
        }
        String password = body.get("password").getAsString();
        if (password.length() < 6 || !password.equals(body.get("confirmPassword").getAsString())) {
            return Reply.json(400, object("message", "The passwords differ or are too short"));
        }
        resetTokens.remove(token);
        usersById.get(userId).addProperty("password", password);
        return Reply.json(200, object("message", "Your password was changed"));
    }

    private JsonObject userByEmail(String email) {
        return usersById.values().stream().filter(user -> user.get("email").getAsString().equals(email))
                        .findFirst().orElse(null);
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    // ---------------------------------------------------------------- shops and offers

    /**
     * @param category the shopper's category (men, women, kid), or null for every shop
     * @return the shops nearest to the place, as the agent's places data lists them
     */
    JsonArray nearestShops(double lat, double lng, String category, String base) {
        JsonArray answer = new JsonArray();
        shops.stream()
             .filter(shop -> category == null || shop.getAsJsonArray("categories").toString().contains("\"" + category + "\""))
             .sorted(Comparator.comparingDouble(shop -> distanceKm(shop, lat, lng)))
             .limit(NEAREST)
             .forEach(shop -> {
                 JsonObject place = new JsonObject();
                 String name = shop.get("name").getAsString();
                 place.addProperty("name", name);
                 place.addProperty("vicinity", shop.get("vicinity").getAsString());
                 place.addProperty("rating", shop.get("rating").getAsDouble());
                 place.addProperty("icon", base + ROOT + "images/image.png");
                 JsonObject location = new JsonObject();
                 location.addProperty("lat", shop.get("lat").getAsDouble());
                 location.addProperty("lng", shop.get("lng").getAsDouble());
                 place.add("location", location);
                 place.add("opening_hours", object("open_now", shop.get("openNow").getAsBoolean()));
                 place.addProperty("hasOffers", offers.stream().anyMatch(offer -> offer.get("shopName").getAsString().equals(name)));
                 answer.add(place);
             });
        return answer;
    }

    private Reply offersOfShop(JsonObject body, String base) {
        String shopName = body.get("shopName").getAsString();
        return Reply.json(200, object("offersUrl", base + ROOT + "offers-page?shop="
                + URLEncoder.encode(shopName, StandardCharsets.UTF_8)));
    }

    private Reply offersPage(String shopName) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Offers</title></head><body><h1>")
                .append(escape(shopName)).append("</h1><ul>");
        offers.stream().filter(offer -> offer.get("shopName").getAsString().equals(shopName))
              .forEach(offer -> html.append("<li>").append(escape(offer.get("offerName").getAsString())).append("</li>"));
        html.append("</ul></body></html>");
        return new Reply(200, html.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /**
     * The community offers near the shopper, in their category (the query's id) or for everyone.
     */
    private Reply communityOffers(Request request) {
        String category = request.query.get("id");
        List<JsonObject> near = near(offers, request).stream()
                .filter(offer -> category == null || category.isEmpty()
                        || offer.get("generalCategory").getAsString().equalsIgnoreCase("All")
                        || offer.get("generalCategory").getAsString().toLowerCase().startsWith(category.toLowerCase()))
                .collect(Collectors.toList());
        JsonArray answer = new JsonArray();
        for (JsonObject offer : near) {
            JsonObject listed = new JsonObject();
            for (String field : new String[]{"_id", "shopName", "offerName", "numberOfLikes", "numberOfDislikes"}) {
                listed.add(field, offer.get(field));
            }
            listed.addProperty("offerImage", request.base + ROOT + "images/" + offer.get("image").getAsString());
            answer.add(listed);
        }
        return Reply.json(200, answer);
    }

    /**
     * One vote per user and offer.
     */
    private Reply vote(JsonObject body, String counter) {
        String offerId = body.get("offerId").getAsString();
        JsonObject offer = byId(offers, offerId);
        if (offer == null) {
            return Reply.json(404, statusObject(404, "No such offer"));
        }
        if (!votes.computeIfAbsent(offerId, id -> new HashSet<>()).add(String.valueOf(body.get("userId")))) {
            return Reply.json(409, statusObject(409, "You already voted for this offer"));
        }
        offer.addProperty(counter, offer.get(counter).getAsInt() + 1);
        return status(200, "Thank you for your vote");
    }

    // ---------------------------------------------------------------- items

    private Reply nearbyItems(Request request) {
        JsonArray nearest = new JsonArray();
        for (JsonObject item : near(items, request)) {
            JsonObject listed = new JsonObject();
            for (String field : new String[]{"_id", "itemName", "itemDesc", "quantity", "price"}) {
                listed.add(field, item.get(field));
            }
            listed.addProperty("itemImageFullLink", request.base + ROOT + "images/" + item.get("image").getAsString());
            nearest.add(listed);
        }
        JsonObject answer = new JsonObject();
        answer.add("nearestItems", nearest);
        return Reply.json(200, answer);
    }

    /**
     * Lowers the item's stock by the quantity bought; more than is left is refused.
     */
    private Reply buy(JsonObject body) {
        JsonObject item = byId(items, body.get("itemId").getAsString());
        if (item == null) {
            return Reply.json(404, statusObject(404, "No such item"));
        }
        int quantity = body.get("quantity").getAsInt();
        int stock = item.get("quantity").getAsInt();
        if (quantity < 1 || quantity > stock) {
            return Reply.json(409, statusObject(409, "Only " + stock + " left"));
        }
        item.addProperty("quantity", stock - quantity);
        System.out.println(body.get("userId") + " bought " + quantity + " x " + item.get("itemName").getAsString()
                + ", " + (stock - quantity) + " left");
        return status(200, "Thank you for your purchase");
    }

    // ---------------------------------------------------------------- uploads

    /**
     * Keeps every part and the image; the upload is listed from then on.
     */
    private Reply upload(Map<String, Part> parts, List<JsonObject> list, String imagePart, String[] fields, String done) {
        Part image = parts.get(imagePart);
        if (image == null || !parts.containsKey("lat") || !parts.containsKey("lng")) {
            return Reply.json(400, statusObject(400, "An image and a place are needed"));
        }
        JsonObject entry = new JsonObject();
        for (String field : fields) {
            entry.addProperty(field, parts.containsKey(field) ? parts.get(field).text() : "");
        }
        entry.addProperty("lat", Double.parseDouble(parts.get("lat").text()));
        entry.addProperty("lng", Double.parseDouble(parts.get("lng").text()));
        if (entry.has("quantity")) {
            entry.addProperty("quantity", Integer.parseInt(entry.get("quantity").getAsString()));
            entry.addProperty("price", Double.parseDouble(entry.get("price").getAsString()));
        }
        String imageName = UUID.randomUUID().toString().substring(0, 8) + "-" + image.fileName;
        images.put(imageName, image);
        list.add(withId(entry, imageName));
        return status(200, done);
    }

    // ---------------------------------------------------------------- helpers

    private static List<JsonObject> near(List<JsonObject> entries, Request request) {
        double lat = Double.parseDouble(request.query.get("lat"));
        double lng = Double.parseDouble(request.query.get("lng"));
        return entries.stream()
                      .filter(entry -> distanceKm(entry, lat, lng) <= NEAR_KM)
                      .sorted(Comparator.comparingDouble(entry -> distanceKm(entry, lat, lng)))
                      .collect(Collectors.toList());
    }

    private static double distanceKm(JsonObject entry, double lat, double lng) {
        double dLat = Math.toRadians(entry.get("lat").getAsDouble() - lat);
        double dLng = Math.toRadians(entry.get("lng").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(entry.get("lat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject byId(List<JsonObject> entries, String id) {
        return entries.stream().filter(entry -> entry.get("_id").getAsString().equals(id)).findFirst().orElse(null);
    }

    private static JsonObject statusObject(int code, String message) {
        JsonObject answer = object("codeStatus", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static Reply status(int code, String message) {
        return Reply.json(200, statusObject(code, message));
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
