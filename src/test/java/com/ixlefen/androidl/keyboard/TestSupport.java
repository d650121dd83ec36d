/*
 * Static helpers shared by the tests: preference access, system state (the default input method
 * and installed plugin packages with their own Resources), the catalogue server, moving time
 * forward, and touches at keys found by label. startServer points the app at the server through
 * the theme.server system property, so it must run before anything reads that property.
 * startKeyboard does the framework's part of showing a keyboard, and type and touch then work on
 * the view it returns.
 */
package com.ixlefen.androidl.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

/** Shared setup: the theme server stand-in, installed packages, and the keyboard in an editor. */
class TestSupport {
    static final String APP = "com.ixlefen.androidl.keyboard";

    static SharedPreferences prefs() {
        // The default preference store, which holds every settings key the tests read and write.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Makes the given input method the default one, as a device always has one. */
    static void setDefaultKeyboard(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, id);
    }

    /** Starts the theme server on a free port of this machine and points the app at it. */
    static HttpServer startServer(File data) throws Exception {
        // Port 0 lets the OS pick a free port, and getAddress reports the one actually bound.
        HttpServer server = ThemeServer.start(0, data);
        System.setProperty("theme.server", "http://localhost:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Lets the main looper run, as a device would, until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each of up to 200 rounds sleeps 25 ms of real time, so the server and background threads
        // move on, and advances the looper 25 ms, making at most 5 s of each; it returns without
        // failing if the condition never holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(25);
        }
    }

    /**
     * Installs a package answering the action, whose resources stand its "keyboard_background"
     * and "example_image" on the app's icon_l and its "emojis" on the given ones.
     */
    static void installPackage(final String packageName, String action, final String... emojis) {
        // The resolve entry names an activity in the package, so a query for the action returns
        // this package.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info.activityInfo.applicationInfo;
        // Registering the PackageInfo lets lookups of the package by name succeed as well.
        pm.installPackage(packageInfo);
        pm.addResolveInfoForIntent(new Intent(action), info);
        final Resources app = RuntimeEnvironment.getApplication().getResources();
        // Reuses the app's assets and display settings, but "emojis" resolves to R.array.emojis
        // and every other name to icon_l; any string array returns the given emojis, which is an
        // empty array when none were passed.
        ShadowPackageManager.resources.put(packageName, new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return name.equals("emojis") ? R.array.emojis : R.drawable.icon_l;
            }

            @Override
            public String[] getStringArray(int id) {
                return emojis;
            }
        });
    }

    /** Does the system's part: shows the created LatinIME's input view in a window bound to the editor. */
    static LatinIME startKeyboard(LatinIME ime, EditText editor) {
        View view = ime.onCreateInputView();
        ime.setInputView(view);
        // Gives the window a token, which ReceiversTest expects LatinIME to hand to the
        // input-method manager.
        ime.getWindow().getWindow().getAttributes().token = new Binder();
        EditorInfo info = new EditorInfo();
        // Setting this field makes the service's current input connection write into the editor,
        // as when the system binds an editor.
        ReflectionHelpers.setField(ime, "mStartedInputConnection", editor.onCreateInputConnection(info));
        ime.onStartInputView(info, false);
        // A spec of 0 is UNSPECIFIED in both directions, so the view takes its own size; layout
        // then gives the keys real coordinates and the view a real height.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return ime;
    }

    static EditText newEditor() {
        // The editor is hosted in a set-up activity so that it is attached to a window.
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditText editor = new EditText(activity);
        activity.setContentView(editor);
        return editor;
    }

    /** Sends a touch of the given action to the view at the centre of the key with that label. */
    static void touch(View view, int action, String label) {
        LatinKeyboardBaseView keyboard = (LatinKeyboardBaseView) view;
        for (android.inputmethodservice.Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            // String.valueOf turns a null label into "null" instead of throwing; the first key
            // that matches is used, and an AssertionError is thrown when none does.
            if (label.equals(String.valueOf(key.label))) {
                touch(view, action, key.x + key.width / 2, key.y + key.height / 2);
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state; the event is recycled once it
        // has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void type(View view, String... labels) {
        for (String label : labels) {
            touch(view, MotionEvent.ACTION_DOWN, label);
            touch(view, MotionEvent.ACTION_UP, label);
            // The 1000 ms pause after each key lets multi-tap and repeat timers run out, so the
            // keys in one call count as separate taps.
            idle(1000);
        }
    }

    static void idle(long ms) {
        // Advances the main looper's clock by the given time and runs every task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
