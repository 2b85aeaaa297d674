package com.jh.common.login.bean;

/**
 * Stands in for the sign-in library's account message (USER_MSG content: Code User_UpPwd / User_Reg):
 * the account, its password, the text to show and whether the account was already registered ("1").
 */
public class UserMessageDto {
	private String Account;
	private String Pwd;
	private String Message;
	private String IsRegistered;

	public String getAccount() {
		return Account;
	}

	public String getPwd() {
		return Pwd;
	}

	public String getMessage() {
		return Message;
	}

	public String getIsRegistered() {
		return IsRegistered;
	}
}
