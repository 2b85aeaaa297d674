/*
 * Besides parsing a server reply, this type serves ReturnNewsDTO as its running store of comments:
 * that class fills this list and copies Result and Error into it.
 */
package com.jh.news.news.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表的回复；NewsInfoDTOs 里是评论
 */
public class ReturnCommentsDTO {
	private boolean Result;
	private String Error;
	private List<ReturnCommentDTO> NewsInfoDTOs;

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

	public List<ReturnCommentDTO> getNewsInfoDTOs() {
		// The list is created on first read, so it is never null and can be cleared or appended to
		// directly.
		if (NewsInfoDTOs == null) {
			NewsInfoDTOs = new ArrayList<ReturnCommentDTO>();
		}
		return NewsInfoDTOs;
	}

	public void setNewsInfoDTOs(List<ReturnCommentDTO> newsInfoDTOs) {
		NewsInfoDTOs = newsInfoDTOs;
	}
}
