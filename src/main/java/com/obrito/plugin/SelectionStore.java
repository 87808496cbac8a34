/*
 * Holds a list of string items and an enabled flag; the list methods are synchronized on the
 * instance, while the flag accessors are not.
 */
package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

public class SelectionStore {

    public boolean enabled = false;
    public ArrayList items = new ArrayList();

    public synchronized ArrayList getItems() {
        // Returns the list itself, so reads or changes made through it afterwards are outside this
        // lock.
        return items;
    }

    public synchronized void clear() {
        items.clear();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized void addItem(String item) {
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

    public synchronized void addItems(JsonArray array) {
        if (array != null) {
            // Unlike addItem, this appends every element as a string with no null or duplicate
            // check.
            for (JsonElement element : array) {
                items.add(element.getAsString());
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
