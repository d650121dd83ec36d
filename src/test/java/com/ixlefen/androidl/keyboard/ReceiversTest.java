/*
 * Checks how the keyboard reacts to plugin packages being removed, to dictionary files on external
 * storage, and to the show-keyboard broadcast. The config swaps in RecordingInputMethodManager so
 * that the token LatinIME asks the input-method manager to show can be checked. packageRemoved
 * does what uninstalling does from the app's side: the THEME resolve entry goes away and
 * PACKAGE_REMOVED is broadcast, then the looper runs the receivers.
 */
package com.ixlefen.androidl.keyboard;

import static com.ixlefen.androidl.keyboard.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiversTest.RecordingInputMethodManager.class)
public class ReceiversTest {
    private static final String THEME = "com.androidlplugintheme.THEME";

    /** Records the window the input-method manager was asked to show, which no shadow keeps. */
    @Implements(InputMethodManager.class)
    public static class RecordingInputMethodManager extends ShadowInputMethodManager {
        /**
         * Static and shared by every instance, so each check sets it to null first.
         */
        static IBinder shown;

        @Implementation
        protected void showSoftInputFromInputMethod(IBinder token, int flags) {
            shown = token;
        }
    }

    private static void packageRemoved(String packageName) {
        // Dropping the resolve entry before the broadcast means a receiver that queries installed
        // themes again no longer finds this package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeResolveInfosForIntent(new Intent(THEME), packageName);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
        idle(10);
    }

    @Test
    public void packageChangesRenumberThemesAndFallBack() {
        installPackage("com.androidltheme.neon", THEME);
        installPackage("com.androidltheme.ocean", THEME);
        prefs().edit().putString("EXTRA_PACKAGE", "com.androidltheme.ocean")
                .putInt("emoji", 1).putString("EmojiPackage", "com.emojistyle.gone").commit();
        Robolectric.setupService(LatinIME.class);
        // With neon and ocean installed and ocean chosen, ocean is expected to be numbered 301,
        // one past neon's 300.
        assertEquals("301", prefs().getString("pref_keyboard_layout", null));

        packageRemoved("com.androidltheme.neon");
        // Removing neon should renumber ocean to 300; the same handling is expected to reset the
        // emoji choice, which names a package that is not installed, to the built-in style.
        assertEquals("300", prefs().getString("pref_keyboard_layout", null));
        assertEquals(300, prefs().getInt("themeNumber", 0));
        assertEquals(0, prefs().getInt("emoji", 1));
        assertEquals(APP, prefs().getString("EmojiPackage", null));

        installPackage("com.androidltheme.neon", THEME);
        packageRemoved("com.androidltheme.ocean");
        // Removing the chosen theme should fall back to the built-in theme (layout "0") and the
        // app's own package.
        assertEquals("0", prefs().getString("pref_keyboard_layout", null));
        assertEquals(APP, prefs().getString("EXTRA_PACKAGE", null));

        prefs().edit().putString("EXTRA_PACKAGE", "com.androidltheme.neon").commit();
        packageRemoved("com.androidltheme.neon");
        assertEquals("0", prefs().getString("pref_keyboard_layout", null));
        assertEquals(APP, prefs().getString("EXTRA_PACKAGE", null));
        assertEquals(0, prefs().getInt("themeNumber", -1));
    }

    @Test
    public void localDictionaryFileServesItsLocales() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + APP + "/dict");
        dir.mkdirs();
        // An English dictionary of 1234 bytes and an empty French one.
        Files.write(new File(dir, "main_en.dict").toPath(), new byte[1234]);
        Files.write(new File(dir, "main_fr.dict").toPath(), new byte[0]);
        LatinIME ime = Robolectric.setupService(LatinIME.class);
        assertEquals(1234, ime.dictionary.getSize());
        // Region variants such as en_GB and en_AU should fall back to the en file, while the empty
        // fr file and the missing de_DE file should both give null.
        for (String locale : new String[] {"en", "en_GB", "en_AU"})
            assertEquals(1234, DictionaryUpdateReceiver.getPluginDictionary(ime, locale).getSize());
        assertNull(DictionaryUpdateReceiver.getPluginDictionary(ime, "fr"));
        assertNull(DictionaryUpdateReceiver.getPluginDictionary(ime, "de_DE"));
    }

    @Test
    public void broadcastShowsKeyboardWindowUntilDestroyed() {
        ServiceController<LatinIME> controller = Robolectric.buildService(LatinIME.class).create();
        LatinIME ime = startKeyboard(controller.get(), newEditor());
        RecordingInputMethodManager.shown = null;
        ime.sendBroadcast(new Intent(LatinIME.ACTION_SHOW_KEYBOARD));
        idle(10);
        // LatinIME is expected to keep the window token that startKeyboard set and pass that same
        // token to the input-method manager.
        assertNotNull(ime.token);
        assertSame(ime.token, RecordingInputMethodManager.shown);

        RecordingInputMethodManager.shown = null;
        // After the service is destroyed, the broadcast should reach no receiver, so nothing is
        // shown.
        controller.destroy();
        ime.sendBroadcast(new Intent(LatinIME.ACTION_SHOW_KEYBOARD));
        idle(10);
        assertNull(RecordingInputMethodManager.shown);
    }
}
