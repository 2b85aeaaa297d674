/*
 * Dispatches user-account push messages after the base MessageHandler has turned the raw lists
 * into a MessagePacket. Each message's content is read as JSON, and its "Code" field, compared
 * case-insensitively, picks the branch. Password-reset and registration messages show a toast,
 * pass the account and password to a LoginTask, and post a notification. Feedback messages go to
 * the callback set through setFeedbackCallback. Messages with any other code are left alone, and
 * the packet is returned as the base class produced it.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseToastV;
import com.jh.common.bean.FeedbackMessageDTO;
import com.jh.common.login.LoginTask;
import com.jh.common.login.bean.UserMessageDto;
import com.jh.common.messagecenter.IFeedbackCallback;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.notification.MessageNotification;
import com.jh.common.test.R;
import com.jh.util.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHandler extends MessageHandler {

    /**
     * Optional; while it is null, User_Feedback messages are skipped without being parsed.
     */
    private IFeedbackCallback feedbackCallback;
    /**
     * Used for string resources, toasts and notifications, and to build the LoginTask, so it must
     * stay valid while messages arrive.
     */
    private Context context;

    public UserHandler(Context context) {
        this.context = context;
    }

    public void setFeedbackCallback(IFeedbackCallback callback) {
        feedbackCallback = callback;
    }

    /**
     * 所有的消息都在这里分发
     */
    @Override
    public MessagePacket process(List<String> msgids, List<List> msgs, String offlineTag, String netMsg) {
        MessagePacket packet = super.process(msgids, msgs, offlineTag, netMsg);
        // One LoginTask is built per call and shared by every message in the packet, so a packet
        // holding both a reset and a registration message calls defaultAsyncLogin twice on the
        // same object.
        LoginTask loginTask = new LoginTask(context);
        if (packet != null && packet.getMessages() != null && packet.getMessages().size() > 0) {
            for (JHMessage msg : packet.getMessages()) {
                try {
                    // getString throws JSONException when the content is not a JSON object or has
                    // no "Code" key; the catch below logs it and the loop moves on to the next
                    // message.
                    String code = new JSONObject(msg.getContent()).getString("Code");
                    if (!TextUtils.isEmpty(code)) {
                        //密码找回成功
                        if (code.equalsIgnoreCase("User_UpPwd")) {//重设密码
                            UserMessageDto dto = GsonUtil.parseMessage(msg.getContent(),
                                    UserMessageDto.class);
                            String title = context.getString(R.string.password_findback);
                            BaseToastV.getInstance(context).showToastLong(context.getString(R.string.password_reset_success));
                            loginTask.defaultAsyncLogin(dto.getAccount(), dto.getPwd());
                            MessageNotification.getInstance().displayNotifyMessage(context, title,
                                    dto.getMessage());
                        } else if (code.equalsIgnoreCase("User_Reg")) {//注册成功，检查用户是否已经注册
                            UserMessageDto dto = GsonUtil.parseMessage(msg.getContent(),
                                    UserMessageDto.class);
                            String title = context.getString(R.string.account_register);
                            // A missing or empty IsRegistered shows no toast, but the login and
                            // the notification below still run; "1" selects the already-registered
                            // text and any other value the success text.
                            if (!TextUtils.isEmpty(dto.getIsRegistered())) {
                                if (dto.getIsRegistered().equalsIgnoreCase("1")) {
                                    BaseToastV.getInstance(context).showToastLong(context.getString(R.string.register_reset));
                                } else {
                                    BaseToastV.getInstance(context).showToastLong(context.getString(R.string.register_success));
                                }
                            }
                            loginTask.defaultAsyncLogin(dto.getAccount(), dto.getPwd());
                            MessageNotification.getInstance().displayNotifyMessage(context, title,
                                    dto.getMessage());
                        } else if (code.equalsIgnoreCase("User_Feedback")) {// 收到反馈消息

                            if (feedbackCallback != null) {
                                // Parsed only when a callback exists; the callback receives the
                                // application context rather than the handler's own context,
                                // together with the message's id and submit date.
                                FeedbackMessageDTO messg = GsonUtil.parseMessage(
                                        msg.getContent(), FeedbackMessageDTO.class);
                                if (messg != null) {
                                    feedbackCallback.onFeedbackReply(context.getApplicationContext(), messg.getId(), messg.getsubDate());
                                }

                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returned even when some messages failed to parse, so the caller still sees every message
        // the base class produced.
        return packet;
    }
}
