/*
 * A custom LinearLayout that inflates the permission prompt layout into itself and makes its
 * cancel image and allow text clickable. setPermissionType uses PermissionsChecker's request codes
 * to pick the icon and title for location, storage or camera. onClick forwards taps to the
 * PermissionOperateListener registered through setOperateListener.
 */
package com.braranor.commontools.permisssion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.commontools.R;

/**
 *
 * 权限dialog样式组装view
 */

public class PermissionView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private PermissionOperateListener mOperateListener;

    private ImageView mCancelView;
    private ImageView mPermissionView;
    private TextView mTitleView;
    private TextView mAllowView;

    public PermissionView(Context context) {
        this(context, null);
    }

    public PermissionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so initView runs exactly once whichever constructor is
     * used.
     */
    public PermissionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        // Inflating with this as root attaches the layout's views as children, which the
        // findViewById calls below depend on.
        LayoutInflater.from(mContext).inflate(R.layout.layout_permission_view, this);
        mCancelView = (ImageView) findViewById(R.id.iv_permission_cancel);
        mPermissionView = (ImageView) findViewById(R.id.iv_permission_hint);
        mTitleView = (TextView) findViewById(R.id.tv_permission_title);
        mAllowView = (TextView) findViewById(R.id.tv_permission_allow);

        // Only cancel and allow respond to taps; the hint image and the title are for display
        // only.
        mCancelView.setOnClickListener(this);
        mAllowView.setOnClickListener(this);
    }

    public void setOperateListener(PermissionOperateListener listener){
        mOperateListener = listener;
    }

    /**
     * Any other type leaves the layout's default icon and title unchanged.
     */
    public void setPermissionType(int type){
        if(type == PermissionsChecker.PERMISSION_REQUEST_CODE_LOCATION){    //定位权限
            mPermissionView.setImageResource(R.mipmap.icon_permission_location);
            mTitleView.setText(R.string.permission_location_title);
        }else if(type == PermissionsChecker.PERMISSION_REQUEST_CODE_STORAGE){   //存储权限
            mPermissionView.setImageResource(R.mipmap.icon_permission_stroge);
            mTitleView.setText(R.string.permission_storage_title);
        }else if(type == PermissionsChecker.PERMISSION_REQUEST_CODE_CAMERA){   //相机权限
            mPermissionView.setImageResource(R.mipmap.icon_permission_camera);
            mTitleView.setText(R.string.permission_camera_title);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set are ignored. Comparing the view's identity routes each tap
        // to onCancel or onAllow.
        if(mOperateListener != null){
            if(v == mCancelView){
                mOperateListener.onCancel();
            }else if(v == mAllowView){
                mOperateListener.onAllow();
            }
        }
    }
}
