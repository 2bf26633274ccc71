/*
 * One shop among the assistant's nearby places, with its name, vicinity, rating, icon,
 * coordinates, whether it is open now and whether it has offers.
 */
package com.orange.labs.shoppingassistant.model;

import com.google.gson.annotations.SerializedName;

/**
 * A shop near the shopper, as the assistant's fulfillment data lists it.
 */
public class NearestPlacesItem {

    private String name;
    private String vicinity;
    private double rating;
    private String icon;
    private Location location;
    @SerializedName("opening_hours")
    private OpeningHours openingHours;
    private boolean hasOffers;

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public double getRating() {
        return rating;
    }

    public String getIcon() {
        return icon;
    }

    public Location getLocation() {
        return location;
    }

    public OpeningHours getOpeningHours() {
        return openingHours;
    }

    public boolean isHasOffers() {
        return hasOffers;
    }

    public static class Location {
        /**
         * Boxed, so a missing coordinate reads as null, not 0.0, and unboxing it without a check
         * throws.
         */
        private Double lat;
        private Double lng;

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }
    }

    public static class OpeningHours {
        /**
         * Reads open_now; when opening_hours itself is missing, getOpeningHours returns null
         * rather than a closed state.
         */
        @SerializedName("open_now")
        private boolean open;

        public boolean isOpen() {
            return open;
        }
    }
}
