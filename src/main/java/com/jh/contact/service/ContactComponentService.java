/*
 * A singleton service that fronts the contact data. New-contact queries and contact deletion go to
 * the local SQLite helpers with the application context taken from AppSystem. User-info lookups
 * send a JSON request to a web service address built from AddressConfig, through the shared
 * JHHttpClient.
 */
package com.jh.contact.service;

import android.content.Context;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.ContactsListDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.util.List;

public class ContactComponentService implements IContactComponentService {
    private static ContactComponentService service;
    // 获取IM用户信息地址
    private String GET_USERINFOS_URL = AddressConfig.getInstance().getCBCAddress() + "Pelmedor.AMP.CBC.SV.UserSV.svc/GetAppUserInfos";

    private ContactComponentService() {
    }

    /**
     * Lazily creates the single instance; GET_USERINFOS_URL is built from AddressConfig at that
     * moment, so the address stays fixed for the process.
     */
    public static ContactComponentService getInstance() {
        if (service == null) {
            service = new ContactComponentService();
        }
        return service;
    }

    @Override
    public List<NewlyContactsDto> QueryNewlyContacts(String userId, int pageSize) throws Exception {
        return NewlyContactsHelper.getInstance(AppSystem.getInstance().getContext()).query(userId, pageSize);
    }

    @Override
    public void DeleteContact(String userid, String otheruserid) throws Exception {
        // Deletes from the contact detail store first and then from the new-contacts table; if the
        // first delete throws, the second is not attempted.
        Context con = AppSystem.getInstance().getContext();
        ContactDetailHelper.getInstance(con).deleteother(userid, otheruserid);
        NewlyContactsHelper.getInstance(con).delete(userid, otheruserid);
    }

    @Override
    public List<ContactDTO> getAppUserInfos(List<String> ids) throws Exception {
        // The request body wraps the formatted id list under a userIds key, and the response text
        // is parsed as a ContactsListDTO.
        String req = "{\"userIds\":" + GsonUtil.format(ids) + "}";
        LogUtil.println(req);
        String data = requestWebService(GET_USERINFOS_URL, req);
        return GsonUtil.parseMessage(data, ContactsListDTO.class);
    }

    /**
     * 请求Web Service服务
     *
     * @param url
     *            服务地址
     * @param data
     *            请求数据
     * @return Web Service响应数据
     * @throws com.jh.common.bean.ContextDTO.UnInitiateException
     */
    private String requestWebService(String url, String data) throws ContextDTO.UnInitiateException {
        JHHttpClient webClient = ContextDTO.getWebClient();
        // Each request gets a ten-second connect timeout and one retry on the shared client.
        webClient.setConnectTimeout(10 * 1000);
        webClient.setRetryTimes(1);
        return webClient.request(url, data);
    }

}
