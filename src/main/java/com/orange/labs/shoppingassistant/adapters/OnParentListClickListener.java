/*
 * Declares a single no-argument updateItem callback for a parent list.
 */
package com.orange.labs.shoppingassistant.adapters;

public interface OnParentListClickListener {
    void updateItem();

}
