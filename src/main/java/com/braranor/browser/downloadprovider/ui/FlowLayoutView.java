/*
 * A tag cloud built on TagFlowLayout that shows each item as a text tag, with a toolbar holding an
 * add container and a more/close toggle. Items are copied into one list that the inner FlowAdapter
 * also holds. Taps go through onTagClick, which keeps at most one tag styled as selected and asks
 * the FlowListener whether each change is accepted. The source value changes the behavior: with 4,
 * visibility is left alone and the add container always shows. With 5, a long press reports the
 * item for deletion.
 */
package com.braranor.browser.downloadprovider.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.browser.downloadprovider.R;
import com.braranor.commonview.flow.FlowLayout;
import com.braranor.commonview.flow.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutView<T> extends LinearLayout implements View.OnClickListener, FlowLayout.a {
    private LinearLayout toolbar, addContainer;
    private TextView moreButton;
    private TagFlowLayout tagLayout;
    /**
     * This is the same list instance passed to FlowAdapter in initView. setItems clears and
     * refills it in place instead of replacing it.
     */
    private List<T> items = new ArrayList<>();
    private Context context;
    private View selectedView;
    private FlowListener listener;
    private com.braranor.commonview.flow.a<T> adapter;
    private int source;

    public FlowLayoutView(Context context) {
        super(context);
        initView(context);
    }

    public FlowLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FlowLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_flow_view, this);
        setOrientation(VERTICAL);
        toolbar = (LinearLayout) findViewById(R.id.flow_toolbar);
        addContainer = (LinearLayout) findViewById(R.id.flow_toolbar_add_container);
        addContainer.setOnClickListener(this);
        moreButton = (TextView) findViewById(R.id.view_more);
        moreButton.setOnClickListener(this);
        tagLayout = (TagFlowLayout) findViewById(R.id.flow_layout_tag);
        tagLayout.setOnExpandShowListener(this);
        adapter = new FlowAdapter(items);
        tagLayout.setAdapter(adapter);
        // This starts collapsed and stores tag 0 on moreButton. onClick reads that tag back as an
        // int, so it must be set before the first tap.
        setMoreView(0);
        tagLayout.setOnTagClickListener(new TagFlowLayout.a() {
            @Override
            public boolean a(View view, int position, FlowLayout parent) {
                return onTagClick(view, position);
            }
        });
        tagLayout.setOnTagLongClickListener(new TagFlowLayout.b() {
            @Override
            public boolean a(View view, int position, FlowLayout parent) {
                // With source 5 a long press asks the listener to delete the item. Every other
                // source treats a long press as a tap, and both paths consume the event.
                if (source == 5) {
                    if (listener != null) {
                        listener.onFlowDelete((String) items.get(position));
                    }
                } else {
                    onTagClick(view, position);
                }
                return true;
            }
        });
    }

    /**
     * selectedView is the tag currently styled as selected. Tapping it again calls the listener
     * with an empty orgTag, restores its normal style only if the listener returns true, and
     * clears the selection in either case. Tapping a different tag passes the item as both
     * arguments. If accepted, the new tag is highlighted and the old one is restored, and the new
     * view becomes selectedView even when the listener refuses.
     */
    private boolean onTagClick(View view, int position) {
        try {
            // Without a view or listener this returns false. All other paths return true,
            // including one where an exception is swallowed.
            if (view == null || listener == null)
                return false;

            if (selectedView == view) {
                boolean clickHandle = listener.onFlowClick("", (String) items.get(position));
                if (selectedView != null && clickHandle) {
                    selectedView.setBackgroundResource(R.drawable.flow_bg);
                    ((TextView) selectedView).setTextColor(ContextCompat.getColor(context,R.color.dark_414141));
                }
                selectedView = null;
            } else {
                boolean clickHandle = true;
                // A position past the end of the list skips the listener. clickHandle then stays
                // true, so the tag is still highlighted.
                if (items != null && items.size() > position) {
                    clickHandle = listener.onFlowClick((String) items.get(position), (String) items.get(position));
                }
                if (clickHandle) {
                    view.setBackgroundResource(R.drawable.flow_select_bg);
                    ((TextView) view).setTextColor(ContextCompat.getColor(context,R.color.white));
                }
                if (selectedView != null && clickHandle) {
                    selectedView.setBackgroundResource(R.drawable.flow_bg);
                    ((TextView) selectedView).setTextColor(ContextCompat.getColor(context,R.color.dark_414141));
                }
                selectedView = view;
            }
        } catch (Exception ignore) {

        }
        return true;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setItems(List<T> items) {
        this.items.clear();
        // Null or empty input leaves the list empty.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        if (adapter != null) {
            adapter.a(this.items);
        }
        // With source 4 visibility is not touched, so the view stays shown even with no items.
        // Other sources hide the whole view and its toolbar when the list is empty.
        if (source != 4) {
            if (this.items.isEmpty()) {
                toolbar.setVisibility(GONE);
                setVisibility(GONE);
            } else {
                toolbar.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
            }
        }
    }

    public void setAddVisible(boolean addVisible) {
        // Source 4 always shows the add container, whatever the argument.
        if (source == 4) {
            addContainer.setVisibility(VISIBLE);
        } else {
            addContainer.setVisibility(addVisible ? VISIBLE : GONE);
        }
    }

    @Override
    public void b(boolean isExpanded) {
        // Whatever the flag's value, the more button is made visible.
        moreButton.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view == moreButton) {
            int more = (int) moreButton.getTag();
            // The tag flips between 0 and 1. Going from 0 to 1 lifts the line limit to
            // Integer.MAX_VALUE - 1 and relabels the button as close.
            more = more == 0 ? 1 : 0;
            setMoreView(more);
            if (adapter != null) {
                adapter.b();
            }
        } else if (view == addContainer) {
            if (listener != null) {
                listener.onFlowAddStart(true);
            }
        }
    }

    public void setMoreView(int state) {
        moreButton.setTag(state);
        moreButton.setText(state == 0 ? R.string.show_more : R.string.close);
        // State 0 limits the layout to two lines of tags. Any other state is effectively
        // unlimited.
        tagLayout.setLimitLineCount(state == 0 ? 2 : Integer.MAX_VALUE - 1);
    }

    class FlowAdapter extends com.braranor.commonview.flow.a<T> {

        public FlowAdapter(List<T> datas) {
            super(datas);
        }

        @Override
        public View a(FlowLayout parent, int position, T t) {
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_item,
                    parent, false);
            // Every item is cast to String here and in onTagClick, so T must actually be String at
            // runtime.
            tv.setText((String) t);
            return tv;
        }
    }

    public void setOnFlowLayoutEvent(FlowListener listener) {
        this.listener = listener;
    }

    public interface FlowListener {
        boolean onFlowClick(String orgTag, String distTag);

        void onFlowAddStart(boolean loading);

        void onFlowDelete(String item);
    }
}
