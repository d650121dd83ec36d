package com.ixlefen.androidl.keyboard;

/**
 * Three-state flag for a modifier key: press marks it held, lock turns a held key into locked and
 * does nothing otherwise, and reset returns it to released.
 */
class ModifierKeyState {

    private int state = RELEASING;
    private static final int RELEASING = 0;
    private static final int PRESSING = 1;
    private static final int LOCKING = 2;

    public void press() {
        state = PRESSING;
    }

    public void reset() {
        state = RELEASING;
    }

    public void lock() {
        if (state == PRESSING)
            state = LOCKING;
    }

    public boolean isLocked() {
        return state == LOCKING;
    }

    @Override
    public String toString() {
        return "ModifierKeyState:" + state;
    }

}
