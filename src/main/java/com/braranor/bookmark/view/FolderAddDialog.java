/*
 * Bottom-anchored dialog for typing the name of a new folder under a chosen parent folder. The
 * constructor inflates the layout, sets the labels and routes OK, cancel and path-row clicks to
 * onClick. setFolder stores the parent id and shows its path. OK passes the typed name and stored
 * folderId to the select listener, then closes the dialog. Tapping the path row opens
 * FolderActivity and leaves the dialog open.
 */
package com.braranor.bookmark.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.bookmark.FolderActivity;
import com.braranor.bookmark.listener.OnBookmarkSelectListener;
import com.braranor.browser.res.R;
import com.afollestad.materialdialogs.MaterialDialog;

public class FolderAddDialog  implements View.OnClickListener{

    private Context context;
    private View contentView;
    private TextView titleView;
    private TextView fileNameTitleView;
    private EditText fileNameEdit;
    private TextView pathTitleView;
    private TextView pathValueView;
    private LinearLayout pathContainer;
    private TextView okButton;
    private TextView cancelButton;

    private MaterialDialog dialog;

    private OnBookmarkSelectListener selectListener;

    /**
     * Stays 0 until setFolder is called, and that value is what OK reports.
     */
    private long folderId;
    private String folderPath;

    public FolderAddDialog(Context context){
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context){
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_add_folder,null);
        titleView = (TextView)contentView.findViewById(R.id.file_title);
        fileNameTitleView = (TextView)contentView.findViewById(R.id.file_name_title);
        fileNameEdit = (EditText)contentView.findViewById(R.id.file_name_value);
        pathTitleView = (TextView)contentView.findViewById(R.id.file_path_title);
        pathValueView = (TextView)contentView.findViewById(R.id.file_path_value);
        pathContainer = (LinearLayout)contentView.findViewById(R.id.file_path_container);
        okButton = (TextView)contentView.findViewById(R.id.dialog_ok);
        cancelButton= (TextView)contentView.findViewById(R.id.dialog_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        pathContainer.setOnClickListener(this);
        titleView.setText(this.context.getResources().getString(R.string.add_folder));
        fileNameTitleView.setText(this.context.getResources().getString(R.string.folder_name));
        fileNameEdit.setHint(this.context.getResources().getString(R.string.create_new_folder));
        pathTitleView.setText(this.context.getResources().getString(R.string.folder_path));
    }

    public void setFolder(long id,String path){
        this.folderId = id;
        this.folderPath = path;
        // The label and path are joined with a colon. If the label read "Path" and the path were
        // "/Work", the row would show "Path:/Work".
        String pathValue = context.getString(R.string.folder_path) + ":"+ this.folderPath;
        pathValueView.setText(pathValue);
    }

    public void setSelectListener(OnBookmarkSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void show(){
        // Each call builds a new MaterialDialog around the same content view inflated in the
        // constructor.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.context)
                .customView(contentView,false);
        dialog = builder.build();
        Window window = dialog.getWindow();
        if(window != null){
            // The window can be null before showing, so gravity and the enter/exit animation style
            // are applied only when it exists.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_style);
        }
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if(okButton == view){
            if(selectListener != null) {
                // The name is passed exactly as typed, untrimmed and possibly empty. With no
                // listener set, it is discarded and the dialog still closes.
                selectListener.onSelect(fileNameEdit.getText().toString(),folderId);
            }
            dismiss();
        }else if(view == cancelButton){
            dismiss();
        }else if(view == pathContainer){
            FolderActivity.startActivity(context);
        }
    }

    /**
     * The guard makes dismiss harmless if show was never called or the dialog is already closed.
     */
    private void dismiss(){
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
