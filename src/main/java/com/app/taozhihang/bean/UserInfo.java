/*
 * A user account: ids, token and profile text, the share link and user code, and an auto-login
 * flag; every field but isAutoLogin is a String.
 */
package com.app.taozhihang.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String userId;
	public String accountId;
	public String accountName;
	public String userName;
	public String nickName;
	public String token;
	public String ico;
	public String desc;
	public String sex;
	public String birthday;
	public String email;
	public String city;
	public String shareLink;
	public String userCode;
	public boolean isAutoLogin;
}
