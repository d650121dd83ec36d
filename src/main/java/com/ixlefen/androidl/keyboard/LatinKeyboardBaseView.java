/*
 * Draws the keys of the current KeyboardLayout and routes touches to one KeyboardTouchTracker per
 * pointer id, made on demand and kept for reuse, all sharing one KeyDetector and one TimerHandler.
 * setKeyboard pushes the key array to the detector and to every tracker, and setKeyEventListener
 * pushes the listener, so trackers made before or after either call end up the same. The timer
 * handler runs key repeat and the shift long-press lock on the main thread, and key state
 * callbacks only trigger a redraw.
 */
package com.ixlefen.androidl.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlefen.androidl.keyboard.KeyboardLayout.Key;

import java.util.ArrayList;

/**
 * Draws a KeyboardLayout and hands each pointer's touches to its own KeyboardTouchTracker, which
 * reports the keys to the KeyEventListener.
 */
public class LatinKeyboardBaseView extends View implements KeyboardTouchTracker.KeyStateListener {

    /**
     * Message.what values that tell repeat messages from long-press messages in TimerHandler.
     */
    private static final int MSG_REPEAT_KEY = 1;
    private static final int MSG_LONG_PRESS = 2;
    /**
     * Milliseconds between repeats once key repeat has started.
     */
    private static final int REPEAT_INTERVAL = 50;

    private final KeyDetector keyDetector = new KeyDetector();
    private final ArrayList<KeyboardTouchTracker> trackers = new ArrayList<KeyboardTouchTracker>();
    private final TimerHandler timer = new TimerHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 8 dp of touch slop in pixels, passed to every tracker; a density of 2 gives 16 px.
     */
    private final float hysteresis;
    private final float density;
    private KeyboardLayout keyboard;
    /**
     * Array form of keyboard.getKeys(), shared by reference with the detector and the trackers.
     */
    private Key[] keys;
    private KeyEventListener listener;

    public LatinKeyboardBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        hysteresis = 8 * density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setKeyEventListener(KeyEventListener listener) {
        this.listener = listener;
        // Trackers that already exist get the new listener here; later ones get it in getTracker.
        for (KeyboardTouchTracker tracker : trackers)
            tracker.setListener(listener);
    }

    public void setKeyboard(KeyboardLayout keyboard) {
        this.keyboard = keyboard;
        // The cast holds because KeyboardLayout creates a Key for every key element.
        keys = keyboard.getKeys().toArray(new Key[0]);
        keyDetector.setKeys(keys);
        for (KeyboardTouchTracker tracker : trackers)
            tracker.setKeyboard(keys, hysteresis);
        // The measured size comes from the layout, so onMeasure has to run again.
        requestLayout();
        invalidate();
    }

    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    private KeyboardTouchTracker getTracker(int pointerId) {
        // Trackers are indexed by pointer id, so the list grows up to that id: pointers 0 and 3
        // down at once make four trackers, with 1 and 2 idle.
        while (trackers.size() <= pointerId) {
            KeyboardTouchTracker tracker = new KeyboardTouchTracker(trackers.size(), timer, keyDetector, this,
                    getResources(), true);
            tracker.setListener(listener);
            // Before the first setKeyboard keys is null; such a tracker gets its keys when
            // setKeyboard loops over the list.
            if (keys != null)
                tracker.setKeyboard(keys, hysteresis);
            trackers.add(tracker);
        }
        return trackers.get(pointerId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        int action = me.getActionMasked();
        // A move event carries every pointer, so each tracker is updated; any other action
        // concerns only the pointer at getActionIndex, and the masked action, such as
        // ACTION_POINTER_DOWN for a second finger, is passed on unchanged.
        if (action == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < me.getPointerCount(); i++)
                getTracker(me.getPointerId(i)).onTouchMove((int) me.getX(i), (int) me.getY(i), me.getEventTime());
        } else {
            int i = me.getActionIndex();
            getTracker(me.getPointerId(i)).onTouchEvent(action, (int) me.getX(i), (int) me.getY(i), me.getEventTime());
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the size is the layout's own, or 0 by 0 with no
        // layout.
        if (keyboard == null)
            setMeasuredDimension(0, 0);
        else
            setMeasuredDimension(keyboard.getMinWidth(), keyboard.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (keys == null)
            return;
        for (Key key : keys) {
            // Pressed or toggled keys get the first colour and all others the second.
            paint.setColor(key.pressed || key.on ? 0xFF1E88E5 : 0x99000000);
            // A 2-px inset on each side leaves a 4-px gap between adjacent keys.
            canvas.drawRect(key.x + 2, key.y + 2, key.x + key.width - 2, key.y + key.height - 2, paint);
            if (key.label != null) {
                String label = key.label.toString();
                paint.setColor(Color.WHITE);
                // Labels longer than two characters use the smaller size, 11 instead of 18, both
                // scaled by density.
                paint.setTextSize((label.length() > 2 ? 11 : 18) * density);
                // The baseline at y + (height + textSize) / 2 roughly centres the text: a key 100
                // px high with 36-px text gets a baseline 68 px below its top.
                canvas.drawText(keyboard.isShifted() ? label.toUpperCase() : label, key.x + key.width / 2f,
                        key.y + (key.height + paint.getTextSize()) / 2f, paint);
            }
        }
    }

    @Override
    public boolean isRepeatable() {
        // Always false.
        return false;
    }

    @Override
    public void onKeyChanged(int index, KeyboardTouchTracker tracker) {
        invalidate();
    }

    @Override
    public void onKeyStateChanged(Key key) {
        invalidate();
    }

    /**
     * Runs the tracker's key repeat until cancelled, and locks shift on a long press of the shift
     * key.
     */
    private class TimerHandler extends Handler implements KeyTimer {
        @Override
        public void handleMessage(Message msg) {
            // Each message carries its tracker in obj and the key index in arg1.
            KeyboardTouchTracker tracker = (KeyboardTouchTracker) msg.obj;
            if (msg.what == MSG_REPEAT_KEY) {
                tracker.repeatKey(msg.arg1);
                // Each repeat schedules the next, so a key repeats every 50 ms until
                // cancelKeyRepeatTimer or cancelKeyTimers removes the pending message.
                startKeyRepeatTimer(REPEAT_INTERVAL, msg.arg1, tracker);
            } else {
                Key key = tracker.getKey(msg.arg1);
                // A long press locks shift only on the shift key; on any other key the message
                // does nothing.
                if (key != null && key.codes != null && key.getPrimaryCode() == Keyboard.KEYCODE_SHIFT) {
                    KeyboardManager.getInstance().lockShift();
                    invalidate();
                }
            }
        }

        @Override
        public void startKeyRepeatTimer(long delay, int keyIndex, KeyboardTouchTracker tracker) {
            sendMessageDelayed(obtainMessage(MSG_REPEAT_KEY, keyIndex, 0, tracker), delay);
        }

        @Override
        public void startLongPressTimer(long delay, int keyIndex, KeyboardTouchTracker tracker) {
            // Messages are matched only by what, so a new long press replaces any pending one,
            // whichever tracker sent it.
            removeMessages(MSG_LONG_PRESS);
            sendMessageDelayed(obtainMessage(MSG_LONG_PRESS, keyIndex, 0, tracker), delay);
        }

        @Override
        public void cancelLongPressTimer() {
            removeMessages(MSG_LONG_PRESS);
        }

        @Override
        public void cancelKeyRepeatTimer() {
            // Removes the repeat messages of every tracker, not only the caller's, since what is
            // the only match.
            removeMessages(MSG_REPEAT_KEY);
        }

        @Override
        public void cancelKeyTimers() {
            removeMessages(MSG_REPEAT_KEY);
            removeMessages(MSG_LONG_PRESS);
        }
    }

    /**
     * Timer calls the trackers make; TimerHandler carries them out as delayed messages.
     */
    public interface KeyTimer {
        void startKeyRepeatTimer(long delay, int keyIndex, KeyboardTouchTracker tracker);

        void startLongPressTimer(long delay, int keyIndex, KeyboardTouchTracker tracker);

        void cancelLongPressTimer();

        void cancelKeyRepeatTimer();

        void cancelKeyTimers();
    }

    /**
     * Receives the keys the trackers report; LatinIME implements it.
     */
    public interface KeyEventListener {
        void onPress(int primaryCode);

        void onRelease(int primaryCode);

        void onKey(int primaryCode, int[] keyCodes, int x, int y);

        void onText(CharSequence text);

        void onCancel();
    }
}
