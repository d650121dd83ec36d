/*
 * On any broadcast, asks the input method manager to force this keyboard's soft input visible
 * using the service's token; nothing happens when the manager service is unavailable.
 */
package com.ixlefen.androidl.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

public class NotificationReceiver extends BroadcastReceiver {

    private LatinIME ime;

    public NotificationReceiver(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Smartkeyboard/Notification", "NotificationReceiver.onReceive called");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED keeps the input shown until it is explicitly hidden.
            imm.showSoftInputFromInputMethod(ime.token, InputMethodManager.SHOW_FORCED);
        }
    }
}
