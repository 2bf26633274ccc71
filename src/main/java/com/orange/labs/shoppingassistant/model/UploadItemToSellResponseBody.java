package com.orange.labs.shoppingassistant.model;

/**
 * Answer of places/upload-item. The app acts on its arrival and reads none of its fields.
 */
public class UploadItemToSellResponseBody {
}
