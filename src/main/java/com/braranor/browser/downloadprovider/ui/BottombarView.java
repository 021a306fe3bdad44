/*
 * A white bottom bar for edit mode that holds a delete label and a select-all label, and forwards
 * taps on either label to one registered BottomClickListener. Callers set the source first and
 * then call refresh whenever the selection changes. Refresh swaps the select-all icon and updates
 * the delete label's clickability and color. When the source is 0, it also rewrites the delete
 * label's text with the selected count.
 */
package com.braranor.browser.downloadprovider.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.browser.downloadprovider.R;

public class BottombarView extends RelativeLayout implements View.OnClickListener{
    private TextView deleteText,selectedAllText;
    private Context context;
    private BottomClickListener bottomClickListener;
    private int source;

    public BottombarView(Context context) {
        super(context);
        initView(context);
    }

    public BottombarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BottombarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors funnel here. The findViewById lookups only work after inflate has
     * attached the layout's children to this view, so that order must stay.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_download_bottombar,this);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        deleteText = (TextView) findViewById(R.id.download_edit_delete);
        selectedAllText = (TextView) findViewById(R.id.download_edit_selected_all);
        deleteText.setOnClickListener(this);
        selectedAllText.setOnClickListener(this);
    }

    public void setSource(int source){
        this.source = source;
        // With source 1 the delete label gets a fixed string. setDeleteText only rewrites the text
        // when source is 0, so this fixed text survives later refreshes.
        if(this.source == 1){
            deleteText.setText(R.string.delete);
        }
    }

    public void setDeleteText(int selectedCount){
        // A count of zero makes the label unclickable and grey. For example, 3 selected gives a
        // clickable label with dark text, and with source 0 the 3 is formatted into the
        // edit_delete string.
        boolean canClick = selectedCount != 0;
        deleteText.setClickable(canClick);
        deleteText.setTextColor(ContextCompat.getColor(context,canClick ? R.color.black_1F272B : R.color.gray_999999));
        if(source == 0){
            String text = String.format(getResources().getString(R.string.edit_delete),selectedCount);
            deleteText.setText(text);
        }
    }

    public void setSelectedText(boolean selectedAll){
        Drawable d = ContextCompat.getDrawable(context, selectedAll ? R.drawable.icon_edit_selected : R.drawable.icon_edit_unselected);
        // setCompoundDrawables draws using the drawable's own bounds, which start empty. Without
        // this line the icon would not appear.
        d.setBounds(0,0,d.getMinimumWidth(),d.getMinimumHeight());
        selectedAllText.setCompoundDrawables(d,null,null,null);
    }

    public void refresh(int selectedCount,boolean selectedAll){
        setSelectedText(selectedAll);
        setDeleteText(selectedCount);
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before setOnBottomClickListener is called are dropped.
        if(bottomClickListener != null){
            if(v == selectedAllText){
                bottomClickListener.onBottomSelectedAll();
            }else if(v == deleteText){
                bottomClickListener.onBottomDelete();
            }
        }
    }

   public interface BottomClickListener{
        void onBottomSelectedAll();
        void onBottomDelete();
   }

    public void setOnBottomClickListener(BottomClickListener listener){
        this.bottomClickListener = listener;
    }
}
