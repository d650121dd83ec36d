/*
 * Main screen that lists keyboard themes from a remote API in a grid and lets the user pick one of
 * two emoji styles. onCreate wires the views and ads, scans installed packages for theme and
 * emoji-style activities, then sends two asynchronous getThemes requests: one fills themePackages
 * and builds the grid, the other fills emojiPackages. A tapped theme opens PlugINActivity if it is
 * available, or the store page if it is not; a tapped emoji style is either saved to shared
 * preferences and applied, or likewise sent to the store. The "emoji", "EmojiPackage" and
 * "EXTRA_PACKAGE" preferences are shared with the other screens. onResume re-scans packages, so a
 * saved emoji style whose package is no longer found falls back to the default.
 */
package com.ixlefen.androidl.keyboard;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.api.ApiClient;
import com.api.ThemeItem;
import com.api.ThemeResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Main extends FragmentActivity {
    /**
     * Shown in onCreate while the theme list loads; dismissed by dismissProgress when a successful
     * theme response arrives, or in onDestroy.
     */
    ProgressDialog progressDialog;
    private ImageView settingsButton;
    private ImageView selectedIcon;
    /**
     * Null until the first successful theme response; GridAdapter and onThemeClicked index into
     * it, which is why the adapter is only created once it is set.
     */
    ArrayList<ThemeItem> themePackages;
    /**
     * Null until loadEmojiPackages succeeds. Index 0 is the built-in style and index 1 is the
     * galaxy option.
     */
    ArrayList<ThemeItem> emojiPackages;
    private ImageView adButton;
    private ImageView defaultIcon;
    SharedPreferences prefs;
    private GridView gridView;
    KeyboardManager keyboardManager;
    /**
     * Intent action that theme packages answer; queryThemePackages resolves it to find which
     * themes are installed.
     */
    private static String THEME_ACTION = "com.androidlplugintheme.THEME";
    Bitmap blankBitmap;
    GridAdapter gridAdapter;
    /**
     * Package names found by queryThemePackages and refilled in onResume; onThemeClicked checks
     * membership to choose between the preview screen and the store.
     */
    ArrayList<String> installedThemePackages = new ArrayList();
    private RelativeLayout galaxyLayout;
    private RelativeLayout lollipopLayout;
    private int selectedEmojiIndex;
    private InterstitialAd interstitialAd;
    private int selectedThemeIndex = 0;
    boolean isLoaded= false;

    @SuppressLint({ "WrongConstant", "WrongConstant" })
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Keeps the soft keyboard hidden when the screen opens; it is brought up only through
        // showKeyboardPicker.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Fills the static DictionaryUpdateReceiver.emojiPackages list before any emoji tap checks
        // it.
        queryEmojiPackages();

        settingsButton = findViewById(R.id.imageView3);
        gridView = findViewById(R.id.GridView1);
        defaultIcon = findViewById(R.id.imageView4);
        selectedIcon = findViewById(R.id.imageView5);
        adButton = findViewById(R.id.imageView6);
        lollipopLayout = findViewById(R.id.lay_lollipop);
        galaxyLayout = findViewById(R.id.lay_galaxy);
        blankBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.blank_);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // interstitialAd is assigned further down. This runs only on a click, after
                // onCreate has finished. Both branches end at the keyboard picker: directly here,
                // or through the listener's onAdClosed() callback set below.
                if ( interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    showKeyboardPicker();
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }

        });
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.AD_Inerstitials));
        // Only onAdClosed does any work: closing the interstitial leads to the keyboard picker,
        // matching the not-loaded branch of the ad button.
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
                showKeyboardPicker();
            }
        });
        AdRequest adRequestF = new AdRequest.Builder().build();
        // The first interstitial load starts here, so an ad may already be ready when the ad
        // button is first tapped.
        interstitialAd.loadAd(adRequestF);

        lollipopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is the built-in style. selectEmojiPackage reads emojiPackages at this
                // index, so a tap before loadEmojiPackages has returned does nothing.
                selectedEmojiIndex=0;
                selectEmojiPackage(selectedEmojiIndex);
            }

        });
        galaxyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The galaxy option is made visible only when the server returns more than one
                // emoji package.
                selectedEmojiIndex=1;
                selectEmojiPackage(selectedEmojiIndex);
            }

        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) throws NullPointerException {
                selectedThemeIndex =position;
                onThemeClicked(selectedThemeIndex);
            }
        });
        gridView.setSmoothScrollbarEnabled(true);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main.this,
                        KeyboardSettings.class));
            }
        });
        keyboardManager = KeyboardManager.getInstance();
        // The initial icon state comes from the saved "emoji" index: 0 means the built-in style,
        // and any other value means a plug-in style.
        if (prefs.getInt("emoji", 0) == 0) {
            selectedIcon.setVisibility(View.GONE);
            defaultIcon.setVisibility(View.VISIBLE);
        } else {
            selectedIcon.setVisibility(View.VISIBLE);
            defaultIcon.setVisibility(View.GONE);
        }
        // Scans installed themes before the grid exists, so the first tap already sees the current
        // installs.
        queryThemePackages();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // The emoji request runs alongside the theme request below, so their responses can arrive
        // in either order.
        loadEmojiPackages();

        // The theme list and the emoji list come from the same endpoint and differ only in the
        // numeric argument (12 here, 20 in loadEmojiPackages).
        Call<ThemeResponse> client = ApiClient.getService().getThemes("get_theme",12,"no");
        client.enqueue(new Callback<ThemeResponse>(){
            @Override
            public void onResponse(Call<ThemeResponse> call, Response<ThemeResponse> response) {

                // Only a successful HTTP status fills the grid; otherwise nothing in this callback
                // changes.
                if(response.isSuccessful()){
                    themePackages = response.body().getItems();
                    Log.e("RetroFit Data",themePackages.get(0).getPackageName()+String.valueOf(response.body()));
                    dismissProgress();
                    // The adapter is created only now because its getCount reads
                    // themePackages.size().
                    gridAdapter = new GridAdapter(Main.this);
                    gridView.setAdapter(gridAdapter);
                }

            }

            @Override
            public void onFailure(Call<ThemeResponse> call, Throwable t) {
                // On a network failure only a toast is shown.
                Toast.makeText(Main.this, "Error Occured to get data.", Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Fetches the emoji-style list from the same endpoint and decides whether the second option is
     * offered.
     */
    private void loadEmojiPackages() {
        Call<ThemeResponse> client = ApiClient.getService().getThemes("get_theme",20,"no");
        client.enqueue(new Callback<ThemeResponse>(){
            @Override
            public void onResponse(Call<ThemeResponse> call, Response<ThemeResponse> response) {

                if(response.isSuccessful()){
                    emojiPackages = response.body().getItems();
                    Log.e("RetroFit Data",emojiPackages.get(0).getPackageName()+String.valueOf(response.body()));
                    // Example: two entries show both options. A single entry hides the galaxy
                    // option and applies entry 0 immediately, which also saves it and brings up
                    // the keyboard picker.
                    if(emojiPackages.size()>1){
                        galaxyLayout.setVisibility(View.VISIBLE);
                    }else{
                        galaxyLayout.setVisibility(View.GONE);
                        selectEmojiPackage(0);
                    }
                }

            }

            @Override
            public void onFailure(Call<ThemeResponse> call, Throwable t) {

            }

        });
    }


    /**
     * Position 0 is the app's built-in theme and always counts as available; other positions need
     * their package in installedThemePackages. If the market: URI has no handler, the store's web
     * URL is opened instead.
     */
    protected void onThemeClicked(int position) {
        if (installedThemePackages.contains(themePackages.get(position).getPackageName())||position==0) {
            try {
                Intent intent = new Intent(this, PlugINActivity.class);
                intent.putExtra("position", position);
                // Position 0 passes this app's own package name instead of the list entry.
                if (position > 0) {
                    intent.putExtra("pname", themePackages.get(position).getPackageName());
                } else {
                    intent.putExtra("pname", "com.ixlefen.androidl.keyboard");
                }
                // Request code 1 is what onActivityResult checks before refreshing the grid's
                // checkmark.
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                Toast.makeText(Main.this, "Please reopen this screen", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            String packageName = themePackages.get(position).getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                //If GP app not installed show in browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                        + packageName)));
            }
        }
    }

    @SuppressLint("WrongConstant")
    protected void selectEmojiPackage(int position) {
        // Guards taps that arrive before loadEmojiPackages has succeeded.
        if (emojiPackages == null) return;
        selectedEmojiIndex=position;
        if(DictionaryUpdateReceiver.emojiPackages.contains(emojiPackages.get(selectedEmojiIndex).getPackageName())||selectedEmojiIndex==0){
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("emoji",selectedEmojiIndex);
            edit.putString("EmojiPackage",emojiPackages.get(selectedEmojiIndex).getPackageName());
            // commit writes synchronously, so the values are stored before applyLayout runs.
            edit.commit();
            // The layout id is read from "pref_keyboard_layout" with a default of "0", and it must
            // parse as an integer.
            KeyboardManager.getInstance().applyLayout(
                    Integer.parseInt(prefs.getString(
                            "pref_keyboard_layout", "0")), true);
            if (selectedEmojiIndex== 0) {
                selectedIcon.setVisibility(View.GONE);
                defaultIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.VISIBLE);
                defaultIcon.setVisibility(View.GONE);
            }
            hideKeyboard();
            showKeyboardPicker();
        }else{
            String packageName = emojiPackages.get(selectedEmojiIndex).getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                //If GP app not installed show in browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                        + packageName)));
            }

        }

    }

    /**
     * Rebuilds the static emoji package list from every installed activity answering
     * emojiStyleAction. Clearing first stops entries from repeating across calls. Any exception is
     * swallowed and can leave the list partly filled.
     */
    private void queryEmojiPackages() {
        try {
            DictionaryUpdateReceiver.emojiPackages.clear();
            Intent intent = new Intent(DictionaryUpdateReceiver.emojiStyleAction);
            List<ResolveInfo> packs = this.getPackageManager().queryIntentActivities(intent, 0);

            for (ResolveInfo info : packs) {
                String PackageName = info.activityInfo.applicationInfo.packageName;
                DictionaryUpdateReceiver.emojiPackages.add(PackageName);
            }
        } catch (Exception e) {/* NOP */}
    }

    /**
     * Same scan for THEME_ACTION. Exceptions here reach the caller; onResume catches them.
     */
    private void queryThemePackages() {
        installedThemePackages.clear();
        Intent intent = new Intent(THEME_ACTION);
        List<ResolveInfo> packs = this.getPackageManager().queryIntentActivities(intent, 0);

        for (ResolveInfo info : packs) {
            String PackageName = info.activityInfo.applicationInfo.packageName;
            installedThemePackages.add(PackageName);
        }
    }

    /**
     * Re-scans emoji-style packages. If the saved "EmojiPackage" is not among them, or the scan
     * throws, the choice resets to index 0 and this app's package, and the icons then follow the
     * saved index. Example: after the user uninstalls the chosen style and returns, onResume calls
     * this, the package is not found, "emoji" becomes 0 and the default icon shows.
     */
    private void refreshInstalledPackages(Context context) {
        try {
            // Loads the default preferences from the given context if prefs has not been set yet.
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            DictionaryUpdateReceiver.emojiPackages.clear();
            Intent intent = new Intent(DictionaryUpdateReceiver.emojiStyleAction);
            List<ResolveInfo> packs = context.getPackageManager().queryIntentActivities(intent, 0);

            for (ResolveInfo info : packs) {
                String PackageName = info.activityInfo.applicationInfo.packageName;
                DictionaryUpdateReceiver.emojiPackages.add(PackageName);
            }
            if(!(DictionaryUpdateReceiver.emojiPackages.contains( prefs.getString("EmojiPackage","com.ixlefen.androidl.keyboard")))){
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("emoji", 0);
                edit.putString("EmojiPackage","com.ixlefen.androidl.keyboard");
                edit.commit();
            }
        } catch (Exception e) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("emoji", 0);
            edit.putString("EmojiPackage","com.ixlefen.androidl.keyboard");
            edit.commit();
        }

        if (prefs.getInt("emoji", 0) == 0) {
            selectedIcon.setVisibility(View.GONE);
            defaultIcon.setVisibility(View.VISIBLE);
        } else {
            selectedIcon.setVisibility(View.VISIBLE);
            defaultIcon.setVisibility(View.GONE);
        }
    }



    /**
     * Binds themePackages to grid cells. getCount reads the list directly, so the list must be
     * non-null when the adapter is attached. getItem and getItemId return 0, and clicks use the
     * listener's position instead.
     */
    public class GridAdapter extends BaseAdapter {
        public GridAdapter(Context context) {

        }

        @Override
        public int getCount() {
            return themePackages.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View vi = convertView;
            try {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Cells are recycled: child views are looked up once per new cell and cached in a
                // ViewHolder tag, and recycled cells reuse that tag.
                if (convertView == null) {
                    vi = inflater.inflate(R.layout.grid_item_main, null);
                    holder = new ViewHolder();
                    holder.checkMark = vi.findViewById(R.id.imageView2);
                    holder.thumbnail = vi.findViewById(R.id.imageView1);
                    holder.itemLayout = vi.findViewById(R.id.RelativeLayout1);
                    vi.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            } catch (Exception e) {
                // If inflation fails, the incoming recycled view, which may be null, is returned
                // without binding.
                return vi;
            }

            try {
                Picasso.with(Main.this).load("http://" + themePackages.get(position).getImageUrl()).into(holder.thumbnail);
                // The checkmark goes on the theme whose package matches the saved "EXTRA_PACKAGE",
                // ignoring case. The default is this app's package, so the built-in theme is
                // checked before any choice is made. The grid also scrolls to that cell.
                if (prefs.getString("EXTRA_PACKAGE", "com.ixlefen.androidl.keyboard").equalsIgnoreCase(themePackages.get(position).getPackageName())) {
                    holder.checkMark.setVisibility(View.VISIBLE);
                    gridView.smoothScrollToPosition(position);
                } else {
                    // A recycled cell may still show an old checkmark, so it has to be hidden
                    // explicitly.
                    holder.checkMark.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();

                } catch (Exception x) {/* NOP */}
            }
            return vi;
        }

        private class ViewHolder {
            ImageView thumbnail;
            ImageView checkMark;
            RelativeLayout itemLayout;
        }
    }

    /**
     * Re-scans after the user returns from the store or the settings, so newly installed themes
     * become selectable and the checkmarks redraw. Before the theme list arrives, gridAdapter is
     * null, and the catch absorbs the resulting exception.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            queryThemePackages();
            refreshInstalledPackages(this);
            gridAdapter.notifyDataSetChanged();
        } catch (Exception e) {/* NOP */}
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    protected void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) { /*nop*/ }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PlugINActivity returns after saving "EXTRA_PACKAGE", so redrawing moves the checkmark to
        // the chosen theme.
        if (requestCode == 1) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not outlive the activity's window.
        dismissProgress();
        hideKeyboard();
    }

    /**
     * toggleSoftInput with SHOW_FORCED is a toggle, so calling it while the soft keyboard is
     * showing hides it. Failures are ignored.
     */
    public void showKeyboardPicker() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {/*NOP*/}
    }

    public void hideKeyboard() {
        try {
            // hideSoftInputFromWindow needs a window token, so this only acts when a view has
            // focus.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
}
