/*
 * Wraps one inflated tile layout and sets its title, icon and delete-mark visibility. The icon
 * comes from one of three sources: a URL through ImageLoader, a bitmap decoded from an app asset,
 * or text drawn by the CircleImageView. setIconMode tells the view which kind it is showing. The
 * holder is also the delete button's click listener and forwards those clicks to an
 * OnDeleteClickListener when one is set.
 */
package com.braranor.browser.homeview.topsite;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.browser.homeview.R;
import com.braranor.browser.homeview.ui.CircleImageView;
import com.braranor.commontools.glide.ImageLoader;
import com.braranor.commontools.utils.URLUtils;

public class TopSiteItemHolder implements View.OnClickListener {

    private CircleImageView iconView;
    private TextView titleView;
    private ImageView deleteButton;
    private View itemView;
    private LayoutInflater inflater;
    private int layoutRes;
    private OnDeleteClickListener deleteListener;

    public TopSiteItemHolder(LayoutInflater inflater, int layoutRes) {
        this.inflater = inflater;
        this.layoutRes = layoutRes;
        initViews();
    }

    private void initViews() {
        // The layout is inflated with no parent, so its root layout_ attributes have no parent to
        // apply against.
        itemView = inflater.inflate(layoutRes, null);
        iconView = (CircleImageView) itemView.findViewById(R.id.item_icon);
        deleteButton = (ImageView) itemView.findViewById(R.id.item_delete);
        titleView = (TextView) itemView.findViewById(R.id.item_title);
        // The delete button may be missing from the layout, and every use checks for null.
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
        }
    }

    public void loadIcon(String icon) {
        iconView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(itemView.getContext(), icon, R.color.gray_c0c2c3, iconView);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setIconFromUrl(String text, String url) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setTextIcon(text, url);
    }

    public void setDeleteVisible(boolean visible){
        if(deleteButton!=null) {
            if(visible) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the hidden button takes no space.
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (deleteListener != null) {
            deleteListener.onDeleteClick(view);
        }
    }

    public View getView() {
        return this.itemView;
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(View view);
    }

    /**
     * The prefix is cut before the asset lookup. For example, "icon_homepage_add_topsite_icon.png"
     * from the add tile becomes "add_topsite_icon.png". iconUrl must not be null, since contains
     * is called on it.
     */
    public void bindIcon(Context context, String iconUrl, String title, String url) {
        Bitmap bmp = null;
        // asset icons are stored without the "icon_homepage_" prefix
        if (iconUrl.contains("icon_homepage_")) {
            iconUrl = iconUrl.substring("icon_homepage_".length());
        }
        bmp = ImageLoader.getBitmapFromAsset(context, null, iconUrl);
        if (bmp != null) {
            iconView.setImageBitmap(bmp);
        } else {
            // If no asset bitmap is found, the same title-then-domain text icon that the adapter
            // uses for empty icons is drawn.
            setIconMode(false);
            String first = URLUtils.getTitleFirstChar(title);
            if (TextUtils.isEmpty(first)) {
                first = URLUtils.getDomainFirstChar(url);
            }
            setIconFromUrl(first, url);
        }
    }

    public void setIconMode(boolean isIconMode) {
        iconView.setIcon(isIconMode);
    }
}
