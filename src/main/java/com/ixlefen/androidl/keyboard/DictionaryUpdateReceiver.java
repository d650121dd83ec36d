/*
 * Finds installed packages that answer the theme and emoji-style intent actions, keeps the saved
 * theme and emoji preferences pointing at a package that is still installed, and builds per-locale
 * dictionary factories from .dict files in the external storage dict folder. All state is static
 * and shared. reloadDictionaries sets prefs first, then refreshes themes and registers local
 * dictionaries. refreshPluginPackages needs prefs to be set before it runs; otherwise its catch
 * block swallows the failure after the maps have been rebuilt. getPluginDictionary later turns a
 * registered factory into a BinaryNativeDictionary, opening the file only at that point.
 */
package com.ixlefen.androidl.keyboard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictionaryUpdateReceiver extends BroadcastReceiver {

    private static String TAG = "Smartkeyboard";

    private LatinIME ime;

    /**
     * Parallel with localeCodes: entry i is the file base name loaded for locale localeCodes[i],
     * so main_en serves en, en_DV and en_GB. Both arrays hold 29 entries and must keep the same
     * order.
     */
    public static String[] mainDictNames = {"main_ar", "main_bg", "main_cz", "main_cz", "main_da", "main_el", "main_en", "main_en",
            "main_en", "main_es", "main_es", "main_es", "main_fi", "main_fr", "main_fr", "main_it", "main_he",
            "main_lt", "main_lv", "main_pt", "main_pt", "main_ru", "main_ru", "main_sk", "main_sk", "main_sl",
            "main_sv", "main_th", "main_tr"};

    public static String[] localeCodes = {"ar", "bg", "cs", "cs_QY", "da", "el", "en", "en_DV", "en_GB", "es", "es_LA", "es_US",
            "fi", "fr", "fr_CA", "it", "iw", "lt", "lv", "pt", "pt_PT", "ru", "ru_PH", "sk", "sk_QY", "sl", "sv", "th",
            "tr"};

    /**
     * Intent action that theme packages answer; refreshPluginPackages queries activities for it.
     */
    private static String themeAction = "com.androidlplugintheme.THEME";

    public static String emojiStyleAction = "com.emojistyle.ANDROIDLEMOJI";

    /**
     * Replaced with a new list by each updateEmojiPackage run, so code holding the old list keeps
     * seeing stale contents.
     */
    public static ArrayList<String> emojiPackages = new ArrayList<String>();

    /**
     * Locale code to factory, filled by loadLocalDictionaries and emptied by reloadDictionaries.
     */
    private static Map<String, DictionaryFactory> pluginDictionaries;

    private static ArrayList<Integer> layoutIds;

    private static ArrayList<String> packageNames;

    /**
     * Theme ids are 300 plus the package's position in the query result, so the first theme
     * package gets 300 and the second 301; id 0 means the built-in theme.
     */
    static Map<String, Integer> packageToId;

    static Map<Integer, String> idToPackage;

    /**
     * Set by reloadDictionaries, or lazily by updateEmojiPackage when it is still null.
     */
    static SharedPreferences prefs;

    static String[] dictPackages = { "com.emojidictionary.dict.en",
            "com.emojidictionary.dict.es", "com.emojidictionary.dict.fr",
            "com.emojidictionary.dict.pt", "com.emojidictionary.dict.it",
            "com.emojidictionary.dict.th", "com.emojidictionary.dict.tr",
            "com.emojidictionary.dict.ru" };

    private static Map<String, String> localeAliases = new HashMap<String, String>();

    static {
        // packageToId is created once here and only cleared afterwards, while layoutIds,
        // packageNames and idToPackage are recreated on every refresh.
        localeAliases.put("dk", "da");
        pluginDictionaries = new HashMap<String, DictionaryFactory>();
        packageToId = new HashMap<String, Integer>();
    }

    DictionaryUpdateReceiver(LatinIME ime) {
        this.ime = ime;
    }

    /**
     * On a package change, only the theme and emoji package lists are re-queried; dictionaries are
     * not reloaded here.
     */
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Package information changed, updating dictionaries.");
        Log.i(TAG, "Finished updating dictionaries.");
        refreshPluginPackages(context);
        updateEmojiPackage(context);
    }

    /**
     * Rebuilds the theme maps, then reconciles the saved EXTRA_PACKAGE. If that package is still
     * installed, its id is written as pref_keyboard_layout and themeNumber and applied. For
     * example, if it is the second result, "301" and 301 are stored and theme 301 is set. If it is
     * not installed, or no theme package exists, the preferences fall back to theme 0 and this
     * keyboard's own package. Any exception is swallowed, leaving whatever was written up to that
     * point.
     */
    @SuppressLint("NewApi")
    static void refreshPluginPackages(Context context) {
        try {
            packageToId.clear();
            layoutIds = new ArrayList<Integer>();
            packageNames = new ArrayList<String>();
            idToPackage = new HashMap<Integer, String>();
            final Intent resourceIntent = new Intent(themeAction);
            final List<ResolveInfo> resourceInfos = context.getPackageManager().queryIntentActivities(resourceIntent, 0);
            for (int i = 0; i < resourceInfos.size(); i++) {
                String packageName = resourceInfos.get(i).activityInfo.applicationInfo.packageName;
                packageToId.put(packageName, i + 300);
                layoutIds.add(i + 300);
                idToPackage.put(i + 300, packageName);
                packageNames.add(packageName);
            }

            if(layoutIds.size()>0){
                if (packageNames.contains(prefs.getString("EXTRA_PACKAGE", "com.ixlefen.androidl.keyboard"))) {
                    for (int i = 0; i < packageNames.size(); i++) {
                        // contains above is case-sensitive, so this case-insensitive match still
                        // finds the same package, with its exact spelling written back.
                        if(prefs.getString("EXTRA_PACKAGE", "com.ixlefen.androidl.keyboard").equalsIgnoreCase(packageNames.get(i))){
                            Editor editor = prefs.edit();
                            editor.putString("pref_keyboard_layout", ""+String.valueOf(packageToId.get(packageNames.get(i))));
                            editor.putString("EXTRA_PACKAGE", packageNames.get(i));
                            editor.putInt("themeNumber", packageToId.get(packageNames.get(i)));
                            editor.commit();
                        }
                    }
                    // Reads back the value committed just above; if no entry matched, this is the
                    // previously stored layout, or "0" when none is stored.
                    KeyboardManager.getInstance().setKeyboardTheme(Integer.parseInt(prefs.getString("pref_keyboard_layout", "0")),true);
                }else{

                    Editor editor = prefs.edit();
                    editor.putString("pref_keyboard_layout", "0");
                    editor.putString("EXTRA_PACKAGE", "com.ixlefen.androidl.keyboard");
                    editor.putInt("themeNumber", 0);
                    editor.commit();

                    KeyboardManager.getInstance().setKeyboardTheme(0, true);
                }

            }else{
                Editor editor = prefs.edit();
                editor.putString("pref_keyboard_layout", "0");
                editor.putString("EXTRA_PACKAGE", "com.ixlefen.androidl.keyboard");
                editor.putInt("themeNumber", 0);
                editor.commit();

                KeyboardManager.getInstance().setKeyboardTheme(0, true);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Order matters: prefs must be assigned before refreshPluginPackages reads it, and the map is
     * cleared so that files deleted since the last load are no longer offered.
     */
    static void reloadDictionaries(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        pluginDictionaries.clear();
        refreshPluginPackages(context);
        loadLocalDictionaries(context);
    }

    /**
     * Creates the dict directory when it is missing, then registers a loader only for locales
     * whose .dict file exists now. The file is opened later, in createDictionary, so it can
     * disappear in between.
     */
    public static void loadLocalDictionaries(final Context context) {
        for (int i = 0; i < mainDictNames.length; i++) {
            File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.ixlefen.androidl.keyboard/dict/");
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.ixlefen.androidl.keyboard/dict/" + mainDictNames[i] + ".dict");
            try {
                if (file.exists()) {
                    String[] dictFileNames = new String[1];
                    dictFileNames[0] = mainDictNames[i].toString() + ".dict";
                    LocalDictionaryLoader loader = new LocalDictionaryLoader(dictFileNames);
                    pluginDictionaries.put(localeCodes[i], loader);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries the exact locale first and then its first two characters, so an unregistered "en_US"
     * falls back to "en". When there is no exact entry, the locale needs at least two characters
     * or substring throws. Returns null when no factory exists or the factory yields nothing.
     */
    static BinaryNativeDictionary getPluginDictionary(Context context, String locale) {
        DictionaryFactory factory = pluginDictionaries.get(locale);
        if (factory == null) {
            factory = pluginDictionaries.get(locale.substring(0, 2));
        }
        BinaryNativeDictionary result;
        if (factory == null) {
            result = null;
        } else {
            result = factory.createDictionary(context);
            Log.i(TAG, "Found plugin dictionary for " + locale + (result == null ? " is null"
                    : ", size=" + result.getSize()));
        }
        return result;
    }

    /**
     * Reads dictionary files by name from the external dict folder; the Resources argument is not
     * used for reading.
     */
    private static class LocalDictionaryLoader extends ResourceDictionaryLoader {
        String[] fileNames;

        public LocalDictionaryLoader(String[] aFileNames) {
            this.fileNames = aFileNames;
        }

        @Override
        InputStream[] openStreams(Resources res) {
            InputStream[] streams = null;
            FileInputStream file = null;
            if (fileNames != null && fileNames.length != 0) {
                // Holds one stream, matching the single file name loadLocalDictionaries passes.
                streams = new InputStream[1];
                for (int i = 0; i < fileNames.length; i++) {
                    File fileI = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.ixlefen.androidl.keyboard/dict/" + fileNames[i]);
                    try {
                        file = new FileInputStream(fileI);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // A missing file leaves a null entry in the array instead of aborting.
                        file = null;
                    }
                    streams[i] = file;
                }
            }
            return streams;
        }

    }

    /**
     * createDictionary returns null unless this keyboard package's resources resolve, openStreams
     * gives an array, and the resulting dictionary is non-empty.
     */
    private abstract static class ResourceDictionaryLoader implements DictionaryFactory {
        abstract InputStream[] openStreams(Resources res);

        Resources getPluginResources(Context context) {
            PackageManager pm = context.getPackageManager();
            Resources res = null;
            try {
                // Looks up this keyboard's own package by name; NameNotFoundException yields null
                // resources.
                ApplicationInfo info = pm.getApplicationInfo("com.ixlefen.androidl.keyboard", 0);
                res = pm.getResourcesForApplication(info);
            } catch (PackageManager.NameNotFoundException e) {
                Log.i(TAG, "couldn't get resources");
            }
            return res;
        }

        @Override
        public BinaryNativeDictionary createDictionary(Context context) {
            BinaryNativeDictionary result = null;
            Resources res = getPluginResources(context);
            if (res != null) {
                InputStream[] streams = openStreams(res);
                if (streams != null) {
                    BinaryNativeDictionary dict = new BinaryNativeDictionary(context, streams, 1);
                    // A dictionary of size 0 is treated as absent, so callers see null rather than
                    // an empty dictionary.
                    if (dict.getSize() != 0) {
                        result = dict;
                    }
                }
            }
            return result;
        }
    }

    interface DictionaryFactory {
        BinaryNativeDictionary createDictionary(Context context);
    }

    /**
     * Lists packages answering emojiStyleAction. If the saved EmojiPackage is not among them,
     * emoji resets to 0 and the package to this keyboard's own. Any exception takes the same reset
     * path.
     */
    private void updateEmojiPackage(Context context) {

        try {

            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            }

            emojiPackages = new ArrayList<String>();
            emojiPackages.clear();


            final Intent emojiIntent = new Intent(emojiStyleAction);

            final List<ResolveInfo> emojiInfos = context.getPackageManager().queryIntentActivities(emojiIntent, 0);

            for (int i = 0; i < emojiInfos.size(); i++) {
                String packageName = emojiInfos.get(i).activityInfo.applicationInfo.packageName;
                emojiPackages.add(packageName);
            }

            if (!emojiPackages.contains(prefs.getString("EmojiPackage", "com.ixlefen.androidl.keyboard"))) {
                Editor editor = prefs.edit();
                editor.putInt("emoji", 0);
                editor.putString("EmojiPackage", "com.ixlefen.androidl.keyboard");
                editor.commit();
            }


        }catch (Exception e){
            Editor editor = prefs.edit();
            editor.putInt("emoji", 0);
            editor.putString("EmojiPackage", "com.ixlefen.androidl.keyboard");
            editor.commit();
        }

    }

}
