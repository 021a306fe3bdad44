/*
 * Stand-in for a tag flow layout library (FlowLayout / TagFlowLayout / TagAdapter, not served by any
 * registry), under the package and the short member names that the app calls. Small own code.
 */
package com.braranor.commonview.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout whose children are the adapter's tag views, rebuilt on each change; a tap or a long
 * press on a tag is reported with the tag's view and position.
 */
public class TagFlowLayout extends FlowLayout
        implements com.braranor.commonview.flow.a.OnDataChangedListener {

    /** Tag click listener. */
    public interface a {
        boolean a(View view, int position, FlowLayout parent);
    }

    /** Tag long-click listener. */
    public interface b {
        boolean a(View view, int position, FlowLayout parent);
    }

    private com.braranor.commonview.flow.a adapter;
    private a onTagClickListener;
    private b onTagLongClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(com.braranor.commonview.flow.a adapter) {
        this.adapter = adapter;
        adapter.setOnDataChangedListener(this);
        onChanged();
    }

    public void setOnTagClickListener(a listener) {
        onTagClickListener = listener;
    }

    public void setOnTagLongClickListener(b listener) {
        onTagLongClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onChanged() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.a(this, i, adapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) onTagClickListener.a(v, position, TagFlowLayout.this);
                }
            });
            tag.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onTagLongClickListener != null
                            && onTagLongClickListener.a(v, position, TagFlowLayout.this);
                }
            });
            addView(tag);
        }
    }
}
