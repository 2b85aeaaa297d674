/*
 * Lists the user's favourite news items, one row each with a date, an optional picture and a
 * title. When neighbouring rows share a formatted date, the date is shown only on the first row of
 * the run. Tapping a row opens the whole favourites list in the news content screen at that
 * position. Tapping delete asks for confirmation, then runs a RemoveFavoriteTask on the hosting
 * BaseActivity and reports its result to removeResult. removeResult drops the item and refreshes
 * the list when removal succeeds, or when the server says the article is gone; in that second case
 * it also deletes the local favourites database row.
 */
package com.jh.news.news.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivity;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.common.utils.DateUtils;
import com.jh.news.R;
import com.jh.contact.view.ProgressDialog;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.favor.controller.RemoveFavoriteTask;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.activity.NewsDialog;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.v4.HomePaperActivity;

import java.util.ArrayList;
import java.util.List;

public class MyFavouriteAdapter extends BaseAdapter {

	private Activity context;
	private List<ReturnNewsDTO> myAllFavouriteNews;
	private LayoutInflater inflater;
	private NewsDialog newsDialog;
	private ProgressDialog dialogDelete;
	/**
	 * Each listener has one instance shared by all rows; per-row data reaches it through view tags
	 * set in getView.
	 */
	private NewsContentOnClickListener newsContentOnClickListener = new NewsContentOnClickListener();
	private DeleteOnClickListener deleteOnClickListener = new DeleteOnClickListener();

	public MyFavouriteAdapter(Activity context) {
		this.context = context;
	}

	/**
	 * Only this constructor sets the list and the inflater, and getCount and getView use both.
	 */
	public MyFavouriteAdapter(Activity context, List<ReturnNewsDTO> myAllFavouriteNews) {
		this.myAllFavouriteNews = myAllFavouriteNews;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return myAllFavouriteNews.size();
	}

	@Override
	public Object getItem(int position) {
		return myAllFavouriteNews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are not selectable through the list itself; clicks are handled by the listeners set
		// on the row's inner views.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// A recycled row already holds its ViewHolder in its tag, so view lookups happen only when
		// a row is first inflated.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.activity_my_favourite_item, null);
			holder = new ViewHolder();
			holder.ivLine = (ImageView) view.findViewById(R.id.activity_my_favourite_item_line);
			holder.tvDate = (TextView) view.findViewById(R.id.activity_my_favourite_item_date);
			holder.rlItem = (LinearLayout) view.findViewById(R.id.activity_my_favourite_item_rl);
			holder.ivPic = (ImageView) view.findViewById(R.id.activity_my_favourite_item_content_pic);
			holder.tvTitle = (TextView) view.findViewById(R.id.activity_my_favourite_item_content_title);
			holder.ivDelete = (RelativeLayout) view.findViewById(R.id.activity_my_favourite_item_content_delete);
			holder.news_comment_list_line = view.findViewById(R.id.news_comment_list_line);
			holder.news_comment_list_line_bottom = view.findViewById(R.id.news_comment_list_line_bottom);
			view.setTag(holder);
		}
		ReturnNewsDTO returnNewsDTO = myAllFavouriteNews.get(position);
		// The favourite date must be non-null; the formatted string is also compared with the
		// previous row's date below.
		String currentTime = DateUtils.getStringTime(returnNewsDTO.getFavoriteDate().getTime()); // 时间
		holder.tvDate.setText(currentTime);

		String photoString = returnNewsDTO.getNewsPhotoURL(); // 照片url
		// Visibility is reset before the check because a recycled row may have hidden the picture;
		// an empty URL hides it.
		holder.ivPic.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(photoString)) {
			holder.ivPic.setVisibility(View.GONE);
		}
		ImageLoader.load(context, holder.ivPic, photoString, R.drawable.placeholder_u7_normal);
		String title = returnNewsDTO.getTitle(); // 标题
		title = title == null ? "" : title;
		holder.tvTitle.setText(title);
		// Restores the default state on every bind because the holder may come from a row with
		// other settings.
		holder.tvDate.setVisibility(View.VISIBLE);
		holder.ivLine.setVisibility(View.GONE);
		holder.news_comment_list_line.setVisibility(View.GONE);
		holder.news_comment_list_line_bottom.setVisibility(View.GONE);
		// 与上一条同一天时隐藏日期
		if (position > 0) {
			// When rows 3 and 4 format to the same date, row 4 hides its date and shows the thin
			// separator; row 0 always keeps its date.
			ReturnNewsDTO preDTO = myAllFavouriteNews.get(position - 1);
			String preTime = DateUtils.getStringTime(preDTO.getFavoriteDate().getTime());
			if (currentTime.equals(preTime)) {
				holder.news_comment_list_line.setVisibility(View.VISIBLE);
				holder.tvDate.setVisibility(View.GONE);
			} else {
				holder.news_comment_list_line.setVisibility(View.GONE);
				holder.tvDate.setVisibility(View.VISIBLE);
			}
		}
		// Only the last row shows the bottom line.
		if (position == myAllFavouriteNews.size() - 1) {
			// Runs after the date logic, so the last row shows the bottom line whatever its date.
			holder.news_comment_list_line_bottom.setVisibility(View.VISIBLE);
		}

		// The delete control carries only the position; the row carries both the DTO and the
		// position under separate keys.
		holder.ivDelete.setTag(position);
		holder.ivDelete.setOnClickListener(deleteOnClickListener);

		holder.rlItem.setTag(R.id.scrollgridview_default_news, returnNewsDTO); // 点击事件传递
		holder.rlItem.setTag(R.id.scrollgridview_part_position, position);
		holder.rlItem.setOnClickListener(newsContentOnClickListener);
		return view;
	}

	private static class ViewHolder {
		private ImageView ivLine;
		private TextView tvDate;
		private LinearLayout rlItem;
		private ImageView ivPic;
		private TextView tvTitle;
		private RelativeLayout ivDelete;
		private View news_comment_list_line;
		private View news_comment_list_line_bottom;
	}

	/**
	 * 查看资讯
	 */
	private class NewsContentOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads the DTO and position set as keyed tags in getView.
			ReturnNewsDTO returnNewsDTO = (ReturnNewsDTO) v.getTag(R.id.scrollgridview_default_news);
			List<ReturnNewsDTO> list = new ArrayList<ReturnNewsDTO>();
			list.add(returnNewsDTO);
			// Opens the whole favourites list at the tapped position with the news-content request
			// code; the single-item list built above is not passed.
			NewsContentActivity.startNewsContentActivity(context, (ArrayList<ReturnNewsDTO>) myAllFavouriteNews, (Integer) v.getTag(R.id.scrollgridview_part_position), "",
					"from_fav", HomePaperActivity.REQUEST_CODE_GO_TO_NEWS_CONTENT);
		}
	}

	/**
	 * 删除资讯
	 */
	private class DeleteOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The position comes from the tag set during the last bind of this row.
			int position = (Integer) v.getTag();
			deleteCurrentFavourite(position);
		}
	}

	/**
	 * 删除我的收藏
	 * 
	 * @param position
	 */
	private void deleteCurrentFavourite(final int position) {
		// The left button confirms the delete and the right button only closes the dialog.
		newsDialog = new NewsDialog(context, context.getString(R.string.clear_current_favourite), true);
		newsDialog.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确定删除
				newsDialog.dismiss();
				// Kept in a field so both removeResult callbacks can dismiss it.
				dialogDelete = new ProgressDialog(context, context.getString(R.string.is_deleteing), false);
				dialogDelete.show();
				// The item is looked up by the position captured when the delete control was
				// tapped, so the list must not have shifted since then.
				RemoveFavoriteTask favoriteTask = new RemoveFavoriteTask((BaseActivity) context, myAllFavouriteNews.get(position), removeResult);
				((BaseActivity) context).excuteTask(favoriteTask);
			}
		});

		newsDialog.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消
				newsDialog.dismiss();

			}
		});

		newsDialog.show();
	}

	/**
	 * 删除我的收藏的回调
	 */
	private IAddResult removeResult = new IAddResult() {

		@Override
		public void success(Object object) {
			// The progress dialog is dismissed before any branch, including the early return on a
			// bad result type.
			dialogDelete.dismiss();
			ReturnNewsDTO returnNewsDTO = null;
			try {
				// A result that is not a ReturnNewsDTO is logged and ignored, leaving the list
				// unchanged.
				returnNewsDTO = (ReturnNewsDTO) object;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			boolean result = returnNewsDTO.isResult();
			if (result) {
				// 删除取消收藏成功
				myAllFavouriteNews.remove(returnNewsDTO);
				notifyDataSetChanged();
				Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
			} else {
				// 删除取消收藏失败
				String error = returnNewsDTO.getError();
				// A null error, or one that differs from the article-deleted text ignoring case,
				// counts as a real failure. A match is treated as already removed: the entry is
				// dropped, the local row for the current user is deleted, and the server's message
				// is shown.
				if (error == null || !error.equalsIgnoreCase(context.getString(R.string.article_deleted))) {
					Toast.makeText(context, context.getString(R.string.delete_falied), Toast.LENGTH_SHORT).show();
				} else {
					myAllFavouriteNews.remove(returnNewsDTO);
					notifyDataSetChanged();
					NewsFavouriteDBHelper.getInstance().delete(returnNewsDTO.getNewsId(), ContextDTO.getUserId(), null);
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void fail(Object object) {
			// A failed task leaves the list as it was and shows only the generic failure message.
			dialogDelete.dismiss();
			Toast.makeText(context, context.getString(R.string.delete_falied), Toast.LENGTH_SHORT).show();
		}
	};
}
