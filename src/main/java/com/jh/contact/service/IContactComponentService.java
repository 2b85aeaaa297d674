package com.jh.contact.service;

import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;

import java.util.List;

/**
 * Entry point for contact queries, deletion and remote user lookups.
 */
public interface IContactComponentService {
    /**
     * 查询新朋友
     *
     * @param userId
     *            用户id
     * @param pageSize
     * @return
     * @throws Exception
     */
    public List<NewlyContactsDto> QueryNewlyContacts(String userId,int pageSize) throws Exception;

    /**
     * 删除好友
     *
     * @param userid
     *            用户id
     * @param otheruserid
     *            好友用户id
     * @throws Exception
     */
    public void DeleteContact(String userid, String otheruserid) throws Exception;
    /**
     * 获取用户信息
     *
     * @param userids
     *            用户idlist
     * @return
     * @throws Exception
     */
    public List<ContactDTO> getAppUserInfos(List<String> userids) throws Exception;
}
