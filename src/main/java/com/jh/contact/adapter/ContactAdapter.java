/*
 * Shows ContactDTO rows in a list, reusing row views through a ViewHolder kept in each view's tag.
 * notifyData swaps in a whole new list and asks the view to redraw, and getView reads that list by
 * position. A touch listener set beforehand is attached to each newly inflated row.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.contact.R;
import com.jh.contact.domain.ContactDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人adapter
 */
public class ContactAdapter extends BaseAdapter {

	private List<ContactDTO> contacts;
	private Context context;
	private View.OnTouchListener itemTouchListener;

	public ContactAdapter(Context context) {
		this.context = context;
		contacts = new ArrayList<ContactDTO>();
	}

	/**
	 * The listener is attached only when a row is first inflated, so rows created before this call
	 * keep the listener they already had; set it before the list first draws.
	 */
	public void setOnTochClickListener(View.OnTouchListener listener) {
		itemTouchListener = listener;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ContactDTO, so callers cannot get the contact
		// through this method.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.contact_item_view, null);
			holder.header = (ImageView) convertView.findViewById(R.id.iv_header);
			holder.content = (TextView) convertView.findViewById(R.id.tv_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			// Recycled rows skip this branch and keep the listener they were given here.
			convertView.setOnTouchListener(itemTouchListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactDTO contactDTO = contacts.get(position);
		String name = contactDTO.getName();
		holder.name.setText(TextUtils.isEmpty(name) ? "佚名" : name);

		String url = contactDTO.getUrl();
		if (TextUtils.isEmpty(url)) {

			holder.content.setVisibility(View.VISIBLE);
			// 复用的行：清掉（并不再等）前一位联系人的头像
			ImageLoader.load(context, holder.header, null, 0);
			// With no avatar URL the row shows a text badge made of the last character of the
			// name, for example "张三" gives "三"; an empty or null name shows "无".
			holder.content.setText(TextUtils.isEmpty(name) ? "无" : name.substring(name.length() - 1));

		} else {

			holder.content.setVisibility(View.GONE);
			ImageLoader.load(context, holder.header, url, R.drawable.user_header);

		}
		return convertView;
	}

	public void notifyData(List<ContactDTO> list) {
		// The list is stored by reference, not copied, and must not be null because getCount calls
		// size() on it.
		contacts = list;
		notifyDataSetChanged();
	}

	public static class ViewHolder {

		private ImageView header;
		private TextView content;

		private TextView name;

	}

}
