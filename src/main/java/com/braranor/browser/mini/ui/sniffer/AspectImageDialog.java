/*
 * Dialog that shows an image scaled to a fixed width-to-height ratio, with a close button. The
 * view is built in the constructor, so it is ready before show(). ImageDialogController creates
 * and positions it.
 */
package com.braranor.browser.mini.ui.sniffer;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mini.web.browser.R;
import com.braranor.commontools.utils.DensityUtils;

/**
 * 按照设定尺寸比例显示图片的Dialog
 */
public class AspectImageDialog extends Dialog {
    private ImageView imageView;
    private ImageView closeButton;

    public AspectImageDialog(Context context) {
        super(context, R.style.hq);

        // The view is built here, so the image size is fixed once from the screen width at
        // construction time.
        setupView(context);
    }

    /**
     * 创建界面
     */
    private void setupView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dp, null);
        imageView = (ImageView) view.findViewById(R.id.kn);
        closeButton = (ImageView) view.findViewById(R.id.jx);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 计算宽高
        resizeImage();

        // Resizing happens before the view is added. The image therefore already has its final
        // size when the dialog is laid out.
        addContentView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 重新计算图片尺寸
     */
    private void resizeImage() {
        // Width is the screen width minus 60dp, and height is 1.24 times that width. Example: a
        // 1080px screen at density 3 gives 1080 - 180 = 900px wide and 1116px high.
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        int screenWidth = DensityUtils.screenWidth(getContext());
        lp.width = screenWidth - DensityUtils.dip2px(getContext(), 60);
        lp.height = (int) (lp.width * 1.24);
        imageView.setLayoutParams(lp);
    }
}
