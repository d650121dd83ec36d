/*
 * Process-wide singleton holding the chosen theme id and the shift key state. LatinIME registers
 * itself with setIme so that a theme change can repaint its input view, and themeBackground looks
 * up the drawable in the theme's package or falls back to the app's own. Shift press and release
 * come from LatinIME, and the long-press lock comes from the keyboard view's timer.
 */
package com.ixlefen.androidl.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Shared state of the keyboard: the theme it is drawn with and the shift key.
 */
public class KeyboardManager {

    /**
     * Created eagerly, so every caller shares the same instance and the same state.
     */
    private static final KeyboardManager instance = new KeyboardManager();

    private final ModifierKeyState shiftKeyState = new ModifierKeyState();

    /**
     * Tracks only whether the key is physically down, apart from the press and lock state kept in
     * shiftKeyState.
     */
    private boolean shiftHeld;

    private LatinIME ime;

    private int themeId;

    public static KeyboardManager getInstance() {
        return instance;
    }

    void setIme(LatinIME ime) {
        this.ime = ime;
    }

    /**
     * Passes straight through to setKeyboardTheme.
     */
    public void applyLayout(int id, boolean force) {
        setKeyboardTheme(id, force);
    }

    /**
     * Takes a "pref_keyboard_layout" id: 0 is the built-in theme, 300 and up a theme package, and
     * redraws the keyboard with it. Without force, the theme already in use is not drawn again.
     */
    public void setKeyboardTheme(int id, boolean force) {
        if (!force && id == themeId)
            return;
        themeId = id;
        // With no registered service or no input view yet, only the id is stored;
        // onCreateInputView applies it later with force.
        if (ime != null && ime.inputView != null)
            ime.inputView.setBackground(themeBackground(ime));
    }

    /**
     * The drawable "keyboard_background" of the theme's package, or the app's own when the
     * package or its drawable cannot be had.
     */
    Drawable themeBackground(Context context) {
        try {
            // A missing package, or an identifier of 0 from getIdentifier, makes one of these
            // calls throw, and the catch then returns the app's own background.
            String packageName = themeId == 0 ? context.getPackageName() : DictionaryUpdateReceiver.idToPackage.get(themeId);
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            return res.getDrawable(res.getIdentifier("keyboard_background", "drawable", packageName));
        } catch (Exception e) {
            return context.getResources().getDrawable(R.drawable.keyboard_background);
        }
    }

    void onShiftPress() {
        shiftKeyState.press();
        shiftHeld = true;
    }

    void onShiftRelease() {
        // The held flag is always cleared, but the shift state is reset only when isLocked reports
        // no lock, so a long-press lock survives the release.
        shiftHeld = false;
        if (!shiftKeyState.isLocked())
            shiftKeyState.reset();
    }

    /**
     * Caps lock, from a long press on the shift key.
     */
    void lockShift() {
        shiftKeyState.lock();
    }

    /**
     * LatinIME.onKey reads this to decide whether a letter clears shift.
     */
    boolean isShiftLocked() {
        return shiftKeyState.isLocked();
    }

    /**
     * True while the shift key is held down.
     */
    public boolean isLongPressDelayed() {
        return shiftHeld;
    }
}
