/*
 * UI helpers: sizing a ListView to fit all its rows, one process-wide progress dialog that tasks
 * show and dismiss around their work, and an alert for a returned withdrawal request.
 */
package com.pelmedor.gold.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedor.gold.R;
import com.jh.contact.view.ProgressDialog;

public class ViewUtil {
	/**
	 * One dialog shared by show and dismiss, so one caller can show it and another dismiss it.
	 */
	private static ProgressDialog progressDialog;

	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// With no adapter the height is left unchanged.
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0, len = adapter.getCount(); i < len; i++) {
				View listItem = adapter.getView(i, null, listView);
				// Measuring with 0, 0 gives unspecified specs, so each row reports its natural
				// height; e.g. three 40-pixel rows with a 2-pixel divider give 120 + 4 = 124.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// The dividers between rows are added: n rows have n - 1 dividers, no rows none.
			params.height = totalHeight
					+ (listView.getDividerHeight() * Math.max(listView.getCount() - 1, 0));
			listView.setLayoutParams(params);
		}
	}

    /**
     * 显示加载
     */
    public static synchronized void showProgressView(Context con,int msg) {
        // A new dialog is built only when none is showing, so repeated calls while one is up keep
        // a single dialog.
        if(progressDialog==null || !progressDialog.isShowing()){
            progressDialog = new ProgressDialog(con, true);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(con.getString(msg));
            progressDialog.show();
                    
        }
    }
	
    /**
     * 取消加载
     */
    public static synchronized void dimissProgressView(){
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    
    
    /**
	 * 显示提现申请被退回的提示框
	 */
	public static void showMessageAlert(Context con, String gold) {
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		View v = View.inflate(con, R.layout.message_dialog_view, null);
		String s = con.getString(R.string.nin_tixian) + gold
				+ con.getString(R.string.jinbideshenqing_beituihui);
		((TextView) v.findViewById(R.id.tv_message)).setText(s);

		// The button has no listener; clicking it just closes the dialog.
		builder.setView(v).setNegativeButton(
				con.getString(R.string.I_have_known), null);
		builder.create().show();
	}
}
