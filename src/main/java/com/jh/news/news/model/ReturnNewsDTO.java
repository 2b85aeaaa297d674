/*
 * Holds one news item parsed from the server and fetches what belongs to it: its body page, its
 * comments page by page, and further replies to a comment. Fetched comments build up in a
 * transient ReturnCommentsDTO that queryComments updates on the UI thread. commentPage remembers
 * the last page that changed that store, so refresh and load-more calls have to go through the
 * same instance.
 */
package com.jh.news.news.model;

import android.app.Activity;

import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.util.GsonUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一条新闻; Gson 字段名即服务器的 JSON 键 (NewsId, Title, CreatedDate ...).
 */
public class ReturnNewsDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String NewsId;
	private String Title;
	private String Content;
	private Date CreatedDate;
	private Date ModifiedOn;
	private int Status;
	private String NewsPhoto;
	private String NewsUrl;
	private String PaperName;
	private int CommentCount;
	private int FavoriteCount;
	private int PraisesCount;
	private int ViewCount;
	private int OnTop;
	private Date FavoriteDate;
	private boolean Result;
	private String Error;
	// 已取到的评论 (不随新闻传递)
	private transient ReturnCommentsDTO returnCommentsDTO;
	/**
	 * The last page merged into the comment list. It is 0 before any fetch, so the first load-more
	 * asks for page 1, which also clears the list.
	 */
	private transient int commentPage;

	public String getNewsId() {
		return NewsId;
	}

	public void setNewsId(String newsId) {
		NewsId = newsId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public Date getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(Date createdDate) {
		CreatedDate = createdDate;
	}

	public Date getModifiedOn() {
		return ModifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		ModifiedOn = modifiedOn;
	}

	/** 4: 正文已缓存 */
	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getNewsPhoto() {
		return NewsPhoto;
	}

	public void setNewsPhoto(String newsPhoto) {
		NewsPhoto = newsPhoto;
	}

	/** 图片的完整地址: 相对路径接在图片服务地址后 */
	public String getNewsPhotoURL() {
		// Null, empty and absolute addresses come back unchanged; a relative value such as
		// pics/a.jpg becomes URL_IMAGE_BASE followed by "/pics/a.jpg".
		if (NewsPhoto == null || NewsPhoto.length() == 0 || NewsPhoto.startsWith("http")) {
			return NewsPhoto;
		}
		return HttpUtil.URL_IMAGE_BASE + "/" + NewsPhoto;
	}

	public void setNewsUrl(String newsUrl) {
		NewsUrl = newsUrl;
	}

	public String getNewsUrlNew() {
		return NewsUrl;
	}

	/** 正文地址: 服务器给的完整地址, 否则新闻浏览地址加新闻 id */
	public String getNewsUrlWithAdd() {
		// Any value that starts with http, https included, is used as is. Otherwise, even when
		// NewsUrl is set, the result is URL_NEWS_BROWSER followed directly by NewsId, with no
		// separator added.
		if (NewsUrl != null && NewsUrl.startsWith("http")) {
			return NewsUrl;
		}
		return HttpUtil.URL_NEWS_BROWSER + NewsId;
	}

	public String getPaperName() {
		return PaperName;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}

	public int getFavoriteCount() {
		return FavoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		FavoriteCount = favoriteCount;
	}

	public int getPraisesCount() {
		return PraisesCount;
	}

	public void setPraisesCount(int praisesCount) {
		PraisesCount = praisesCount;
	}

	public int getViewCount() {
		return ViewCount;
	}

	public void setViewCount(int viewCount) {
		ViewCount = viewCount;
	}

	public int getOnTop() {
		return OnTop;
	}

	public void setOnTop(int onTop) {
		OnTop = onTop;
	}

	public Date getFavoriteDate() {
		return FavoriteDate;
	}

	public void setFavoriteDate(Date favoriteDate) {
		FavoriteDate = favoriteDate;
	}

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		Error = error;
	}

	/**
	 * 取正文 html (在后台线程调用).
	 */
	public String queryHtml(Activity activity) throws ContextDTO.UnInitiateException {
		// Runs the request on the calling thread with an empty body and returns the raw reply; it
		// throws when the web client has not been initialized yet.
		JHHttpClient client = ContextDTO.getWebClient();
		return client.request(getNewsUrlWithAdd(), "");
	}

	public ReturnCommentsDTO getReturnCommentsDTO() {
		// The store is created on first read, so screens can bind to it before any fetch has
		// completed.
		if (returnCommentsDTO == null) {
			returnCommentsDTO = new ReturnCommentsDTO();
		}
		return returnCommentsDTO;
	}

	/** 取前 count 条评论 */
	public void queryRefreshNewsCommentList(Activity activity, int count, Runnable runnable) {
		queryComments(activity, 1, count, runnable);
	}

	/** 重新取最新的一页评论 */
	public void queryRefreshLastNewsCommentList(Activity activity, Runnable runnable) {
		queryComments(activity, 1, COMMENT_COUNT, runnable);
	}

	/** 再取一页评论, 接在已取到的后面 */
	public void queryMoreNewsCommentList(Activity activity, Runnable runnable) {
		// Asks for the page after commentPage, using the standard page size COMMENT_COUNT.
		queryComments(activity, commentPage + 1, COMMENT_COUNT, runnable);
	}

	private static final int COMMENT_COUNT = 20;

	/**
	 * 后台请求 URL_QUERY_NEWS_COMMENTS_NEW, 请求体 {"NewsId","PageIndex"(从 1 起),"Count"}, 回复 ReturnCommentsDTO;
	 * 回到主线程更新 getReturnCommentsDTO() (失败时 Result 为 false, 网络错误时 Error 为 null) 再运行 runnable.
	 */
	private void queryComments(final Activity activity, final int page, final int count, final Runnable runnable) {
		NewsApplication.getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// Stays null if the request or the parse throws; the UI step reads that as a
				// network failure.
				ReturnCommentsDTO reply = null;
				try {
					Map<String, Object> req = new LinkedHashMap<String, Object>();
					req.put("NewsId", NewsId);
					req.put("PageIndex", page);
					req.put("Count", count);
					reply = GsonUtil.parseMessage(ContextDTO.getWebClient().request(
							HttpUtil.URL_QUERY_NEWS_COMMENTS_NEW, GsonUtil.format(req)), ReturnCommentsDTO.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final ReturnCommentsDTO result = reply;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ReturnCommentsDTO comments = getReturnCommentsDTO();
						if (result != null && result.isResult()) {
							// Page 1 replaces the stored comments, and later pages are appended to
							// them.
							if (page == 1) {
								comments.getNewsInfoDTOs().clear();
							}
							comments.getNewsInfoDTOs().addAll(result.getNewsInfoDTOs());
							// An empty later page leaves commentPage unchanged: with commentPage
							// at 2, a load-more asks for page 3 and gets nothing, and the next
							// load-more asks for page 3 again.
							if (page == 1 || result.getNewsInfoDTOs().size() > 0) {
								commentPage = page;
							}
						}
						// Result and Error are overwritten even when the fetch fails, while the
						// comments fetched earlier are kept.
						comments.setResult(result != null && result.isResult());
						comments.setError(result == null ? null : result.getError());
						// The callback runs after every attempt, so it can tell success from
						// failure through getReturnCommentsDTO().isResult().
						runnable.run();
					}
				});
			}
		});
	}

	/**
	 * 同步取一条评论在 lastReply 之后的回复 (URL_QUERY_NEWS_REPLY, 请求体 QueryMoreReply); 失败时为 null.
	 */
	public static ReturnCommentsDTO queryMoreNewsReplyList(Activity activity, ReturnCommentDTO lastReply,
			ReturnCommentDTO parent) {
		try {
			// A null lastReply sends a null time, which the request class treats as starting from
			// the first reply. The page size is fixed at 5 and the page index at 1.
			QueryMoreReply req = new QueryMoreReply(parent.getCommentId(),
					lastReply == null ? null : lastReply.getCommentTime(), 5, 1);
			return GsonUtil.parseMessage(ContextDTO.getWebClient().request(HttpUtil.URL_QUERY_NEWS_REPLY,
					GsonUtil.format(req)), ReturnCommentsDTO.class);
		} catch (Exception e) {
			// Any exception, including one from a web client that is not initialized, yields null
			// instead of propagating.
			e.printStackTrace();
			return null;
		}
	}
}
