/*
 * Parses a layout XML through the platform Keyboard and makes every key a KeyboardLayout.Key, so
 * callers can read a key's first code.
 */
package com.ixlefen.androidl.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

/**
 * A keyboard parsed from a layout XML. Rows with a keyboardMode are read only for that mode.
 */
public class KeyboardLayout extends Keyboard {

    public KeyboardLayout(Context context, int xmlLayoutResId, int modeId) {
        super(context, xmlLayoutResId, modeId);
    }

    @Override
    protected Keyboard.Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        // The platform parser calls this for each key element, which is why the view can cast
        // getKeys() to Key[].
        return new Key(res, parent, x, y, parser);
    }

    public static class Key extends Keyboard.Key {
        public Key(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }

        /**
         * Reads codes[0]; KeyDetector and the timer handler check that codes is not null before
         * calling it.
         */
        public int getPrimaryCode() {
            return codes[0];
        }
    }
}
