/*
 * Find-in-page text field that passes back presses and find-next keys to its FindToolbar, which
 * must be set through setFindToolbar before any key arrives.
 */
package com.braranor.browser.mini.ui.findinpage;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * 搜索输入框
 */
public class FindQuery extends AppCompatEditText {

    private FindToolbar mFindToolbar;

    public FindQuery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setFindToolbar(FindToolbar findToolbar) {
        mFindToolbar = findToolbar;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getRepeatCount() == 0) {
                getKeyDispatcherState().startTracking(event, this);
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                getKeyDispatcherState().handleUpEvent(event);
                if (event.isTracking() && !event.isCanceled()) {
                    mFindToolbar.deactivate();
                    return true;
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter, F3 or Ctrl+G search forward, and Shift reverses the direction. G without Ctrl
        // falls through to normal text input.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_F3:
                mFindToolbar.findNext(!event.isShiftPressed());
                return true;
            case KeyEvent.KEYCODE_G:
                if (event.isCtrlPressed()) {
                    mFindToolbar.findNext(!event.isShiftPressed());
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }
}
