/*
 * Keeps app-wide settings in the private SharedPreferences file common_data through one lazily
 * created shared instance: the saved login name, auto-login flag and token, the last known update
 * details, and the guide and alert flags. Every setter opens its own editor and calls commit(), so
 * each write reaches storage before it returns, and every getter supplies a default when the key
 * was never written.
 */
package com.app.taozhihang.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.taozhihang.TaoApp;
import com.app.taozhihang.bean.UserInfo;
import com.app.taozhihang.bean.VersionInfo;

/**
 * 通用的Preferences
 * 
 * 
 */
public class CommonPreferences {

	private Context mContext;

	/**
	 * Created on the first getInstance() call from the application context, then reused by every
	 * caller.
	 */
	private static CommonPreferences instance = null;

	private static final String COMMON_DATA = "common_data";
	private SharedPreferences mUHomeCommonSharedPrefences;
	
	private static final String KEY_NEED_GUIDE = "need_guide2";
	private static final String KEY_NEED_ALERT = "need_alert";

	private static final String LOGIN_USERNAME = "login_username";
	private static final String ISAUTOLOGIN = "isautologin";
	/**
	 * Shared by setLoginUserInfo(), setToken() and getToken(), so either setter replaces the token
	 * the other stored.
	 */
	private static final String TOKEN = "token";
	private static final String VERSIONMSG = "versionMsg";
	private static final String VERSIONID = "versionId";
	private static final String DOWNLOADURL = "downloadUrl";
	private static final String MUSTUPDATE = "mustUpdate";

	private CommonPreferences(Context mContext) {
		this.mContext = mContext;
		mUHomeCommonSharedPrefences = this.mContext.getSharedPreferences(
				COMMON_DATA,
				Context.MODE_PRIVATE);
	}

	public static CommonPreferences getInstance() {
		if (null == instance) {
			instance = new CommonPreferences(TaoApp.getContext());
		}
		return instance;
	}

	/********************** 登录账号相关代码************************/
	public void setIsAutoLogin(Boolean isautologin) {
		// A null argument throws NullPointerException when it is unboxed for putBoolean.
		mUHomeCommonSharedPrefences.edit()
				.putBoolean(ISAUTOLOGIN, isautologin)
				.commit();
	}

	public void setLoginUserInfo(UserInfo info) {
		// A null info only blanks the saved user name; the token and auto-login flag keep their
		// old values.
		if (null != info) {
			mUHomeCommonSharedPrefences.edit()
					.putString(TOKEN, info.token)
					.commit();
			
			// The auto-login flag is saved only with a non-empty account name; an empty name
			// blanks the user name and leaves the previous flag in place.
			if(!"".equals(info.accountName)){
				mUHomeCommonSharedPrefences.edit()
				.putString(LOGIN_USERNAME, info.accountName)
				.commit();
				mUHomeCommonSharedPrefences.edit()
				.putBoolean(ISAUTOLOGIN, info.isAutoLogin)
				.commit();
			}else{
				
				mUHomeCommonSharedPrefences.edit()
				.putString(LOGIN_USERNAME, "")
				.commit();
			}
				
		}else{
			mUHomeCommonSharedPrefences.edit()
			.putString(LOGIN_USERNAME, "")
			.commit();
		}
	}

	/**
	 * Never returns null: missing keys come back as an empty name and token and an auto-login flag
	 * of false.
	 */
	public UserInfo getLoginUserInfo() {
		UserInfo info = new UserInfo();
		info.accountName = mUHomeCommonSharedPrefences.getString(
				LOGIN_USERNAME,
				"");
		info.isAutoLogin = mUHomeCommonSharedPrefences.getBoolean(
				ISAUTOLOGIN,
				false);
		info.token = mUHomeCommonSharedPrefences.getString(TOKEN, "");
		return info;
	}

	/********************** 更新相关代码************************/
	public void setVersionInfo(VersionInfo info) {
		// Each of the four fields gets its own commit rather than one batch; a null info leaves
		// the stored details unchanged.
		if (null != info) {
			mUHomeCommonSharedPrefences.edit()
					.putInt(VERSIONID, info.versionId)
					.commit();
			mUHomeCommonSharedPrefences.edit()
					.putString(VERSIONMSG, info.message)
					.commit();
			mUHomeCommonSharedPrefences.edit()
					.putString(DOWNLOADURL, info.url)
					.commit();
			mUHomeCommonSharedPrefences.edit()
					.putInt(MUSTUPDATE, info.must)
					.commit();
		}
	}

	public VersionInfo getVersionInfo() {
		VersionInfo info = new VersionInfo();
		// Before any setVersionInfo() the result has versionId -1, an empty message and url, and
		// must 0.
		info.versionId = mUHomeCommonSharedPrefences.getInt(VERSIONID, -1);
		info.message = mUHomeCommonSharedPrefences.getString(VERSIONMSG, "");
		info.url = mUHomeCommonSharedPrefences.getString(DOWNLOADURL, "");
		info.must = mUHomeCommonSharedPrefences.getInt(MUSTUPDATE, 0);
		return info;
	}

	/********************** 首次使用是否显示新手向导 ************************/

	public boolean isNeedGuide() {
		// Defaults to true, so the guide is reported as needed until setNeedGuide(false) is
		// stored.
		return mUHomeCommonSharedPrefences
				.getBoolean(KEY_NEED_GUIDE, true);
	}

	public void setNeedGuide(boolean isNeedGuide) {
		mUHomeCommonSharedPrefences.edit()
				.putBoolean(KEY_NEED_GUIDE, isNeedGuide)
				.commit();
	}

	/********************** 是否显示提示信息 ************************/
	/**
	 * 获取是否需要进行提示信息
	 */
	public boolean getNeedAlert() {
		// Defaults to true until setNeedAlert(false) is committed.
		return mUHomeCommonSharedPrefences.getBoolean(KEY_NEED_ALERT, true);
	}

	public void setNeedAlert(boolean needAlert) {
		mUHomeCommonSharedPrefences.edit()
				.putBoolean(KEY_NEED_ALERT, needAlert)
				.commit();
	}

	/********************** token************************/
	public void setToken(String token) {
		mUHomeCommonSharedPrefences.edit()
				.putString(TOKEN, token)
				.commit();
	}
	
	public String getToken() {
		// Returns an empty string, not null, when no token was saved.
		return mUHomeCommonSharedPrefences.getString(TOKEN, "");
	}
}
