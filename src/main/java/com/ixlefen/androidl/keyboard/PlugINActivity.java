/*
 * Preview-and-confirm screen for one theme, opened by Main with the "position" and "pname" extras.
 * onCreate loads an interstitial, shows a progress dialog for 3.5 seconds and displays the theme's
 * preview image. Applying runs either on a button1 tap when no ad is ready, or after the ad is
 * closed. It refreshes the plugin packages, stores "pref_keyboard_layout", "EXTRA_PACKAGE" and
 * "themeNumber", reapplies the layout, returns result 1 to Main and finishes.
 */
package com.ixlefen.androidl.keyboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PlugINActivity extends Activity {
    ImageView previewImage;
    SharedPreferences prefs;
    KeyboardManager keyboardManager;
    int position =0;
    String packageName = "com.ixlefen.androidl.keyboard";
    ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_in_screen);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        keyboardManager = KeyboardManager.getInstance();
        position = getIntent().getIntExtra("position",0);
        // getExtras() must be non-null; Main always sets both extras.
        packageName =getIntent().getExtras().getString("pname");
        Button button1 = findViewById(R.id.button1);
        previewImage = findViewById(R.id.imageView1);
         AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AD_Inerstitials));

        interstitialAd.loadAd(adRequest);
        // Closing the ad is what applies the theme when button1 found an ad ready.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdFailedToLoad(int i) {}

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {
                DictionaryUpdateReceiver.refreshPluginPackages(PlugINActivity.this);
                SharedPreferences.Editor edit = prefs.edit();
                if (position > 0) {
                    // Example: if packageToId maps the package to 3, "pref_keyboard_layout"
                    // becomes "3" and "themeNumber" becomes 3.
                    edit.putString("pref_keyboard_layout",
                            String.valueOf(DictionaryUpdateReceiver.packageToId.get(packageName)));
                    edit.putString("EXTRA_PACKAGE", packageName);
                    edit.putInt("themeNumber", DictionaryUpdateReceiver.packageToId.get(packageName) );
                } else {
                    // position is 0 in this branch, so the layout string stored is "0".
                    edit.putString("pref_keyboard_layout", position+"");
                    edit.putString("EXTRA_PACKAGE", "com.ixlefen.androidl.keyboard");
                    edit.putInt("themeNumber", 0);
                }

                // commit is synchronous, so the prefs.getString just below reads the new layout
                // value.
                edit.commit();
                KeyboardManager.getInstance().applyLayout(
                        Integer.parseInt(prefs.getString(
                                "pref_keyboard_layout", "0")), true);
                // Main checks only the request code, so any result value leads to a grid refresh.
                setResult(1);

                finish();

            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        Handler h = new Handler();
        // Dismisses after 3500 ms on the main thread, whatever the state of the ad or preview.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        }, 3500);

        // Position 0 uses this app's own preview. Any other theme package shows its drawable
        // named "example_image", or no preview if it has none.
        if (position == 0) {
            previewImage.setBackgroundResource(R.drawable.example_image);
        } else {

            try {
                // The drawable is read from the theme package's own resources. getIdentifier
                // returns 0 when the name is missing, and getDrawable(0) then throws
                // Resources.NotFoundException, which the catch handles.
                Resources pRes = getPackageManager().getResourcesForApplication(packageName);
                int id = pRes.getIdentifier("example_image", "drawable", packageName);
                Drawable drawable = pRes.getDrawable(id);
                previewImage.setImageDrawable(drawable);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                e.printStackTrace();
            }

        }
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When an ad is ready, applying is left to onAdClosed.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        DictionaryUpdateReceiver.refreshPluginPackages(PlugINActivity.this);
                        SharedPreferences.Editor edit = prefs.edit();
                        if (position > 0) {
                            edit.putString("pref_keyboard_layout",
                                    String.valueOf(DictionaryUpdateReceiver.packageToId.get(packageName)));
                            edit.putString("EXTRA_PACKAGE", packageName);
                            // A package missing from packageToId yields null, and unboxing it here
                            // throws. The catch below then leaves the activity open and the
                            // preferences uncommitted.
                            edit.putInt("themeNumber", DictionaryUpdateReceiver.packageToId.get(packageName) );
                        } else {
                            edit.putString("pref_keyboard_layout", position+"");
                            edit.putString("EXTRA_PACKAGE", "com.ixlefen.androidl.keyboard");
                            edit.putInt("themeNumber", 0);
                        }

                        edit.commit();
                        KeyboardManager.getInstance().applyLayout(
                                Integer.parseInt(prefs.getString(
                                        "pref_keyboard_layout", "0")), true);
                        setResult(1);

                        finish();
                    }

                } catch (Exception e) {/* NOP */}
            }
        });

    }
}
