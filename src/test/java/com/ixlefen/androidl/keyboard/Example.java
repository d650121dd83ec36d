/*
 * Walks the app as a new user would, from the splash screen through the setup wizard to the
 * catalogue and then the keyboard, printing what each step shows instead of asserting. Each screen
 * is reached by taking the Intent the previous one started, and the system's part (enabling and
 * defaulting the input method) is done through the input-method shadow and secure settings between
 * steps.
 */
package com.ixlefen.androidl.keyboard;

import static com.ixlefen.androidl.keyboard.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import themeserver.ThemeServer;

/**
 * The README's example: starts the app in its host (Robolectric) as a user meets it and prints
 * what each screen shows. Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Takes the last Intent the given activity started and builds the target activity from it with
     * a full create–start–resume; if nothing was started, next is null and this throws.
     */
    private static <T extends Activity> org.robolectric.android.controller.ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        System.out.println(from.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    @Test
    public void run() throws Exception {
        startServer(new File(ThemeServer.DIR, "themes.txt"));
        // Another input method is the default at first, which is the state a fresh install meets
        // in the wizard.
        setDefaultKeyboard("com.example.other/.OtherIME");
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        // Advances the main looper by 2.5 s so the splash's delayed step runs before follow looks
        // for the started Intent.
        idle(2500);
        org.robolectric.android.controller.ActivityController<FirstNewStepActivity> setup = follow(splash, FirstNewStepActivity.class);
        Activity wizard = setup.get();

        // The user enables the keyboard and makes it the default one in the system's settings.
        InputMethodManager imm = (InputMethodManager) wizard.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(APP, LatinIME.class.getName(), "Keyboard", null)));
        setDefaultKeyboard(APP + "/.LatinIME");
        // Pausing and resuming the wizard mirrors returning from the system settings, so it picks
        // up the enabled and default input method set just above.
        setup.pause().resume();
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3}) {
            Button button = wizard.findViewById(id);
            System.out.println("  [" + button.getText() + "] " + (button.isEnabled() ? "enabled" : "disabled"));
        }
        wizard.findViewById(R.id.button3).performClick();

        final Main main = follow(wizard, Main.class).get();
        waitFor(() -> main.themePackages != null && main.emojiPackages != null);
        // Falls back to the app's package when nothing was chosen, so the built-in theme is then
        // the one marked as chosen.
        String chosen = prefs().getString("EXTRA_PACKAGE", APP);
        for (com.api.ThemeItem item : main.themePackages)
            System.out.println("  theme " + item.getPackageName() + (item.getPackageName().equals(chosen) ? " (chosen)" : ""));
        System.out.println("  emoji styles offered: " + main.emojiPackages.size() + ", second option "
                + (main.findViewById(R.id.lay_galaxy).getVisibility() == View.VISIBLE ? "shown" : "hidden"));

        EditText editor = newEditor();
        LatinIME ime = startKeyboard(Robolectric.setupService(LatinIME.class), editor);
        System.out.println("LatinIME shows " + ime.inputView.getKeyboard().getKeys().size() + " keys");
        // SHIFT capitalises only the next letter, so this should print "Hi there".
        type(ime.inputView, "SHIFT", "h", "i", "SPACE", "t", "h", "e", "r", "e");
        System.out.println("  typed: " + editor.getText());
    }
}
