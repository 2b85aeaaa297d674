/*
 * Shows the current user's own comments in an expandable list, with a pull-down to refresh and a
 * pull-up to load more. initdata builds the adapter over the shared list listAllNewsComment and
 * one background task. That task reads the cached comments from NewsMyCommentsDBHelper and asks
 * the server for a page of 20. It may also send a sync request covering the time span already
 * held, to learn which comments got replies or were deleted. success merges the page into the
 * list, caches the page and applies the sync flags. The refresh and getMore flags pick the request
 * mode, and each completion path clears them.
 */
package com.jh.news.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.HttpUtil;
import com.jh.contact.view.ProgressDialog;
import com.jh.news.news.adapter.MyCommentAdapterNew;
import com.jh.news.news.db.NewsMyCommentsDBHelper;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnCommentsDTO;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.news.v4.HomePaperActivity;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MyCommentNewActivity1 extends BaseActivity implements View.OnClickListener{
	
	private TextView title;
	private Button title_rightButton;
	private Button returnButton;
	
	private ExpandableListView expandableListView;
	private MyCommentAdapterNew commentAdapterNew;
	// only first time go in enter use
	private boolean firstIn = true;
	/**
	 * Set by a footer pull. doTask uses it only while refresh is false.
	 */
	private boolean getMore;
	private PullToRefreshView refreshControl;
	private LinearLayout nocomment;
	private BaseActivityTask getcommentTask;
	/**
	 * The same list instance is handed to the adapter, so changes made to it followed by
	 * notifyDataSetChanged update the screen. Replacing it would cut that link.
	 */
	private List<ReturnCommentDTO> listAllNewsComment = new ArrayList<ReturnCommentDTO>();
	/**
	 * Starts true, so the first load runs as a refresh.
	 */
	private boolean refresh = true;
	private List<ReturnCommentDTO> templist;
	private boolean fromNewsContent = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment_new);
		findViewById();
		initdata();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_CODE_GO_TO_NEWS_CONTENT with RESULT_OK reloads everything as a refresh.
		if(requestCode==HomePaperActivity.REQUEST_CODE_GO_TO_NEWS_CONTENT && RESULT_OK == resultCode){
			fromNewsContent = true;
			refresh = true;
			initdata();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initdata() {

		title.setText(R.string.mycomment);
		title_rightButton.setVisibility(View.INVISIBLE);
		
		expandableListView.setGroupIndicator(null);
		expandableListView.setDividerHeight(0);
		expandableListView.setSelector(android.R.color.transparent);
		// Returning true consumes the tap, so tapping a group never collapses or expands it.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				return true;
			}
		});
		
		commentAdapterNew = new MyCommentAdapterNew(this, listAllNewsComment, expandableListView);
		expandableListView.setAdapter(commentAdapterNew);
		
		
		// 刷新control
				refreshControl.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// A header pull marks a refresh, so doTask asks for comments newer than
						// the newest cached one.
						executeExclude(getcommentTask);
						refresh = true;
					}
				});
				refreshControl.setFootviewText(R.string.loadmorecomment);
				refreshControl.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						executeExclude(getcommentTask);
						getMore = true;
					}
				});
				
		// The fields below carry results from doTask, which runs in the background, to success or
		// fail.
		getcommentTask = new  BaseActivityTask(this,null){

			ReturnCommentsDTO commentsDTO = null;
			List<ReturnCommentDTO> dbList = null;
			MySyncCommentResultDto mySyncCommentResultDto = null;
			ProgressDialog progressDialog = null;

			protected void dialogFinish() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}

			@Override
			public void prepareTask(Void... params) {
				if (firstIn) {
					progressDialog = new ProgressDialog(MyCommentNewActivity1.this,true);
					progressDialog.setMessage(MyCommentNewActivity1.this.getResources().getString(R.string.loading));
					progressDialog.show();
					firstIn = false;
				}
				super.prepareTask(params);
			}

			@Override
			public void doTask() throws JHException {
				try {
					// Index 0 of the cache is treated as the newest comment and the last index as
					// the oldest, as the end and start times below show.
					dbList = NewsMyCommentsDBHelper.getInstance().getComments();
					JHHttpClient jhHttpClient = ContextDTO.getWebClient();

					MyCommentReq commentReq = new MyCommentReq();
					commentReq.setAppId(AppSystem.getInstance().getAppId());
					// The page size is 20. newold is 0 when asking for comments newer than
					// datetime and 1 when asking for older ones.
					commentReq.setFetchCount(20);
					commentReq.setUserId(ContextDTO.getCurrentUserId());

					MySyncCommentReq syncCommentReq = null;
					if (refresh) {
						// With an empty cache, no datetime is set and no sync request is built, so
						// the server returns its default first page.
						if (!dbList.isEmpty()) {
							commentReq.setDatetime(dbList.get(0).getCommentTime());
							commentReq.setNewold(0);

							syncCommentReq = new MySyncCommentReq();
							syncCommentReq.setAppId(AppSystem.getInstance().getAppId());
							syncCommentReq.setEndTime(dbList.get(0).getCommentTime());
							syncCommentReq.setStartTime(dbList.get(dbList.size() - 1).getCommentTime());
							syncCommentReq.setUserId(ContextDTO.getUserId());
						}
					} else if (getMore) {
						// Anchors on the last comment on screen. If the list is empty, get throws,
						// and the catch below turns that into fail.
						commentReq.setDatetime(listAllNewsComment.get(listAllNewsComment.size() - 1).getCommentTime());
						commentReq.setNewold(1);

						syncCommentReq = new MySyncCommentReq();
						syncCommentReq.setAppId(AppSystem.getInstance().getAppId());
						syncCommentReq.setEndTime(listAllNewsComment.get(0).getCommentTime());
						syncCommentReq.setStartTime(listAllNewsComment.get(listAllNewsComment.size() - 1).getCommentTime());
						syncCommentReq.setUserId(ContextDTO.getUserId());
					}

					// A failed sync request is only printed. mySyncCommentResultDto then stays
					// null, and success skips the sync step.
					if (syncCommentReq != null) {
						try {
							String syncResponse = jhHttpClient.request(HttpUtil.URL_SYNC_MYCOMMENTS,
									com.jh.util.GsonUtil.format(syncCommentReq));
							mySyncCommentResultDto = com.jh.util.GsonUtil.parseMessage(syncResponse,
									MySyncCommentResultDto.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					String resStr = jhHttpClient.requestGzip(HttpUtil.URL_QUERY_MYCOMMENTS,
							GsonUtil.format(commentReq));
					commentsDTO = GsonUtil.parseMessage(resStr, ReturnCommentsDTO.class);
					// A null reply or a false result counts as failure and routes to fail.
					if (commentsDTO == null || !commentsDTO.isResult())
						throw new JHException();
				} catch (Exception e) {
					e.printStackTrace();
					throw new JHException();
				}

			}

			@Override
			public void fail(String errorMessage) {
				dialogFinish();
				// 将刷新状态置回
				if (getMore) {
					refreshControl.onFooterRefreshComplete();
					getMore = false;
				} 
				if (refresh) {
					refreshControl.onHeaderRefreshComplete();
					refresh = false;
				}
				// With nothing on screen, the tip becomes a retry button that runs initdata again.
				if(listAllNewsComment == null || listAllNewsComment.size() == 0){
					nocomment.setVisibility(View.VISIBLE);
					TextView tip = (TextView)nocomment.findViewById(R.id.tip);
					tip.setText(R.string.get_comment_fail_click_pic_refresh);
					nocomment.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							nocomment.setVisibility(View.GONE);
							initdata();
						}
					});
				} else {
					nocomment.setVisibility(View.INVISIBLE);
				}
				MyCommentNewActivity1.this.hideLoading();
			}

			@Override
			public void success() {
				
				dialogFinish();
				if(commentsDTO != null && commentsDTO.isResult() ){
					// Worked example: the cache holds [c5, c4] and a refresh returns [c7, c6], so
					// the list becomes [c7, c6, c5, c4]. A later load more returns [c3, c2], which
					// is appended, giving [c7 … c2].
					templist = commentsDTO.getNewsInfoDTOs();
					// An empty cache means the server page alone becomes the list; that load
					// counts as the refresh, so the refresh state is cleared here too.
					if (dbList.size() == 0) {
							listAllNewsComment.clear();
						if (templist != null && templist.size() != 0) {
							listAllNewsComment.addAll(templist);
						}
						refreshControl.onHeaderRefreshComplete();
						refresh = false;
					} else
						if (refresh) {
							listAllNewsComment.clear();
							listAllNewsComment.addAll(dbList);
							if (templist != null && templist.size() != 0) {
								listAllNewsComment.addAll(0, templist);
							}	
							refreshControl.onHeaderRefreshComplete();
							refresh = false;
						} else {
							refreshControl.onFooterRefreshComplete();
								if (templist != null && templist.size() != 0) {
									listAllNewsComment.addAll(templist);
								}
							getMore = false;
						}
					if (templist != null && templist.size() != 0) {
						// Caching each fetched page means the next refresh's dbList already
						// includes it, and its newest time becomes the next anchor.
						NewsMyCommentsDBHelper.getInstance().saveComments(templist);
					}
				}
				
				if (mySyncCommentResultDto != null) {
					List<MySyncCommentResult> mySyncCommentResults = mySyncCommentResultDto.getData();
					// For each shown comment whose id matches a sync result, IsReply sets the
					// reply count to 1. IsDel removes the comment from both the list and the
					// cache.
					if (mySyncCommentResultDto.isIsSuccess() && mySyncCommentResults != null
							&& mySyncCommentResults.size() > 0) {
						if (listAllNewsComment != null && listAllNewsComment.size() > 0) {
							for (Iterator<ReturnCommentDTO> iterator = listAllNewsComment.iterator(); iterator
									.hasNext();) {
								ReturnCommentDTO commentDTO = iterator.next();
								for (MySyncCommentResult mySyncCommentResult : mySyncCommentResults) {
									if (mySyncCommentResult.getCommentId().equals(commentDTO.getCommentId())
											&& mySyncCommentResult.IsReply) {
										commentDTO.setReplyCount(1);
									}
									if (mySyncCommentResult.getCommentId().equals(commentDTO.getCommentId())
											&& mySyncCommentResult.IsDel) {
										iterator.remove();
										NewsMyCommentsDBHelper.getInstance().deleteComment(commentDTO.getCommentId());
									}
								}
							}
						}
					}
				}
				// Runs after every change to the list, including the sync removals, so the adapter
				// redraws once.
				commentAdapterNew.notifyDataSetChanged();
				if(listAllNewsComment == null || listAllNewsComment.size() == 0){
					nocomment.setVisibility(View.VISIBLE);
				} else {
					nocomment.setVisibility(View.INVISIBLE);
				}
				super.success();
			}
			
		};
		
		
		executeExclude(getcommentTask);
		
	}


	private void findViewById() {
		
		title = (TextView) findViewById(R.id.include_nav_usercenter_title);
		title_rightButton = (Button) findViewById(R.id.include_nav_usercenter_exit);
		returnButton = (Button) findViewById(R.id.include_nav_usercenter_return);
		
		returnButton.setOnClickListener(this);
		
		expandableListView = (ExpandableListView) findViewById(R.id.mycomment_listview);
		refreshControl = (PullToRefreshView) findViewById(R.id.pulltorefresh);
		nocomment = (LinearLayout) findViewById(R.id.nocommentshow);
		
	}


	@Override
	public void onClick(View v) {
		if(v == returnButton){
			finish();
		}
	}


	/**
	 * Fills listExpressionParse with each comment's content after smiley replacement, in the same
	 * order, so index i matches comment i. The output list is cleared first. A
	 * NullPointerException stops the loop and leaves only the entries added so far.
	 */
	public static void setExpressionParse(List<CharSequence> listExpressionParse,
			List<ReturnCommentDTO> listAllNewsComment) {
		try {
			SmileyParser smilep = SmileyParser.getInstance();
			listExpressionParse.clear();
			for (ReturnCommentDTO returnCommentDTO : listAllNewsComment) {
				String comment = returnCommentDTO.getContent();
				CharSequence content = smilep.replace(comment);
				listExpressionParse.add(content);
			}

		} catch (NullPointerException e) {
			e.printStackTrace();

		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Parsed from the sync reply by GsonUtil. The capitalised field name Data is the key Gson
	 * matches by default.
	 */
	private class MySyncCommentResultDto extends ReturnInfoDTOExt {

		private List<MySyncCommentResult> Data;

		public List<MySyncCommentResult> getData() {
			return Data;
		}

		public void setData(List<MySyncCommentResult> data) {
			Data = data;
		}

	}

	/**
	 * Serialized by GsonUtil.format as the sync request body. startTime is the oldest time held
	 * and endTime the newest.
	 */
	private class MySyncCommentReq {

		private String appId;
		private String userId;
		private Date startTime;
		private Date endTime;

		public String getAppId() {
			return appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}


		public Date getStartTime() {
			return startTime;
		}

		public void setStartTime(Date startTime) {
			this.startTime = startTime;
		}

		public Date getEndTime() {
			return endTime;
		}

		public void setEndTime(Date endTime) {
			this.endTime = endTime;
		}

	}

	/**
	 * Serialized as the body of the comment-page request. datetime is the anchor time that newold
	 * measures from.
	 */
	private class MyCommentReq {
		private String appId;
		private String userId;
		private int fetchCount;
		private int newold;
		private Date datetime;

		public String getAppId() {
			return appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public int getFetchCount() {
			return fetchCount;
		}

		public void setFetchCount(int fetchCount) {
			this.fetchCount = fetchCount;
		}

		public int getNewold() {
			return newold;
		}

		public void setNewold(int newold) {
			this.newold = newold;
		}

		public Date getDatetime() {
			return datetime;
		}

		public void setDatetime(Date datetime) {
			this.datetime = datetime;
		}

	}
	/**
	 * One sync entry per comment id. success reads IsReply and IsDel directly as fields.
	 */
	private class MySyncCommentResult {
		private String CommentId;
		private boolean IsReply;
		private boolean IsDel;

		public String getCommentId() {
			return CommentId;
		}

		public void setCommentId(String commentId) {
			CommentId = commentId;
		}

		public boolean isIsReply() {
			return IsReply;
		}

		public void setIsReply(boolean isReply) {
			IsReply = isReply;
		}

		public boolean isIsDel() {
			return IsDel;
		}

		public void setIsDel(boolean isDel) {
			IsDel = isDel;
		}

	}
	
	
}
