/*
 * Builds a chat input bar that switches between typing text and a hold-to-talk button, with two
 * toggleable panels below it: one offering emoji and image entry, and a paged emoji grid.
 * Construction loads the shared emoji lists if needed, inflates the layout, then builds the pager
 * pages and one indicator dot per page from those lists. Typed text is sent through the
 * SendMessCall given to setSendMessCall, while press, move and release on the talk button are
 * reported to the ContactDetailView given to setContactDetailView; without that view, touches on
 * the button do nothing. Picking an image opens a dialog that launches the camera or the gallery,
 * with the result delivered to the hosting Activity.
 */
package com.jh.contact.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.contact.ContactDetailActivity;
import com.jh.contact.R;
import com.jh.contact.adapter.FaceAdapter;
import com.jh.contact.adapter.ViewPagerAdapter;
import com.jh.contact.domain.ChatEmoji;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.util.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面表情布局展现文件
 * 同时负责发送功能的初始化，点击发送功能的初始化，包括发送音频发送文字等功能
 */
public class FaceRelativeView extends RelativeLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Panel holding the emoji pager; relativeFaceeFacee shows it, and it is hidden together with
     * relativeFacee.
     */
    private RelativeLayout relativeFacechoose;

    /**
     * Panel toggled by relativeInput; clicking relativeFaceeFacee replaces it with the emoji
     * panel.
     */
    private LinearLayout relativeFacee;

    /**
     * Send button, enabled only while the message field has text.
     */
    private Button relativeSend;

    private ImageView relativeType;

    private ImageView relativeInput;

    private EditText relativeMessage;

    /**
     * Hold-to-talk button, visible only in voice mode; its touches go through onTouchListener
     * rather than onClick.
     */
    private Button relativeSendSound;

    private ImageView relativeFaceeFacee;

    private ImageView relativeFaceeImage;

    /**
     * Container that receives one indicator dot per pager page in Init_Point.
     */
    private LinearLayout relativeLayoutPoint;

    private LayoutInflater inflater;

    /**
     * The inflated layout; because inflate attaches it to this, the returned view is this view,
     * and its window token is used to hide the keyboard.
     */
    private View view;
    /**
     * 表情分页布局
     */
    private ViewPager relativeContains;

    /**
     * Receives outgoing text messages; when it is null, the send button does nothing.
     */
    private SendMessCall sendMessCall;

    /**
     * Receives voice-recording events from the talk button; when it is null, touches on it are
     * ignored.
     */
    private ContactDetailView contactDetailView;

    /**
     * Loads the emojis before inflating when they are not loaded yet; the pager is built once from
     * what emojiLists then holds.
     */
    public FaceRelativeView(Context context) {
        super(context);
        initFace();
        initView();
    }

    /**
     * Same setup as the one-argument constructor, used when the view is inflated from XML.
     */
    public FaceRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFace();
        initView();
    }

    /**
     * Order matters here: the layout must be inflated before the views are looked up, and emojis
     * must be read before Init_viewPager builds pages from it. Init_viewPager must also run before
     * Init_Point, which makes one dot per page.
     */
    private void initView() {
        inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.facerelative, this);

        relativeType = (ImageView) view.findViewById(R.id.relative_type);
        relativeInput = (ImageView) view.findViewById(R.id.relative_input);
        relativeMessage = (EditText) view.findViewById(R.id.relative_message);
        relativeSend = (Button) view.findViewById(R.id.relative_send);
        relativeFacee = (LinearLayout) view.findViewById(R.id.relative_facee);
        relativeFaceeFacee = (ImageView) view.findViewById(R.id.relative_facee_facee);
        relativeFaceeImage = (ImageView) view.findViewById(R.id.relative_facee_image);
        relativeContains = (ViewPager) view.findViewById(R.id.relative_contains);
        relativeFacechoose = (RelativeLayout) view.findViewById(R.id.relative_facechoose);
        relativeLayoutPoint = (LinearLayout) view.findViewById(R.id.relative_layout_point);

        relativeSendSound = (Button) view.findViewById(R.id.relative_sendsound);

        relativeType.setOnClickListener(this);
        relativeInput.setOnClickListener(this);
        relativeSend.setOnClickListener(this);
        relativeFaceeFacee.setOnClickListener(this);
        relativeFaceeImage.setOnClickListener(this);
        relativeSendSound.setOnTouchListener(onTouchListener);
        relativeMessage.setOnClickListener(this);
        relativeMessage.addTextChangedListener(textWatcher);

        // Starts disabled because the field starts empty; textWatcher enables it on the first
        // typed character.
        relativeSend.setEnabled(false);

        emojis = FaceConversionUtil.getInstace().emojiLists;
        Init_viewPager();
        Init_Point();
    }

    /**
     * Maps the talk-button gesture to ContactDetailView calls: down passes 1 to
     * CallinputAudioType, and move passes 2 or 1 to CallMess depending on whether the finger is
     * above the button. Up restores the button, calls CallMess(1), then passes 2 or 6 to
     * CallinputAudioType. y comes from MotionEvent.getY, which is relative to the button's top
     * edge, so it is negative once the finger slides above the button. Returning false lets the
     * Button's own touch handling still run.
     */
    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (contactDetailView != null) {
                float y = event.getY();
                if (relativeSendSound == v) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A new press clears any timeout left over from the previous press.
                            isTimeOut = false;
                            relativeSendSound.setText(getContext().getString(
                                    R.string.upend));
                            relativeSendSound
                                    .setBackgroundResource(R.drawable.public_toolbar_sound_loosen);
                            contactDetailView
                                    .CallinputAudioType(1);
                            break;
                        case MotionEvent.ACTION_UP: {
                            // 超时状态下，不执行
                            if (isTimeOut) {
                                // callTimeOut has already restored the button, so this release
                                // reports nothing to contactDetailView.
                                return false;
                            }
                            setRelativeSendSoundUp();
                            contactDetailView
                                    .CallMess(1);
                            // 手指在按钮上方松开则取消，否则保存
                            if (y >= 0) {
                                contactDetailView
                                        .CallinputAudioType(2);
                            } else {
                                contactDetailView
                                        .CallinputAudioType(6);
                            }
                        }
                            break;
                        // Example: a finger 20 px above the button gives y = -20 and CallMess(2);
                        // sliding back down to y = 5 gives CallMess(1), so the state can flip
                        // several times during one press.
                        case MotionEvent.ACTION_MOVE:
                            if (y < 0) {
                                contactDetailView
                                        .CallMess(2);
                            } else {
                                contactDetailView
                                        .CallMess(1);
                            }

                            break;

                        default:
                            break;
                    }
                }
            }
            return false;
        }
    };
    /**
     * Set by callTimeOut and cleared on each ACTION_DOWN; while it is true, the next ACTION_UP is
     * ignored.
     */
    private boolean isTimeOut;
    /**
     * 文本框内容改变事件，控制发送按钮是否可用
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Checking isEnabled first avoids redundant setEnabled calls; an empty field,
            // including the one left after a send clears it, disables the button again.
            if (s.length() > 0) {
                if (!relativeSend.isEnabled()) {
                    relativeSend.setEnabled(true);
                }
            } else {
                if (relativeSend.isEnabled()) {
                    relativeSend.setEnabled(false);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private Dialog alertDialog;

    private ArrayList<View> pageViews;

    private ArrayList<ImageView> pointViews;

    /**
     * Pages of emojis, one inner list per pager page; this field holds the shared list object of
     * FaceConversionUtil itself.
     */
    private List<List<ChatEmoji>> emojis;

    /**
     * One adapter per emoji page, in page order, so index current picks the adapter of the visible
     * grid.
     */
    private List<FaceAdapter> faceAdapters;

    /**
     * Index of the visible emoji page in emojis and faceAdapters, which is the pager position
     * minus one for the leading blank page.
     */
    private int current = 0;

    /**
     * Fills the shared emoji list on this thread, only when it is still empty, so the pager built
     * next has its pages and later views reuse the loaded data.
     */
    private void initFace() {
        if (FaceConversionUtil.getInstace().emojiLists.isEmpty()) {
            FaceConversionUtil.getInstace().getFileText(getContext());
        }
    }

    /**
     * Builds the pages as a blank view, one six-column grid per emoji list, then another blank
     * view. Example: 3 emoji lists give 5 pages, with positions 0 and 4 blank and positions 1 to 3
     * holding emoji grids; with no lists there are only the two blank pages.
     */
    private void Init_viewPager() {
        pageViews = new ArrayList<View>();

        // left (add)
        View nullView1 = new View(getContext());
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);

        // emoji pages (add)
        faceAdapters = new ArrayList<FaceAdapter>();
        for (int i = 0; i < emojis.size(); i++) {
            GridView view = new GridView(getContext());
            FaceAdapter adapter = new FaceAdapter(getContext(), emojis.get(i));
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            // Every grid shares this view as its item listener; onItemClick uses current, not the
            // parent grid, to find the adapter.
            view.setOnItemClickListener(this);
            view.setNumColumns(6);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }

        // right (add)
        View nullView2 = new View(getContext());
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
        // Must run after pageViews is complete, since the pager adapter is built from the list as
        // it stands.
        Init_ViewPager_Data();

    }

    public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
        mListener = listener;
    }

    public interface OnCorpusSelectedListener {

        void onCorpusSelected(ChatEmoji emoji);

        void onCorpusDeleted();
    }

    private OnCorpusSelectedListener mListener;

    public interface SendMessCall {
        /**
         * 发送文本
         * @param chatMsgEntity 要发送的内容
         */
        void MessCall(ChatMsgEntity chatMsgEntity);
        /**
         * 发送消息列表
         * @param listChatMsgEntity 要发送的消息
         */
        void MessCall(List<ChatMsgEntity> listChatMsgEntity);
    }

    public void setSendMessCall(SendMessCall sendMessCall) {
        this.sendMessCall = sendMessCall;
    }

    /**
     * Adds one dot for each pager page, so dot i matches page i; the dots of the two blank end
     * pages are GONE, which leaves one visible dot per emoji page.
     */
    private void Init_Point() {
        pointViews = new ArrayList<ImageView>();
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.drawable.activity_point);
            // The width and height of 8 and the margins of 10 are raw pixels, since LayoutParams
            // values are not scaled for density.
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            Params.leftMargin = 10;
            Params.rightMargin = 10;
            Params.width = 8;
            Params.height = 8;
            relativeLayoutPoint.addView(imageView, Params);
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                imageView.setBackgroundResource(R.drawable.activity_point);
            }
            pointViews.add(imageView);
        }
    }

    /**
     * Starts on position 1, the first emoji page. The listener is attached after setCurrentItem,
     * so that first selection is not reported, and current is set to 0 by hand here instead.
     */
    private void Init_ViewPager_Data() {
        relativeContains.setAdapter(new ViewPagerAdapter(pageViews));
        relativeContains.setCurrentItem(1);
        current = 0;
        relativeContains
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Example: position 2 gives current 1, the second emoji page.
                        current = position - 1;
                        // 描绘分页点
                        draw_Point(position);
                        // 如果是第一屏或者是最后一屏禁止滑动，其实这里实现的是如果滑动的是第一屏则跳转至第二屏，如果是最后一屏则跳转到倒数第二屏.
                        if (position == pointViews.size() - 1 || position == 0) {
                            // Example with 5 pages: swiping to 0 jumps back to 1, and swiping to 4
                            // jumps back to 3.
                            if (position == 0) {
                                relativeContains.setCurrentItem(position + 1);// 第二屏会再次实现该回调方法实现跳转.
                                pointViews.get(1).setBackgroundResource(
                                        R.drawable.activity_point);
                            } else {
                                relativeContains.setCurrentItem(position - 1);// 倒数第二屏会再次实现该回调方法实现跳转.
                                pointViews.get(position - 1).setBackgroundResource(
                                        R.drawable.activity_point);
                            }
                        }
                    }

                    // 滑动中.当前页面，及位置偏移百分比，和像素单位
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    // 滑动状态发生改变
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
    }

    /**
     * 当滑动状态改变时调用 描绘分页点
     *
     * @param index 滑动后的pager序号
     */
    public void draw_Point(int index) {
        // Starts at 1 because dot 0 belongs to the hidden leading page; every other dot is reset,
        // so only the dot at index is marked selected.
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(
                        R.drawable.activity_point_select);
            } else {
                pointViews.get(i).setBackgroundResource(
                        R.drawable.activity_point);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Toggles between voice mode and text mode, reading the current mode from the talk
        // button's visibility. Voice mode hides the text field, the send button, the panel button,
        // both panels and the keyboard.
        if (relativeType == v) {
            if (relativeSendSound.getVisibility() == View.GONE) {
                relativeSendSound.setVisibility(View.VISIBLE);
                relativeMessage.setVisibility(View.GONE);
                relativeSend.setVisibility(View.GONE);
                hiddRelativeFacee();
                hiddRelativeContains();
                relativeInput.setVisibility(View.GONE);
                inputMethodManagerHidd();
                relativeType.setImageResource(R.drawable.inputstring);
            } else {
                relativeType.setImageResource(R.drawable.contactvoice);
                relativeMessage.setVisibility(View.VISIBLE);
                relativeSend.setVisibility(View.VISIBLE);
                relativeSendSound.setVisibility(View.GONE);
                relativeInput.setVisibility(View.VISIBLE);
            }
        } else if (relativeInput == v) {
            if (inputMethodManagerisShow()) {
                inputMethodManagerHidd();
            }
            // If either panel is open, this closes both; otherwise it opens only the relativeFacee
            // panel and never the emoji pager directly.
            if (isRelativeContainsAndRelativeFaceeShow()) {
                hiddRelativeFacee();
                hiddRelativeContains();
            } else {
                showRelativeFacee();
            }

        } else if (relativeSend == v) {
            // Does nothing without a receiver or when the field is empty; whitespace-only text is
            // not empty for TextUtils.isEmpty and is still sent.
            if (sendMessCall == null) {
                return;
            }
            String content = relativeMessage.getText().toString();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            // The entity marks the message as the user's own, as read, and of type 1; its text is
            // read from the field again and has the same value as content.
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setComMeg(false);// 自己
            entity.setMessage(relativeMessage.getText().toString());
            entity.setOurSelf(true);
            entity.setReadFromNewlyContacts(false);
            entity.setRead(true);
            entity.setType(1);
            sendMessCall.MessCall(entity);
            // Clearing the field fires textWatcher, which disables the send button until new text
            // is typed.
            relativeMessage.setText("");
        } else if (relativeFaceeFacee == v) {
            hiddRelativeFacee();
            showRelativeContains();
        } else if (relativeFaceeImage == v) {
            selectImage();
        } else if (relativeMessage == v) {
            // Tapping the text field closes both panels.
            if (isRelativeContainsAndRelativeFaceeShow()) {
                hiddRelativeFacee();
                hiddRelativeContains();
            }
        } else if (selectCamera == v) {
            alertDialog.dismiss();
            showCamera();
        } else if (selectImage == v) {
            alertDialog.dismiss();
            showGallery();
        }
    }

    /**
     * These hide and show helpers only change visibility, and they skip a view that was not found
     * in the layout.
     */
    private void hiddRelativeFacee() {
        if (relativeFacee != null) {
            relativeFacee.setVisibility(GONE);
        }
    }

    private void showRelativeFacee() {
        if (relativeFacee != null) {
            relativeFacee.setVisibility(VISIBLE);
        }
    }

    private void hiddRelativeContains() {
        if (relativeFacechoose != null) {
            relativeFacechoose.setVisibility(GONE);
        }
    }

    private void showRelativeContains() {
        if (relativeFacechoose != null) {
            relativeFacechoose.setVisibility(VISIBLE);
        }
    }

    /**
     * True when either panel is visible; unlike the helpers above, this method assumes both views
     * were found.
     */
    private boolean isRelativeContainsAndRelativeFaceeShow() {
        return (relativeFacechoose.getVisibility() == View.VISIBLE
                || relativeFacee.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tapped position is looked up in the adapter of the current page, so current must
        // match the visible page; parent is not used.
        ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
        if (emoji.getId() == R.drawable.expression_delete) {
            int selection = relativeMessage.getSelectionStart();
            String text = relativeMessage.getText().toString();
            // Nothing is removed when the cursor is at the start. Example: for text "hi[smile]"
            // with the cursor at 9, the last character is "]", lastIndexOf("[", 8) is 2, and
            // delete(2, 9) leaves "hi". With no "[" before it, only one character is removed.
            if (selection > 0) {
                String lastChar = text.substring(selection - 1, selection);
                // 前面没有"["的"]"只是普通字符
                if ("]".equals(lastChar) && text.lastIndexOf("[", selection - 1) >= 0) {
                    int start = text.lastIndexOf("[", selection - 1);
                    int end = selection;
                    relativeMessage.getText().delete(start, end);
                    return;
                }
                relativeMessage.getText().delete(selection - 1, selection);
            }

        }
        // Items with an empty character add nothing. Otherwise the listener is told first, and
        // then the emoji's span is appended at the end of the field, not at the cursor.
        if (!TextUtils.isEmpty(emoji.getCharacter())) {
            if (mListener != null)
                mListener.onCorpusSelected(emoji);
            SpannableString spannableString = FaceConversionUtil.getInstace()
                    .addFace(getContext(), emoji.getId(), emoji.getCharacter());
            relativeMessage.append(spannableString);
        }

    }

    /**
     * 隐藏键盘
     */
    private void inputMethodManagerHidd() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 键盘是否显示
     *
     * @return
     */
    private boolean inputMethodManagerisShow() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() without a view argument reports whether any view is active in the input
        // method, and that result decides whether the keyboard gets hidden.
        return imm.isActive();
    }

    private TextView selectImage;

    private TextView selectCamera;

    private void selectImage() {
        // The dialog is built once and reused; later calls only show it again.
        if (alertDialog == null) {
            alertDialog = new Dialog(getContext(), R.style.process_dialog);
            View alertview = inflater.inflate(R.layout.imageselect, null);
            selectImage = (TextView) alertview
                    .findViewById(R.id.imageselect_image);
            selectCamera = (TextView) alertview
                    .findViewById(R.id.imageselect_camera);
            selectImage.setOnClickListener(this);
            selectCamera.setOnClickListener(this);
            alertDialog.setContentView(alertview);
        }
        alertDialog.show();
    }

    /**
     * 显示摄像机
     */
    private void showCamera() {
        // The cast requires the hosting context to be an Activity; the photo result reaches that
        // Activity's onActivityResult with RESULT_LOAD_CAMERA as the request code.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ((Activity) getContext()).startActivityForResult(intent,
                ContactDetailActivity.RESULT_LOAD_CAMERA);
    }

    /**
     * 显示画廊
     */
    private void showGallery() {
        // Needs the same Activity context; the picked image comes back with RESULT_LOAD_IMAGE as
        // the request code.
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) getContext()).startActivityForResult(i,
                ContactDetailActivity.RESULT_LOAD_IMAGE);
    }

    public void setContactDetailView(ContactDetailView contactDetailView) {
        this.contactDetailView = contactDetailView;
    }

    /**
     * getSendAudio and getRelativeSendSound both return the talk button.
     */
    public Button getSendAudio() {
        return relativeSendSound;
    }

    public Button getRelativeSendSound() {
        return relativeSendSound;
    }

    /**
     * Restores the button's released background and idle label; called on release and on timeout.
     */
    private void setRelativeSendSoundUp() {
        relativeSendSound
                .setBackgroundResource(R.drawable.public_toolbar_sound_press);
        relativeSendSound.setText(getContext().getString(R.string.downtalk));
    }

    /**
     * 超时时调用
     */
    public void callTimeOut() {
        // Marks the current press as timed out so its ACTION_UP is skipped; the flag lasts until
        // the next press.
        isTimeOut = true;
        setRelativeSendSoundUp();
    }
}
