/*
 * The user's revelations screen. The list holds unsent records from the local database first,
 * followed by those the server returns. Sending a new revelation saves it locally in the SENDING
 * state, uploads its picture if it has one, then posts it; on success the local record is deleted
 * and the list is reloaded. Failures set FAILED, and a FAILED or STOPPED record is sent again by
 * tapping it. State 0 marks a record from the server; any other state marks a local one.
 */
package com.jh.news.disclose.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.common.utils.DateUtils;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.disclose.model.ReturnRevelationsDTO;
import com.jh.news.disclose.model.RevelationDTO;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的爆料：列出本地未发出的和服务器上的爆料；写一条（可带一张图片，图片先经 UpLoadService 上传）发送；
 * 删一条、全部删除。打开即清掉首页爆料按钮的红点。
 */
public class NewsDisclosedActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that ties the picture chooser to onActivityResult.
	 */
	private static final int PICK_PICTURE = 1;
	private EditText contentEdit;
	private ImageView pictureView;
	private TextView emptyView;
	/**
	 * Local copy of the picked picture for the next new revelation; null when none is picked, and
	 * reset after each send.
	 */
	private String picturePath;
	/**
	 * Backs the adapter; index 0 is shown first, which is where new records are added.
	 */
	private List<RevelationDTO> list = new ArrayList<RevelationDTO>();
	private RevelationAdapter adapter = new RevelationAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclose_activity);
		contentEdit = (EditText) findViewById(R.id.disclose_content);
		pictureView = (ImageView) findViewById(R.id.disclose_picture_view);
		emptyView = (TextView) findViewById(R.id.disclose_empty);
		findViewById(R.id.disclose_return).setOnClickListener(this);
		findViewById(R.id.disclose_delete_all).setOnClickListener(this);
		findViewById(R.id.disclose_picture).setOnClickListener(this);
		findViewById(R.id.disclose_send).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.disclose_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 已停止或发送失败的重发（有 GUID 的上传从断点续传）
				RevelationDTO dto = list.get(position);
				// SENDING records ignore taps, so a record in progress is not sent twice.
				if (dto.getState() == RevelationDBHelper.STOPPED || dto.getState() == RevelationDBHelper.FAILED) {
					send(dto);
				}
			}
		});
		// Opening the screen clears the unread-revelation flag that the push handler sets.
		UserSettingHelper.setNewDiscloseMessage(this, false);
		query();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.disclose_return:
			finish();
			break;
		case R.id.disclose_delete_all:
			deleteAll();
			break;
		case R.id.disclose_picture:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PICTURE);
			break;
		case R.id.disclose_send:
			sendNew();
			break;
		}
	}

	/** 选中的图片复制到本应用目录，上传时（含续传）用这份 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled chooser, or a result with no URI.
		if (requestCode != PICK_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// The timestamp in the name keeps each pick in its own file.
		File file = new File(getFilesDir(), "disclose_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			// The path is stored only after the copy completes, so a failed copy leaves the
			// previous choice unchanged.
			picturePath = file.getPath();
			pictureView.setImageURI(Uri.fromFile(file));
			pictureView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.disclose_fail);
		}
	}

	private void sendNew() {
		// Content is trimmed, so text made only of spaces is rejected.
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast(R.string.disclose_no_content);
			return;
		}
		RevelationDTO dto = new RevelationDTO();
		// A new GUID is the record's id and also the upload tag, which lets stopUpload and a
		// resent upload find the same transfer.
		dto.setId(GUID.getGUID());
		dto.setContent(content);
		dto.setPicturePath(picturePath);
		dto.setSubTime(DateUtils.GetCreenDate(null));
		dto.setState(RevelationDBHelper.SENDING);
		// Saved to the database before any network call, so the record is kept if sending fails or
		// the screen closes.
		RevelationDBHelper.getInstance().insert(dto, ContextDTO.getUserId());
		contentEdit.setText("");
		picturePath = null;
		pictureView.setVisibility(View.GONE);
		list.add(0, dto);
		showList();
		// The form is cleared and the record shown before sending, so the user sees it marked as
		// sending.
		send(dto);
	}

	/** 有图先上传图片，得到地址后再发爆料 */
	private void send(final RevelationDTO dto) {
		// Marks the record SENDING in memory, in the database and on screen, including when a
		// failed record is resent.
		setState(dto, RevelationDBHelper.SENDING);
		if (dto.getPicturePath() == null) {
			post(dto);
			return;
		}
		// The picture is uploaded under the record's id; on success its URL is stored on the
		// record and then posted, and on failure the record is marked FAILED. Progress callbacks
		// are ignored.
		UpLoadService.getInstance().executeRetryUploadTask(dto.getPicturePath(),
				new File(dto.getPicturePath()).getName(), dto.getId(), new UploadListener() {
					@Override
					public void success(String tag, String url) {
						dto.setPictureUrl(url);
						post(dto);
					}

					@Override
					public void failed(String tag, Exception e) {
						setState(dto, RevelationDBHelper.FAILED);
					}

					@Override
					public void setUploadedSize(float uploadedSize) {
					}

					@Override
					public void setUpAllSize(float allSize) {
					}
				});
	}

	private void post(final RevelationDTO dto) {
		// No loading text is passed for the post itself.
		excuteTask(new RevelationTask(HttpUtil.SEND_REVELATIONS, request(dto), null) {
			@Override
			public void success() {
				super.success();
				// The server now holds the revelation, so the local record and its picture copy
				// are deleted, and the reload shows it as a server entry.
				forget(dto);
				query();
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				setState(dto, RevelationDBHelper.FAILED);
			}
		});
	}

	private void query() {
		// On success the list is rebuilt from the user's local records followed by the server's
		// Data. On failure the list is left as it was and the failure toast is shown.
		excuteTask(new RevelationTask(HttpUtil.QUERY_REVELATIONS, request(null), getString(R.string.disclose_loading)) {
			@Override
			public void success() {
				super.success();
				list.clear();
				list.addAll(RevelationDBHelper.getInstance().getRevelations(ContextDTO.getUserId()));
				// A null Data leaves only the local records.
				if (reply.getData() != null) {
					list.addAll(reply.getData());
				}
				showList();
			}
		});
	}

	private void delete(final RevelationDTO dto) {
		// Local records are removed without any request; server records are removed from the list
		// only after the delete request succeeds.
		if (dto.getState() != 0) {
			forget(dto);
			list.remove(dto);
			showList();
			return;
		}
		RevelationDTO req = request(null);
		req.setId(dto.getId());
		excuteTask(new RevelationTask(HttpUtil.DELETE_REVELATIONS, req, getString(R.string.disclose_loading)) {
			@Override
			public void success() {
				super.success();
				list.remove(dto);
				showList();
			}
		});
	}

	private void deleteAll() {
		// Local records are forgotten only after the server delete succeeds, so after a failure
		// nothing is removed anywhere.
		excuteTask(new RevelationTask(HttpUtil.DELETE_ALL_REVELATIONS, request(null),
				getString(R.string.disclose_loading)) {
			@Override
			public void success() {
				super.success();
				for (RevelationDTO dto : list) {
					if (dto.getState() != 0) {
						forget(dto);
					}
				}
				list.clear();
				showList();
			}
		});
	}

	/** 请求体：应用、用户，及要发的爆料的编号、内容、图片地址 */
	private RevelationDTO request(RevelationDTO dto) {
		RevelationDTO req = new RevelationDTO();
		req.setAppId(AppSystem.getInstance().getAppId());
		req.setUserId(ContextDTO.getUserId());
		if (dto != null) {
			req.setId(dto.getId());
			req.setContent(dto.getContent());
			req.setPictureUrl(dto.getPictureUrl());
		}
		return req;
	}

	/** 本地记录不要了：停上传、删记录和复制的图片 */
	private void forget(RevelationDTO dto) {
		// The upload is stopped before the copied picture it reads from is deleted.
		UpLoadService.getInstance().stopUpload(dto.getId());
		RevelationDBHelper.getInstance().delete(dto.getId());
		if (dto.getPicturePath() != null) {
			new File(dto.getPicturePath()).delete();
		}
	}

	/**
	 * Keeps the record in memory, the database row and the list display in step.
	 */
	private void setState(RevelationDTO dto, int state) {
		dto.setState(state);
		RevelationDBHelper.getInstance().setState(dto.getId(), state);
		showList();
	}

	private void showList() {
		// The empty hint is visible exactly when the list has no records.
		emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/** 向一个爆料接口发请求；回复 IsSuccess 为假时失败 */
	private abstract class RevelationTask extends BaseActivityTask {
		private String url;
		private RevelationDTO req;
		/**
		 * Package-private so that the success overrides can read the parsed reply.
		 */
		ReturnRevelationsDTO reply;

		RevelationTask(String url, RevelationDTO req, String loading) {
			super(NewsDisclosedActivity.this, loading);
			this.url = url;
			this.req = req;
		}

		@Override
		public void doTask() throws JHException {
			try {
				String json = ContextDTO.getWebClient().request(url, GsonUtil.format(req));
				reply = GsonUtil.parseMessage(json, ReturnRevelationsDTO.class);
			} catch (ContextDTO.UnInitiateException e) {
				throw new JHException(e);
			}
			setSuccessFlag(reply != null && reply.isIsSuccess());
		}

		@Override
		public void fail(String errorMessage) {
			// Every failed revelation request ends with the same failure toast after the base
			// handling.
			super.fail(errorMessage);
			showToast(R.string.disclose_fail);
		}
	}

	private class RevelationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// A recycled row view is reused and only inflated when none is given.
				view = View.inflate(NewsDisclosedActivity.this, R.layout.disclose_item, null);
			}
			final RevelationDTO dto = list.get(position);
			((TextView) view.findViewById(R.id.disclose_item_content)).setText(dto.getContent());
			String time = dto.getSubTime() == null ? "" : dto.getSubTime();
			// A server record (state 0) shows only its time; local records add their state text.
			if (dto.getState() == RevelationDBHelper.SENDING) {
				time += "  " + getString(R.string.disclose_sending);
			} else if (dto.getState() == RevelationDBHelper.STOPPED) {
				time += "  " + getString(R.string.disclose_stopped);
			} else if (dto.getState() == RevelationDBHelper.FAILED) {
				time += "  " + getString(R.string.disclose_failed);
			}
			((TextView) view.findViewById(R.id.disclose_item_time)).setText(time);
			ImageView picture = (ImageView) view.findViewById(R.id.disclose_item_picture);
			// A server record shows its uploaded picture URL, a local record its copied file; the
			// image is hidden when that value is empty.
			String url = dto.getState() == 0 ? dto.getPictureUrl() : dto.getPicturePath();
			picture.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
			ImageLoader.load(NewsDisclosedActivity.this, picture, url, R.drawable.default_news_photo);
			// The listener is set again on each bind, so a recycled row deletes the record it
			// shows now.
			view.findViewById(R.id.disclose_item_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(dto);
				}
			});
			return view;
		}
	}
}
