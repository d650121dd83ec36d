/*
 * Gson fills both private fields from the JSON keys packageName and imageUrl; there are no
 * setters.
 */
package com.api;

/**
 * One catalogue entry: a package and the address of its thumbnail, without "http://".
 */
public class ThemeItem {
    private String packageName;
    private String imageUrl;

    public String getPackageName() {
        return packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
