/*
 * Renders a chat conversation in a ListView and sends the user's new messages. Each row is laid
 * out from a ChatMsgEntity as text, voice clip or picture, on the right for the user's own
 * messages and on the left for others. Text spans, database writes and state updates run on a
 * shared pool, and their results come back to the list's thread through the handler, which checks
 * the view's tag first. Outgoing messages go into a queue drained by a polling thread: text is
 * sent over the socket directly, and files are uploaded first. Socket receipts are matched back to
 * entities through a UUID map.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.image.ImageLoader;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.protocal.ContactReqHandler;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.common.utils.CellphonePropertiesUtils;
import com.jh.common.utils.CommonImageFactory;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.R;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.ContactDetailComMegStateThread;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.NetUtils;
import com.jh.contact.view.SoundRecordingView;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChatMsgAdapter extends BaseAdapter {
	private int defaultWidth = 38;// 录音条默认宽度
	private String meName = "";
	private String meImage = "";
	/**
	 * Message codes for the handler: span text ready, decoded bitmap ready, and a send state that
	 * needs a redraw.
	 */
	private int SpannableMake = 8;
	private int ImageMake = 6;
	private int CommegMake = 68;
	private int LEFTTYPE = 0;
	private int RIGHTTYPE = 1;
	private CellphonePropertiesUtils.Screen screen;

	/**
	 * Built on the thread that creates the adapter, so pool and upload callbacks reach views only
	 * through these messages. A text or bitmap result is applied only if the view's tag still
	 * holds the same entity, so a row recycled for another message while the work ran is left
	 * alone.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == SpannableMake) {
				Bean bean = (Bean) msg.obj;
				ChatMsgEntity msgEntity = bean.entity;
				ChatMsgEntity msgEntityTag = (ChatMsgEntity) bean.textView
						.getTag(R.id.chat_message);
				if (msgEntity == msgEntityTag) {
					bean.textView.setText(bean.spannableString);
				}
			}
			if (ImageMake == msg.what) {
				ImageBean imageBean = (ImageBean) msg.obj;
				ChatMsgEntity msgEntity = imageBean.entity;
				ChatMsgEntity msgEntityTag = (ChatMsgEntity) imageBean.imageView
						.getTag(R.id.chat_message_image);
				if (msgEntity == msgEntityTag) {
					if (imageBean.bitmap != null) {
						imageBean.imageView.setImageBitmap(imageBean.bitmap);
					}
				}

			}
			if (CommegMake == msg.what) {

				ChatMsgAdapter.this.notifyDataSetChanged();
			}
			return false;
		}
	});

	/**
	 * The row stores its list position under R.id.key. The send-state icon resends the user's own
	 * failed message. A tap elsewhere opens a picture (type 3) or toggles voice playback (type 2).
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag(R.id.key) != null && v.getTag(R.id.key) instanceof Integer) {
				Integer index = (Integer) v.getTag(R.id.key);
				if (index != null) {
					ChatMsgEntity entity = coll.get(index);
					if (v.getId() == R.id.chat_uploadfailorunread) {
						if (entity.isOurSelf()) {
							entity.setComMeg(true);
							SendMessage(entity);
							ChatMsgAdapter.this.notifyDataSetChanged();
						}

					} else {
						if (entity.getType() == 3) {
							showImage(entity.getMessage());
						} else if (entity.getType() == 2) {
							ImageView des = (ImageView) v
									.getTag(R.id.chat_message_audio);
							des.setTag(index);
							// A second tap on the clip that is animating stops it; otherwise any
							// running animation is stopped before the new clip starts.
							if (isPlayAnim(des) && audioTool.isPlaying()) {
								stopAnim();
								audioTool.StopPlayRecord();

							} else {
								if (audioTool.isPlaying()) {
									stopAnim();
								}
								if (cacheImageView != null) {
									stopAnim();
								}

								// A clip that is not an HTTP URL is played from disk and marked
								// read in memory and in the database. A remote clip is downloaded
								// first, and the user taps again to play it.
								if (isLocalSound(entity.getMessage())) {
									cacheImageView = des;
									startAnim();
									File file = new File(entity.getMessage());
									try {
										audioTool.playAudioFileAsy(context,
												completionListener, file);
									} catch (Exception e) {
										e.printStackTrace();
										stopAnim();
									}
									if (!entity.isRead()) {
										entity.setRead(true);
										ChangeRead(entity);
										ChatMsgAdapter.this
												.notifyDataSetChanged();
									}
								} else {
									downloadSound(entity, 0, SoundRecordingView
											.getSoundPath());
								}
							}
						}

					}

				}
			}

		}

	};
	/**
	 * Maps the UUID sent with each socket message to its entity until a successful receipt
	 * arrives.
	 */
	private Map<String, ChatMsgEntity> ContactReqMap;
	private ThreadTaskControl taskControl;
	private Context context;
	private List<ChatMsgEntity> coll;
	private LayoutInflater mInflater;
	private int widthPerSecond;
	private AudioTool audioTool;
	private ExecutorService executorService;
	/**
	 * When playback ends, the clip's icon returns from the animation to the still image.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			stopAnim();
		}
	};

	/**
	 * While hasSelection is true, each getView call pushes back the delayed scroll to the bottom.
	 */
	private boolean hasSelection = false;
	private int selectPosition = 0;
	private ScrollToBottom scrollToBottom = new ScrollToBottom();

	/**
	 * Builds the queue thread (which starts at once), the pool and the socket receipt callback, so
	 * sending works as soon as the adapter exists. The display name falls back to a fixed label
	 * when no user is logged in.
	 */
	public ChatMsgAdapter(Context context) {
		if (ILoginService.getIntance().isUserLogin()) {
			meName = ContextDTO.getUserName();
		} else {
			meName = "匿名用户";
		}
		taskControl = new ThreadTaskControl();
		coll = new ArrayList<ChatMsgEntity>();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Date date = new Date();
		date.getTime();
		this.context = context;

		widthPerSecond = 2;
		audioTool = AudioTool.getInstance();
		// The pool is shared by text span building, image decoding and database updates, so at
		// most 8 run at once. Idle threads end after a minute, so a closed chat leaves none behind;
		// late send receipts still find the pool open.
		executorService = Executors.newFixedThreadPool(8);
		((ThreadPoolExecutor) executorService).setKeepAliveTime(60, TimeUnit.SECONDS);
		((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);
		SocketApi.getInstance(context).setContactReqCallBack(callBack);
		ContactReqMap = new HashMap<String, ChatMsgEntity>();
		screen = CellphonePropertiesUtils
				.getScreenPix(context);

	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Own messages use view type 1 and others type 0, so a recycled row always has the matching
	 * left or right layout.
	 */
	@Override
	public int getItemViewType(int position) {
		if (coll != null) {
			ChatMsgEntity entity = coll.get(position);
			if (entity.isOurSelf())
				return RIGHTTYPE;
			else
				return LEFTTYPE;
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Rows are recycled by view type; a new row gets a ViewHolder stored as its tag. Each
	 * visibility, tag and listener is set again on every call, because a recycled row may still
	 * carry another message type's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row drawn after a selection cancels and re-posts the scroll, so it runs 100 ms
		// after the last row is laid out.
		if (hasSelection) {
			this.handler.removeCallbacks(this.scrollToBottom);
			this.handler.postDelayed(this.scrollToBottom, 100L);
		}
		if (coll != null && coll.size() > 0) {
			ChatMsgEntity entity = coll.get(position);
			if (entity != null) {
				// isRight is true for the user's own messages, which use the right-hand layout.
				boolean isRight = entity.isOurSelf();
				ViewHolder viewHolder = null;
				int layouttype = getItemViewType(position);
				if (convertView == null) {
					if (layouttype == RIGHTTYPE) {
						if (convertView == null) {
							convertView = mInflater.inflate(
									R.layout.chatting_item_msg_text_right,
									null);
							viewHolder = createViewHolder(convertView);
						}
					} else if (layouttype == LEFTTYPE) {
						if (convertView == null) {
							convertView = mInflater.inflate(
									R.layout.chatting_item_msg_text_left, null);
							viewHolder = createViewHolder(convertView);
						}
					}
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				viewHolder.chatMessage.setOnLongClickListener(clickListener);
				if (isRight) {

					showImageOrName(viewHolder.chatHeadsculpture,
							viewHolder.chatHeadsculpture_tv, null, meName);
				} else {
					if (entity.getContactDTO() != null) {
						if (entity.getContactDTO() != null)
							showImageOrName(viewHolder.chatHeadsculpture,
									viewHolder.chatHeadsculpture_tv, entity
											.getContactDTO().getUrl(), entity
											.getContactDTO().getName());
						else
							showImageOrName(
									viewHolder.chatHeadsculpture,
									viewHolder.chatHeadsculpture_tv,
									entity.getContactDTO().getUrl(),
									entity.getContactDTO().getName());
					}
				}

				int type = entity.getType();
				// Voice row: shows the duration with a trailing quote mark and sizes the clip bar
				// from its length. The bar's view goes into a layout tag so the click handler can
				// find and animate it.
				if (type == 2) {
					viewHolder.chatMessageImage.setVisibility(View.GONE);
					viewHolder.chatMessage.setVisibility(View.GONE);
					viewHolder.chatMessageAudio.setVisibility(View.VISIBLE);
					viewHolder.chatMessageSoundTime.setVisibility(View.VISIBLE);
					viewHolder.chatMessageSoundTime.setText(entity
							.getSoundTime() + "\"");
					viewHolder.chatLayout.setTag(R.id.key, position);
					viewHolder.chatLayout.setTag(R.id.chat_message_audio,viewHolder.chatMessageAudio);
					viewHolder.chatLayout.setOnClickListener(onClickListener);// 触发点击事件
					setAudioLayoutParams(viewHolder.chatMessageAudio,
							entity.getSoundTime());
				} else if (type == 3) {
					viewHolder.chatMessageSoundTime.setVisibility(View.GONE);
					viewHolder.chatMessageAudio.setVisibility(View.GONE);
					viewHolder.chatMessageImage.setVisibility(View.VISIBLE);
					viewHolder.chatMessage.setVisibility(View.GONE);
					viewHolder.chatMessageImage.setTag(R.id.chat_message_image,entity);
					viewHolder.chatLayout.setTag(R.id.key, position);
					viewHolder.chatLayout.setOnClickListener(onClickListener);// 触发点击事件 
					String path = entity.getMessage();
					if (!TextUtils.isEmpty(path)) {
						if(isRight)
							ImageLoader.load(context, viewHolder.chatMessageImage, entity.getMessage(), R.drawable.transparent, 100, 100);
						else
							ImageLoader.load(context, viewHolder.chatMessageImage, path, R.drawable.transparent, 100, 100);
					}
				} else {
					viewHolder.chatMessageSoundTime.setVisibility(View.GONE);
					viewHolder.chatMessageAudio.setVisibility(View.GONE);
					viewHolder.chatMessageImage.setVisibility(View.GONE);
					viewHolder.chatMessage.setVisibility(View.VISIBLE);
					// 复用的语音或图片行：去掉它的点击（和其中的位置）
					viewHolder.chatLayout.setOnClickListener(null);
					viewHolder.chatLayout.setClickable(false);
					viewHolder.chatMessage.setTag(R.id.chat_message, entity);
					viewHolder.chatMessage
							.setMovementMethod(LinkMovementMethod.getInstance());
					// Text row: the first display builds emoticon spans in the background, and
					// later displays reuse the span cached on the entity.
					if (entity.getSpannableString() == null) {
						toSpannableString(entity, viewHolder.chatMessage);
					} else {
						viewHolder.chatMessage.setText(entity
								.getSpannableString());
					}
				}

				if (!TextUtils.isEmpty(entity.getDateChar())) {
					viewHolder.chatMessageTime.setText(entity.getDateChar());
					viewHolder.chatMessageTime.setVisibility(View.VISIBLE);
				} else {
					viewHolder.chatMessageTime.setVisibility(View.GONE);
				}

				// Own messages show the failure icon, which is tappable to resend, when comMeg is
				// false. Others' messages show a red dot while unread.
				if (isRight) {
					if (!entity.isComMeg()) {
						viewHolder.chatUploadFailoRunread
								.setVisibility(View.VISIBLE);
						viewHolder.chatUploadFailoRunread
								.setImageResource(R.drawable.send_fail);
						viewHolder.chatUploadFailoRunread.setTag(R.id.key,
								position);
						viewHolder.chatUploadFailoRunread
								.setOnClickListener(onClickListener);
					} else {
						viewHolder.chatUploadFailoRunread
								.setVisibility(View.GONE);
					}
				} else {
					if (!entity.isRead()) {
						viewHolder.chatUploadFailoRunread
								.setVisibility(View.VISIBLE);
						viewHolder.chatUploadFailoRunread
								.setImageResource(R.drawable.hongdian);
					} else {
						viewHolder.chatUploadFailoRunread
								.setVisibility(View.GONE);
					}
				}
				// Rows whose entity is not marked shown are hidden. The download callback sets the
				// flag once a clip arrives.
				if (entity.isShow()) {
					convertView.setVisibility(View.VISIBLE);
				} else {
					convertView.setVisibility(View.GONE);
				}
			}
		}
		convertView.setOnTouchListener(onTouchListener);

		convertView.setOnLongClickListener(clickListener);

		return convertView;
	}

	/**
	 * Bar width in pixels grows with duration: 38 + 2 × seconds, so a 10-second clip is 58 wide
	 * and 36 high.
	 */
	private void setAudioLayoutParams(ImageView imageView, int audiosize) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(defaultWidth + widthPerSecond
				* audiosize, 36);
		imageView.setLayoutParams(layoutParams);
	}

	private ViewHolder createViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.chatLayout = (LinearLayout) convertView
				.findViewById(R.id.chat_layout);
		viewHolder.chatHeadsculpture = (ImageView) convertView
				.findViewById(R.id.chat_headsculpture_iv);
		viewHolder.chatHeadsculpture_tv = (TextView) convertView
				.findViewById(R.id.chat_headsculpture_tv);
		viewHolder.chatMessage = (TextView) convertView
				.findViewById(R.id.chat_message);
		viewHolder.chatMessageSoundTime = (TextView) convertView
				.findViewById(R.id.chat_message_soundtime);
		viewHolder.chatUploadFailoRunread = (ImageView) convertView
				.findViewById(R.id.chat_uploadfailorunread);
		viewHolder.chatMessageAudio = (ImageView) convertView
				.findViewById(R.id.chat_message_audio);
		viewHolder.chatMessageImage = (ImageView) convertView
				.findViewById(R.id.chat_message_image);
		viewHolder.chatMessageTime = (TextView) convertView
				.findViewById(R.id.chat_time);
		convertView.setTag(viewHolder);
		setViewWidth(viewHolder.chatMessage);
		return viewHolder;
	}

	/**
	 * Caps a text bubble at one third of the screen width in pixels; 1080 gives 360.
	 */
	private void setViewWidth(TextView layout) {
		layout.setMaxWidth(screen.widthPixels / 3);
	}

	class ViewHolder {

		private LinearLayout chatLayout;
		private ImageView chatHeadsculpture;
		private TextView chatHeadsculpture_tv;
		private TextView chatMessage;
		private TextView chatMessageSoundTime;
		private ImageView chatUploadFailoRunread;
		private ImageView chatMessageAudio;
		private ImageView chatMessageImage;
		private TextView chatMessageTime;

	}

	/**
	 * A clip is playing when its view is the one held in cacheImageView.
	 */
	private boolean isPlayAnim(ImageView imageView) {
		return imageView == cacheImageView;
	}

	/**
	 * The view's plain tag holds the list position set by the click handler. It picks the right-
	 * or left-facing animation list and starts it.
	 */
	private void startAnim() {
		if (cacheImageView != null) {
			
			Integer index = (Integer) cacheImageView.getTag();
			if (index != null) {
				ChatMsgEntity chatMsgEntity = coll.get(index);
				if (chatMsgEntity != null && chatMsgEntity.isOurSelf()) {
					cacheImageView
							.setImageResource(R.drawable.voicechatanimationlist);
				} else {
					cacheImageView
							.setImageResource(R.drawable.leftvoicechatanimationlist);
				}
			}
			animDance = (AnimationDrawable) cacheImageView.getDrawable();
			if (animDance != null) {
				animDance.start();
			}
		}
	}

	private AnimationDrawable animDance;
	private ImageView cacheImageView;

	/**
	 * Restores the still icon for the side the message is on, stops the animation and clears both
	 * fields, so no clip counts as playing.
	 */
	private void stopAnim() {
		if (cacheImageView != null) {
			Integer index = (Integer) cacheImageView.getTag();
			if (index != null) {
				ChatMsgEntity chatMsgEntity = coll.get(index);
				if (chatMsgEntity != null && chatMsgEntity.isOurSelf()) {
					cacheImageView.setImageResource(R.drawable.voicechaticon);
				} else {
					cacheImageView
							.setImageResource(R.drawable.leftvoicechaticon);
				}
			}
			
			if (animDance != null) {
				animDance.stop();
				animDance = null;
			}
			cacheImageView = null;
		}
	}

	/**
	 * Opens the image viewer with a list holding only this path.
	 */
	private void showImage(String path) {
		if (!TextUtils.isEmpty(path)) {
			Intent intent = new Intent();
			ArrayList<String> imagePaths = new ArrayList<String>();
			imagePaths.add(path);
			intent.putExtra("image", path);
			intent.putStringArrayListExtra("paths", imagePaths);
			intent.putExtra("show", false);
			intent.setClass(context, ImageShowActivity.class);
			context.startActivity(intent);

		}
	}
	
	/**
	 * Marks the message sent before the send attempt, and SendMessage clears it again if there is
	 * no network. Then it appends the message, redraws and selects the new last row.
	 */
	public synchronized void addItem(ChatMsgEntity msgEntity,ListView listView) {
		msgEntity.setComMeg(true);
		if (msgEntity.isOurSelf()) {
			SendMessage(msgEntity);
		}
		coll.add(msgEntity);
		notifyDataSetChanged();
		listView.setSelection(getCount() - 1);
		listView.setItemChecked(getCount() - 1, true);
		setListviewSelection(listView, getCount() - 1);
		
	}
	
	
	/**
	 * Sets hasSelection, so the following layout pass triggers ScrollToBottom, and also posts a
	 * direct selection of the row.
	 */
	private void setListviewSelection(final ListView list, final int pos) {
		this.hasSelection = true;
		this.selectPosition = pos;
		list.post(new Runnable() {

			@Override
			public void run() {
				list.setSelection(pos);
				View v = list.getChildAt(pos);
				if (v != null) {
					v.requestFocus();
				}
			}
		});
		this.scrollToBottom.setListView(list);
		this.scrollToBottom.setPosition(pos);
	}
	
	/**
	 * Scrolls the list by however far the last visible row's bottom edge is below the list's
	 * height. For example, a bottom at 1300 in a 1200-high list scrolls 100 pixels in 10 ms.
	 */
	class ScrollToBottom implements Runnable {
		private ListView listView;
		private int position;

		public int getPosition() {
			return this.position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public ListView getListView() {
			return this.listView;
		}

		public void setListView(ListView listView) {
			this.listView = listView;
		}

		public void run() {
			ChatMsgAdapter.this.hasSelection = false;
			listView.getMaxScrollAmount();
			int bettom = 0;
			for (int i = 0; i < listView.getChildCount(); i++) {
				View view = listView.getChildAt(i);
				if (listView.getLastVisiblePosition() == listView
						.getPositionForView(view)) {
					bettom = view.getBottom();
				}
			}
			listView.smoothScrollBy(bettom - listView.getMeasuredHeight(), 10);

			ChatMsgAdapter.this.hasSelection = false;
		}
	}

	/**
	 * With no avatar URL, hides the image and shows the name's last character ("ab" gives "b").
	 * With a URL, it clears the text and loads the image.
	 */
	private void showImageOrName(ImageView imageView, TextView headTextView,
			String url, String name) {
		if (TextUtils.isEmpty(url)) {
			imageView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(name)) {
				if (name.length() > 1)
					name = name.substring(name.length() - 1);
				else
					name = name.substring(0);
				headTextView.setText(name);
			}
		} else {
			headTextView.setText("");
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.load(context, imageView, url, 0);
		}
	}

	/**
	 * Queues the message when a network is connected. Otherwise it marks the send as failed,
	 * redraws and shows a toast.
	 */
	private void SendMessage(ChatMsgEntity entity) {
		if (NetUtils.isNetworkConnected(context)) {
			taskControl.addTask(entity);
		} else {
			entity.setComMeg(false);
			notifyDataSetChanged();
			Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Saves to path and, once done, points the entity at the local file, shows the row and, for
	 * voice, stores the new path. Started with 0, failed attempts retry while the count is at most
	 * 2, so up to four tries in all.
	 */
	public void downloadSound(final ChatMsgEntity entity,final int howmanytimes,final String path) {
			// A path beginning with "null" means no SD card path was found.
			if(path.startsWith("null")){
				Toast.makeText(AppSystem.getInstance().getContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
			}else{
				DownloadService.getInstance().executeDownloadTask(entity.getMessage(),path,new DownloadListener() {
							@Override
							public void success(String srcUrl, String saveLocation) {
								entity.setMessage(path);
								entity.setShow(true);
								if(entity.getType()==2)
								ChangeSoundPath(entity);
								ChatMsgAdapter.this.notifyDataSetChanged();
							}
							
							@Override
				    		public void setDownloadedSize(float downloadedSize) {}
				    		@Override
				    		public void setDownAllSize(float downLoadAllSize) {}
							
							@Override
							public void failed(String srcUrl, Exception e) {
								if(howmanytimes<=2)
									downloadSound(entity,howmanytimes+1,path);
							}
			   });
	    	}
	    }
	
	/**
	 * Sends only when there is a recipient. The UUID maps the later delivery callback back to this
	 * entity; comMeg is cleared only if the send call throws, and the list is then redrawn.
	 */
	private void SendNetMessage(ChatMsgEntity entity) {
		if (entity.getContactDTO() != null) {
			MessageBody msgBody = new MessageBody();
			msgBody.setDate(entity.getDate().getTime());
			msgBody.setFromid(ContextDTO.getUserId());
			msgBody.setSoundtime(entity.getSoundTime());
			msgBody.setMessage(entity.getMessage());
			msgBody.setType(entity.getType());
			msgBody.setIconPath(meImage);
			msgBody.setUserName(meName);
			String content = GsonUtil.format(msgBody);
			String guidString = UUID.randomUUID().toString();
			ContactReqMap.put(guidString, entity);
			try {
				SocketApi.getInstance(context).sendMessage(ContextDTO.getUserId(),content,entity.getContactDTO().getUserid(), AppSystem.getInstance().getAppId(),guidString);
			} catch (Exception e) {
				e.printStackTrace();
				entity.setComMeg(false);
				handler.sendEmptyMessage(CommegMake);
			}
		}
	}

	/**
	 * Builds the emoticon span on the pool and caches it on the entity, then passes it to the
	 * handler, which sets it only if the TextView is still tagged with this entity.
	 */
	private void toSpannableString(final ChatMsgEntity entity,
			final TextView textView) {
		executorService.submit(new Runnable() {

			@Override
			public void run() {

				CharSequence message = entity.getMessage();

				Bean bean = new Bean();
				bean.spannableString = FaceConversionUtil.getInstace()
						.getExpressionString(context, message.toString());
				bean.textView = textView;
				bean.entity = entity;
				entity.setSpannableString(bean.spannableString);
				Message msg = handler.obtainMessage();
				msg.what = SpannableMake;
				msg.obj = bean;
				handler.sendMessage(msg);
			}
		});
	}

	private CharSequence AddLikeClick(CharSequence message) {
		SpannableStringBuilder spannableStringBuilder = null;
		if (message instanceof Spannable) {
			int end = message.length();
			Spannable sp = (Spannable) message;
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			spannableStringBuilder = new SpannableStringBuilder(message);
			spannableStringBuilder.clearSpans();
			for (URLSpan url : urls) {
				JayceSpan myURLSpan = new JayceSpan(url.getURL());
				spannableStringBuilder.setSpan(myURLSpan,
						sp.getSpanStart(url), sp.getSpanEnd(url),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		return spannableStringBuilder;
	}

	class ImageBean {
		Bitmap bitmap;
		ImageView imageView;
		ChatMsgEntity entity;
	}

	private void toImagePath(final ChatMsgEntity entity,
			final ImageView imageView) {
		executorService.submit(new Runnable() {

			@Override
			public void run() {

				Bitmap bitmap = BitmapFactory.decodeFile(entity.getMessage());
				if (bitmap != null) {
					ImageBean imageBean = new ImageBean();
					imageBean.imageView = imageView;
					imageBean.bitmap = bitmap;
					imageBean.entity = entity;
					entity.setMessageImage(new SoftReference<Bitmap>(bitmap));
					Message msg = handler.obtainMessage();
					msg.what = ImageMake;
					msg.obj = imageBean;
					handler.sendMessage(msg);
				}
			}
		});
	}
	/***
	 * 语音下载完成后更新本地路径
	 */
	private void ChangeSoundPath(final ChatMsgEntity entity) {
		executorService.submit(new Runnable() {

			@Override
			public void run() {

				try {
					ContactDetailHelper.getInstance(context).updateSoundPath(
							entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/***
	 * 已读消息
	 */
	private void ChangeRead(final ChatMsgEntity entity) {
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				
				try {
					ContactDetailHelper.getInstance(context).updateRead(
							entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/***
	 * 更改发送状态
	 */
	private void ChangeCommegState(final ChatMsgEntity entity) {
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					ContactDetailHelper.getInstance(context)
							.updateIsCommegState(entity);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		});

	}

	private boolean isHttpandImage(String url) {
		if (!TextUtils.isEmpty(url)) {
			url = url.trim();
			if (url.toUpperCase().startsWith("HTTP")) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	private boolean isLocalSound(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (url.toUpperCase().startsWith("HTTP")) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/*********
	 * 处理发送消息
	 */
	class ThreadTaskControl extends Thread {
		private List<ChatMsgEntity> queue;

		public ThreadTaskControl() {
			queue = new ArrayList<ChatMsgEntity>();
			this.start();
		}

		public synchronized void addTask(ChatMsgEntity entity) {
			if (queue != null)
				queue.add(entity);
		}

		private synchronized void clear() {
			if (queue != null)
				queue.clear();
		}

		private synchronized void remove(ChatMsgEntity entity) {
			if (queue != null)
				queue.remove(entity);
		}

		/**
		 * Peeks at the head without removing it, so the message stays queued while it is sent. run
		 * removes it afterwards.
		 */
		private synchronized ChatMsgEntity getTast() {
			ChatMsgEntity entity = null;
			if (queue != null && !queue.isEmpty()) {
				entity = queue.get(0);
			}
			return entity;
		}

		@Override
		public void run() {
			// Polls the queue, resting 50 ms while it is empty. Type 1 goes out as socket text; other
			// types are uploaded first.
			while (!ContactDetailActivity.isStopThreadTaskControl) {
				ChatMsgEntity queueTask = getTast();
				if (queueTask != null) {
					if (queueTask.getType() == 1) {
						SendNetMessage(queueTask);
					} else {
						sendQueueMessage(queueTask);
					}
					// Removes by equality; an interrupt during the sleep ends the thread without
					// clearing the queue.
					remove(queueTask);
				} else {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			clear();
		}
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
              return false;
        }

	};
	
	private View.OnLongClickListener clickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};

	private void OpenBrowser(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		context.startActivity(intent);
	}

	class Bean {
		SpannableString spannableString;
		TextView textView;
		ChatMsgEntity entity;
	}

	private boolean isHttp(String message) {
		if (!TextUtils.isEmpty(message)) {
			if (message.toUpperCase().indexOf("HTTP") >= 0)
				return true;
		}
		return false;
	}

	private class JayceSpan extends ClickableSpan {

		private String mSpan;

		JayceSpan(String string) {
			this.mSpan = string;
		}

		@Override
		public void onClick(View widget) {
		}
	}

	/**
	 * Receipts for GUIDs not in the map are ignored. A successful receipt persists the send state
	 * and drops the mapping, while a failed receipt leaves both unchanged.
	 */
	private ContactReqHandler.ContactReqCallBack callBack = new ContactReqHandler.ContactReqCallBack() {

		@Override
		public void Call(Boolean ok,String guid) {
			ChatMsgEntity entity = ContactReqMap.get(guid);
			if (entity != null) {
				if(ok){
				ChangeCommegState(entity);
				ContactReqMap.remove(guid);
				}
			}
		}
	};

	public synchronized ChatMsgEntity getItemChat(int position) {
		return coll.get(position);
	}

	/**
	 * Returns a copy, so callers can change it without touching the adapter's list.
	 */
	public  List<ChatMsgEntity> getList() {
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		list.addAll(coll);
		return list;
	}

	/**
	 * Replaces the whole list in place and redraws.
	 */
	public void ResetList(List<ChatMsgEntity> list) {
		if (coll != null) {
			coll.clear();
			coll.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Inserts a batch at the given index, for example 0 for older history above the current
	 * messages, and redraws.
	 */
	public void AddList(List<ChatMsgEntity> list,int position){
		if (coll != null) {
			coll.addAll(position, list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Images larger than 960 on a side are scaled down by the larger integer ratio: 2000 by 1500
	 * gives ratios 2 and 1, so 1000 by 750 is passed to compressPic. An undecodable file gives an
	 * empty path.
	 */
	private String getZoomImage(String path) {
		Bitmap bm = BitmapFactory.decodeFile(path);
		if (bm != null) {
			int maxWidth = 960;
			int maxHeight = 960;
			if (bm.getWidth() > maxWidth || bm.getHeight() > maxHeight) {
				int ratioWidth = bm.getWidth() / maxWidth;
				int ratioHeight = bm.getHeight() / maxHeight;
				int ratio = 1;
				if (ratioWidth <= ratioHeight) {
					ratio = ratioHeight;
				} else {
					ratio = ratioWidth;
				}
				int scaleWidth = bm.getWidth() / ratio;
				int scaleHeight = bm.getHeight() / ratio;
				path = CommonImageFactory.compressPic(scaleWidth, scaleHeight,
						path, context);
			}
		} else {
			path = "";
		}
		return path;
	}

	/**
	 * Runs on the queue thread for non-text messages. Pictures are resized first, and the file
	 * name is the text after the last '/'. The upload uses a fresh GUID.
	 */
	private void sendQueueMessage(final ChatMsgEntity entity) {
		String filePath = entity.getMessage();
		if (!TextUtils.isEmpty(filePath)) {
			if (entity.getType() == 3) {
				filePath = getZoomImage(filePath);
			}

			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			String guidString = GUID.getGUID();
			UpLoadService.getInstance().syncRetryUploadTask(filePath, fileName,
					guidString, new UploadListener() {
						@Override
						public void success(String filePath, String uploadSrc) {
							// The socket message carries the uploaded URL on a clone, so the
							// displayed entity keeps its local path.
							try {
								entity.setComMeg(true);
								ChatMsgEntity msgEntity = (ChatMsgEntity) entity
										.clone();
								msgEntity.setMessage(uploadSrc);
								SendNetMessage(msgEntity);
								// 发送失败记在显示和保存的那条上
								if (!msgEntity.isComMeg()) {
									entity.setComMeg(false);
									handler.sendEmptyMessage(CommegMake);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							executorService.submit(new ContactDetailComMegStateThread(entity,context));
							
						}
						@Override
						public void setUploadedSize(float uploadedSize) {}
						@Override
						public void setUpAllSize(float uploadedSize){}

						// A failed upload marks the message unsent, which shows the resend icon
						// after the handler redraws the list.
						@Override
						public void failed(String filePath, Exception e) {
							entity.setComMeg(false);
							handler.sendEmptyMessage(CommegMake);
						}
					});
		}
	}


}
