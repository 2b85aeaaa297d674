/*
 * Grid adapter that shows one ChatEmoji per cell, drawn from its resource id.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jh.contact.domain.ChatEmoji;

import java.util.List;

/**
 * 一页表情的适配器，id为0的格子留空
 */
public class FaceAdapter extends BaseAdapter {
	private Context context;
	private List<ChatEmoji> data;

	public FaceAdapter(Context context, List<ChatEmoji> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled cell when one is given; a new cell is full width and 32 dp tall,
		// e.g. 64 px at density 2.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			int size = (int) (32 * context.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		int id = data.get(position).getId();
		// Clearing the drawable keeps a reused cell from still showing the previous face.
		if (id == 0) {
			image.setImageDrawable(null);
		} else {
			image.setImageResource(id);
		}
		return image;
	}
}
