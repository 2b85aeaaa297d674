/*
 * Shows the user's recent conversations in a list: a task loads them from the contact service,
 * fills in names and icons, and hands them to the adapter. After that, incoming messages, results
 * from a session screen and deletions edit the same sessions list in place and redraw it. Tapping
 * an entry marks it read and opens a chat through the hosting ContactActivity. A long press opens
 * a delete dialog whose confirm button removes the entry and asks the service to delete that
 * contact. The sessions field stays null until the first load assigns it, and most handlers return
 * early until then.
 */
package com.jh.contact.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ContactActivity;
import com.jh.contact.R;
import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.service.MessageControler;
import com.jh.exception.JHException;
import com.jh.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionsView extends LinearLayout implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ListView lv_contacts;

	private Context context;

	private SessionAdapter sessionAdapter;

	private View contactsView;

	/**
	 * Shared by every handler and passed to the adapter on each redraw; null until loadSessions
	 * assigns it.
	 */
	private List<NewlyContactsDto> sessions;

	private View loadingView;

	private Dialog deleteDialog = null;
	private TextView deletebut, deletecancel;

	/**
	 * Current user's id, read from ContextDTO by loadSessions and updateDBCache and passed to the
	 * service by updateDataBase.
	 */
	private String userid;

	private ContactComponentService service;

	public SessionsView(Context context) {
		super(context);
		initView(context);
	}

	public SessionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		service = ContactComponentService.getInstance();
		sessionAdapter = new SessionAdapter(context);
		// The delete dialog is built once here and reused for every long press; its confirm button
		// learns which row to remove from its tag.
		deleteDialog = new Dialog(getContext(), R.style.process_dialog);
		View alertview = View.inflate(context, R.layout.listlongselectdel, null);
		TextView listSelectTitle = (TextView) alertview
				.findViewById(R.id.listselect_title);
		listSelectTitle.setText(getResources().getString(R.string.sessions));
		deletebut = (TextView) alertview
				.findViewById(R.id.listselect_deletebut);
		deletecancel = (TextView) alertview
				.findViewById(R.id.listselect_deletecancel);
		deletebut.setOnClickListener(listener);
		deletecancel.setOnClickListener(listener);

		deleteDialog.setContentView(alertview);/** 设置布局 */

		contactsView = View.inflate(context, R.layout.session_listview, null);
		addView(contactsView);

		loadingView = contactsView.findViewById(R.id.loading_layout);
		lv_contacts = (ListView) contactsView.findViewById(R.id.lv_contacts);
		lv_contacts.setAdapter(sessionAdapter);
		lv_contacts.setOnItemClickListener(this);
		lv_contacts.setOnItemLongClickListener(this);

		// Starts the first load as soon as the view exists, so the context passed in must already
		// be a ContactActivity or the cast in refreshSessionView fails.
		refreshSessionView();
	}

	public void refreshSessionView() {
		((ContactActivity) context).excuteTask(new RefreshContactTask());
	}

	/**
	 * Removes the row whose index was set through setPosition, redraws, then deletes the contact
	 * through the service, the same steps as the dialog's confirm button.
	 */
	class DialogOnClickListener implements android.content.DialogInterface.OnClickListener {

		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			NewlyContactsDto contact = sessions.remove(position);
			sessionAdapter.notifyData(sessions);
			updateDataBase(contact);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Marked read before opening, so a later updateDBCache leaves this session out of the
		// unread cache.
		sessions.get(position).setRead(true);
		NewlyContactsDto contact = sessions.get(position);
		ContactDTO contactDTO = new ContactDTO();
		contactDTO.setName(contact.getName());
		contactDTO.setUrl(contact.getHeadsculpture());
		contactDTO.setUserid(contact.getOthersideuserid());
		((ContactActivity) context).startSessionView(contactDTO);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The row index rides on the confirm button's tag until the click listener reads it;
		// returning true consumes the press so no item click follows.
		deletebut.setTag(position);
		deleteDialog.show();
		return true;
	}

	protected void updateDataBase(NewlyContactsDto contact) {
		String fromid = contact.getOthersideuserid();
		try {
			// Errors from the service are printed and swallowed, so a delete never throws back
			// into the click handler.
			service.DeleteContact(userid, fromid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onViewForResult(Intent data) {
		if (data == null || sessions == null) {
			return;
		}
		NewlyContactsDto session = (NewlyContactsDto) data
				.getSerializableExtra("session");
		if (session == null) {
			return;
		}
		// Matching uses NewlyContactsDto.equals: an equal entry is replaced in place, otherwise
		// the returned session is appended at the end.
		int index = sessions.indexOf(session);
		if (index == -1) {
			sessions.add(session);
		} else {
			sessions.set(index, session);
		}
		sessionAdapter.notifyData(sessions);
	}

	/**
	 * May run off the UI thread, so the list, which is the adapter's own, is changed and redrawn on
	 * the UI thread. Each message builds a fresh DTO that replaces any equal entry, so per-session
	 * fields are rebuilt from the message. Before the first load has set sessions the messages are
	 * left to it: they are stored and read back with the rest.
	 */
	public void onMessage(final List<MessageBody> messages) {
		if (messages == null) {
			return;
		}
		final String sessionId = MessageControler.getInstance().getSessionId();
		final boolean notsession = TextUtils.isEmpty(sessionId);
		((ContactActivity)context).runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if (sessions == null) {
					return;
				}
				for(MessageBody message:messages){
					NewlyContactsDto contact = new NewlyContactsDto();
					String fromid = message.getFromid();
					if(!notsession&&sessionId.equals(fromid)){
						contact.setRead(true);
					}
					contact.setOthersideuserid(message.getFromid());
					contact.setHeadsculpture(message.getIconPath());
					contact.setName(message.getUserName());
					contact.setDate(new Date());
					int index = sessions.indexOf(contact);
					if(index==-1){
						sessions.add(contact);
					}else{
						sessions.set(index, contact);
					}
				}
				sessionAdapter.notifyData(sessions);
			}
			
		});
	}

	/**
	 * Caches only unread sessions for the current user; nothing before sessions is loaded.
	 */
	public void updateDBCache() {
		if (sessions == null) {
			return;
		}
		userid = ContextDTO.getUserId();
		List<NewlyContactsDto> dtos = new ArrayList<NewlyContactsDto>();
		// Example: three sessions of which one was tapped give a list of two to insert.
		for(NewlyContactsDto session:sessions){
			if(!session.isRead())
				dtos.add(session);
		}
		NewlyContactsHelper.getInstance(context).insert(userid, dtos);
	}

	public void loadSessions() throws Exception {
		userid = ContextDTO.getUserId();
		// The field is assigned before the info lookup, so if that lookup throws, notifyListView
		// still shows the sessions without refreshed names and icons.
		sessions = service.QueryNewlyContacts(userid, 20);
		LogUtil.println(sessions.toString());
		List<String> userIds = new ArrayList<String>();
		for(NewlyContactsDto session:sessions){
			userIds.add(session.getOthersideuserid());
		}
		List<ContactDTO> infos =  service.getAppUserInfos(userIds);
		// Names and icons are copied by position, so the i-th entry of infos is taken to describe
		// the i-th session.
		for(int i=0;i<sessions.size();i++){
			ContactDTO contactDTO = infos.get(i);
			NewlyContactsDto contact = sessions.get(i);
			contact.setName(contactDTO.getName());
			contact.setHeadsculpture(contactDTO.getUrl());
		}
	}

	@SuppressLint("HandlerLeak")
	class RefreshContactTask extends BaseTask {

		@Override
		public void doTask() throws JHException {
			try {
				loadSessions();
			} catch (Exception e) {
				// Wrapping lets BaseTask handle any load error through its JHException path, which
				// ends in fail.
				throw new JHException(e);
			}
		}

		@Override
		public void fail(String errorMessage) {
			// Failure and success both hide the loading view; on failure the list is redrawn only
			// if sessions got assigned before the error.
			notifyListView();
		}

		@Override
		public void success() {
			notifyListView();
		}

		private void notifyListView() {
			loadingView.setVisibility(View.GONE);
			if (sessions != null) {
				sessionAdapter.notifyData(sessions);
			}
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (deletebut == v) {
				// Reads the index stored by onItemLongClick; the dialog closes only after the row
				// is removed and the delete is requested.
				int position = (Integer) deletebut.getTag();
				NewlyContactsDto contact = sessions.remove(position);
				sessionAdapter.notifyData(sessions);
				updateDataBase(contact);
				deleteDialog.dismiss();
			}
			if (deletecancel == v) {
				deleteDialog.dismiss();
			}
		}

	};
}
