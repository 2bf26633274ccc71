package com.dorbevex.android;

/**
 * Checks the names given to logged events and errors.
 */
class EventNameValidator {

    /**
     * @return the name without surrounding blanks, or null for a null or blank name, which is
     * refused
     */
    static String validateEventName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        return name.trim();
    }
}
