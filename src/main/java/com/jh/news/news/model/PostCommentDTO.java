/*
 * Serves as both the request body and the result holder for posting a comment. queryPostComment
 * serializes this whole object with GsonUtil and sends it on a pool thread. It parses the reply
 * into a ReturnCommentDTO kept as currentDTO and sets Result and Error before posting the caller's
 * Runnable to the UI thread. hasDeleted then reports the case where the server returned the no_id
 * marker, detected through the stored error text.
 */
package com.jh.news.news.model;

import android.app.Activity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.news.R;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.util.GsonUtil;

import java.io.Serializable;
import java.util.concurrent.RejectedExecutionException;

public class PostCommentDTO implements Serializable {
	public static final String TAG = "PostComment";
	@Expose
	@SerializedName("Result")
	private boolean Result;// Indicate result status
	@SerializedName("Error")
	private String Error;
	private String commentId;
	private String location;
	private String newId = "";
	private String content = "";
	private String geographicInfo = "";
	private byte[] voices;// 语音的字节集合
	private ReturnCommentDTO currentDTO;

	public String getLocation() {
		return location;
	}

	public void setLocation(String loc) {
		this.location = loc;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setGeographicInfo(String geo) {
		geographicInfo = geo;
	}

	public String getNewId() {
		return newId;
	}

	public void setNewId(String newId) {
		this.newId = newId;

	}

	public void queryPostComment(final Activity context, final Runnable runnable) {
		// Result starts false, so any exception in the worker leaves the post marked as failed.
		Result = false;
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					// The request body is this object itself, so the content, news id and other
					// fields must be set before calling.
					String response = client.request(HttpUtil.URL_MANAGE_POST_COMMENTS, GsonUtil.format(PostCommentDTO.this));
					ReturnCommentDTO returnCommentDTO = GsonUtil.parseMessage(response, ReturnCommentDTO.class);
					setCurrentReturnCommentDTO(returnCommentDTO);
					// A returned id equal to the no_id string marks the news as deleted; a null
					// response or null id throws, which is caught below and leaves Result false.
					if (returnCommentDTO.getCommentId().equalsIgnoreCase(context.getString(R.string.no_id))) {
						setResult(false);
						setError(NewsApplication.getInstance().getString(R.string.news_has_deleted));
					}else {
						setResult(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					
				// The Runnable is posted on success and on failure alike, so it reads isResult and
				// hasDeleted to tell them apart.
				if (context != null && runnable != null)
					context.runOnUiThread(runnable);
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);
			}
		}
	}

	public void setCurrentReturnCommentDTO(ReturnCommentDTO dto) {
		this.currentDTO = dto;
	}

	public ReturnCommentDTO getCurrentReturnCommentDTO() {
		return currentDTO;
	}

	public boolean isResult() {
		return Result;
	}

	public boolean hasDeleted() {
		// True only when queryPostComment stored the news_has_deleted text as Error, because the
		// check compares against that same resource string.
		return !isResult() && getError() != null && getError().equalsIgnoreCase(NewsApplication.getInstance().getString(R.string.news_has_deleted));
	}
	
	public void setResult(boolean result) {
		this.Result = result;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		this.Error = error;
	}
	
	public byte[] getVoices() {
		return voices;
	}

	public void setVoices(byte[] voices) {
		this.voices = voices;
	}

	public String getContent() {
		return content;
	}

	public String getGeographicInfo() {
		return geographicInfo;
	}
}
