package com.orange.labs.shoppingassistant;

/**
 * The form field a validation error belongs to.
 */
public enum ErrorTypes {
    MAIL, PASSWORD, CONFIRM_PASSWORD, USRNAME, PHONE, TERMS_AGREE,
    ADDRESS, SHOP_NAME, SHOP_OFFER, PRICE, ORDER_QUANTITY
}
