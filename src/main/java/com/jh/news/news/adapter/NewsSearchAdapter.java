/*
 * Shows news search results in a list, one row per news item, with its title, formatted created
 * date and paper name. Rows are built in getView, which reuses recycled row views and their cached
 * child views through ViewHolder tags. The data list is held by reference: setList swaps it and
 * addItem appends to it, and both refresh the list view.
 */
package com.jh.news.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.news.model.ReturnNewsDTO;

import java.text.SimpleDateFormat;
import java.util.List;

public class NewsSearchAdapter extends BaseAdapter {
    /**
     * The one-argument constructor leaves listInner null, so getCount and getView fail until
     * setList is called.
     */
    private String inflater = Context.LAYOUT_INFLATER_SERVICE;
    private LayoutInflater layoutInflater;
    private List<ReturnNewsDTO> listInner = null;
    private Context context;
    /**
     * Formats dates as a four-digit year, two-digit month and two-digit day, separated by dots.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

    public NewsSearchAdapter(Context mContext) {
        super();
        context = mContext;
        this.layoutInflater = (LayoutInflater) mContext.getSystemService(inflater);
    }

    /**
     * Holds the given list directly, so items added through addItem also appear in the caller's
     * list.
     */
    public NewsSearchAdapter(Context mContext, List<ReturnNewsDTO> list) {
        super();
        this.layoutInflater = (LayoutInflater) mContext
                .getSystemService(inflater);
        this.listInner = list;
        this.context = mContext;
    }

    public int getCount() {
        return listInner.size();
    }

    public Object getItem(int position) {
        return listInner.get(position);
    }

    /**
     * Uses the position as the id, so an item's id changes when items before it are added or
     * removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Needs a list set by the two-argument constructor or setList, and that list must accept
     * additions.
     */
    public void addItem(ReturnNewsDTO returnNewsDTO) {
        listInner.add(returnNewsDTO);
        notifyDataSetChanged();
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        // 初始化界面资源
        ViewHolder holder;
        // Only inflates a new row when the list view has no recycled row to offer, then caches its
        // children in a holder on the row's tag.
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.news_search_list,
                    null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView
                    .findViewById(R.id.news_search_list_arrow);
            holder.title = (TextView) convertView
                    .findViewById(R.id.news_search_list_title);
            holder.date = (TextView) convertView
                    .findViewById(R.id.news_search_list_date);
            holder.paperName = (TextView) convertView.findViewById(R.id.news_search_list_paper);
            convertView.setTag(holder); // 给holder设置标签
        } else {
            // A recycled row already has its holder, so the findViewById lookups are skipped.
            holder = (ViewHolder) convertView.getTag();
        }

        // 将list里面的数据逐一取出
        holder.title.setText(listInner.get(position).getTitle());
        holder.date.setText(format.format(listInner.get(position)
                .getCreatedDate()));
        holder.date.setText(format.format(listInner.get(position)
                .getCreatedDate()));

        holder.paperName.setText(listInner.get(position)
                .getPaperName());

        return convertView;

    }

    /**
     * Caches a row's child views so that reusing a row needs no new lookups.
     */
    public static class ViewHolder {
        private ImageView img;
        private TextView title;
        private TextView date;
        private TextView paperName;
    }


    /**
     * Replaces the whole data set by reference and redraws the list; passing null makes getCount
     * fail.
     */
    public void setList(List<ReturnNewsDTO> list) {
        listInner = list;
        notifyDataSetChanged();
    }

}
