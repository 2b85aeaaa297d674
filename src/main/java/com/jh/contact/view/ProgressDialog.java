/*
 * Shows a modal loading dialog with a message and a progress bar, using the process_dialog layout
 * and style. All constructors chain into the four-argument one, with the loading string as the
 * default message and false as the default cancelable flag.
 */
package com.jh.contact.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jh.contact.R;

public class ProgressDialog extends Dialog {

    private TextView mMessage;

    private LinearLayout progressDialogLL;

    private ProgressBar dialog_progressbar;

    public ProgressDialog(Context context) {
        this(context, context.getString(R.string.loading), false);
    }

    public ProgressDialog(Context context, String message) {
        this(context, message, false);
    }

    public ProgressDialog(Context context, boolean cancable) {
        this(context, context.getString(R.string.loading), cancable);
    }

    /**
     * init must run before setMessage, because it sets the content view that mMessage is looked up
     * in.
     */
    public ProgressDialog(Context context, String message, boolean cancalble) {
        super(context, R.style.process_dialog);
        init(context);
        setMessage(message);
        setCancelable(cancalble);
    }

    private void init(Context context) {
        setContentView(R.layout.process_dialog);
        // Touches outside never dismiss the dialog; whether the back key cancels it depends only
        // on the cancelable flag.
        setCanceledOnTouchOutside(false);
        mMessage = (TextView) findViewById(R.id.progress_dialog_message);
        progressDialogLL = (LinearLayout) findViewById(R.id.progressdialog_ll);
        dialog_progressbar = (ProgressBar) findViewById(R.id.progress_dialog_processbar);
    }

    /**
     * 进度框 进度条 是否显示
     *
     * @param visibility {@link android.view.View#VISIBLE} or {@link android.view.View#GONE}
     */
    public void setProgressBarVisible(int visibility) {
        // Does nothing if the layout has no such progress bar.
        if (dialog_progressbar != null) {
            dialog_progressbar.setVisibility(visibility);
        }
    }

    public void setProgressDialogLLPadding(int padding_left, int padding_top, int padding_right, int padding_bottom) {
        if (progressDialogLL != null) {
            progressDialogLL.setPadding(padding_left, padding_top, padding_right, padding_bottom);
        }
    }

    public void setProgressStyle(int styleSpinner) {
    }

    /**
     * Unlike the setters above, this has no null check.
     */
    public void setMessage(String message) {
        mMessage.setText(message);
    }
}
