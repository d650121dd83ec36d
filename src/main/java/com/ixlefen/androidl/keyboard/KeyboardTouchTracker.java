/*
 * Follows one pointer across the keyboard and turns down, move, up and cancel events into
 * pressed-key highlighting, hysteresis-filtered key switching, multi-tap cycling, auto-repeat and
 * long-press timer starts, and the final key sent to a KeyEventListener. The nested
 * KeyPositionTracker holds the matched key index and coordinates, and the tracker reports each
 * change to its KeyStateListener. setKeyboard must run before touch events, since key lookups and
 * isWithinHysteresis need the keys and the hysteresis. The static recordedKeys list, shared by
 * every tracker, collects keys slid across and replays them on release according to slideKeyFlags.
 */
package com.ixlefen.androidl.keyboard;

import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.view.MotionEvent;

import com.ixlefen.androidl.keyboard.KeyboardLayout.Key;
import com.ixlefen.androidl.keyboard.LatinKeyboardBaseView.KeyEventListener;
import com.ixlefen.androidl.keyboard.LatinKeyboardBaseView.KeyTimer;

import java.util.ArrayList;
import java.util.List;

public class KeyboardTouchTracker {

    /**
     * Singleton consulted by startRepeat for whether the long-press delay is extended.
     */
    private final KeyboardManager modifiers;

    /**
     * Sent before each later multi-tap code so the new character replaces the previous one.
     */
    private static final int[] DELETE_CODE = {Keyboard.KEYCODE_DELETE};

    private final KeyPositionTracker positionTracker;

    private Key[] keys;

    private final KeyDetector keyDetector;

    private final KeyStateListener sink;

    private boolean moved;

    /**
     * Read once from the sink; when true, the sink is told -1 whenever the current key is a
     * modifier.
     */
    private final boolean repeatable;

    private final int repeatDelay;

    /**
     * Index of the key last fired by setRepeatKey; multi-tap continues only on this same index. -1
     * after reset.
     */
    private int repeatKey;

    /**
     * Which of a multi-code key's codes fires next; -1 marks a first tap, which fireKey turns into
     * 0 without sending a delete.
     */
    private int tapIndex;

    /**
     * Square of the hysteresis radius; -1 until setKeyboard runs.
     */
    private int hysteresisSq;

    /**
     * Time of the last fired key, -1 after reset. Replayed and repeated keys pass -1, which keeps
     * a later tap from counting as multi-tap unless the timeout is large.
     */
    private long lastEventTime;

    private final int multiTapTimeout;

    /**
     * True when the down event already fired through auto-repeat, so onTouchUp does not fire the
     * key a second time.
     */
    private boolean repeating;

    public final int pointerId;

    private KeyEventListener listener;

    /**
     * Set by setKeyboard, so a listener.onPress that swaps the keyboard is detected and the key
     * under the pointer is located again.
     */
    private boolean keyChanged;

    private boolean cancelled;

    private final KeyTimer keyboardView;

    private final StringBuilder text;

    /**
     * Key currently shown as pressed; -1 when none.
     */
    private int currentIndex;

    private boolean hasMultiCodes;

    /**
     * Static, so every tracker appends to and replays the same list.
     */
    private static List<Key> recordedKeys = new ArrayList<Key>(10);

    /**
     * Static and overwritten by each constructor, so the most recently built tracker's setting
     * applies to all.
     */
    private static boolean recording;

    public KeyboardTouchTracker(int pointerId, KeyTimer keyboardView, KeyDetector keyDetector, KeyStateListener sink, Resources resources, boolean recording) {
        hysteresisSq = -1;
        text = new StringBuilder(1);
        currentIndex = -1;
        if (sink == null || keyboardView == null || keyDetector == null)
            throw new NullPointerException();
        this.pointerId = pointerId;
        this.sink = sink;
        this.keyboardView = keyboardView;
        this.keyDetector = keyDetector;
        modifiers = KeyboardManager.getInstance();
        positionTracker = new KeyPositionTracker(keyDetector);
        repeatable = sink.isRepeatable();
        repeatDelay = resources.getInteger(R.integer.config_delay_before_key_repeat_start);
        multiTapTimeout = resources.getInteger(R.integer.config_multi_tap_key_timeout);
        KeyboardTouchTracker.recording = recording;
        reset();
    }

    public void setListener(KeyEventListener listener) {
        this.listener = listener;
    }

    public void setKeyboard(Key[] keys, float hysteresis) {
        if (keys == null || hysteresis < 0.0F)
            throw new IllegalArgumentException();
        this.keys = keys;
        // For example, a hysteresis of 10.5 gives 110.25, truncated to 110.
        hysteresisSq = (int) (hysteresis * hysteresis);
        keyChanged = true;
    }

    public boolean isMoved() {
        return moved;
    }

    public void setMoved(boolean aMoved) {
        moved = aMoved;
    }

    /**
     * Requires keys to be set; calling it earlier throws NullPointerException.
     */
    private boolean isValidIndex(int index) {
        return index >= 0 && index < keys.length;
    }

    public Key getKey(int index) {
        return isValidIndex(index) ? keys[index] : null;
    }

    private boolean isModifierKey(int index) {
        Key key = getKey(index);
        if (key != null && key.codes != null) {
            int code = key.codes[0];
            // Matches shift, mode change, or one of three further negative key codes; only the
            // first code is checked.
            return code == Keyboard.KEYCODE_SHIFT || code == Keyboard.KEYCODE_MODE_CHANGE || code == -113 || code == -57 || code == -119;
        } else {
            return false;
        }
    }

    public boolean isModifierCurrent() {
        return isModifierKey(positionTracker.getKeyIndex());
    }

    public boolean isModifierAt(int x, int y) {
        return isModifierKey(keyDetector.getKeyIndexAndNearbyCodes(x, y, null));
    }

    public boolean isSpaceKey(int index) {
        Key key = getKey(index);
        return key != null && key.codes != null && key.codes[0] == 32;
    }

    /**
     * Releases the previous key and presses the new one, reporting each to the sink. The release
     * counts as cancelled only when the pointer moves to no key. Does nothing while cancelled or
     * when the index is unchanged.
     */
    public void updateCurrentKey(int newIndex) {
        if (!cancelled) {
            int last = currentIndex;
            currentIndex = newIndex;
            if (newIndex != last) {
                if (isValidIndex(last)) {
                    boolean aCancelled = newIndex == -1;
                    keys[last].onReleased(aCancelled);
                    sink.onKeyStateChanged(keys[last]);
                }
                if (isValidIndex(newIndex)) {
                    keys[newIndex].onPressed();
                    sink.onKeyStateChanged(keys[newIndex]);
                }
            }
        }
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Down and pointer-down share a path, as do up and pointer-up; other actions are ignored.
     */
    public void onTouchEvent(int action, int x, int y, long when) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onTouchDown(x, y, when);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(x, y, when);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                onTouchUp(x, y, when);
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouchCancel(x, y, when);
                break;
        }
    }

    /**
     * Multi-tap state is updated before anything fires, so fireKey sees the right tapIndex.
     * onPress may swap the keyboard, in which case the key is re-located. A repeatable key fires
     * once immediately, arms the repeat timer and sets repeating so that release does not fire it
     * again. Any valid key starts the long-press timer.
     */
    public void onTouchDown(int x, int y, long when) {
        int pos = positionTracker.recordDown(x, y, when);
        keyChanged = false;
        cancelled = false;
        repeating = false;
        moved = false;
        updateMultiTap(when, pos);
        if (listener != null && isValidIndex(pos)) {
            Key key = keys[pos];
            if (key.codes != null)
                listener.onPress(key.getPrimaryCode());
            if (keyChanged) {
                keyChanged = false;
                pos = positionTracker.recordDown(x, y, when);
            }
        }
        if (isValidIndex(pos)) {
            if (keys[pos].repeatable) {
                repeatKey(pos);
                keyboardView.startKeyRepeatTimer(repeatDelay, pos, this);
                repeating = true;
            }
            startRepeat(pos);
        }
        notifyKey(pos);
    }

    /**
     * Records only while recording is on and any slide flag is set. A modifier empties the list,
     * so only keys slid across after the last modifier get replayed.
     */
    private static void recordKey(Key key) {
        if (recording && LatinIME.settings.slideKeyFlags != 0 && key != null)
            if (key.modifier)
                clearRecordedKeys();
            else
                recordedKeys.add(key);
    }

    static void clearRecordedKeys() {
        recordedKeys.clear();
    }

    /**
     * Flag 4 replays every recorded key. Otherwise flag 1 replays the first key, and flag 2
     * replays the last key when there are at least two. For example, sliding over a, s, d with
     * flags 3 fires a and then d. The list is cleared afterwards.
     */
    void replayRecordedKeys() {
        if (recording) {
            int flags = LatinIME.settings.slideKeyFlags;
            if ((flags & 4) > 0) {
                for (Key key : recordedKeys)
                    fireKey(key, key.x, key.y, -1L);

            } else {
                int length = recordedKeys.size();
                if (length > 0 && (flags & 1) > 0) {
                    Key key = recordedKeys.get(0);
                    fireKey(key, key.x, key.y, -1L);
                }
                if (length > 1 && (flags & 2) > 0) {
                    Key key = recordedKeys.get(length - 1);
                    fireKey(key, key.x, key.y, -1L);
                }
            }
            clearRecordedKeys();
        }
    }

    /**
     * Landing on a key with no previous key counts as a fresh press. Leaving the previous key's
     * hysteresis zone for another key releases the old one, resets multi-tap, presses the new one
     * and records the old key for slide replay. Leaving it for no key clears the match and cancels
     * the long-press timer. Inside the zone, the match stays on the old key.
     */
    public void onTouchMove(int x, int y, long when) {
        if (cancelled)
            return;
        int newKeyIndex = positionTracker.findKeyForMove(x, y);
        Key oldKey = getKey(positionTracker.getKeyIndex());
        boolean withinHysteresis;
        if (isValidIndex(newKeyIndex)) {
            // withinHysteresis is true while the pointer is still near enough to the current key.
            // Only leaving that zone switches keys.
            withinHysteresis = isWithinHysteresis(x, y, newKeyIndex);
            if (oldKey == null) {
                if (listener != null) {
                    Key key = getKey(newKeyIndex);
                    if (key.codes != null)
                        listener.onPress(key.getPrimaryCode());
                    if (keyChanged) {
                        keyChanged = false;
                        newKeyIndex = positionTracker.findKeyForMove(x, y);
                    }
                }
                newKeyIndex = positionTracker.setMatch(newKeyIndex, x, y);
                startRepeat(newKeyIndex);
            } else {
                if (!withinHysteresis) {
                    moved = true;
                    if (listener != null && oldKey.codes != null)
                        listener.onRelease(oldKey.getPrimaryCode());
                    reset();
                    if (listener != null) {
                        Key key = getKey(newKeyIndex);
                        if (key.codes != null)
                            listener.onPress(key.getPrimaryCode());
                        if (keyChanged) {
                            keyChanged = false;
                            newKeyIndex = positionTracker.findKeyForMove(x, y);
                        }
                        recordKey(oldKey);
                    }
                    newKeyIndex = positionTracker.setMatch(newKeyIndex, x, y);
                    startRepeat(newKeyIndex);
                }
            }
        } else if (oldKey != null) {
            withinHysteresis = isWithinHysteresis(x, y, newKeyIndex);
            if (!withinHysteresis) {
                moved = true;
                if (listener != null && oldKey.codes != null)
                    listener.onRelease(oldKey.getPrimaryCode());
                reset();
                positionTracker.setMatch(newKeyIndex, x, y);
                keyboardView.cancelLongPressTimer();
            }
        }
        // Uses the tracker's index, which stays on the old key while within hysteresis, not the
        // key under the pointer.
        notifyKey(positionTracker.getKeyIndex());
    }

    /**
     * Timers and highlighting are cleared first, and slide replay runs even when the pointer was
     * cancelled. If the release point is within hysteresis of the matched key, that key and its
     * match coordinates win over the key under the finger. The key fires only if auto-repeat did
     * not already fire it.
     */
    public void onTouchUp(int x, int y, long when) {
        keyboardView.cancelKeyRepeatTimer();
        keyboardView.cancelKeyTimers();
        notifyKey(-1);
        moved = false;
        replayRecordedKeys();
        if (!cancelled) {
            int pos = positionTracker.findKeyForUp(x, y);
            if (isWithinHysteresis(x, y, pos)) {
                pos = positionTracker.getKeyIndex();
                x = positionTracker.getMatchX();
                y = positionTracker.getMatchY();
            }
            if (!repeating)
                setRepeatKey(pos, x, y, when);
            if (isValidIndex(pos))
                sink.onKeyStateChanged(keys[pos]);
        }
    }

    /**
     * Unlike onTouchUp, this fires no key and replays nothing.
     */
    public void onTouchCancel(int x, int y, long when) {
        keyboardView.cancelKeyRepeatTimer();
        keyboardView.cancelKeyTimers();
        notifyKey(-1);
        moved = false;
        int pos = positionTracker.getKeyIndex();
        if (isValidIndex(pos))
            sink.onKeyStateChanged(keys[pos]);
    }

    /**
     * Fires at the key's own x and y origin with time -1, as auto-repeat has no touch coordinates.
     */
    public void repeatKey(int index) {
        Key key = getKey(index);
        if (key != null)
            setRepeatKey(index, key.x, key.y, -1L);
    }

    public int getX() {
        return positionTracker.getX();
    }

    public int getY() {
        return positionTracker.getY();
    }

    int getDownX() {
        return positionTracker.getDownX();
    }

    int getDownY() {
        return positionTracker.getDownY();
    }

    /**
     * Returns true when the next index equals the matched key, and false when no key is matched.
     * Otherwise it compares squared distances. For example, with hysteresisSq 100, a point 6 px
     * right of and 8 px below the key gives 36 + 64 = 100, which is not below 100, so the key
     * switches.
     */
    private boolean isWithinHysteresis(int x, int y, int nextIndex) {
        boolean within = true;
        if (keys == null || hysteresisSq < 0)
            throw new IllegalStateException("keyboard and/or hysteresis not set");
        int currentIndex = positionTracker.getKeyIndex();
        if (nextIndex != currentIndex)
            if (isValidIndex(currentIndex)) {
                int distSq = distanceSquared(x, y, keys[currentIndex]);
                within = distSq < hysteresisSq;
            } else {
                within = false;
            }
        return within;
    }

    // Squared distance from the point to the nearest point of the key's rectangle.
    private static int distanceSquared(int x, int y, Key key) {
        int left = key.x;
        int right = key.x + key.width;
        int top = key.y;
        int bottom = key.y + key.height;
        // Clamps the point onto the rectangle, so a point inside the key gives distance 0.
        int nearestX = x < left ? left : x > right ? right : x;
        int nearestY = y < top ? top : y > bottom ? bottom : y;
        int dx = x - nearestX;
        int dy = y - nearestY;
        return dx * dx + dy * dy;
    }

    /**
     * A repeatable sink is told -1 while a modifier is current, so modifiers are never reported as
     * the active key to it.
     */
    private void notifyKey(int index) {
        updateCurrentKey(index);
        if (repeatable && isModifierCurrent())
            sink.onKeyChanged(-1, this);
        else
            sink.onKeyChanged(index, this);
    }

    /**
     * Despite the name, this arms the long-press timer; the delay is tripled when long press is
     * delayed, so 400 becomes 1200.
     */
    private void startRepeat(int index) {
        if (modifiers.isLongPressDelayed())
            keyboardView.startLongPressTimer(LatinIME.settings.longPressDelay * 3, index, this);
        else
            keyboardView.startLongPressTimer(LatinIME.settings.longPressDelay, index, this);
    }

    /**
     * Remembers the fired index so updateMultiTap can tell a repeated tap on the same key.
     */
    private void setRepeatKey(int index, int x, int y, long when) {
        fireKey(getKey(index), x, y, when);
        repeatKey = index;
    }

    /**
     * A null key cancels. A text key sends its text followed by release code 0. Otherwise nearby
     * codes are gathered, and a multi-code key picks codes[tapIndex], first sending delete unless
     * this is the first tap.
     */
    private void fireKey(Key key, int x, int y, long when) {
        KeyEventListener listener = this.listener;
        if (key == null) {
            if (listener != null)
                listener.onCancel();
            return;
        }
        if (key.text != null) {
            if (listener != null) {
                listener.onText(key.text);
                listener.onRelease(0);
            }
        } else {
            if (key.codes == null)
                return;
            int code = key.getPrimaryCode();
            int codes[] = keyDetector.newCodeArray();
            keyDetector.getKeyIndexAndNearbyCodes(x, y, codes);
            if (hasMultiCodes) {
                if (tapIndex != -1)
                    listener.onKey(Keyboard.KEYCODE_DELETE, DELETE_CODE, x, y);
                else
                    tapIndex = 0;
                code = key.codes[tapIndex];
            }
            // Puts the fired code first when the detector ranked it second; for example, codes [b,
            // a] with code a become [a, b].
            if (codes.length >= 2 && codes[0] != code && codes[1] == code) {
                codes[1] = codes[0];
                codes[0] = code;
            }
            if (listener != null) {
                listener.onKey(code, codes, x, y);
                listener.onRelease(code);
            }
        }

        lastEventTime = when;
    }

    /**
     * Clears multi-tap state so the next tap starts fresh.
     */
    private void reset() {
        repeatKey = -1;
        tapIndex = 0;
        lastEventTime = -1L;
        hasMultiCodes = false;
    }

    /**
     * A tap counts as multi-tap when it hits the last fired key within multiTapTimeout. For a key
     * with several codes, tapIndex advances cyclically, so with 3 codes, 2 becomes 0; a
     * non-multi-tap sets it to -1. A single-code key that is not multi-tapped resets all state.
     */
    private void updateMultiTap(long when, int index) {
        Key key = getKey(index);
        if (key != null && key.codes != null) {
            boolean multiTap = when < lastEventTime + multiTapTimeout
                    && index == repeatKey;
            if (key.codes.length > 1) {
                hasMultiCodes = true;
                if (multiTap)
                    tapIndex = (tapIndex + 1) % key.codes.length;
                else
                    tapIndex = -1;
            } else if (!multiTap) {
                reset();
                return;
            }
        }
    }

    public static interface KeyStateListener {
        public abstract boolean isRepeatable();

        public abstract void onKeyChanged(int i, KeyboardTouchTracker tracker);

        public abstract void onKeyStateChanged(Key key);
    }

    /**
     * Keeps the latest raw point, the matched key with the coordinates where it matched, and the
     * down point. Each lookup overwrites x and y, but keyIndex changes only through setMatch.
     */
    private static class KeyPositionTracker {

        private final KeyDetector detector;
        private int keyIndex;
        private int x;
        private int y;
        private int matchX;
        private int matchY;
        private int downX;
        private int downY;
        private long downTime;

        public KeyPositionTracker(KeyDetector detector) {
            keyIndex = -1;
            this.detector = detector;
        }

        public int getKeyIndex() {
            return keyIndex;
        }

        public int getMatchX() {
            return matchX;
        }

        public int getMatchY() {
            return matchY;
        }

        public int getDownX() {
            return downX;
        }

        public int getDownY() {
            return downY;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        /**
         * Stores the down point and matches the key found there in one step.
         */
        public int recordDown(int x, int y, long when) {
            downX = x;
            downY = y;
            downTime = when;
            int index = locateKey(x, y);
            return setMatch(index, x, y);
        }

        private int locateKey(int x, int y) {
            this.x = x;
            this.y = y;
            return detector.getKeyIndexAndNearbyCodes(x, y, null);
        }

        public int findKeyForMove(int x, int y) {
            return locateKey(x, y);
        }

        public int setMatch(int index, int x, int y) {
            keyIndex = index;
            matchX = x;
            matchY = y;
            return index;
        }

        public int findKeyForUp(int x, int y) {
            return locateKey(x, y);
        }
    }
}
