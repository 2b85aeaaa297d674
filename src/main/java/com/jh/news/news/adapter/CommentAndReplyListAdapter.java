/*
 * Adapts a list of comments to an expandable list: each group is a comment, and its children are
 * the replies already loaded into that comment's reply list. Both rows get a voice button that
 * reads the comment aloud through SpeechUtil and a shared TextToSpeech engine. Every voice button
 * created is kept in buttonList, so each stop event can reset all the icons together. Stop events
 * are an utterance finishing, an incoming call ringing, a music player reporting playback, or a
 * new click. The list constructor starts the speech engine, a call-state listener and a broadcast
 * receiver, and onDestroy releases all three. A "more" row loads further replies on a background
 * pool and appends them on the UI thread.
 */
package com.jh.news.news.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.image.ImageLoader;
import com.jh.common.utils.DateUtils;
import com.jh.net.JHIOException;
import com.jh.net.NetworkUtils;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.utils.SpeechUtil;
import com.jh.news.news.activity.NewsCommentActivity;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnCommentsDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

public class CommentAndReplyListAdapter
extends BaseExpandableListAdapter implements TextToSpeech.OnInitListener,TextToSpeech.OnUtteranceCompletedListener{
	
	public static final int DEFAULT_COUNT = 3;
	public static final int ADD_REPLY_COUNT = 5;
	private String inflater = Context.LAYOUT_INFLATER_SERVICE;
	private LayoutInflater layoutInflater;
	/**
	 * Group data; each element's getReplyComments supplies the children. The list passed in is
	 * stored as is, so addItem and notifyListInfo change the caller's list too.
	 */
	protected List<ReturnCommentDTO> listInner = null; 
	private BaseActivity context;
	private SmileyParser parser;
	private SpeechUtil speechUtil;
	/**
	 * Pre-parsed group contents indexed by group position; getGroupView shows empty text when this
	 * is null or shorter than the group list.
	 */
	private List<CharSequence> listExpressionParse = null;
	private boolean isReading = false;
	/**
	 * Becomes true only in onInit once the Chinese language is usable; it is passed to playVoice
	 * and decides whether voice buttons are enabled.
	 */
	private boolean voiceEnable = false;
	public TextToSpeech textSpeech;
	private VoiceButtonListener voiceButtonListener = new VoiceButtonListener();
	private AddMoreReplyCommentListener addMoreReplyCommentListener = new AddMoreReplyCommentListener();
	private ReturnBtListener returnBtListener = new ReturnBtListener();
	private String newsId;
	/**
	 * Keyed by comment id; ReturnBtListener passes the stored text to the reply screen once and
	 * then removes the entry.
	 */
	public HashMap<String, String> oldContentMap = new HashMap<String, String>();
	/**
	 * Receives every voice button built by getGroupView and getChildView, so an icon reset reaches
	 * all rows created so far.
	 */
	private List<ImageButton> buttonList;
	private TelephonyManager telManager;
	private MyPhoneStateListener listener;
	private MusicBroadcastReceiver musicBroadcastReceiver;
	
	/**
	 * Sets only the parser and context; the inflater, list, speech objects and listeners stay null
	 * with this constructor.
	 */
	public CommentAndReplyListAdapter(BaseActivity context){
		parser = SmileyParser.getInstance();
		this.context = context;
	}

	public CommentAndReplyListAdapter(BaseActivity context,List<ReturnCommentDTO> list,
			List<CharSequence> listExpressionParse, ReturnNewsDTO news) {

		this(context, list, listExpressionParse, news.getNewsId());

	}
	
	public CommentAndReplyListAdapter(BaseActivity context,List<ReturnCommentDTO> list,
			List<CharSequence> listExpressionParse, String newsId) {
		// The layout inflater comes from the system service named by the inflater field.
		layoutInflater = (LayoutInflater) context.getSystemService(inflater);
		parser = SmileyParser.getInstance();
		speechUtil = SpeechUtil.getInstance();
		// Engine start-up is asynchronous; onInit is called later with the result, and voice stays
		// disabled until then.
		textSpeech = new TextToSpeech(context, this);
		this.listInner = list;
		this.listExpressionParse = listExpressionParse;
		this.context = context;
		this.newsId = newsId;
		buttonList = new ArrayList<ImageButton>();
		listener = new MyPhoneStateListener();
		telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state events reach MyPhoneStateListener until onDestroy switches listening to
		// LISTEN_NONE.
		telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		musicBroadcastReceiver = new MusicBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.music.metachanged");
        filter.addAction("com.android.music.queuechanged");
        filter.addAction("com.android.music.playbackcomplete");
        filter.addAction("com.android.music.playstatechanged");
		// The receiver is registered on the activity and must be unregistered through onDestroy
		// before the activity goes away.
		context.registerReceiver(musicBroadcastReceiver, filter);
	}
	
	public void addItem(ReturnCommentDTO item){
		this.listInner.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Clears and refills the same list object instead of replacing it, so the stored reference
	 * stays shared with the caller.
	 */
	public void notifyListInfo(List<ReturnCommentDTO> lists){
		 this.listInner.clear();
		 this.listInner.addAll(lists);
		  notifyDataSetChanged();
	}
	
    /**
     * Resets the speech helper first, then shuts the engine, then stops call listening and the
     * receiver. Nulling listener and receiver makes a second call skip those steps.
     */
    public void onDestroy(){
    	if(null != speechUtil){
    		speechUtil.dataToZero();
    		speechUtil.setIsReading(false);
    	}
		if (textSpeech != null) {
        	// Exceptions from shutdown are only printed, so teardown still goes on to unregister
        	// the listener and receiver.
        	try{
	        	textSpeech.shutdown();
        	} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			} catch (JHIOException e) {
				e.printStackTrace();
			}
        }
		if (listener != null) {
			telManager.listen(listener,PhoneStateListener.LISTEN_NONE);
			listener = null;
		}
		if (musicBroadcastReceiver != null) {
			this.context.unregisterReceiver(musicBroadcastReceiver);
			musicBroadcastReceiver = null;
		}
    }
	@Override
	public void onInit(int status) {
		// Voice is enabled only when the engine started and setLanguage reports neither missing
		// data nor an unsupported language. Only then is the completion listener registered, which
		// drives onUtteranceCompleted.
		if (status == TextToSpeech.SUCCESS) {
            int result = textSpeech.setLanguage(Locale.CHINESE);
            
            if(result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
            	voiceEnable = true;
                textSpeech.setOnUtteranceCompletedListener(this);
            }
        }
	}
	
	class VoiceButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// All icons go back to the idle drawable before a new reading starts, so at most the
			// newly played button can differ.
			for(ImageButton but : buttonList){
    			but.setBackgroundResource(R.drawable.read_button);
    		}
			
			// The tag is the comment DTO that getGroupView or getChildView set on the button.
			ReturnCommentDTO commentDTO = (ReturnCommentDTO) v.getTag();
			String comment = commentDTO.getContent();
        	speechUtil.playVoice(context, comment, true, voiceEnable, v, textSpeech);
		}
		
	}
	
	private class MusicBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra defaults to false, so only broadcasts that report playback stop the speech
			// and reset the icons.
			boolean playing = intent.getBooleanExtra("playing", false);
			if (playing && textSpeech != null) {
				textSpeech.stop();
				for(ImageButton but : buttonList){
	    			but.setBackgroundResource(R.drawable.read_button);
	    		}
			} 
		}
	}
	
	private class MyPhoneStateListener extends PhoneStateListener
	{
		/**
		 * @param state 状态   
		 * @param incomingNumber 来电号码
		 * 
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber){
			switch (state) {
			// Only ringing stops speech; any other call state falls through with no action.
			case TelephonyManager.CALL_STATE_RINGING://铃声
				if (textSpeech != null) {
					textSpeech.stop();
					for(ImageButton but : buttonList){
		    			but.setBackgroundResource(R.drawable.read_button);
		    		}
				}
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// The engine's completion callback may run off the UI thread, so the icon reset and state
		// changes are posted to the UI thread.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for(ImageButton but : buttonList){
	    			but.setBackgroundResource(R.drawable.read_button);
	    		}
				isReading = false;
				if (speechUtil != null) {
					speechUtil.setIsReading(false);
					// The helper's data is cleared only when its flag is unset.
					if(!speechUtil.isFlag()){
						speechUtil.dataToZero();
					}
				}
			}
		});
	}

	/**
	 * Each group or child view gets a fresh holder, filled by findViewById and stored as the
	 * view's tag.
	 */
	public static class ViewHolder{
		private LinearLayout news_comment_ll_or_toother;
		private ImageView photo; 
		private TextView content;
		private TextView time; 
		private TextView name; 
		private ImageButton voiceButton;
		private TextView location;
		private Button returnBt;
		private LinearLayout news_comment_ll;
		private TextView news_comment_list_content_count;
	    private View commentLine;       //分割线
	    private TextView locationTv;
	    private ProgressBar load_more_reply_progress;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are read from the group comment's loaded reply list, the same list
		// getChildrenCount measures.
		return listInner.get(groupPosition).getReplyComments().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which hasStableIds reports as stable.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A new view is inflated on every call, and the passed convertView is not reused.
		ViewHolder holderReply = new ViewHolder();
		ReturnCommentDTO parendDTO = listInner.get(groupPosition);
		ReturnCommentDTO currentIndexComment = listInner.get(groupPosition).getReplyComments().get(childPosition);
		
		convertView = layoutInflater.inflate(R.layout.news_comment_list_child, null);
		holderReply.news_comment_ll_or_toother = (LinearLayout)convertView.findViewById(R.id.news_comment_ll_or_toother);
		holderReply.photo = (ImageView) convertView.findViewById(R.id.news_comment_list_photo_image);
		holderReply.name = (TextView) convertView.findViewById(R.id.news_comment_list_name);
		holderReply.time = (TextView) convertView.findViewById(R.id.news_comment_list_time);
		holderReply.content = (TextView) convertView.findViewById(R.id.news_comment_list_content);
		holderReply.voiceButton = (ImageButton) convertView.findViewById(R.id.news_comment_list_voice);
		holderReply.commentLine = convertView.findViewById(R.id.news_comment_list_line);
		// The divider is made visible for the first reply only; other replies keep the layout's
		// own visibility.
		if(childPosition==0) {
			holderReply.commentLine.setVisibility(View.VISIBLE);
		}
		holderReply.locationTv = (TextView) convertView.findViewById(R.id.news_comment_tv_location);
		holderReply.returnBt= (Button) convertView.findViewById(R.id.news_comment_bt_toother);
		holderReply.news_comment_ll = (LinearLayout) convertView.findViewById(R.id.news_comment_ll);
		holderReply.news_comment_list_content_count = (TextView)convertView.findViewById(R.id.news_comment_list_content_count);
		holderReply.load_more_reply_progress = (ProgressBar) convertView.findViewById(R.id.load_more_reply_progress);
		convertView.setTag(holderReply);
		// Reply rows hide the reply button and the location row that group rows may show.
		holderReply.returnBt.setVisibility(View.GONE);
		holderReply.news_comment_ll.setVisibility(View.GONE);
		
		buttonList.add(holderReply.voiceButton);
		ImageLoader.load(this.context,holderReply.photo, currentIndexComment.getUserPhoto(), R.drawable.new_user_center);

		String username = currentIndexComment.getUserName();
		String cityInfo = currentIndexComment.getLocation();
		if (cityInfo == null){
			cityInfo = "";
		}
		// An empty name, or one equal to the anonymous label, becomes location plus label. A null
		// location gives "", so the label alone is shown.
		if (TextUtils.isEmpty(username) || context.getString(R.string.none_name_person).equals(username)) {
			username = cityInfo + context.getString(R.string.none_name_person);
		}
		holderReply.name.setText(username);
		Date date = currentIndexComment.getCommentTime();
		holderReply.time.setText(DateUtils.setCommentReplyTime(date));
		if(null != currentIndexComment.getContent()){
			holderReply.content.setText(parser.replace(currentIndexComment.getContent()));
		} else {
			holderReply.content.setText("");
		}
		// Buttons are only ever enabled here, never disabled, so the layout's state stands until
		// the engine is ready.
		if(voiceEnable){			
			holderReply.voiceButton.setEnabled(true);
		}
		holderReply.voiceButton.setTag(currentIndexComment);
		holderReply.voiceButton.setOnClickListener(voiceButtonListener);
		
		//最后一个reply回复而且评论数大于了子评论数量
		if(isLastChild&&childPosition<(listInner.get(groupPosition).getReplyCount()-1)){
			holderReply.news_comment_list_content_count.setVisibility(View.VISIBLE);
			// Reply, parent comment, group position and progress bar travel as keyed tags, which
			// AddMoreReplyCommentListener reads back.
			holderReply.news_comment_list_content_count.setTag(R.id.scrollgridview_part_list, currentIndexComment);
			holderReply.news_comment_list_content_count.setTag(R.id.scrollgridview_default_news, parendDTO);
			holderReply.news_comment_list_content_count.setTag(R.id.scrollgridview_part_position, groupPosition);
			holderReply.news_comment_list_content_count.setTag(R.id.scrollgridview_part_name, holderReply.load_more_reply_progress);
			holderReply.news_comment_list_content_count.setOnClickListener(addMoreReplyCommentListener);
			
		} else {
			holderReply.news_comment_list_content_count.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Counts only replies loaded so far, not getReplyCount from the server.
		return listInner.get(groupPosition).getReplyComments().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listInner.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listInner.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		ReturnCommentDTO currentIndexComment = listInner.get(groupPosition);
		convertView = layoutInflater.inflate(R.layout.news_comment_list, null);
		holder.news_comment_ll_or_toother = (LinearLayout)convertView.findViewById(R.id.news_comment_ll_or_toother);
		holder.photo = (ImageView) convertView.findViewById(R.id.news_comment_list_photo_image);
		holder.name = (TextView) convertView.findViewById(R.id.news_comment_list_name);
		holder.time = (TextView) convertView.findViewById(R.id.news_comment_list_time);
		holder.content = (TextView) convertView.findViewById(R.id.news_comment_list_content);
		holder.voiceButton = (ImageButton) convertView.findViewById(R.id.news_comment_list_voice);
		holder.locationTv = (TextView) convertView.findViewById(R.id.news_comment_tv_location);
		holder.returnBt= (Button) convertView.findViewById(R.id.news_comment_bt_toother);
		holder.news_comment_ll = (LinearLayout) convertView.findViewById(R.id.news_comment_ll);
		holder.news_comment_list_content_count = (TextView)convertView.findViewById(R.id.news_comment_list_content_count);
		holder.commentLine = convertView.findViewById(R.id.news_comment_list_line);
		convertView.setTag(holder);
		holder.news_comment_list_content_count.setVisibility(View.GONE);
		holder.commentLine.setVisibility(View.VISIBLE);
		buttonList.add(holder.voiceButton);
		ImageLoader.load(this.context ,holder.photo, currentIndexComment.getUserPhoto(), R.drawable.new_user_center);

		String username = currentIndexComment.getUserName();
		String cityInfo = currentIndexComment.getLocation();
		if (cityInfo == null){
			cityInfo = "";
		}
		if (TextUtils.isEmpty(username) || context.getString(R.string.none_name_person).equals(username)) {
			username = cityInfo + context.getString(R.string.none_name_person);
		}
		holder.name.setText(username);
		Date date = currentIndexComment.getCommentTime();
		holder.time.setText(DateUtils.setCommentReplyTime(date));
		// Group text comes from the pre-parsed list, while child text goes through parser.replace
		// when built.
		if (listExpressionParse != null && groupPosition < listExpressionParse.size()) {
			holder.content.setText(listExpressionParse.get(groupPosition));
		} else {
			holder.content.setText("");		
		}
		 
		// The location row shows only when the geographic information is non-empty.
		if(!listInner.get(groupPosition).getGeographicInformation().equals("")){
			holder.news_comment_ll.setVisibility(View.VISIBLE);
			holder.locationTv.setText(currentIndexComment.getGeographicInformation());
			
		}else{
			
			holder.news_comment_ll.setVisibility(View.GONE);
		}
		
		if(voiceEnable){			
			holder.voiceButton.setEnabled(true);
		}
		
		holder.voiceButton.setTag(currentIndexComment);
		holder.voiceButton.setOnClickListener(voiceButtonListener);
		
		// The DTO carries the comment id and the news id the reply screen needs; getNewsId lets
		// subclasses pick the id per group.
		PostCommentDTO dto = new PostCommentDTO();
		dto.setCommentId(currentIndexComment.getCommentId());
		dto.setNewId(getNewsId(groupPosition));
		
		holder.returnBt.setTag(R.id.scrollgridview_part_list, dto);
		holder.returnBt.setTag(R.id.scrollgridview_part_position, groupPosition);
		holder.returnBt.setOnClickListener(returnBtListener);
		return convertView;
	}
	
	/**
	 * 获取当前帖子id
	 * @param groupPosition
	 * @return
	 */
    public String getNewsId(int groupPosition){
		return newsId;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}
	
	
	class AddMoreReplyCommentListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Reads back the tags set in getChildView for the last loaded reply.
			final ReturnCommentDTO dto = (ReturnCommentDTO)v.getTag(R.id.scrollgridview_part_list);
			final ReturnCommentDTO parentDto = (ReturnCommentDTO)v.getTag(R.id.scrollgridview_default_news);
			final int groupPosition = (Integer)v.getTag(R.id.scrollgridview_part_position);
			final ProgressBar bar = (ProgressBar)v.getTag(R.id.scrollgridview_part_name);
			bar.setVisibility(View.VISIBLE);
			// The query runs on the application thread pool, and the result is applied on the UI
			// thread where adapter data may change.
			NewsApplication.getmThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					
					final ReturnCommentsDTO returnCommentsDTO = ReturnNewsDTO.queryMoreNewsReplyList(context, dto, parentDto);
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							bar.setVisibility(View.GONE);
							// New replies are appended to the group's reply list, and
							// notifyDataSetChanged rebuilds the rows, so the "more" check is
							// evaluated again.
							listInner.get(groupPosition).getReplyComments().addAll(returnCommentsDTO.getNewsInfoDTOs());
							
							notifyDataSetChanged();
						}
					});
				}
			});
		}
		
	}
	
	class ReturnBtListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Without a network the reply screen is not opened and only a toast is shown.
			if (NetworkUtils.isNetworkAvailable(context)) {
				PostCommentDTO dto = (PostCommentDTO) v.getTag(R.id.scrollgridview_part_list);
				int position = (Integer) v.getTag(R.id.scrollgridview_part_position);
				// Any saved text for this comment id is handed over and then removed, so it is
				// used at most once.
				NewsCommentActivity.startActivityWithNameFromReply(context, dto, position, oldContentMap.get(dto.getCommentId()));
				oldContentMap.remove(dto.getCommentId());
			} else {
				Toast.makeText(context, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
