/*
 * Runs one chat with a single contact, whose id is kept in otherSideId and also given to
 * MessageControler as the current session. The contact comes from the launching intent or, when
 * there is none, from the first pending notification message; onNewIntent can switch contacts the
 * same way. Incoming messages reach onMessage, are filtered to that contact, turned into
 * ChatMsgEntity objects and passed to the ContactDetailView send callback. Gallery picks and
 * camera photos are decoded or saved on a three-thread pool and then sent through the same
 * callback on the UI thread. Leaving by back or the title button stores the last exchange and can
 * return a session summary to ContactActivity.
 */
package com.jh.contact;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.MessageControler;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.ImageUtil;
import com.jh.contact.util.NetUtils;
import com.jh.contact.util.NotificationUtil;
import com.jh.contact.view.ContactDetailView;
import com.jh.contact.view.FaceRelativeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactDetailActivity extends BaseCollectActivity implements
		MessageObserver {

	/**
	 * Static, so it outlives this instance; exitSaveData sets it to null when the user leaves.
	 */
	public static ContactDTO contactDTO;

	private View contactTitle;

	/**
	 * Set to false in onCreate and to true in exitSaveData; volatile so a reader on another thread
	 * sees the change.
	 */
	public static volatile boolean isStopThreadTaskControl;
	// 与哪个用户进行聊天

	private String otherSideId = "";
	/**
	 * Request codes compared in onActivityResult to tell a gallery pick from a camera capture.
	 */
	public static int RESULT_LOAD_IMAGE = 1000;
	public static int RESULT_LOAD_CAMERA = 2000;

	/**
	 * Reset in onCreate; if it is set by the time the user leaves, exitSaveData turns it into the
	 * session summary and stores it through NewlyContactsHelper.
	 */
	public static ChatMsgEntity reqEntity;
	private ExecutorService executorService;

	private List<ChatMsgEntity> entities;

	/**
	 * Camera photos are written here under a time-based JPEG name.
	 */
	private String IMAGECACHEPATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/myImage/";

	private String fileName;
	/**
	 * Refreshed from the external storage state before each camera save; when false, the photo is
	 * sent without being written to a file.
	 */
	private boolean sdEnable = true;

	private ContactDetailView detailView;

	private FaceRelativeView.SendMessCall sendMessCall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These statics can survive from an earlier instance, so they are reset before the contact
		// is resolved.
		isStopThreadTaskControl = false;
		reqEntity = null;
		// 联系人须在setContentView之前确定：ContactDetailView在构造时就开始加载第一页
		contactDTO = (ContactDTO) this.getIntent().getSerializableExtra(
				"ContactDTO");
		if (contactDTO != null) {
			otherSideId = contactDTO.getUserid();
		}
		// With no contact in the intent, the chat opens on the first pending notification message;
		// if none is pending, contactDTO stays null and otherSideId stays empty.
		if (contactDTO == null) {

			if (!NotificationUtil.getInstance(this).isChatMsgEntitiesEmpty()) {
				MessageBody body = NotificationUtil.getInstance(this)
						.getMessageBodys().get(0);
				MessageBodyToContactDTO(body);
				clearNotification();
			}
		} else {
			clearNotification();
		}
		setContentView(R.layout.contactdetail);
		executorService = Executors.newFixedThreadPool(3);

		initView();
		sendMessCall = detailView.getSendMessCall();
		MessageControler.getInstance().addObserver(this);
		// Tells MessageControler which session is open; onDestroy sets it back to the empty
		// string.
		MessageControler.getInstance().setSessionId(otherSideId);
	}

	/**
	 * Builds the contact from a notification message's sender name, id and icon path, and makes
	 * that sender the chat partner.
	 */
	private void MessageBodyToContactDTO(MessageBody body) {
		contactDTO = new ContactDTO();
		contactDTO.setName(body.getUserName());
		contactDTO.setUserid(body.getFromid());
		contactDTO.setUrl(body.getIconPath());
		if (contactDTO != null) {
			otherSideId = contactDTO.getUserid();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// If the pending notifications come from the open chat, their messages go straight to
		// onMessage. For another user, the activity switches contact, session id and title, then
		// reloads the first page.
		if (!NotificationUtil.getInstance(this).isChatMsgEntitiesEmpty()) {
			String userid = NotificationUtil.getInstance(this)
					.getPersonalUserId();
			if (!TextUtils.isEmpty(userid)) {
				if (userid.equals(otherSideId)) {
					onMessage(NotificationUtil.getInstance(this)
							.getMessageBodys());
					clearNotification();
				} else {
					MessageBody body = NotificationUtil.getInstance(this)
							.getMessageBodys().get(0);
					MessageBodyToContactDTO(body);
					MessageControler.getInstance().setSessionId(otherSideId);
					((TextView) contactTitle.findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(contactDTO.getName()) ? "佚名" : contactDTO.getName());
					detailView.getFristPage();
					clearNotification();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing on every resume removes notifications that arrived while the chat was in the
		// background.
		clearNotification();
	}

	private void initView() {
		// 联系人详情列表
		detailView = (ContactDetailView) this
				.findViewById(R.id.contactdetail);
		// 联系人（自定义标题）
		contactTitle = findViewById(R.id.contacttitle);

		String userName = "佚名";
		if (contactDTO != null) {
			userName = contactDTO.getName();
		}

		// A null or empty name falls back to the placeholder title.
		if (TextUtils.isEmpty(userName)) {
			userName = "佚名";
		}
		((TextView) contactTitle.findViewById(R.id.tv_title)).setText(userName);
		((ImageView) contactTitle.findViewById(R.id.iv_retu))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						exitSaveData();
						finish();
					}
				});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Saving runs on key up, before the default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitSaveData();
		}
		return super.onKeyUp(keyCode, event);
	}

	private void exitSaveData() {
		isStopThreadTaskControl = true;
		// ContactActivity is brought forward only when a last message and a contact both exist.
		// The NewlyContactsDto carries the last message's date, read flag and name, plus the
		// contact's icon and id.
		if (reqEntity != null && contactDTO != null) {
			Intent intent = new Intent(ContactDetailActivity.this,
					ContactActivity.class);
			NewlyContactsDto contactsDto = new NewlyContactsDto();
			contactsDto.setDate(reqEntity.getDate());
			contactsDto.setRead(reqEntity.isRead());
			contactsDto.setName(reqEntity.getContactDTO().getName());
			contactsDto.setHeadsculpture(contactDTO.getUrl());
			contactsDto.setOthersideuserid(contactDTO.getUserid());
			intent.putExtra("session", contactsDto);
			// 回到已有的联系人界面(onNewIntent)，而不是再开一个
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		// Cleared once the intent is built; the save below uses reqEntity, not contactDTO.
		contactDTO = null;
		// 保存最后一个对话
		if (reqEntity != null) {
			// The close and the database insert run on the pool; any exception is printed and
			// otherwise ignored.
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						detailView.close();
						reqEntity.setReadFromNewlyContacts(true);// 已读
						NewlyContactsHelper.getInstance(
								ContactDetailActivity.this).insert(reqEntity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the session id and removing the observer stop message delivery to this
		// instance.
		MessageControler.getInstance().setSessionId("");
		MessageControler.getInstance().removeObserver(this);
		executorService.shutdown();
		if (entities != null) {
			entities.clear();
			entities = null;
		}
	}

	@Override
	protected void onPause() {
		// 关闭语音播放
		AudioTool.getInstance().StopPlayRecord();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent skips both branches and the super call.
		if (data != null) {
			if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
				// 从相册选择图片
				Uri selectedImage = data.getData();
				// Asks the media provider for the file-path column of the chosen item.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// Move to first row; no cursor, no row or no path is not an image
				String path = null;
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					path = columnIndex < 0 ? null : cursor.getString(columnIndex);
				}
				final String picturePath = path;

				// Only paths ending with one of these extensions are accepted, and the check is
				// case-sensitive. For example, photo.JPG is rejected with the error toast.
				if (picturePath == null || !(picturePath.endsWith("png") || picturePath
						.endsWith("jpg") || picturePath.endsWith("bmp")
						|| picturePath.endsWith("dib")
						|| picturePath.endsWith("jpeg")
						|| picturePath.endsWith("jfif")
						|| picturePath.endsWith("jpe")
						|| picturePath.endsWith("tif")
						|| picturePath.endsWith("tiff")
						|| picturePath.endsWith("gif")
						|| picturePath.endsWith("swf") || picturePath
							.endsWith("svg"))) {
					if (cursor != null)
						cursor.close();
					BaseToastV
							.getInstance(getApplicationContext())
							.showToastShort(
									getResources().getString(
											R.string.errorimage));
					return;
				}

				// The path is cached first; decoding the full file then runs on the pool rather
				// than the main thread.
				ImageUtil.putToCache(this, picturePath);
				cursor.close();
				executorService.submit(new Runnable() {

					@Override
					public void run() {
						final Bitmap bitmap = BitmapFactory
								.decodeFile(picturePath);

						// The SoftReference lets the garbage collector reclaim the bitmap under
						// memory pressure while the entity still holds the reference.
						final SoftReference<Bitmap> messageImage = new SoftReference<Bitmap>(
								bitmap);
						runOnUiThread(new Runnable() {
							public void run() {
								// A file BitmapFactory cannot decode yields null, which shows the
								// error toast instead of sending.
								if (bitmap == null) {
									BaseToastV
											.getInstance(
													getApplicationContext())
											.showToastShort(
													getResources()
															.getString(
																	R.string.errorimage));
								} else {
									sendMessCall
											.MessCall(getChatMsgEntityonType(
													picturePath, messageImage));
								}

							}
						});
					}
				});

			} else if (RESULT_LOAD_CAMERA == requestCode
					&& resultCode == RESULT_OK) {
				// The mount state is read on the main thread; the pool task reads sdEnable
				// afterwards.
				String status = Environment.getExternalStorageState();
				if (!status.equals(Environment.MEDIA_MOUNTED)) {
					sdEnable = false;
				} else {
					sdEnable = true;
				}
				DateFormat formatter = new DateFormat();
				final String picName = formatter.format("yyyyMMddhhmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";
				// The camera returns its picture as the data extra of the result intent.
				final Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				executorService.submit(new Runnable() {

					@Override
					public void run() {
						// The photo is saved as JPEG at quality 100 and then cached; a
						// FileNotFoundException is printed and the bitmap is still sent.
						if (sdEnable) {
							File file = new File(IMAGECACHEPATH);
							if (!file.exists()) {
								file.mkdirs();
							}
							fileName = IMAGECACHEPATH + picName;
							FileOutputStream outStream = null;
							try {
								outStream = new FileOutputStream(fileName);
								bitmap.compress(Bitmap.CompressFormat.JPEG,
										100, outStream);
								ImageUtil.putToCache(
										ContactDetailActivity.this, fileName);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} finally {
								if (outStream != null) {
									try {
										outStream.flush();
										outStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
						// The same in-memory bitmap is sent whether or not it was written to
						// storage.
						final SoftReference<Bitmap> messageImage = new SoftReference<Bitmap>(
								bitmap);
						runOnUiThread(new Runnable() {
							public void run() {
								sendMessCall
										.MessCall(getChatMsgEntityonType(
												fileName, messageImage));
							}
						});
					}
				});
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onMessage(List<MessageBody> news) {
		if (news != null) {
			// Several messages are sent as one list of only those from otherSideId, which may be
			// empty. A single message is sent alone only if it comes from the open contact. Sender
			// ids are trimmed before comparing.
			if (news.size() > 1) {
				entities = new ArrayList<ChatMsgEntity>();
				for (MessageBody body : news) {
					if (body.getFromid().trim().equals(otherSideId)) {
						entities.add(MessageBodyToChatMsgEntity(body));
					}
				}
				sendMessCall.MessCall(entities);
			} else {
				for (MessageBody body : news) {
					if (body.getFromid().trim().equals(otherSideId)) {
						sendMessCall.MessCall(MessageBodyToChatMsgEntity(body));
					}
				}
			}
			// Notifications are cleared unless NetUtils.isKeyguard returns true for this context.
			if (!NetUtils.isKeyguard(this)) {
				clearNotification();
			}
		}

	}

	/**
	 * Builds an outgoing image message: sent by this user, already read, with the file path as its
	 * text and the bitmap attached.
	 */
	private ChatMsgEntity getChatMsgEntityonType(String path,
			SoftReference<Bitmap> messageImage) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setComMeg(false);
		entity.setOurSelf(true);
		entity.setRead(true);
		entity.setReadFromNewlyContacts(false);
		// 3: 图片消息
		entity.setType(3);
		entity.setMessage(path);
		entity.setMessageImage(messageImage);
		return entity;
	}

	/**
	 * Converts an incoming message, stamped with the local receive time and marked as from the
	 * other side. It is tied to the current contactDTO and to the user id from ContextDTO.
	 */
	private ChatMsgEntity MessageBodyToChatMsgEntity(MessageBody body) {
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		chatMsgEntity.setDate(new Date());
		chatMsgEntity.setMessage(body.getMessage());
		chatMsgEntity.setType(body.getType());
		chatMsgEntity.setReadFromNewlyContacts(true);
		chatMsgEntity.setOurSelf(false);
		chatMsgEntity.setComMeg(true);
		chatMsgEntity.setUserid(ContextDTO.getUserId());
		// 类型2的消息初始为未读
		chatMsgEntity.setRead(body.getType() != 2);
		chatMsgEntity.setContactDTO(contactDTO);
		chatMsgEntity.setSoundTime(body.getSoundtime());
		return chatMsgEntity;
	}

	/**
	 * Runs on the calling thread, unlike the pooled clearing in ContactActivity.
	 */
	private void clearNotification() {
		// clear notification
		if (!NotificationUtil.getInstance(this).isChatMsgEntitiesEmpty()) {
			NotificationUtil.getInstance(this).clearNotification();
		}
	}

}
