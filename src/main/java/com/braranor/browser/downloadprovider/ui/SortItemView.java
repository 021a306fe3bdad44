/*
 * A vertical tile that shows a category icon, title and count, read from the SortItem XML
 * attributes. Both a tap and a long press open SortActivity with the tile's title, then notify the
 * optional OnItemClickListener.
 */
package com.braranor.browser.downloadprovider.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.browser.downloadprovider.SortActivity;
import com.braranor.browser.downloadprovider.R;

/**
 * Classify subitem
 */

public class SortItemView extends LinearLayout implements View.OnClickListener,View.OnLongClickListener{

    /**
     * Sort icon
     */
    private ImageView iconView;

    /**
     * Sort title
     */
    private TextView titleView;

    /**
     * Number of sort tasks
     */
    private TextView countView;

    /**
     * sort title
     */
    private String sortTitle;

    /**
     * Number of sort tasks
     */
    private int sortCount = 0;

    /**
     * Sort icon
     */
    private int iconRes;

    /**
     * context
     */
    private Context context;

    public interface OnItemClickListener{
        void onItemClick();
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public SortItemView(Context context) {
        this(context,null);
    }

    public SortItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Children are inflated into this view first so initViews can find them. Missing attributes
     * give a null title, a count of 0 and the others icon.
     */
    public SortItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);

        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_sort_item, this);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SortItem,defStyle, 0);
        sortTitle = array.getString(R.styleable.SortItem_sort_title);
        sortCount = array.getInteger(R.styleable.SortItem_sort_count,0);
        iconRes = array.getResourceId(R.styleable.SortItem_sort_image, R.drawable.icon_sort_others);
        array.recycle();

        initViews();
    }

    private void initViews() {

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        iconView = (ImageView) findViewById(R.id.sort_icon);
        titleView = (TextView) findViewById(R.id.sort_title);
        countView = (TextView) findViewById(R.id.sort_count);

        setOnClickListener(this);
        setOnLongClickListener(this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView.setText(sortTitle);
        iconView.setImageResource(iconRes);
        countView.setText(String.valueOf(sortCount));
    }

    public void setSortIcon(int iconRes) {
        this.iconView.setImageResource(iconRes);
    }

    public void setSortTitle(String title) {
        this.sortTitle = title;
        titleView.setText(this.sortTitle);
    }

    /**
     * Updates only the label, so the sortCount field keeps its attribute value.
     */
    public void setSortCount(int count) {
        this.countView.setText(String.valueOf(count));
    }

    @Override
    public void onClick(View v) {
        // sortTitle is passed to SortActivity, so setSortTitle also changes which category opens.
        SortActivity.startActivity(context,sortTitle);
        if (itemClickListener != null) {
            itemClickListener.onItemClick();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        SortActivity.startActivity(context,sortTitle);
        if (itemClickListener != null) {
            itemClickListener.onItemClick();
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
