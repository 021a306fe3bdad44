/*
 * Builds a compound tile from a layout holding an icon and three text fields, and reads the tile's
 * icon, content, unit and hint from XML attributes in the constructor. The values read there are
 * only stored; onFinishInflate pushes them into the child views. Each setter both stores its value
 * and updates the matching child view, so calls made from code later replace the XML values.
 */
package com.braranor.browser.homeview.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.browser.homeview.R;

public class AdBlockItemView extends RelativeLayout {

    private Context context;
    private ImageView iconView;
    private TextView dataView;
    private TextView unitView;
    private TextView hintView;

    private int iconResId;
    private String content;
    private String unit;
    private String hint;


    public AdBlockItemView(Context context) {
        this(context, null);
    }

    public AdBlockItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdBlockItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Inflation has to come first, because every setter dereferences the child view fields
        // that initViews assigns.
        initViews();

        // Attributes are read after the children exist but are not applied here; onFinishInflate
        // applies them once XML inflation of this view completes.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AdBlockItemView, defStyleAttr, 0);

        // A missing icon attribute yields 0, and any missing string attribute yields null.
        iconResId = arr.getResourceId(R.styleable.AdBlockItemView_ad_block_icon, 0);
        content = arr.getString(R.styleable.AdBlockItemView_ad_block_content);
        unit = arr.getString(R.styleable.AdBlockItemView_ad_block_unit);
        hint = arr.getString(R.styleable.AdBlockItemView_ad_block_hint);

        arr.recycle();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.item_home_adblock_view, this);
        iconView = (ImageView) this.findViewById(R.id.home_adblock_icon);
        dataView = (TextView) this.findViewById(R.id.home_adblock_data);
        unitView = (TextView) this.findViewById(R.id.home_adblock_unit);
        hintView = (TextView) this.findViewById(R.id.home_adblock_hint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All four setters run in turn so the stored XML values (including null ones) reach the
        // child views in one pass.
        setIconResId(iconResId);
        setContent(content);
        setUnit(unit);
        setHint(hint);
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
        iconView.setImageResource(iconResId);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        // Null and empty content both display "0.0", while the field and getContent still return
        // the raw null or empty value, not the shown text.
        if (!TextUtils.isEmpty(content)) {
            dataView.setText(content);
        } else {
            dataView.setText("0.0");
        }
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        // Null or empty units and hints clear the text rather than keep an earlier value.
        if (!TextUtils.isEmpty(unit)) {
            unitView.setText(unit);
        } else {
            unitView.setText("");
        }
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
        if (!TextUtils.isEmpty(hint)) {
            hintView.setText(hint);
        } else {
            hintView.setText("");
        }
    }
}
