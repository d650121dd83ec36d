/*
 * Hit-tests a point against the key array last given to setKeys and ranks the keys by squared
 * distance from their centres to the point. newCodeArray supplies the fixed-size buffer that
 * getKeyIndexAndNearbyCodes fills.
 */
package com.ixlefen.androidl.keyboard;

import com.ixlefen.androidl.keyboard.KeyboardLayout.Key;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Finds the key under a point and the codes of the keys near it.
 */
class KeyDetector {

    /**
     * Capacity of the nearby-code buffer; keys beyond the twelfth nearest are dropped.
     */
    private static final int MAX_NEARBY_KEYS = 12;

    private Key[] keys = new Key[0];

    void setKeys(Key[] keys) {
        this.keys = keys;
    }

    /**
     * Pre-filled with -1, so the slots after the last nearby key read as -1.
     */
    int[] newCodeArray() {
        int[] codes = new int[MAX_NEARBY_KEYS];
        Arrays.fill(codes, -1);
        return codes;
    }

    /**
     * Returns the index of the key under the point, or -1 off every key. When codes is given it
     * is filled with the primary codes of the keys whose centre lies within a key width of the
     * point, nearest first.
     */
    int getKeyIndexAndNearbyCodes(final int x, final int y, int[] codes) {
        // When keys overlap, the first one in array order that contains the point wins; order
        // collects every index for the sort below.
        int index = -1;
        Integer[] order = new Integer[keys.length];
        for (int i = 0; i < keys.length; i++) {
            Key key = keys[i];
            order[i] = i;
            if (index == -1 && x >= key.x && x < key.x + key.width && y >= key.y && y < key.y + key.height)
                index = i;
        }
        if (codes != null) {
            Arrays.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return Integer.compare(keys[a].squaredDistanceFrom(x, y), keys[b].squaredDistanceFrom(x, y));
                }
            });
            int n = 0;
            for (int i = 0; i < order.length && n < codes.length; i++) {
                Key key = keys[order[i]];
                // Squared distance is compared with the squared width to avoid a square root: a
                // 100-px-wide key counts when its centre is less than 100 px away (less than 10000
                // squared). Keys without codes are skipped.
                if (key.codes != null && key.squaredDistanceFrom(x, y) < key.width * key.width)
                    codes[n++] = key.getPrimaryCode();
            }
        }
        return index;
    }
}
