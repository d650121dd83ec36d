/*
 * An input method service that sets up shared state, receivers and the plugin dictionary in
 * onCreate, builds the keyboard view in onCreateInputView and rebuilds the layout on every
 * onStartInputView. The view reports keys through KeyEventListener: onKey keeps the shift flag,
 * commits characters and deletions, and opens the emoji popup, whose picks come back through
 * onEmojiSelected. onCreateInputView has to run before onStartInputView, because loadKeyboard uses
 * inputView.
 */
package com.ixlefen.androidl.keyboard;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.ixlefen.androidl.keyboard.emojipopup.EmojiPopup;
import com.ixlefen.androidl.keyboard.emojipopup.EmojiView;

/**
 * The keyboard. It commits the keys of its LatinKeyboardBaseView to the editor, and its emoji key
 * opens an EmojiPopup over the keyboard.
 */
public class LatinIME extends InputMethodService implements LatinKeyboardBaseView.KeyEventListener,
        EmojiView.EmojiViewListener {

    /**
     * The same object as KeyboardExtentionActivity.settings, so a switch on that screen is seen
     * here at once.
     */
    public static final ExtensionSettings settings = KeyboardExtentionActivity.settings;

    /**
     * A broadcast of this action asks for the keyboard to be shown.
     */
    public static final String ACTION_SHOW_KEYBOARD = "com.ixlefen.androidl.keyboard.SHOW_KEYBOARD";

    /**
     * Code the layout gives the emoji key; onKey checks it before treating a code as a character.
     */
    static final int KEYCODE_EMOJI = -20;

    IBinder token;

    LatinKeyboardBaseView inputView;

    EmojiPopup emojiPopup;

    BinaryNativeDictionary dictionary;

    private SharedPreferences prefs;

    /**
     * Shift as shown on the keys; the lock itself is kept by KeyboardManager.
     */
    private boolean shifted;

    private DictionaryUpdateReceiver packageReceiver;

    private NotificationReceiver notificationReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Settings are loaded before anything else reads them and are reloaded in
        // onStartInputView.
        settings.load(prefs);
        KeyboardManager.getInstance().setIme(this);
        // Loads plugin data once at start; the receiver registered next is given package added and
        // removed broadcasts.
        DictionaryUpdateReceiver.reloadDictionaries(this);
        packageReceiver = new DictionaryUpdateReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        notificationReceiver = new NotificationReceiver(this);
        registerReceiver(notificationReceiver, new IntentFilter(ACTION_SHOW_KEYBOARD));
        // The locale's toString form, such as en_US, is what selects the plugin dictionary.
        dictionary = DictionaryUpdateReceiver.getPluginDictionary(this,
                getResources().getConfiguration().locale.toString());
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers that onCreate registered before the service is torn down.
        unregisterReceiver(packageReceiver);
        unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        inputView = new LatinKeyboardBaseView(this, null);
        inputView.setKeyEventListener(this);
        // force is true so a newly built view always gets its background, even when the id equals
        // the one already stored; a non-numeric preference throws NumberFormatException.
        KeyboardManager.getInstance().setKeyboardTheme(Integer.parseInt(prefs.getString("pref_keyboard_layout", "0")), true);
        return inputView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        token = getWindow().getWindow().getAttributes().token;
        // Reloaded on every start, so changes made on the settings screens apply the next time the
        // keyboard opens.
        settings.load(prefs);
        loadKeyboard();
    }

    /**
     * The number row is part of the keyboard only while settings.useExtension is on.
     */
    private void loadKeyboard() {
        // A fresh layout is parsed from XML each time, so the shift flag is applied again right
        // after.
        inputView.setKeyboard(new KeyboardLayout(this, R.xml.qwerty, settings.useExtension ? R.id.mode_extension : 0));
        updateShift();
    }

    private void updateShift() {
        // A new layout starts unshifted, so the flag is set on it and the view is redrawn.
        inputView.getKeyboard().setShifted(shifted);
        inputView.invalidate();
    }

    @Override
    public void onPress(int primaryCode) {
        // Only shift is passed on; KeyboardManager uses press and release to know whether the key
        // is held.
        if (primaryCode == Keyboard.KEYCODE_SHIFT)
            KeyboardManager.getInstance().onShiftPress();
    }

    @Override
    public void onRelease(int primaryCode) {
        if (primaryCode == Keyboard.KEYCODE_SHIFT)
            KeyboardManager.getInstance().onShiftRelease();
    }

    /**
     * Shift gives one capital, or capitals until it is tapped again once locked by a long press.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
        boolean locked = KeyboardManager.getInstance().isShiftLocked();
        if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            // While isShiftLocked is true every shift tap leaves shifted true; otherwise each tap
            // toggles it, false to true and back to false.
            shifted = locked || !shifted;
            updateShift();
        } else if (primaryCode == KEYCODE_EMOJI) {
            showEmojiPopup();
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            getCurrentInputConnection().deleteSurroundingText(1, 0);
        } else {
            // The code is cast to one char, so each key gives one UTF-16 unit; toUpperCase uses
            // the default locale.
            String text = String.valueOf((char) primaryCode);
            getCurrentInputConnection().commitText(shifted ? text.toUpperCase() : text, 1);
            // One-shot shift: after one shifted letter the flag drops unless locked, so shift, a,
            // b commits "Ab".
            if (shifted && !locked) {
                shifted = false;
                updateShift();
            }
        }
    }

    @Override
    public void onText(CharSequence text) {
        // Text keys are committed as they are, without applying shift.
        getCurrentInputConnection().commitText(text, 1);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onEmojiSelected(String emoji) {
        getCurrentInputConnection().commitText(emoji, 1);
    }

    /**
     * Builds a new popup on every press of the emoji key and lays it over the keyboard: the same
     * height, the theme's background, anchored at the bottom.
     */
    private void showEmojiPopup() {
        emojiPopup = new EmojiPopup(inputView, this);
        emojiPopup.setEmojiListener(this);
        emojiPopup.setCallback(new EmojiPopup.PopupCallback() {
            @Override
            public void onAction() {
                // EmojiView's ABC button calls onAction, so this closes the popup and the letters
                // show again.
                emojiPopup.dismiss();
            }
        });
        emojiPopup.setMainBackground(KeyboardManager.getInstance().themeBackground(this));
        emojiPopup.setHeight(inputView.getHeight());
        emojiPopup.showAtLocation(inputView, Gravity.BOTTOM, 0, 0);
    }
}
