/*
 * Base screen with a title bar, back button, optional add button, content area and bottom bar.
 * Subclasses inflate their own content with setResourcesId and set the text with setTitle. Back
 * finishes the activity, and add opens TopSiteAddCustomActivity.
 */
package com.braranor.browser.homeview.topsite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.browser.homeview.R;
import com.braranor.commonview.base.BaseStatusBarActivity;

public class WithTitleActivity extends BaseStatusBarActivity implements View.OnClickListener {

    public final static int TYPE_WEBSITE = 1;
    public final static int TYPE_CUSTOME = 2;

    private TextView mTitleTv;
    private ImageView mAddIv;
    private LinearLayout mContentLL;
    protected LinearLayout mBottomLL;
    protected TextView mNameTv;

    /**
     * TYPE_WEBSITE shows the add button and any other value hides it.
     */
    private int flag = TYPE_WEBSITE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These lookups need the layout from getLayoutResId to be in place once super.onCreate
        // returns.
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mAddIv = (ImageView) findViewById(R.id.iv_add);
        mContentLL = (LinearLayout) findViewById(R.id.ll_content);
        mBottomLL = (LinearLayout) findViewById(R.id.ll_bottom);
        mNameTv = (TextView) findViewById(R.id.tv_name);

        // flag is read only here. setFlag changes add-button visibility only if it runs before
        // this check.
        if (flag == TYPE_WEBSITE) {
            mAddIv.setVisibility(View.VISIBLE);
        } else {
            mAddIv.setVisibility(View.GONE);
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        mAddIv.setOnClickListener(this);
        // onClick has no branch for the bottom bar here, so a tap on it does nothing unless
        // onClick is overridden.
        mBottomLL.setOnClickListener(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_with_title;
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(mContext, R.color.white);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_add) {
            startActivity(new Intent(WithTitleActivity.this, TopSiteAddCustomActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void setResourcesId(int res) {
        // The content is added inside mContentLL, so this works only after onCreate has found that
        // view.
        LayoutInflater.from(this).inflate(res, mContentLL);
    }

    protected void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public void setTitle(int res) {
        mTitleTv.setText(res);
    }
}
