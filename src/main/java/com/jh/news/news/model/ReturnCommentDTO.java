/*
 * Holds one comment or reply as sent by the server, with its nested replies in ReplyComments and a
 * lazily fetched profile of its author. queryUserInfo fetches that profile by UserId on the shared
 * thread pool and stores it before calling back on the UI thread. From that callback on,
 * getReturnUserDTO is non-null.
 */
package com.jh.news.news.model;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.jh.common.bean.ContextDTO;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.usercenter.model.ReturnUserDTO;
import com.jh.util.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一条评论（或回复），ReplyComments 为其回复
 */
public class ReturnCommentDTO implements Serializable {
	private String CommentId;
	private String Content;
	private Date CommentTime;
	private String NewsTitle;
	private String NewsId;
	private String UserId;
	private String UserName;
	private String UserPhoto;
	private String Location;
	private String GeographicInformation;
	private int ReplyCount;
	private List<ReturnCommentDTO> ReplyComments;
	// 评论人资料，queryUserInfo 取得
	private transient ReturnUserDTO returnUserDTO;

	/**
	 * 取评论人的资料，完成后在界面线程执行 runnable
	 */
	public void queryUserInfo(final Activity context, final Runnable runnable) {
		NewsApplication.getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The request body has a single userId key, whose value is read from UserId
					// when the task runs on the pool thread.
					JsonObject req = new JsonObject();
					req.addProperty("userId", UserId);
					String res = ContextDTO.getWebClient().request(HttpUtil.URL_QUERY_USER_INFO_BY_ID, req.toString());
					returnUserDTO = GsonUtil.parseMessage(res, ReturnUserDTO.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If the request throws, any profile from an earlier call is kept. A null parse
				// result, or a failure with no earlier profile, leaves an empty ReturnUserDTO, so
				// callers need no null check.
				if (returnUserDTO == null) {
					returnUserDTO = new ReturnUserDTO();
				}
				// The callback runs on the UI thread whether or not the fetch succeeded.
				context.runOnUiThread(runnable);
			}
		});
	}

	public ReturnUserDTO getReturnUserDTO() {
		return returnUserDTO;
	}

	public String getCommentId() {
		return CommentId;
	}

	public void setCommentId(String commentId) {
		CommentId = commentId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public Date getCommentTime() {
		return CommentTime;
	}

	public void setCommentTime(Date commentTime) {
		CommentTime = commentTime;
	}

	public String getNewsTitle() {
		return NewsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		NewsTitle = newsTitle;
	}

	public String getNewsId() {
		return NewsId;
	}

	public void setNewsId(String newsId) {
		NewsId = newsId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public String getGeographicInformation() {
		// Never returns null: a missing value reads as an empty string.
		return GeographicInformation == null ? "" : GeographicInformation;
	}

	public int getReplyCount() {
		return ReplyCount;
	}

	public void setReplyCount(int replyCount) {
		ReplyCount = replyCount;
	}

	public List<ReturnCommentDTO> getReplyComments() {
		// The list is created on first read, so callers can add replies without a null check; the
		// returned list is the stored one.
		if (ReplyComments == null) {
			ReplyComments = new ArrayList<ReturnCommentDTO>();
		}
		return ReplyComments;
	}

	public void setReplyComments(List<ReturnCommentDTO> replyComments) {
		ReplyComments = replyComments;
	}
}
