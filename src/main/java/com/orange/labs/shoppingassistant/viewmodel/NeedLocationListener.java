/*
 * Callback through which the chat view model asks its screen for location.
 */
package com.orange.labs.shoppingassistant.viewmodel;

public interface NeedLocationListener {
    void showLocationLayout(String intentName);
}
