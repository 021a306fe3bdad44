/*
 * A horizontal row of six SortItemView tiles from layout_download_sort, for music, video, photo,
 * apps, documents and others. Each tile reports clicks to this view, which forwards them to a
 * single OnSortClickListener. updateSortCounts asks a DownloadPresenter for a count per category
 * name and tag and writes the result into each tile.
 */
package com.braranor.browser.downloadprovider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.mvp.DownloadPresenter;

public class SortView extends LinearLayout implements SortItemView.OnItemClickListener{

    private Context context;

    /**
     * Music classification item
     */
    private SortItemView musicItem;

    /**
     * Video classification item
     */
    private SortItemView videoItem;

    /**
     * Photo classification item
     */
    private SortItemView photoItem;

    /**
     * Application classification item
     */
    private SortItemView appsItem;

    /**
     * Documentation item
     */
    private SortItemView documentsItem;

    /**
     * Other items
     */
    private SortItemView othersItem;

    public SortView(Context context) {
        super(context);
        initView(context);
    }

    public SortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Shared by all three constructors. Inflating into this LinearLayout adds the tiles as
     * children before findViewById looks them up.
     */
    private void initView(Context context) {

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.layout_download_sort, this);

        setOrientation(HORIZONTAL);

        musicItem = (SortItemView) findViewById(R.id.sort_music);
        videoItem = (SortItemView) findViewById(R.id.sort_video);
        photoItem = (SortItemView) findViewById(R.id.sort_photo);
        appsItem = (SortItemView) findViewById(R.id.sort_apps);
        documentsItem = (SortItemView) findViewById(R.id.sort_documents);
        othersItem = (SortItemView) findViewById(R.id.sort_others);

        musicItem.setOnItemClickListener(this);
        videoItem.setOnItemClickListener(this);
        photoItem.setOnItemClickListener(this);
        appsItem.setOnItemClickListener(this);
        documentsItem.setOnItemClickListener(this);
        othersItem.setOnItemClickListener(this);
    }

    /**
     * Category names are the localized strings, so the counts depend on how the presenter matches
     * them. A null presenter leaves every count unchanged.
     */
    public void updateSortCounts(DownloadPresenter presenter,String tag) {
        if (presenter != null) {
            musicItem.setSortCount(presenter.countDownloads(context.getString(R.string.music),tag));
            videoItem.setSortCount(presenter.countDownloads(context.getString(R.string.video),tag));
            photoItem.setSortCount(presenter.countDownloads(context.getString(R.string.photo),tag));
            appsItem.setSortCount(presenter.countDownloads(context.getString(R.string.apps),tag));
            documentsItem.setSortCount(presenter.countDownloads(context.getString(R.string.document),tag));
            othersItem.setSortCount(presenter.countDownloads(context.getString(R.string.other),tag));
        }
    }

    @Override
    public void onItemClick() {
        if (sortClickListener != null) {
            sortClickListener.onSortClick();
        }
    }

    public interface OnSortClickListener{
        void onSortClick();
    }

    /**
     * Single listener; setting a new one replaces the old one, and null turns notification off.
     */
    private OnSortClickListener sortClickListener;

    public void setOnSortClickListener(OnSortClickListener listener) {
        this.sortClickListener = listener;
    }
}
