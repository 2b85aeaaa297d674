/*
 * Shows a news item's comments in an expandable list, where each comment is a group and its
 * replies are the children. The news object arrives as JSON in the launching intent and is parsed
 * in onCreate. The first load, the pull-down refresh, and the pull-up or footer-tap "more" request
 * all ask that news object to fetch. Each callback then copies its current comment list into
 * newsCommentList, which the adapter shares, rebuilds the parsed-expression list, re-expands every
 * group and notifies the adapter. The reply and comment screens report back through
 * onActivityResult, which appends replies in place or stores unsent draft text.
 */
package com.jh.news.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.about.view.PullToRefreshView;
import com.jh.contact.view.ProgressDialog;
import com.jh.common.image.ImageLoader;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.adapter.CommentAndReplyListAdapter;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.usercenter.model.User;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻评论列表
 */
public class NewsCommentListActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Parsed from the intent in onCreate; every fetch goes through it and leaves its results in
	 * getReturnCommentsDTO().
	 */
	private ReturnNewsDTO news;
	private CommentAndReplyListAdapter adapter;
	/**
	 * The same instance is handed to the adapter, so each load clears and refills it rather than
	 * replacing it.
	 */
	private List<ReturnCommentDTO> newsCommentList;
	private ExpandableListView actualListView;
	/**
	 * Request codes for the compose screens; onActivityResult branches on them.
	 */
	private static final int FROMCOMMENT = 0;
	public static final int FROMREPLY = 1;
	/**
	 * Bundle key under which startActivityWithName stores the news JSON and onCreate reads it
	 * back.
	 */
	private static final String NEWS = "news";
	private LayoutInflater inflater;
	/**
	 * Holds the inflated footer layout at first, then is reassigned to each personal-info popup
	 * layout.
	 */
	private View layout;
	private View footProcessBar;
	private TextView textMore;
	private PopupWindow pop;
	private PullToRefreshView mPullToRefreshView;
	private ImageView mTopImageView;
	/**
	 * Comment count after the latest full refresh; pull-up compares against it to choose the "no
	 * more" or "load more" text.
	 */
	private int size;
	/**
	 * Draft text returned by the comment screen with result 200; it is passed back in on the next
	 * compose and cleared afterwards.
	 */
	private String oldCommentContent;

	/**
	 * Parsed comment contents, index-aligned with newsCommentList and shared with the adapter.
	 */
	private List<CharSequence> listExpressionParse;
	private SmileyParser parser;
	/**
	 * Index of the first visible list item from the latest scroll event; stays -1 until the list
	 * has scrolled.
	 */
	private int currentFirstGroupPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_comment_list);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listExpressionParse = new ArrayList<CharSequence>();
		parser = SmileyParser.getInstance();
		View view = findViewById(R.id.activity_news_comment_list_titlebar);
		initTitleBar(view);
		String newsStr = getIntent().getExtras().getString(NEWS);
		news = GsonUtil.parseMessage(newsStr, ReturnNewsDTO.class);
		// intiView must run before loadData, because loadData's callback uses the adapter and list
		// built there.
		intiView();
		loadData();

		// Item taps are wired only when the application has no default news id; the group-click
		// listener applies the same guard.
		if (!NewsApplication.existDefaultNewsId()) {
			actualListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								final int position, long id) {
							// A position below the comment count is a comment row; any other
							// position is treated as the footer and triggers a "more" fetch.
							if (position < newsCommentList.size()) {
								showPersonalInfo(position);
							} else {
								footProcessBar.setVisibility(View.VISIBLE);
								textMore.setText(getString(R.string.loading));
								news.queryMoreNewsCommentList(
										NewsCommentListActivity.this,
										new Runnable() {

											@Override
											public void run() {
												footProcessBar
														.setVisibility(View.GONE);
												if (news.getReturnCommentsDTO()
														.isResult()) {
													// Copied into the list the adapter holds, as the
													// pull-up path does.
													newsCommentList.clear();
													newsCommentList.addAll(news
															.getReturnCommentsDTO()
															.getNewsInfoDTOs());
													setExpressionParse();
													expandGroup();
													adapter.notifyDataSetChanged();
													// If the fetch returned exactly as many comments as
													// the last refresh, nothing new arrived. For
													// example, 20 after a 20-item first load shows "no
													// more".
													if (newsCommentList.size() == size) {
														textMore.setVisibility(View.GONE);
														textMore.setText(getString(R.string.nomore));
													} else {
														textMore.setVisibility(View.GONE);
														textMore.setText(getString(R.string.loadingmore));
													}
												} else {
													// A failed result with no error message falls back
													// to a generic network-failure toast.
													if (news.getReturnCommentsDTO()
															.getError() == null) {
														showToastShort("网络连接失败，请检查网络");
													} else {
														showToastShort(news
																.getReturnCommentsDTO()
																.getError());
													}
												}
											}
										});
							}
						}
					});
		}
	}

	/**
	 * Rebuilds the parsed text for every comment in list order, so index i always matches
	 * newsCommentList.get(i). It clears in place so the adapter's reference stays valid.
	 */
	private void setExpressionParse() {
		if (listExpressionParse != null) {
			listExpressionParse.clear();
		} else {
			listExpressionParse = new ArrayList<CharSequence>();
		}
		for (ReturnCommentDTO returnCommentDTO : newsCommentList) {
			String content = returnCommentDTO.getContent();
			listExpressionParse.add(parser.replace(content));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.onDestroy();
		}
	}

	/**
	 * Builds the pull-to-refresh view, the back-to-top button and the footer views, then creates
	 * the adapter over the still-empty list.
	 */
	@SuppressWarnings("deprecation")
	private void intiView() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.activity_news_comment_list_pull_refresh_list);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		mTopImageView = (ImageView) findViewById(R.id.activity_news_comment_list_lv_backtotop);
		mTopImageView.setVisibility(View.GONE);
		mTopImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actualListView != null) {
					// Jumps to the first group.
					actualListView.setSelectedGroup(0);
				}
			}
		});
		layout = inflater.inflate(R.layout.foot, null);
		footProcessBar = layout.findViewById(R.id.add_mores_pb);
		textMore = (TextView) layout.findViewById(R.id.add_moredata_tv);
		actualListView = (ExpandableListView) findViewById(R.id.elv_detail_news_comment);
		// A transparent cache color hint keeps the list background from flashing a solid color
		// while scrolling.
		actualListView.setCacheColorHint(Color.TRANSPARENT);
		actualListView.setDivider(null);
		actualListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes group clicks so groups cannot be collapsed;
						// expandGroup keeps every group open. A tap shows the commenter's profile
						// (the item-click listener below never gets group taps).
						if (!NewsApplication.existDefaultNewsId()) {
							showPersonalInfo(groupPosition);
						}
						return true;
					}
				});
		if (newsCommentList == null) {
			newsCommentList = new ArrayList<ReturnCommentDTO>();
		}
		// The adapter receives the shared comment and parsed lists, so later in-place refills are
		// seen after notifyDataSetChanged.
		adapter = new CommentAndReplyListAdapter(this, newsCommentList,
				listExpressionParse, news);
		setExpressionParse();
		actualListView.setAdapter(adapter);
		expandGroup();
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The back-to-top button shows whenever the first visible item is not the top one.
				currentFirstGroupPosition = firstVisibleItem;
				if (firstVisibleItem == 0) {
					mTopImageView.setVisibility(View.GONE);
				} else {
					mTopImageView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Expands every group the adapter reports; it has to be called again after each reload so new
	 * comments show their replies.
	 */
	private void expandGroup() {
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			actualListView.expandGroup(i);
		}
	}

	/**
	 * The popup reuses the layout field, replacing the footer view reference; the index and null
	 * exceptions from a stale position or missing user data are swallowed so a tap never crashes
	 * the screen.
	 */
	private void showPersonalInfo(int position) {
		try {
			layout = inflater.inflate(R.layout.personal_info_dialog, null);
			initInfo(position);
			// The popup is as wide as the screen, with height wrapping its content.
			Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽
			pop = new PopupWindow(layout, d.getWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pop.setAnimationStyle(R.style.AnimationFade);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.update();
			// A background drawable is needed for a focusable PopupWindow to dismiss on outside
			// touches.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.showAtLocation(layout, Gravity.CENTER, 0, 0);
			pop.showAsDropDown(layout);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the dialog views in the current layout, then asks the comment at this position to
	 * load its author's profile. The views are filled in the callback.
	 */
	private void initInfo(final int position) {
		ImageView back = (ImageView) layout
				.findViewById(R.id.personal_info_dialog_back);
		final TextView name = (TextView) layout
				.findViewById(R.id.personal_info_dialog_name);
		final ImageView sex = (ImageView) layout
				.findViewById(R.id.personal_info_dialog_sex);
		final TextView sign = (TextView) layout
				.findViewById(R.id.personal_info_dialog_sign_content);
		final TextView country = (TextView) layout
				.findViewById(R.id.personal_info_dialog_country_content);
		final TextView address = (TextView) layout
				.findViewById(R.id.personal_info_dialog_address_content);
		final TextView hometag = (TextView) layout
				.findViewById(R.id.personal_info_dialog_hometag_content);
		final ImageView photo = (ImageView) layout
				.findViewById(R.id.personal_info_dialog_photo_image);

		try {
			// Indexes the news object's list, which holds the same elements as newsCommentList
			// after each load callback.
			final ReturnCommentDTO commentDTO = news.getReturnCommentsDTO()
					.getNewsInfoDTOs().get(position);
			commentDTO.queryUserInfo(this, new Runnable() {

				@Override
				public void run() {
					String username = commentDTO.getReturnUserDTO()
							.getUserName();
					// An empty user name is shown as the placeholder string.
					if (TextUtils.isEmpty(username)) {
						username = NewsCommentListActivity.this
								.getString(R.string.none_name_person);
					}
					name.setText(username);

					sign.setText(news.getReturnCommentsDTO().getNewsInfoDTOs()
							.get(position).getReturnUserDTO().getPersonalized());
					country.setText(news.getReturnCommentsDTO()
							.getNewsInfoDTOs().get(position).getReturnUserDTO()
							.getHometown());
					address.setText(news.getReturnCommentsDTO()
							.getNewsInfoDTOs().get(position).getReturnUserDTO()
							.getLiveCity());
					hometag.setText(news.getReturnCommentsDTO()
							.getNewsInfoDTOs().get(position).getReturnUserDTO()
							.getMissHome());
					ImageLoader
							.load(NewsCommentListActivity.this,
									photo,
									news.getReturnCommentsDTO()
											.getNewsInfoDTOs().get(position)
											.getReturnUserDTO().getPhoto(),
									R.drawable.user_center);
					String sexStr = news.getReturnCommentsDTO()
							.getNewsInfoDTOs().get(position).getReturnUserDTO()
							.getSex();
					// Sex "2" shows the male icon and any other non-empty value the female icon;
					// an empty value leaves the layout's default.
					if (!TextUtils.isEmpty(sexStr)) {
						if (sexStr.equalsIgnoreCase("2")) {
							sex.setImageResource(R.drawable.male);
						} else {
							sex.setImageResource(R.drawable.female);
						}
					}
				}
			});

		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
				}
			}
		});
	}

	private void initTitleBar(View view) {
		TextView title = (TextView) view
				.findViewById(R.id.include_nav_textview_title);
		Button leftBtn = (Button) view
				.findViewById(R.id.include_nav_save_button_return);
		Button rightBtn = (Button) view
				.findViewById(R.id.include_nav_save_button_save);
		title.setText(getString(R.string.comment_list));
		rightBtn.setBackgroundResource(R.drawable.write_comment);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the compose screen only when checkNewWork(false) returns true; otherwise
				// it shows a network-failure toast.
				if (checkNewWork(false)) {
					PostCommentDTO dto = new PostCommentDTO();
					// The request carries the news id and an empty comment id.
					dto.setNewId(news.getNewsId());
					dto.setCommentId("");
					NewsCommentActivity.startActivityWithNameFromComment(
							NewsCommentListActivity.this, dto,
							oldCommentContent);
					// Clears the draft once it has been handed to the compose screen; a new draft
					// arrives through result 200.
					oldCommentContent = "";
					// 添加判断当前语音是否在播放，如果在播放的话，停止播放
					if (adapter != null) {
						TextToSpeech textSpeech = adapter.textSpeech;
						if (textSpeech != null) {
							textSpeech.stop();
						}
					}
				} else {
					Toast.makeText(NewsCommentListActivity.this, "网络连接失败，请检查网络",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Defaults used if the returned intent is missing or lacks these extras. The catch covers
		// a null data intent.
		ReturnCommentDTO dto = null;
		int groupPosition = -1;

		try {
			dto = (ReturnCommentDTO) data
					.getSerializableExtra("currentReturnCommentDTO");
			groupPosition = data.getIntExtra("groupPositioin", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (requestCode == FROMREPLY) {
			if (resultCode == 100) {
				// Result 100 from the reply screen appends the returned reply to its group
				// locally, without a refetch.
				if (groupPosition != -1 && dto != null) {
					// Logged-in users get their name and photo on the reply; guests get only their
					// city, or an empty location.
					if (User.isLogined()) {
						dto.setUserName(NewsApplication.getCurrentUser()
								.getReturnUserDTO().getUserName());
						dto.setUserPhoto(NewsApplication.getCurrentUser()
								.getReturnUserDTO().getPhoto());
					} else {
						// 游客用户不保存自己任何信息
						if (NewsApplication.getCurrentUser().getLocationInfo() != null) {
							dto.setLocation(NewsApplication.getCurrentUser()
									.getLocationInfo().getCity());
						} else {
							dto.setLocation("");
						}
					}
					newsCommentList.get(groupPosition).getReplyComments()
							.add(dto);
					expandGroup();
					adapter.notifyDataSetChanged();
				}
			} else {
				// Any other reply result carries draft text keyed by comment id. An empty text
				// removes the stored draft and a non-empty one replaces it.
				String comContent = data.getStringExtra("commentContent");
				String comId = data.getStringExtra("oldCommentId");
				if (!TextUtils.isEmpty(comId)) {
					adapter.oldContentMap.remove(comId);
					if (!TextUtils.isEmpty(comContent)) {
						adapter.oldContentMap.put(comId, comContent);
					}
				}
			}
		} else if (requestCode == FROMCOMMENT) {
			// A posted comment (100) reloads the newest page and scrolls to the top. An unsent one
			// (200) keeps its text as the next draft.
			if (resultCode == 100) {
				PullToDownRefresh();
				actualListView.setSelection(0);
				oldCommentContent = "";
			} else if (resultCode == 200) {
				oldCommentContent = data.getStringExtra("commentContent");
			}
		}
	}

	/**
	 * Shows a progress dialog and requests 20 comments. On success it fills the list and records
	 * size as the baseline for pull-up.
	 */
	private void loadData() {
		final ProgressDialog progressDialog = new ProgressDialog(this, true);
		progressDialog.setMessage(getResources().getString(R.string.loading));

		progressDialog.show();
		news.queryRefreshNewsCommentList(NewsCommentListActivity.this, 20,
				new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (news.getReturnCommentsDTO().isResult()) {
							newsCommentList.clear();
							newsCommentList.addAll(news.getReturnCommentsDTO()
									.getNewsInfoDTOs());
							size = newsCommentList.size();
							setExpressionParse();
							expandGroup();
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Serializes the news with GsonUtil under NEWS; onCreate parses it back with the same key.
	 */
	public static void startActivityWithName(Context context, ReturnNewsDTO news) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(NEWS, GsonUtil.format(news));
		intent.putExtras(bundle);
		intent.setClass(context, NewsCommentListActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		PullToUpRefresh();
	}

	/**
	 * Fetches more comments; the callback hides the footer progress and ends the footer refresh
	 * whether or not the fetch succeeded.
	 */
	private void PullToUpRefresh() {
		news.queryMoreNewsCommentList(NewsCommentListActivity.this,
				new Runnable() {
					@Override
					public void run() {
						footProcessBar.setVisibility(View.GONE);
						mPullToRefreshView.onFooterRefreshComplete();
						if (news.getReturnCommentsDTO().isResult()) {
							// On success the list is replaced by the news object's whole
							// accumulated list, not just appended.
							newsCommentList.clear();
							newsCommentList.addAll(news.getReturnCommentsDTO()
									.getNewsInfoDTOs());
							setExpressionParse();
							expandGroup();
							adapter.notifyDataSetChanged();
							if (newsCommentList.size() == size) {
								textMore.setVisibility(View.GONE);
								textMore.setText(getString(R.string.nomore));
							} else {
								textMore.setVisibility(View.GONE);
								textMore.setText(getString(R.string.loadingmore));
							}
						} else {
							if (news.getReturnCommentsDTO().getError() == null) {
								showToastShort("网络连接失败，请检查网络");
							} else {
								showToastShort(news.getReturnCommentsDTO()
										.getError());
							}
						}
					}
				});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		PullToDownRefresh();
	}

	/**
	 * Reloads the latest comments and resets size to the new count, so the next pull-up compares
	 * against it.
	 */
	private void PullToDownRefresh() {
		news.queryRefreshLastNewsCommentList(NewsCommentListActivity.this,
				new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.onHeaderRefreshComplete();
						if (news.getReturnCommentsDTO().isResult()) {
							newsCommentList.clear();
							newsCommentList.addAll(news.getReturnCommentsDTO()
									.getNewsInfoDTOs());
							size = newsCommentList.size();
							setExpressionParse();
							expandGroup();
							adapter.notifyDataSetChanged();
						} else {
							// Unlike the pull-up path, an empty error string also falls back to
							// the generic network-failure message.
							if (TextUtils.isEmpty(news
									.getReturnCommentsDTO().getError())) {
								showToastShort("网络连接失败，请检查网络");
							}else{
								showToastShort(news
										.getReturnCommentsDTO().getError());
							}
						}
					}
				});
	}
}
