/*
 * Single-method callback that receives a user's id, name and photo.
 */
package com.jh.common.application;

/**
 * PublicApplication.getUserInfo 的回调：当前用户的 id、名字、头像
 */
public interface IUserInfo {
	void userInfo(String userId, String userName, String photo);
}
