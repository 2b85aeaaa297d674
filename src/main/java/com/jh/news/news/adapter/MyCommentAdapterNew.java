/*
 * Lists the current user's own comments in an expandable list: each group row is one comment, and
 * each child row is one reply stored on that comment. Group rows take the photo and name from the
 * application's current user, underline the news title as a link to the article, and show an
 * expand control when the comment has replies. Tapping that control runs a background task that
 * fetches the replies, stores them on the comment DTO, marks the group unfolded in child_unfold
 * and expands it. The fold control on the last reply clears that mark and collapses the group.
 * getGroupView reads child_unfold on every bind, so recycled rows keep each group's open or closed
 * state.
 */
package com.jh.news.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.common.utils.DateUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.R;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.model.QueryMoreReply;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnCommentsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCommentAdapterNew extends BaseExpandableListAdapter {

	private String inflater = "layout_inflater";
	/**
	 * Group data; each element's getReplyComments() supplies that group's children, so replies
	 * loaded later on the same DTO appear after a refresh.
	 */
	private List<ReturnCommentDTO> commentList;
	private LayoutInflater layoutInflater;
	private Context context;
	private SmileyParser parser;
	/**
	 * Kept so getGroupView and the click listeners can expand or collapse groups directly, not
	 * only through user taps.
	 */
	ExpandableListView expandableListView;


	public MyCommentAdapterNew(Context context, List<ReturnCommentDTO> list, ExpandableListView expandableListView) {
		this.context = context;
		this.commentList = list;
		layoutInflater = LayoutInflater.from(context);
		parser = SmileyParser.getInstance();
		this.expandableListView = expandableListView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;

		if (convertView == null) {
			view = layoutInflater.inflate(R.layout.activity_mycomment_item_new, null);
		} else {
			view = convertView;
		}

		// Reads the reply from the group's reply list; getChildrenCount reports 0 when that list
		// is null, so this is only reached once replies are loaded.
		ReturnCommentDTO commentDTO = commentList.get(groupPosition).getReplyComments().get(childPosition);

		ImageView portrait = (ImageView) view.findViewById(R.id.mycomment_portrait);// 用户头像

		TextView name = (TextView) view.findViewById(R.id.name);// 用户名称

		TextView time = (TextView) view.findViewById(R.id.time);// 评论时间

		TextView title = (TextView) view.findViewById(R.id.title);// 标题

		TextView content = (TextView) view.findViewById(R.id.mycomment_content);// 评论内容

		LinearLayout unfold = (LinearLayout) view.findViewById(R.id.addmoredown);// 展开更多
		LinearLayout divder = (LinearLayout) view.findViewById(R.id.divder);
		LinearLayout rightzone = (LinearLayout) view.findViewById(R.id.rightzone);// 右边
		LinearLayout childdivder = (LinearLayout) view.findViewById(R.id.childdivder);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview_fold);
		TextView indicate = (TextView) view.findViewById(R.id.text_unfold);
		View grayLine = view.findViewById(R.id.news_comment_list_line);
		grayLine.setVisibility(View.VISIBLE);
		// An empty reply author becomes the anonymous-user string, prefixed with the reply's
		// location when one is present.
		String username = commentDTO.getUserName();
		if (username == null || username.equals("")) {
			if (commentDTO.getLocation() == null || commentDTO.getLocation().equals("")) {
				username = context.getString(R.string.no_name_netmate);
			} else {
				username = commentDTO.getLocation() + context.getString(R.string.no_name_netmate);
			}
		}

		//限制用户名的长度
		if (username.length() > 6) {
			// Names longer than 6 characters are cut and marked, e.g. "abcdefghi" becomes
			// "abcdef...".
			username = username.substring(0, 6) + "...";
		}
		// Prefixes the 1-based reply number, so childPosition 2 shows as "3  name".
		name.setText((childPosition + 1) + "  " + username);
		time.setText(DateUtils.setCommentReplyTime(commentDTO.getCommentTime()));
		title.setVisibility(View.GONE);
		portrait.setVisibility(View.INVISIBLE);
		title.setTextColor(Color.parseColor("#0061A2"));
		content.setTextSize(12);
		content.setText(parser.replace(commentDTO.getContent()));

		// Resets the fold control on every bind because the view may be recycled; only the last
		// child turns it back on below.
		unfold.setVisibility(View.GONE);
		childdivder.setVisibility(View.GONE);
		indicate.setText(R.string.unfold_reply);
		imageView.setImageResource(R.drawable.upunfold);
		// Picks the bubble background by reply count: one reply gets the full shape; two get top
		// then bottom; with three or more, e.g. 4 replies, position 0 is top, 1 and 2 are middle
		// and 3 is bottom.
		int groupPosCount = commentList.get(groupPosition).getReplyComments().size();
		if (groupPosCount == 1) {
			rightzone.setBackgroundResource(R.drawable.childback);
		} else if (groupPosCount == 2) {
			if (childPosition == 0) {
				divder.setVisibility(View.GONE);
				rightzone.setBackgroundResource(R.drawable.childbackup);
			} else {
				rightzone.setBackgroundResource(R.drawable.childbackbottom);
			}

		} else {
			if (childPosition == 0) {
				divder.setVisibility(View.GONE);
				rightzone.setBackgroundResource(R.drawable.childbackup);
			} else if (commentList.get(groupPosition).getReplyComments().size() - 1 == childPosition) {
				rightzone.setBackgroundResource(R.drawable.childbackbottom);
			} else {
				divder.setVisibility(View.GONE);
				rightzone.setBackgroundResource(R.drawable.childbackmiddle);
			}
		}

		// Only the last reply shows the fold control; its tags carry the group position and the
		// list view that unfoldOnClickListener searches.
		if (childPosition == commentList.get(groupPosition).getReplyComments().size() - 1) {

			unfold.setVisibility(View.VISIBLE);
			unfold.setTag(groupPosition);
			unfold.setTag(R.id.mycommentitem, parent);
			unfold.setOnClickListener(unfoldOnClickListener);
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// groupPosition must be within commentList, since get is called before the null check on
		// replies.
		if (commentList != null && commentList.get(groupPosition).getReplyComments() != null) {
			return commentList.get(groupPosition).getReplyComments().size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// A null list gives zero groups instead of failing.
		return commentList != null ? commentList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = null;

		if (convertView == null) {
			view = layoutInflater.inflate(R.layout.activity_mycomment_item_new, null);
		} else {
			view = convertView;
		}

		ReturnCommentDTO commentDTO = commentList.get(groupPosition);

		ImageView portrait = (ImageView) view.findViewById(R.id.mycomment_portrait);// 用户头像

		TextView name = (TextView) view.findViewById(R.id.name);// 用户名称

		TextView time = (TextView) view.findViewById(R.id.time);// 评论时间

		TextView title = (TextView) view.findViewById(R.id.title);// 标题

		TextView content = (TextView) view.findViewById(R.id.mycomment_content);// 评论内容

		LinearLayout addmoredown = (LinearLayout) view.findViewById(R.id.addmoredown);// 展开更多
		LinearLayout childdivder = (LinearLayout) view.findViewById(R.id.childdivder);
		LinearLayout divder = (LinearLayout) view.findViewById(R.id.divder);
		View grayLine = view.findViewById(R.id.news_comment_list_line);
		// Groups hide the gray line that child rows show, and always use the full-shape background
		// for the expand control.
		addmoredown.setBackgroundResource(R.drawable.childback);
		grayLine.setVisibility(View.INVISIBLE);

		// 设置头像
		ImageLoader.load(context, portrait, NewsApplication.getCurrentUser().getReturnUserDTO().getPhoto(), R.drawable.new_user_center);

		// When a group is marked unfolded, it is expanded again on each bind so it stays open
		// after a refresh, and its expand control stays hidden. The tags give
		// expandMoreOnClickListener the position, the divider view and the comment DTO.
		if (commentDTO.getReplyCount() > 0) {
			if (child_unfold.containsKey(groupPosition) && child_unfold.get(groupPosition)) {
				expandableListView.expandGroup(groupPosition);
				addmoredown.setVisibility(View.GONE);
			} else {
				addmoredown.setVisibility(View.VISIBLE);
			}
			addmoredown.setTag(groupPosition);
			addmoredown.setTag(R.id.divder, divder);
			addmoredown.setTag(R.id.mycomment_portrait, commentDTO);
			addmoredown.setOnClickListener(expandMoreOnClickListener);
		} else {
			addmoredown.setVisibility(View.GONE);
		}

		// The divider is hidden for unfolded groups, so it does not sit between the comment and
		// its first reply.
		if (child_unfold.containsKey(groupPosition) && child_unfold.get(groupPosition)) {
			divder.setVisibility(View.GONE);
		} else {
			divder.setVisibility(View.VISIBLE);
		}

		// The name comes from the current user, not the comment. When it is empty, the fallback is
		// the "myself" string, or the comment's location plus the anonymous-user string.
		String username = NewsApplication.getCurrentUser().getReturnUserDTO().getUserName();
		if (username == null || username.equals("")) {
			if (commentDTO.getLocation() == null || commentDTO.getLocation().equals("")) {
				username = context.getString(R.string.myself);
			} else {
				username = commentDTO.getLocation() + context.getString(R.string.no_name_netmate);
			}
		}
		//限制用户名的长度
		if (username.length() > 6) {
			username = username.substring(0, 6) + "...";
		}
		name.setText(username);
		time.setText(DateUtils.setCommentReplyTime(commentDTO.getCommentTime()));
		// 标题
		title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		title.setTextColor(Color.parseColor("#0061A2"));
		title.setText(commentDTO.getNewsTitle());
		// The comment DTO goes in the untagged slot for titleOnClickListener, and the group
		// position goes under the mycomment_portrait key.
		title.setTag(commentDTO);
		title.setTag(R.id.mycomment_portrait, groupPosition);
		title.setOnClickListener(titleOnClickListener);
		childdivder.setVisibility(View.GONE);
		content.setText(parser.replace(commentDTO.getContent()));
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}



	/* 把数据存起来 */
	private HashMap<Integer, Boolean> child_unfold = new HashMap<Integer, Boolean>();

	/**
	 * Fetches up to 100 replies (page 1) for the comment, stores them on the comment DTO, then
	 * expands the group. The group is marked unfolded only when the replies arrive, so a failed
	 * or pending request leaves the expand control in place.
	 */
	View.OnClickListener expandMoreOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			// Reads the group position, the spinner inside the control and the divider view passed
			// through the tags in getGroupView.
			final int pos = (Integer) v.getTag();
			final View progress = v.findViewById(R.id.newscomment_progress);
			progress.setVisibility(View.VISIBLE);
			final View view = (View) v.getTag(R.id.divder);

			// The hosting context must be a BaseActivity for the cast and for excuteTask below.
			BaseActivityTask getReplyTask = new BaseActivityTask((BaseActivity) context, null) {

				@Override
				public void doTask() throws JHException {
					LogUtil.println("do task");
					try {
						ReturnCommentDTO commentDTO = (ReturnCommentDTO) v.getTag(R.id.mycomment_portrait);
						JHHttpClient client = ContextDTO.getWebClient();
						String id = commentDTO.getCommentId();

						QueryMoreReply dto = new QueryMoreReply(id, null, 100, 1);

						String response = client.request(HttpUtil.URL_QUERY_NEWS_REPLY, GsonUtil.format(dto));
						// A null or empty response, a false result and an empty reply list all
						// throw JHException, so every failure takes the fail path.
						if (response == null || response.equalsIgnoreCase("")) {
							throw new JHException();
						}

						ReturnCommentsDTO returnCommentsDTO = GsonUtil.parseMessage(response, ReturnCommentsDTO.class);

						if (returnCommentsDTO.isResult()) {

							List<ReturnCommentDTO> commentDTOs = returnCommentsDTO.getNewsInfoDTOs();
							if (commentDTOs == null || commentDTOs.size() == 0) {
								throw new JHException();
							}

							// Stores the replies on the same DTO instance held in commentList,
							// which is where getChildView and getChildrenCount read them.
							commentDTO.setReplyComments(commentDTOs);
						} else {
							throw new JHException();
						}
					} catch (ContextDTO.UnInitiateException e) {

						// An uninitialised web client is turned into JHException so it also ends
						// in fail.
						e.printStackTrace();
						throw new JHException();
					}
				}

				@Override
				public void success() {
					// Marks the group first so the rebinding started by notifyDataSetChanged sees
					// it as unfolded and keeps the expand control hidden.
					child_unfold.put(pos, true);
					v.setVisibility(View.GONE);
					view.setVisibility(View.INVISIBLE);
					LogUtil.println("success");
					progress.setVisibility(View.GONE);
					expandableListView.expandGroup(pos);
					notifyDataSetChanged();
					super.success();
				}

				@Override
				public void fail(String error) {
					// Only the spinner is hidden; child_unfold is untouched, so the expand control
					// stays usable for another try.
					progress.setVisibility(View.GONE);

				}
			};
			((BaseActivity) context).excuteTask(getReplyTask);
		}
	};

	View.OnClickListener unfoldOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Clears the unfolded mark before collapsing, so later binds of the group show the
			// expand control and divider again.
			int pos = (Integer) v.getTag();
			child_unfold.put(pos, false);
			// The parent is the list view stored on the fold control in getChildView, and
			// findViewById returns the first matching descendant within it.
			View parent = (View) v.getTag(R.id.mycommentitem);
			View addmore = parent.findViewById(R.id.divder);
			addmore.setVisibility(View.VISIBLE);
			View down = parent.findViewById(R.id.addmoredown);
			down.setVisibility(View.VISIBLE);
			expandableListView.collapseGroup(pos);
		}
	};

	// 资讯标题
	View.OnClickListener titleOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Builds a one-item news list from the comment's content, title and news id, and opens
			// it at index 0; the context must be an Activity.
			ReturnCommentDTO currentReturnCommentDTO = (ReturnCommentDTO) v.getTag();
			ReturnNewsDTO dto = new ReturnNewsDTO();
			dto.setContent(currentReturnCommentDTO.getContent());
			dto.setTitle(currentReturnCommentDTO.getNewsTitle());
			dto.setNewsId(currentReturnCommentDTO.getNewsId());
			List<ReturnNewsDTO> list = new ArrayList<ReturnNewsDTO>();
			list.add(dto);
			NewsContentActivity.startNewsContentActivity((Activity) context, (ArrayList<ReturnNewsDTO>) list, 0, "", "", null);
		}
	};

	/**
	 * Maps each comment to a news DTO carrying the same content, title and news id; null or empty
	 * input gives an empty list.
	 */
	private List<ReturnNewsDTO> returnCommentDTO2ReturnNewsDTO(List<ReturnCommentDTO> listAllNewsComment) {
		List<ReturnNewsDTO> returnNewsDTOs = new ArrayList<ReturnNewsDTO>();
		if (listAllNewsComment != null && listAllNewsComment.size() > 0) {
			for (ReturnCommentDTO returnCommentDTO : listAllNewsComment) {
				ReturnNewsDTO news = new ReturnNewsDTO();
				news.setContent(returnCommentDTO.getContent());
				news.setTitle(returnCommentDTO.getNewsTitle());
				news.setNewsId(returnCommentDTO.getNewsId());
				returnNewsDTOs.add(news);
			}
		}
		return returnNewsDTOs;
	}

}
