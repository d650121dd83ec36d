/*
 * Gson fills items from the reply, and getItems returns null when the reply has no "items".
 */
package com.api;

import java.util.ArrayList;

public class ThemeResponse {
    private ArrayList<ThemeItem> items;

    public ArrayList<ThemeItem> getItems() {
        return items;
    }
}
