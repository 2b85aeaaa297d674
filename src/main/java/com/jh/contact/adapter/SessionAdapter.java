/*
 * Shows recent-conversation rows (NewlyContactsDto) with a name, a short date, an unread marker
 * and either an avatar or a one-character badge, reusing row views through a tag-held ViewHolder.
 * notifyData takes a new list, sorts it in place with SessionsComparator and then redraws, so
 * getView sees rows in comparator order. Dates show only the time for today and only the date for
 * other days.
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
import com.jh.common.utils.DateUtils;
import com.jh.contact.R;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.SessionsComparator;
import com.jh.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 展示最新联系人
 */
public class SessionAdapter extends BaseAdapter {

	private Context context;
	private List<NewlyContactsDto> contacts;
	/**
	 * Created once and reused by every sort in notifyData.
	 */
	private SessionsComparator comparator;
	public SessionAdapter(Context context) {
		this.context = context;
		contacts = new ArrayList<NewlyContactsDto>();
		comparator = new SessionsComparator();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = View.inflate(context, R.layout.session_item_view, null);
			holder.header = (ImageView) convertView.findViewById(R.id.iv_header);
			holder.content = (TextView) convertView.findViewById(R.id.tv_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.message = (ImageView) convertView.findViewById(R.id.iv_message);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewlyContactsDto contactDTO = contacts.get(position);
		String name = contactDTO.getName();
		holder.name.setText(TextUtils.isEmpty(name) ? "佚名" : name);
		holder.date.setText(formatDateTime(contactDTO.getDate()));
		boolean isRead = contactDTO.isRead();
		// The unread marker is visible only while the conversation is not read.
		holder.message.setVisibility(isRead ? View.GONE : View.VISIBLE);
		String url = contactDTO.getHeadsculpture();
		if (TextUtils.isEmpty(url)) {

			holder.content.setVisibility(View.VISIBLE);
			// 复用的行：清掉（并不再等）前一位联系人的头像
			ImageLoader.load(context, holder.header, null, 0);
			// Same badge rule as the contact list: the last character of the name, or "无" when the
			// name is empty.
			holder.content.setText(TextUtils.isEmpty(name) ? "无" : name.substring(name.length() - 1));

		} else {

			holder.content.setVisibility(View.GONE);
			ImageLoader.load(context, holder.header, url, R.drawable.user_header);

		}
		return convertView;
	}

	/**
	 * Formats the date as "yyyy-MM-dd HH:mm", splits it on the space, and compares the date part
	 * with today's "yyyy-MM-dd". A message from today yields only the "HH:mm" part, and an older
	 * one yields only the "yyyy-MM-dd" part.
	 */
	private String formatDateTime(Date date) {
		String adatetime = DateUtils.getDateToString("yyyy-MM-dd HH:mm", date);
		String today = DateUtils.getDateToString("yyyy-MM-dd", new Date());
		LogUtil.println(adatetime+"+++"+today);
		String[] dateAndTime = adatetime.split(" ");// 今天只显示时间，否则显示日期
		
		// Index 1 always exists because the pattern contains exactly one space.
		return today.equals(dateAndTime[0]) ? dateAndTime[1] : dateAndTime[0];
	}

	/**
	 * A null argument is ignored and the previous list stays in place. Otherwise the caller's own
	 * list becomes the adapter's list and is reordered by the sort, so the caller sees the new
	 * order too.
	 */
	public synchronized void notifyData(List<NewlyContactsDto> data) {
		LogUtil.println("notifyData>>>>>>>>>>>>");
		if (data != null) {
			this.contacts = data;
			// The sort must come before notifyDataSetChanged so that the redraw reads the rows in
			// sorted order.
			Collections.sort(contacts, comparator);
			notifyDataSetChanged();
		}

	}

	public static class ViewHolder {

		private ImageView header;
		private ImageView message;
		private TextView content;
		private TextView name;
		private TextView date;

	}

}
