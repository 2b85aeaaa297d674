/*
 * Composes a comment, or a reply to a comment, with an emoji panel, and returns the outcome to the
 * screen that opened it. The two static starters pack the post object, the group position and the
 * draft into the intent. onCreate restores the draft as emoji text. send posts the trimmed content
 * and, on success, finishes with the server's comment. Leaving by back or by the title bar returns
 * the current text so the caller can keep it.
 */
package com.jh.news.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jh.contact.domain.ChatEmoji;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 写评论（commentId 为 ""）或回复（commentId 为被回复的评论）。
 * 发出后结果 100：{"currentReturnCommentDTO", "groupPositioin"}；返回时结果 200：{"commentContent" 草稿, "oldCommentId"}
 */
public class NewsCommentActivity extends BaseActivity {
	/**
	 * Read from the intent in onCreate; its commentId chooses comment or reply and is sent back as
	 * oldCommentId.
	 */
	private PostCommentDTO dto;
	private EditText edit;

	public static void startActivityWithNameFromComment(Activity activity, PostCommentDTO dto, String draft) {
		// Request code 0 and group -1: the caller gets a result but no group to attach it to.
		start(activity, dto, -1, draft, 0);
	}

	public static void startActivityWithNameFromReply(BaseActivity activity, PostCommentDTO dto, int groupPosition,
			String draft) {
		// FROMREPLY is the request code that CommentReplyMeActivity's onActivityResult accepts.
		start(activity, dto, groupPosition, draft, NewsCommentListActivity.FROMREPLY);
	}

	private static void start(Activity activity, PostCommentDTO dto, int groupPosition, String draft, int requestCode) {
		Intent intent = new Intent(activity, NewsCommentActivity.class);
		intent.putExtra("post", dto);
		intent.putExtra("groupPosition", groupPosition);
		intent.putExtra("draft", draft);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_comment);
		dto = (PostCommentDTO) getIntent().getSerializableExtra("post");
		View bar = findViewById(R.id.news_comment_titlebar);
		((TextView) bar.findViewById(R.id.include_nav_textview_title))
				.setText(TextUtils.isEmpty(dto.getCommentId()) ? R.string.write_comment : R.string.write_reply);
		bar.findViewById(R.id.include_nav_save_button_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button send = (Button) bar.findViewById(R.id.include_nav_save_button_save);
		send.setText(R.string.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		edit = (EditText) findViewById(R.id.news_comment_edit);
		String draft = getIntent().getStringExtra("draft");
		if (!TextUtils.isEmpty(draft)) {
			// The draft is stored as raw text with emoji codes; replace turns the codes back into
			// images, and the cursor is moved to the end.
			edit.setText(SmileyParser.getInstance().replace(draft));
			edit.setSelection(edit.length());
		}
		initFaces();
	}

	/** 表情面板：点一个表情就插入它的代码（显示为图片） */
	private void initFaces() {
		SmileyParser.getInstance();
		final List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (List<ChatEmoji> page : FaceConversionUtil.getInstace().emojiLists) {
			for (ChatEmoji emoji : page) {
				// Entries with id 0 or no character are skipped, and emojis is filled in the same
				// order as data, so one grid position indexes both lists.
				if (emoji.getId() != 0 && emoji.getCharacter() != null) {
					emojis.add(emoji);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("img", emoji.getId());
					data.add(item);
				}
			}
		}
		final GridView faces = (GridView) findViewById(R.id.news_comment_faces);
		faces.setAdapter(new SimpleAdapter(this, data, R.layout.news_comment_face, new String[] { "img" },
				new int[] { R.id.news_comment_face_img }));
		faces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatEmoji emoji = emojis.get(position);
				// Inserted at the selection start, so any selected text stays in place.
				edit.getText().insert(edit.getSelectionStart(), FaceConversionUtil.getInstace()
						.addFace(NewsCommentActivity.this, emoji.getId(), emoji.getCharacter()));
			}
		});
		findViewById(R.id.news_comment_face).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faces.setVisibility(faces.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	private void send() {
		// The trimmed text is both what gets sent and what is put on the returned comment;
		// whitespace-only input is rejected.
		final String content = edit.getText().toString().trim();
		if (content.length() == 0) {
			showToast(getString(R.string.comment_empty));
			return;
		}
		dto.setContent(content);
		// Without location info, the city is sent as an empty string.
		String city = NewsApplication.getCurrentUser().getLocationInfo() == null ? ""
				: NewsApplication.getCurrentUser().getLocationInfo().getCity();
		dto.setLocation(city);
		dto.setGeographicInfo("");
		showLoading(getString(R.string.loading));
		dto.queryPostComment(this, new Runnable() {
			@Override
			public void run() {
				hideLoading();
				if (dto.isResult()) {
					ReturnCommentDTO comment = dto.getCurrentReturnCommentDTO();
					// When the server gives no time, the local current time is filled in.
					if (comment.getCommentTime() == null) {
						comment.setCommentTime(new Date());
					}
					comment.setContent(content);
					Intent data = new Intent();
					data.putExtra("currentReturnCommentDTO", comment);
					// The group position from the starter is passed through unchanged; it is -1
					// for a plain comment.
					data.putExtra("groupPositioin", getIntent().getIntExtra("groupPosition", -1));
					setResult(100, data);
					finish();
				} else {
					// When the post reports the news as deleted, the server's message is shown;
					// otherwise a generic failure is shown. The screen stays open in both cases.
					showToast(dto.hasDeleted() ? dto.getError() : getString(R.string.comment_fail));
				}
			}
		});
	}

	/** 返回：把没发出的草稿交回去 */
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		// Sent untrimmed and even when empty, so the caller stores whatever is in the box.
		data.putExtra("commentContent", edit.getText().toString());
		data.putExtra("oldCommentId", dto.getCommentId());
		setResult(200, data);
		finish();
	}
}
