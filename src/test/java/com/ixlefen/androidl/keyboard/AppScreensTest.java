/*
 * Robolectric tests that drive the app's screens and services: splash routing and shared text, the
 * setup wizard, help, how-to, the extension switch, the settings screen and the notification
 * service. The helpers started and share read started intents and launch the splash with
 * ACTION_SEND text, while open, slide and findSeekBar work the settings dialogs as a user would.
 * Preferences are read back through prefs() to check what each screen stored, and LatinIME is set
 * up to check that settings reach the keyboard.
 */
package com.ixlefen.androidl.keyboard;

import static com.ixlefen.androidl.keyboard.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    /**
     * Returns the class name of the next started activity, its action for an implicit intent, or
     * null when none was started; each call consumes that intent.
     */
    private static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    /**
     * Launches the splash as if plain text had been shared to it.
     */
    private static SplashActivity share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void splashOpensSetupAfterDelay() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Nothing has started by 2400 and the setup screen has started by 2600, so the splash
        // delay lies between the two.
        idle(2400);
        assertNull(started(splash));
        idle(200);
        assertEquals(FirstNewStepActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sharedEmojiStyleAndThemeAreStored() {
        // Text of the form "package,index" stores the index under "emoji" and the package under
        // "EmojiPackage".
        SplashActivity splash = share(APP + ",3");
        assertEquals(3, prefs().getInt("emoji", 0));
        assertEquals(APP, prefs().getString("EmojiPackage", null));
        assertEquals(FirstNewStepActivity.class.getName(), started(splash));

        installPackage("com.androidltheme.neon", "com.androidlplugintheme.THEME");
        // The service is created after the theme package is installed, so its onCreate runs
        // reloadDictionaries with the package present.
        Robolectric.setupService(LatinIME.class);
        share("com.androidltheme.neon");
        // The first theme package is expected to get id 300, the lowest id KeyboardManager treats
        // as a theme package.
        assertEquals("300", prefs().getString("pref_keyboard_layout", null));
        assertEquals("com.androidltheme.neon", prefs().getString("EXTRA_PACKAGE", null));
        assertEquals(300, prefs().getInt("themeNumber", 0));
    }

    @Test
    public void unknownEmojiPackageOrBadIndexStoresNothing() {
        // An unknown package and a non-numeric index each store nothing and reach the setup screen
        // only after the usual delay.
        for (String text : new String[] {"com.unknown.style,1", APP + ",x"}) {
            SplashActivity splash = share(text);
            assertFalse(prefs().contains("emoji"));
            assertNull(started(splash));
            idle(2600);
            assertEquals(FirstNewStepActivity.class.getName(), started(splash));
        }
    }

    @Test
    public void setupWizardFollowsKeyboardState() throws Exception {
        // Another keyboard is the default at the start, so the wizard begins at the enable step.
        setDefaultKeyboard("com.example.other/.OtherIME");
        ActivityController<FirstNewStepActivity> controller = Robolectric.buildActivity(FirstNewStepActivity.class).setup();
        FirstNewStepActivity wizard = controller.get();
        View enable = wizard.findViewById(R.id.button1), setDefault = wizard.findViewById(R.id.button2),
                next = wizard.findViewById(R.id.button3);
        // Pressing set default before enabling only shows a toast.
        setDefault.performClick();
        assertEquals("First Enable keyboard, then set Default", ShadowToast.getTextOfLatestToast());
        enable.performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started(wizard));

        InputMethodManager imm = (InputMethodManager) wizard.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Enables this app's keyboard; the pause and resume that follow make the wizard check
        // again.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(APP, LatinIME.class.getName(), "Keyboard", null)));
        controller.pause().resume();
        // Each resume is expected to start a new poll timer and to cancel the previous one, which
        // assertCancelled checks.
        java.util.Timer firstPoll = wizard.pollTimer;
        controller.pause().resume();
        assertCancelled(firstPoll);
        assertFalse(enable.isEnabled());
        assertTrue(setDefault.isEnabled());
        enable.performClick();
        assertEquals("Please Set Default", ShadowToast.getTextOfLatestToast());

        setDefaultKeyboard(APP + "/.LatinIME");
        // The test waits for the next button instead of asserting at once, since the wizard picks
        // up the new default through its polling.
        waitFor(() -> next.isEnabled());
        assertFalse(setDefault.isEnabled());
        next.performClick();
        assertEquals(Main.class.getName(), started(wizard));
        // Destroying the activity must cancel the last poll timer as well.
        controller.destroy();
        assertCancelled(wizard.pollTimer);
    }

    /**
     * A cancelled java.util.Timer throws IllegalStateException from schedule, which is how
     * cancellation is detected; the 60-second task would never run within the test anyway.
     */
    private static void assertCancelled(java.util.Timer timer) {
        assertThrows(IllegalStateException.class, () -> timer.schedule(new java.util.TimerTask() {
            public void run() {}
        }, 60000));
    }

    @Test
    public void helpOpensTextsAndFeedbackMail() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        // Each help entry opens HelpDetailsActivity, whose text must contain the matching word.
        int[] entries = {R.id.LinearLayout02, R.id.LinearLayout01};
        String[] words = {"emoji panel", "Privacy"};
        for (int i = 0; i < 2; i++) {
            help.findViewById(entries[i]).performClick();
            Intent details = shadowOf(help).getNextStartedActivity();
            HelpDetailsActivity shown = Robolectric.buildActivity(HelpDetailsActivity.class, details).setup().get();
            assertTrue(((TextView) shown.findViewById(R.id.textView1)).getText().toString().contains(words[i]));
        }
        help.findViewById(R.id.emoji).performClick();
        // The started intent carries the mail in EXTRA_INTENT; its recipient, subject and body are
        // checked.
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello,", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void howToTouchOpensMain() {
        HowToActivity howTo = Robolectric.setupActivity(HowToActivity.class);
        // The toast appears when the screen opens; a touch on the layout then moves on to Main.
        assertEquals("Touch to continue...", ShadowToast.getTextOfLatestToast());
        howTo.findViewById(R.id.RelativeLayout1).performClick();
        assertEquals(Main.class.getName(), started(howTo));
        assertTrue(howTo.isFinishing());
    }

    @Test
    public void extensionSwitchStoresAndSetsKeyboardSetting() {
        KeyboardExtentionActivity screen = Robolectric.setupActivity(KeyboardExtentionActivity.class);
        // RelativeLayout2 turns the number row on and RelativeLayout1 turns it off; the preference
        // and the shared LatinIME.settings both change, and the two check images swap.
        screen.findViewById(R.id.RelativeLayout2).performClick();
        assertTrue(prefs().getBoolean("useExtension", false));
        assertTrue(LatinIME.settings.useExtension);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView3).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.imageView2).getVisibility());
        screen.findViewById(R.id.RelativeLayout1).performClick();
        assertFalse(prefs().getBoolean("useExtension", true));
        assertFalse(LatinIME.settings.useExtension);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView2).getVisibility());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void settingsSliderListAndLinksReachTheKeyboard() {
        // A stored value with a unit suffix; the slider is expected to show only the number, 12.5.
        prefs().edit().putString("pref_long_press_delay", "12.5sp").commit();
        PreferenceActivity settings = Robolectric.setupActivity(KeyboardSettings.class);
        SeekBarPreferenceString slider = (SeekBarPreferenceString) settings.findPreference("pref_long_press_delay");
        assertEquals("12.5", slider.currentValueString());

        // Progress 4 confirmed with OK stores "300.0"; progress 10 dismissed with Cancel must
        // leave both the slider and the stored value at 300.0.
        slide(settings, 4, AlertDialog.BUTTON_POSITIVE);
        assertEquals("300.0", prefs().getString("pref_long_press_delay", null));
        slide(settings, 10, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("300.0", slider.currentValueString());
        assertEquals("300.0", prefs().getString("pref_long_press_delay", null));

        // Position 1 is the slide-key list; picking item 3 must come out as flags 3 once the
        // service's onCreate loads the settings, and "300.0" then becomes a delay of 300.
        open(settings, 1).getListView().performItemClick(null, 3, 3);
        idle(10);
        Robolectric.setupService(LatinIME.class);
        assertEquals(300, LatinIME.settings.longPressDelay);
        assertEquals(3, LatinIME.settings.slideKeyFlags);

        Class<?>[] screens = {HowToActivity.class, HelpActivity.class, KeyboardExtentionActivity.class};
        // List positions 2, 3 and 4 open the three linked screens in order.
        for (int i = 0; i < 3; i++) {
            settings.getPreferenceScreen().onItemClick(null, null, 2 + i, 0);
            assertEquals(screens[i].getName(), started(settings));
        }
    }

    private static AlertDialog open(PreferenceActivity settings, int position) {
        // Clicks the preference at that list position and returns the dialog it opened, after
        // letting the main looper run.
        settings.getPreferenceScreen().onItemClick(null, null, position, 0);
        idle(10);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Moves the long-press delay slider as a user would and closes its dialog with the button. */
    private static void slide(PreferenceActivity settings, int progress, int button) {
        AlertDialog dialog = open(settings, 0);
        SeekBar bar = findSeekBar(dialog.getWindow().getDecorView());
        // Calls the listener with fromUser true, as a drag would; a setProgress from code would
        // pass false and leave the stored value as it was.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        dialog.getButton(button).performClick();
        idle(10);
    }

    private static SeekBar findSeekBar(View view) {
        // Depth-first search of the view tree that returns the first SeekBar found, or null.
        if (view instanceof SeekBar)
            return (SeekBar) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SeekBar found = findSeekBar(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void serviceNotifiesOnceAndOpensMain() {
        // Starting the service with ids 1 and 2 checks that the notification is posted only once:
        // after the second start there is still a single notification, and it is the same object.
        ServiceController<WebService> service = Robolectric.buildService(WebService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(1);
        assertEquals("Emoji keyboard - Smart Emoji", shadowOf(posted).getContentTitle());
        assertEquals("Enjoy Beautiful NEON THEME with Emoji", shadowOf(posted).getContentText());
        int icon = posted.getSmallIcon().getResId();
        // Either of the two icons is accepted.
        assertTrue(icon == R.drawable.icon_l || icon == R.drawable.icon_ll);
        Intent[] opened = shadowOf(posted.contentIntent).getSavedIntents();
        // The content intent may hold a stack of intents; the last one, the activity shown on top,
        // must be Main.
        assertEquals(Main.class.getName(), opened[opened.length - 1].getComponent().getClassName());
        service.startCommand(0, 2);
        assertEquals(1, shadowOf(nm).size());
        assertSame(posted, shadowOf(nm).getNotification(1));
    }
}
