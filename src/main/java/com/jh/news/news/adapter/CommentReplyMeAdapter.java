/*
 * Reuses the comment adapter for replies addressed to the user, where each group can come from a
 * different news item, so the news id is read per comment.
 */
package com.jh.news.news.adapter;

import com.jh.news.com.activity.BaseActivity;
import com.jh.news.news.model.ReturnCommentDTO;

import java.util.List;

public class CommentReplyMeAdapter extends CommentAndReplyListAdapter{

	public CommentReplyMeAdapter(BaseActivity context,List<ReturnCommentDTO> list, List<CharSequence> listExpressionParse) {
		super(context,list, listExpressionParse, "");
	}

	@Override
	public String getNewsId(int groupPosition) {
		return listInner.get(groupPosition).getNewsId();
	}

}
