/*
 * Entry screen that either applies a choice shared to it as plain text or waits 2.5 seconds and
 * opens FirstNewStepActivity. A shared "package,index" text sets the emoji style, but only when
 * the package is this app or answers emojiStyleAction. Text without a comma is treated as a theme
 * package and stored under the same keys PlugINActivity uses. Failures fall back to the delayed
 * start.
 */
package com.ixlefen.androidl.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

public class SplashActivity extends Activity {
    private RelativeLayout layout;
    private ImageView logoImage;
    SharedPreferences prefs;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
      
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try{
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND with a non-null type takes this branch, and only "text/plain" is acted
        // on.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedText(intent);
            }
        } else {
        	startNextScreen();
        }
        }catch(Exception e){
        	e.printStackTrace();
        	startNextScreen();
        }
    }
    
    /**
     * Posts the switch on the main thread 2500 ms later.
     */
    private void startNextScreen() {
    	 layout = findViewById(R.id.RelativeLayout1);
         logoImage = findViewById(R.id.imageView1);
         Handler h = new Handler();
         h.postDelayed(new Runnable() {
 			@Override
 			public void run() {
 				 // Both values of "placed" lead to FirstNewStepActivity.
 				 if (prefs.getBoolean("placed", false)) {
                     startActivity(new Intent(SplashActivity.this,FirstNewStepActivity.class));
                     finish();
                 } else{
                    Intent intent = new Intent(SplashActivity.this,FirstNewStepActivity.class);
                 	startActivity(intent);
                 	finish();
                 }
 			}
         }, 2500);
	}

	private void handleSharedText(Intent intent) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = prefs.edit();
            // Example: "some.pkg,2" splits into two parts, so if some.pkg qualifies, "emoji"
            // becomes 2 and "EmojiPackage" becomes "some.pkg". "some.theme" has one part and is
            // handled as a theme. A non-numeric index throws NumberFormatException and ends in the
            // delayed start.
            if (intent.getStringExtra(Intent.EXTRA_TEXT).split(",").length > 1) {
                if (!isEmojiPackage(intent.getStringExtra(Intent.EXTRA_TEXT).split(",")[0])) {
                    startNextScreen();
                    return;
                }
                edit.putInt("emoji", Integer.parseInt(intent.getStringExtra(Intent.EXTRA_TEXT).split(",")[1]));
                edit.putString("EmojiPackage", intent.getStringExtra(Intent.EXTRA_TEXT).split(",")[0]);
            } else {
                // If the package is absent from packageToId, unboxing the null on the
                // "themeNumber" line throws, so nothing is committed and the delayed start runs.
                edit.putString("pref_keyboard_layout",
                        String.valueOf(DictionaryUpdateReceiver.packageToId.get(intent.getStringExtra(Intent.EXTRA_TEXT))));
                edit.putString("EXTRA_PACKAGE", intent.getStringExtra(Intent.EXTRA_TEXT));
                edit.putInt("themeNumber", DictionaryUpdateReceiver.packageToId.get(intent.getStringExtra(Intent.EXTRA_TEXT)) );
            }

            edit.commit();
            startActivity(new Intent(this, FirstNewStepActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            startNextScreen();
        }
    }

    /**
     * This app's package always qualifies; any other package must own an activity answering
     * emojiStyleAction.
     */
    private boolean isEmojiPackage(String packageName) {
        if ("com.ixlefen.androidl.keyboard".equals(packageName)) {
            return true;
        }
        Intent query = new Intent(DictionaryUpdateReceiver.emojiStyleAction);
        List<ResolveInfo> packs = getPackageManager().queryIntentActivities(query, 0);
        for (ResolveInfo info : packs) {
            if (info.activityInfo.applicationInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
