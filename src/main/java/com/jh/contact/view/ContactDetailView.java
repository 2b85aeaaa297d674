/*
 * A LinearLayout that shows one chat conversation. It inflates its own layout, links the text/face
 * input view and the sound recording view back to itself, and loads saved history a page at a time
 * through a GetPage task run by ContactDetailActivity. Sent and received messages go through
 * sendMessCall: own messages are stored on a five-thread pool and appended at once, while others
 * are merged into the pending entities list, sorted and date-labelled on the pool. Results reach
 * ChatMsgAdapter through a Handler on the thread that built the view. colls, entities,
 * dropDownTime and prePosition are shared between the pool, the task and that handler.
 */
package com.jh.contact.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.R;
import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.ChatMsgDateComparator;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.ImageUtil;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 描述 整个chat对话的逻辑和界面布局
 */

public class ContactDetailView extends LinearLayout implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Root returned by inflate; since this view is passed as the root and attached, inflate
     * returns this view itself.
     */
    private View view;
    public ChatMsgAdapter msgAdapter;
    /**
     * One page of history, built oldest to newest by GetPage.doTask and read by the handler's
     * refreshListView step; each page load clears it first.
     */
    private List<ChatMsgEntity> colls;
    private FaceRelativeView faceRelativeView;
    /**
     * Volatile because pool tasks and the handler read it; close() sets it to null, and the
     * handler's refresh steps and MessCall check for null before using it.
     */
    private volatile ListView listView;
    private SoundRecordingView recordingView;
    /**
     * Handler message codes for start, stop-and-send and cancel of a recording; they must stay
     * distinct from REFRESHMAKE (18) and refreshListView (668), because the handler tests each
     * code in turn.
     */
    private int AUTOSATRTMAKE = 6, AUTOSTOPMAKE = 8, AUTOCANCALMAKE = 12;//自动录音
    private LayoutInflater inflater;
    private ClipboardManager cmb;
    private Dialog alertDialog;//长按对话框
    private TextView copyCharacter, deleteAll, deletebut, deletecancel;//复制文字
    private Dialog deleteDialog;// 删除
    private SoundRecordingView.CallMess callMess;
    private ChatMsgDateComparator dateComparator;//日期比较
    private ExecutorService executorService;
    /**
     * Pending merged message list, guarded by locking on the list object itself; it is filled by
     * sendChatMsgEntity and emptied by the handler's REFRESHMAKE step.
     */
    private volatile List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
    private int REFRESHMAKE = 18;
    private PullToRefreshView pullRefreshView;
    /**
     * Also passed to the history query as its page argument, with a page size of 6.
     */
    private int dropDownTime = 0;//0 为第一次加载，每次下拉加载更多时加一
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Row count of the last loaded page; after an older page is prepended, selecting this index
     * brings the row that was on top before back into place, e.g. 6 new rows put the old first row
     * at index 6.
     */
    private int prePosition = 0;
    private int refreshListView = 668;

    public ContactDetailView(Context context) {
        super(context);
        this.context = context;
        initView();
        initData();
    }

    public ContactDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initData();
    }

    private void initView() {
        // Shown while the first page loads; GetPage.success dismisses it only when dropDownTime is
        // 0.
        progressDialog = new ProgressDialog(getContext());
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.contactdetailview, this);
        progressDialog.setMessage(getContext().getString(R.string.loading));
        progressDialog.show();

        listView = (ListView) view.findViewById(R.id.contactlistview);
        recordingView = (SoundRecordingView) view.findViewById(R.id.recordingview);
        faceRelativeView = (FaceRelativeView) view.findViewById(R.id.facerelative);
        pullRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);

        // The input and recording views keep a reference to this view so they can call back into
        // CallinputAudioType, CallMess and sendMessCall.
        faceRelativeView.setSendMessCall(sendMessCall);
        faceRelativeView.setContactDetailView(ContactDetailView.this);
        recordingView.setContactDetailView(ContactDetailView.this);

        // CallMess forwards to this callback, so it must be taken after the recording view is
        // found.
        callMess = recordingView.getCallMess();

        listView.setOnItemLongClickListener(longClickListener);
        pullRefreshView.setOnHeaderRefreshListener(this);
        // Only the header pull is used, for loading older pages; the footer is disabled and
        // hidden.
        pullRefreshView.setNoAddMore(true);
        pullRefreshView.setFootViewVisible(false);
    }

    /**
     * Must run after initView, because it sets the adapter on listView and starts the first page
     * load.
     */
    private void initData() {
        dropDownTime = 0;
        dateComparator = new ChatMsgDateComparator();
        // Pool for message storage, merge-and-sort work and deletion.
        executorService = Executors.newFixedThreadPool(5);
        // 空闲的线程一分钟后退出：关掉的聊天界面不留下线程
        ((ThreadPoolExecutor) executorService).setKeepAliveTime(60, TimeUnit.SECONDS);
        ((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);
        // Created before getFristPage so the task always has a buffer to fill.
        colls = new ArrayList<ChatMsgEntity>();
        msgAdapter = new ChatMsgAdapter(getContext());
        listView.setAdapter(msgAdapter);
        getFristPage();
    }

    /**
     * Resets both paging counters so the next GetPage loads the newest page and the handler
     * replaces the adapter contents instead of prepending.
     */
    public void getFristPage() {
        dropDownTime = 0;//重置分页状态，重新加载第一页
        prePosition = 0;
        ((ContactDetailActivity) getContext()).excuteTask(new GetPage());
    }

    public FaceRelativeView.SendMessCall getSendMessCall() {
        return sendMessCall;
    }

    /**
     * Type 1 shows the recorder and starts recording; 2 hides it, stops and sends; 3 does the same
     * and also tells faceRelativeView about a timeout; any other value stops without sending.
     * Recorder work is posted to the handler rather than run directly.
     */
    public void CallinputAudioType(int type) {
        if (type == 1) {
            recordingView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(AUTOSATRTMAKE);
        } else if (type == 2) {
            recordingView.setVisibility(View.GONE);
            handler.sendEmptyMessage(AUTOSTOPMAKE);
        } else if (type == 3) {
            recordingView.setVisibility(View.GONE);
            handler.sendEmptyMessage(AUTOSTOPMAKE);
            faceRelativeView.callTimeOut();
        } else {
            handler.sendEmptyMessage(AUTOCANCALMAKE);
            recordingView.setVisibility(View.GONE);
        }
    }

    public void CallMess(int type) {
        callMess.Call(type);
    }

    /**
     * Each branch is a separate if on msg.what, and the codes are distinct, so one branch runs per
     * message; returning false lets the Handler's own handleMessage run too.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == AUTOSATRTMAKE) {
                recordingView.startAudio();
            }
            if (msg.what == AUTOSTOPMAKE) {
                recordingView.stopAudio();
                // Recordings below 1 unit of getMillionSeconds are dropped. The int cast truncates
                // (2.9 becomes 2), and Math.max keeps the stored length at least 1.
                if (recordingView.getMillionSeconds() >= 1) {
                    ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
                    chatMsgEntity.setOurSelf(true);
                    chatMsgEntity.setMessage(recordingView.getAudioPath());
                    chatMsgEntity.setSoundTime(Math.max((int) recordingView.getMillionSeconds(), 1));
                    // Type 2 marks voice; onClick treats type 1 as text, the only copyable kind.
                    chatMsgEntity.setType(2);
                    chatMsgEntity.setRead(true);
                    chatMsgEntity.setReadFromNewlyContacts(false);
                    chatMsgEntity.setComMeg(false);
                    // The recording goes through the same send path as a typed message, so it is
                    // stored and shown as our own.
                    sendMessCall.MessCall(chatMsgEntity);
                }
            }
            if (AUTOCANCALMAKE == msg.what) {
                recordingView.stopAudio();
            }
            // Replaces the adapter contents with the sorted pending list, empties it under the
            // same lock the pool task uses, and scrolls to the bottom.
            if (REFRESHMAKE == msg.what && listView != null) {
                synchronized (entities) {
                    // 紧接着的一次发送已把这一批并入，并已显示
                    if (!entities.isEmpty()) {
                        msgAdapter.ResetList(entities);
                        entities.clear();
                        listView.setSelection(msgAdapter.getCount());
                    }
                }
            }
            // The newest page replaces the adapter contents; an older page is inserted at index 0,
            // above the rows already shown.
            if (refreshListView == msg.what && listView != null) {
                if (dropDownTime == 0) {
                    msgAdapter.ResetList(colls);
                } else {
                    msgAdapter.AddList(colls, 0);
                }
                // prePosition 0 means no rows were loaded, so the list scrolls to the bottom;
                // otherwise it keeps the previous top row in view.
                if (prePosition == 0) {
                    listView.setSelection(msgAdapter.getCount());
                } else {
                    listView.setSelection(prePosition);
                }
            }
            return false;
        }
    });
    /**
     * Both MessCall overloads are synchronized on this callback object, so a single message and a
     * batch are never merged at the same time.
     */
    private FaceRelativeView.SendMessCall sendMessCall = new FaceRelativeView.SendMessCall() {
        @Override
        public synchronized void MessCall(ChatMsgEntity charMsgEntity) {
            // The latest message, sent or received, becomes the activity's reference entity.
            ContactDetailActivity.reqEntity = charMsgEntity;
            if (listView != null) {
                Date date = new Date();
                charMsgEntity.setShow(true);
                if (charMsgEntity.isOurSelf()) {
                    charMsgEntity.setDate(date);
                    charMsgEntity.setContactDTO(ContactDetailActivity.contactDTO);
                    charMsgEntity.setUserid(ContextDTO.getUserId());
                    charMsgEntity.setComMeg(false);
                    // Our own message is stored on the pool with its date, contact and user id
                    // already set, so the background thread sees a complete entity.
                    executorService.submit(new ContactDetailThread(charMsgEntity, getContext()));
                }
                if (charMsgEntity.isOurSelf()) {
                    if (msgAdapter != null) {
                        if (msgAdapter.getCount() > 0) {
                            // The date label compares this message with the adapter's current last
                            // row; with an empty adapter it is compared with null.
                            charMsgEntity.setDateChar(DateUtil.getChatMsgDate(msgAdapter.getItemChat(msgAdapter.getCount() - 1).getDate(), date));
                        } else {
                            charMsgEntity.setDateChar(DateUtil.getChatMsgDate(null, date));
                        }
                        msgAdapter.addItem(charMsgEntity, listView);
                    }
                } else {
                    // Received voice (2) and type 3 rows stay hidden until the adapter has
                    // downloaded them into the sound path.
                    if (charMsgEntity.getType() == 2 || charMsgEntity.getType() == 3) {
                        charMsgEntity.setShow(false);
                        msgAdapter.downloadSound(charMsgEntity, 0, SoundRecordingView.getSoundPath());
                    }
                    // Received messages are not appended directly; they go through the
                    // merge-and-sort path so they land in date order among existing rows.
                    sendChatMsgEntity(charMsgEntity, null);
                }
            }
        }

        @Override
        public synchronized void MessCall(List<ChatMsgEntity> charMsgEntitys) {
            // A null or empty batch changes nothing, not even reqEntity.
            if (charMsgEntitys != null && !charMsgEntitys.isEmpty()) {
                //把语音消息设置为开始后台下载，接收文本消息立即显示在界面上
                for (ChatMsgEntity entity : charMsgEntitys) {
                    entity.setShow(true);
                    if (entity.getType() == 2) {
                        entity.setShow(false);
                        msgAdapter.downloadSound(entity, 0, SoundRecordingView.getSoundPath());
                    }
                }
                // The last element of the batch becomes reqEntity; the batch is not sorted at this
                // point.
                ContactDetailActivity.reqEntity = charMsgEntitys.get(charMsgEntitys.size() - 1);
                sendChatMsgEntity(null, charMsgEntitys);
            }
        }
    };

    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(android.widget.AdapterView<?> parent, View itemView, int position, long id) {
            // Returning true consumes the long press, so no normal item click follows it.
            longSelectedItem(position);
            return true;
        }
    };

    /**
     * The dialog is built once; only the position tag is updated on each long press, so the copy
     * action reads the row pressed last.
     */
    private void longSelectedItem(int positon) {
        if (alertDialog == null) {
            alertDialog = new Dialog(getContext(), R.style.process_dialog);
            View alertview = inflater.inflate(R.layout.listlongselect, null);
            copyCharacter = (TextView) alertview.findViewById(R.id.listselect_copycharacter);
            deleteAll = (TextView) alertview.findViewById(R.id.listselect_deleteall);

            copyCharacter.setOnClickListener(this);
            deleteAll.setOnClickListener(this);

            alertDialog.setContentView(alertview);
        }
        copyCharacter.setTag(positon);
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity against the dialog fields, which stay null until
        // their dialog is first built.
        if (copyCharacter == v) {
            alertDialog.dismiss();
            // The tag was set in longSelectedItem before this dialog was shown.
            int position = (Integer) v.getTag();
            ChatMsgEntity chatMsgEntity = msgAdapter.getItemChat(position);
            if (chatMsgEntity.getType() != 1) {
                showToast("图片和语音不提供复制");
            } else {
                if (cmb == null) {
                    cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                }
                cmb.setText(chatMsgEntity.getMessage());
                showToast("复制成功");
            }
        } else if (deleteAll == v) {
            alertDialog.dismiss();
            showdeletedialog();
        } else if (deletebut == v) {//删除
            // The database rows are deleted on the pool, while the adapter is emptied at once
            // without waiting for that task.
            deleteUserData();

            msgAdapter.ResetList(new ArrayList<ChatMsgEntity>());

            deleteDialog.dismiss();
        } else if (deletecancel == v) {
            deleteDialog.dismiss();
        }
    }

    private void deleteUserData() {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Deletes the rows between the current user and the shown contact; failures
                    // are only printed.
                    ContactDetailHelper.getInstance(getContext()).deleteother(ContextDTO.getUserId(), ContactDetailActivity.contactDTO.getUserid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showToast(String tis) {
        Toast.makeText(getContext(), tis, Toast.LENGTH_SHORT).show();
    }

    private void showdeletedialog() {
        // Built lazily like the long-press dialog; later calls only show it again.
        if (deleteDialog == null) {
            deleteDialog = new Dialog(getContext(), R.style.process_dialog);
            View alertview = inflater.inflate(R.layout.listlongselectdel, null);
            deletebut = (TextView) alertview.findViewById(R.id.listselect_deletebut);
            deletecancel = (TextView) alertview.findViewById(R.id.listselect_deletecancel);

            deletebut.setOnClickListener(this);
            deletecancel.setOnClickListener(this);

            deleteDialog.setContentView(alertview);
        }
        deleteDialog.show();
    }

    //-------------下拉加载更多-------
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pulling the header loads the next older page.
        getMoreData();
    }

    /**
     * 下拉加载更多
     */
    private void getMoreData() {
        // The counter is raised before the task is queued, so doTask queries the next page and the
        // handler prepends instead of replacing.
        dropDownTime++;
        ((ContactDetailActivity) getContext()).excuteTask(new GetPage());
    }

    /**
     * 对用户聊天对话内容进行分页查询
     */
    private class GetPage extends BaseTask {
        @Override
        public void doTask() throws JHException {
            try {
                // Cleared first so a query with no rows leaves colls empty, and the handler then
                // resets or prepends nothing.
                colls.clear();
                List<ChatMsgEntity> entities = ContactDetailHelper.getInstance(ContactDetailView.this.context).query(ContextDTO.getUserId(), ContactDetailActivity.contactDTO.getUserid(), dropDownTime, 6);
                if (entities != null && !entities.isEmpty()) {
                    // Stored for the handler's scroll position after this page is shown.
                    prePosition = entities.size();
                    if (dropDownTime == 0) {
                        // On the first page the query's first row becomes reqEntity.
                        ChatMsgEntity entity = entities.get(0);
                        entity.setContactDTO(ContactDetailActivity.contactDTO);
                        ContactDetailActivity.reqEntity = entity;
                    }
                    int size = entities.size();
                    // Limits the relabel of the adapter's top row to the first row handled on an
                    // older page.
                    boolean pand = true;
                    // The loop walks the query result (newest first) from last to first, so colls
                    // is built oldest to newest on every page; older pages are then put in front.
                    for (int i = size - 1; i >= 0; i--) {
                        ChatMsgEntity entity = entities.get(i);
                        entity.setContactDTO(ContactDetailActivity.contactDTO);
                        if (entity.getType() == 3) {
                            // Type 3 messages are put into the image cache as the page loads.
                            ImageUtil.putToCache(ContactDetailView.this.context, entity.getMessage());
                        }
                        entity.setShow(true);
                        if (size > 0) {
                            if (dropDownTime > 0) {
                                // 与本页中前一条比较
                                entity.setDateChar(DateUtil.getChatMsgDate(colls.isEmpty() ? null : colls.get(colls.size() - 1).getDate(), entity.getDate()));
                                if (pand) {
                                    // The first row handled on an older page also relabels the
                                    // adapter's current top item against the newest row of this
                                    // page (entities.get(0)), which now sits just above it; this
                                    // assumes the adapter is non-empty when dropDownTime > 0.
                                    ChatMsgEntity msgEntity = msgAdapter.getItemChat(0);
                                    msgEntity.setDateChar(DateUtil.getChatMsgDate(entities.get(0).getDate(), msgEntity.getDate()));
                                    pand = false;
                                }
                            } else {
                                // On the first page each row is labelled against the row added
                                // just before it, or against null for the oldest row.
                                if (colls.size() > 0) {
                                    entity.setDateChar(DateUtil.getChatMsgDate(colls.get(colls.size() - 1).getDate(), entity.getDate()));
                                } else {
                                    entity.setDateChar(DateUtil.getChatMsgDate(null, entity.getDate()));
                                }
                            }
                        }
                        colls.add(entity);//插入到集合的末尾
                    }
                    // The oldest row of every page is labelled against null, so the top of a page
                    // always carries a full date label; e.g. rows returned as C, B, A are added as
                    // A, B, C and A gets the null label.
                    ChatMsgEntity entity=colls.get(0);
                    entity.setDateChar(DateUtil.getChatMsgDate(null, colls.get(0).getDate()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void success() {
            handler.sendEmptyMessage(refreshListView);
            if (dropDownTime > 0) {
                if (pullRefreshView != null)
                    pullRefreshView.onHeaderRefreshComplete();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            super.success();
        }
    }

    private void sendChatMsgEntity(final ChatMsgEntity entity, final List<ChatMsgEntity> entityList) {
        // entities starts from the adapter's list plus the new message(s), then is sorted and
        // relabelled on a pool thread; the handler's REFRESHMAKE step hands it to the adapter and
        // clears it. A send arriving before that adds to the list still waiting, under its lock.
        synchronized (entities) {
            // The adapter's rows are copied in only when nothing is pending, so a second send
            // before the handler runs adds to the waiting list instead of copying the adapter
            // again.
            if (entities.isEmpty()) {
                entities.addAll(msgAdapter.getList());
            }
            if (entityList != null) {
                entities.addAll(entityList);
            } else {
                entities.add(entity);
            }
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (entities) {
                    try {
                        // After sorting by dateComparator, each row is relabelled against the one
                        // before it, e.g. times t1 < t2 < t3 get (null, t1), (t1, t2), (t2, t3).
                        Collections.sort(entities, dateComparator);
                        List<ChatMsgEntity> cacheentities = new ArrayList<ChatMsgEntity>();
                        for (ChatMsgEntity entity : entities) {
                            if (cacheentities.size() > 0) {
                                entity.setDateChar(DateUtil.getChatMsgDate(cacheentities.get(cacheentities.size() - 1).getDate(), entity.getDate()));
                            } else {
                                entity.setDateChar(DateUtil.getChatMsgDate(null, entity.getDate()));
                            }
                            cacheentities.add(entity);
                        }
                        // Contents are replaced in place so the list object, which is also the
                        // lock, stays the same one the handler synchronizes on.
                        entities.clear();
                        entities.addAll(cacheentities);
                        cacheentities.clear();
                        // Posted while the lock is held; the handler takes the same lock before
                        // reading the list.
                        handler.sendEmptyMessage(REFRESHMAKE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Drops the references held by this view; once listView is null, the handler's two refresh
     * steps and MessCall skip their work. colls and entities are set to null only when they are
     * not empty.
     */
    public void close() {
        if (listView != null) {
            listView = null;
        }
        if (colls != null && !colls.isEmpty()) {
            colls.clear();
            colls = null;
        }
        if (entities != null && !entities.isEmpty()) {
            entities.clear();
            entities = null;
        }
        System.gc();
    }
}
