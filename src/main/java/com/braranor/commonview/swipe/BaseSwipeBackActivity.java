package com.braranor.commonview.swipe;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * desc   : Activity that the user closes by dragging its content from the left edge to the right.
 */
public abstract class BaseSwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate's setContentView, so the decor's child already holds
        // the content when it is moved.
        getSwipeBackLayout().attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        // Created on first use, so subclasses can call it in onCreate, for example to disable the
        // gesture, before it is attached.
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(this);
        }
        return swipeBackLayout;
    }
}
