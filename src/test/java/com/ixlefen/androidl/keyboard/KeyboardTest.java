/*
 * Drives the LatinIME input view with touches at key centres and checks the text that reaches a
 * real EditText. start binds a new keyboard to a new editor before each test, and unlockShift
 * releases caps lock afterwards, because KeyboardManager is a shared instance whose lock would
 * otherwise carry over into the next test. Behaviour that depends on time (repeat, long press,
 * multi-tap, slide replay) is driven by advancing the main looper with idle instead of waiting.
 */
package com.ixlefen.androidl.keyboard;

import static android.view.MotionEvent.*;
import static com.ixlefen.androidl.keyboard.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ixlefen.androidl.keyboard.emojipopup.EmojiView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private EditText editor;
    private LatinIME ime;
    private View view;

    @Before
    public void start() {
        editor = newEditor();
        ime = startKeyboard(Robolectric.setupService(LatinIME.class), editor);
        view = ime.inputView;
    }

    @After
    public void unlockShift() {
        if (KeyboardManager.getInstance().isShiftLocked())
            type(view, "SHIFT");
    }

    private String text() {
        return editor.getText().toString();
    }

    private void restart() {
        // Starting input again with restarting set to true lets settings changed within a test
        // take effect on the keyboard.
        ime.onStartInputView(new android.view.inputmethod.EditorInfo(), true);
    }

    @Test
    public void typesLettersSpaceDeleteAndEnter() {
        // DEL removes the "o" and ENTER adds a newline, which leaves "hi \n".
        type(view, "h", "i", "SPACE", "o", "DEL", "ENTER");
        assertEquals("hi \n", text());
    }

    @Test
    public void deleteRepeatsWhileHeld() {
        editor.setText("abcdefgh");
        editor.setSelection(8);
        // The press deletes once at once; holding for 500 ms should repeat three more times,
        // taking "abcdefg" to "abcd", and after release nothing more is deleted.
        touch(view, ACTION_DOWN, "DEL");
        assertEquals("abcdefg", text());
        idle(500);
        assertEquals("abcd", text());
        touch(view, ACTION_UP, "DEL");
        idle(500);
        assertEquals("abcd", text());
    }

    @Test
    public void multiCodeKeyCyclesOnQuickTaps() {
        // A quick second tap within 100 ms should turn the "." into ","; type then waits 1000 ms
        // after each key, so the next two taps start a new cycle each and add "." twice, giving
        // ",..".
        touch(view, ACTION_DOWN, ".,");
        touch(view, ACTION_UP, ".,");
        idle(100);
        type(view, ".,");
        assertEquals(",", text());
        type(view, ".,", ".,");
        assertEquals(",..", text());
    }

    @Test
    public void shiftGivesOneCapitalAndLongPressLocksCaps() {
        type(view, "SHIFT", "a", "b");
        assertEquals("Ab", text());
        touch(view, ACTION_DOWN, "SHIFT");
        // After twice longPressDelay the lock is not yet set, but after three times the delay plus
        // 10 ms it is, so holding SHIFT locks only once more than twice the delay has passed.
        idle(LatinIME.settings.longPressDelay * 2);
        assertFalse(KeyboardManager.getInstance().isShiftLocked());
        idle(LatinIME.settings.longPressDelay + 10);
        assertTrue(KeyboardManager.getInstance().isShiftLocked());
        touch(view, ACTION_UP, "SHIFT");
        // With caps locked, "c" and "d" come out as capitals, and the next SHIFT tap unlocks, so
        // "e" stays lower case.
        type(view, "c", "d", "SHIFT", "e");
        assertEquals("AbCDe", text());
    }

    @Test
    public void slideKeysReplayRecordedKeys() {
        // The text expected for each pref_slide_keys value from 0 to 4 after sliding from q over w
        // and e to r; for example, value 2 gives "er".
        String[] expected = {"r", "qr", "er", "qer", "qwer"};
        for (int flags = 0; flags < expected.length; flags++) {
            prefs().edit().putString("pref_slide_keys", String.valueOf(flags)).commit();
            restart();
            editor.setText("");
            touch(view, ACTION_DOWN, "q");
            touch(view, ACTION_MOVE, "w");
            touch(view, ACTION_MOVE, "e");
            touch(view, ACTION_MOVE, "r");
            touch(view, ACTION_UP, "r");
            idle(1000);
            assertEquals(expected[flags], text());
        }
    }

    @Test
    public void cancelledOrOffKeyTouchFiresNothing() {
        touch(view, ACTION_DOWN, "a");
        touch(view, ACTION_CANCEL, "a");
        // A touch 40 px below the keyboard hits no key, and a cancelled press on "a" should fire
        // nothing either.
        touch(view, ACTION_DOWN, 1, view.getHeight() + 40);
        touch(view, ACTION_UP, 1, view.getHeight() + 40);
        idle(1000);
        assertEquals("", text());
    }

    @Test
    public void numberRowFollowsExtensionSetting() {
        KeyboardExtentionActivity screen = Robolectric.setupActivity(KeyboardExtentionActivity.class);
        // RelativeLayout2 turns the number row on, so the "1" key exists after restart;
        // RelativeLayout1 turns it off again, and no key labelled 1 is expected then.
        screen.findViewById(R.id.RelativeLayout2).performClick();
        restart();
        type(view, "1");
        screen.findViewById(R.id.RelativeLayout1).performClick();
        restart();
        for (Keyboard.Key key : ime.inputView.getKeyboard().getKeys())
            assertNotEquals("1", String.valueOf(key.label));
        assertEquals("1", text());
    }

    @Test
    public void emojiKeyOpensChosenStyleAndAbcCloses() {
        // The registered package's Resources return these two emojis for any string array, so the
        // popup grid should hold two entries and position 1 is the dog.
        installPackage("com.emojistyle.galaxy", "com.emojistyle.ANDROIDLEMOJI", "🐱", "🐶");
        prefs().edit().putString("EmojiPackage", "com.emojistyle.galaxy").commit();
        type(view, "EMOJI");
        assertTrue(ime.emojiPopup.isShowing());
        EmojiView emojis = ime.emojiPopup.getContentView().findViewById(R.id.emoji_view);
        GridView grid = (GridView) emojis.getChildAt(0);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);
        assertEquals("🐶", text());
        // Child 1 of EmojiView closes the popup, and typing afterwards should add to the same
        // text.
        emojis.getChildAt(1).performClick();
        assertFalse(ime.emojiPopup.isShowing());
        type(view, "a");
        assertEquals("🐶a", text());
    }

    @Test
    public void themeRedrawsKeyboardBackground() {
        installPackage("com.androidltheme.neon", "com.androidlplugintheme.THEME");
        // The package-added broadcast is handled on the main looper, so idle lets the receiver run
        // before the background is checked.
        ime.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.androidltheme.neon")));
        idle(10);
        assertEquals(R.drawable.keyboard_background, shadowOf(view.getBackground()).getCreatedFromResId());
        // Layout 300 is the installed plugin, whose background resolves to icon_l; theme 0 brings
        // back the built-in background.
        KeyboardManager.getInstance().applyLayout(300, true);
        assertEquals(R.drawable.icon_l, shadowOf(view.getBackground()).getCreatedFromResId());
        KeyboardManager.getInstance().setKeyboardTheme(0, true);
        assertEquals(R.drawable.keyboard_background, shadowOf(view.getBackground()).getCreatedFromResId());
    }
}
