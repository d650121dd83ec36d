/*
 * Broadcast receiver that stores the input method service it is given, but does nothing when a
 * broadcast arrives, because its onReceive body is empty.
 */
package com.ixlefen.androidl.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DictionaryThemeReceiver extends BroadcastReceiver {

    private static String TAG = "Smartkeyboard";

    private LatinIME ime;

    private static String THEME_ACTION = "com.smartdictionary.THEME";

    public DictionaryThemeReceiver(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
