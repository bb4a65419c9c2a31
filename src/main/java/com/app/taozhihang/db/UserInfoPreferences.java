/*
 * Stores the signed-in user's profile, counters, location and city choice in the private
 * SharedPreferences file user_data, behind a lazily created shared instance built from the
 * application context. Two write styles exist: the nickname, id, account name, token, type and
 * description setters, setUserInfo(), setLastLocation() and clean() go through one long-lived
 * editor created in the constructor, while the remaining setters open a fresh editor per call. All
 * writes use commit(), so they finish synchronously. clean() empties the file except for an empty
 * token and drops the shared instance so the next getInstance() call builds a new one.
 */
package com.app.taozhihang.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.taozhihang.TaoApp;
import com.app.taozhihang.bean.UserInfo;
import com.baidu.location.BDLocation;

/**
 * 登录用户相关信息
 * 
 */
public class UserInfoPreferences {

	private static UserInfoPreferences sInstance = null;
	private SharedPreferences mUserInfoSp = null;
	/**
	 * Created once per instance and reused, so pending changes on it, including a clear(), are
	 * applied by whichever commit() runs next, whether from a setter or the public commit().
	 */
	private SharedPreferences.Editor mEditor = null;

	/**
	 * 用户信息
	 */
	public static final String FILE_NAME = "user_data";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_USER_NICKNAME = "user_nickname";
	/**
	 * Held under user_token in this file, separate from the token key CommonPreferences keeps in
	 * common_data.
	 */
	public static final String KEY_TOKEN = "user_token";
	public static final String KEY_USER_HEAD = "user_head";
	public static final String KEY_ACCOUNT_NAME = "user_account";
	public static final String KEY_ACCOUNT_ID = "accountid";
	public static final String KEY_USER_TYPE = "user_type";
	public static final String KEY_USER_DESC = "user_desc";
	public static final String KEY_LAST_LATITUDE = "last_latitude";
	public static final String KEY_LAST_LONGITUDE = "last_longitude";
	public static final String KEY_PROVINCE = "province";
	public static final String KEY_CITY = "city";
	public static final String KEY_CHOOSE_CITY = "choose_city";
	public static final String KEY_CITY_ID = "city_id";

	public static final String SEX = "sex";
	public static final String ORDER_COUNT = "orderCount";
	public static final String COLLECT_COUNT = "collectCount";
	public static final String COUPON_COUNT = "couponCount";
	public static final String MAIL_COUNT = "mailCount";
	public static final String SHARE_LINK = "sharelink";
	public static final String EMAIL = "email";
	public static final String BIRTHDAY = "birthday";
	public static final String MEMBER = "member";
	public static final String USERCODE = "userCode";

	private UserInfoPreferences(Context context) {
		mUserInfoSp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		mEditor = mUserInfoSp.edit();
	}

	public static UserInfoPreferences getInstance() {
		if (null == sInstance) {
			sInstance = new UserInfoPreferences(TaoApp.getContext());
		}
		return sInstance;
	}

	/**
	 * Always replaces the shared instance with a new one and a new editor; objects returned
	 * earlier stay usable against the same file with their own editors.
	 */
	public static UserInfoPreferences getNewInstance() {

		sInstance = new UserInfoPreferences(TaoApp.getContext());
		return sInstance;
	}

	public boolean commit() {
		// Returns false if writing to storage fails; also flushes anything queued on the shared
		// editor.
		return mEditor.commit();
	}

	public boolean setUserNickname(String name) {
		mEditor.putString(KEY_USER_NICKNAME, name);
		return mEditor.commit();
	}

	public String getUserNickname() {
		return mUserInfoSp.getString(KEY_USER_NICKNAME, "");
	}

	// user id
	public boolean setUserId(String id) {
		mEditor.putString(KEY_USER_ID, id);
		return mEditor.commit();
	}

	public String getUserId() {
		return mUserInfoSp.getString(KEY_USER_ID, "");
	}

	// account name 登录用户名
	public boolean setAccountName(String name) {
		mEditor.putString(KEY_ACCOUNT_NAME, name);
		return mEditor.commit();
	}

	public String getAccountName() {
		// Returns null, not an empty string, when no account name was stored; getAccountId() by
		// contrast defaults to an empty string.
		return mUserInfoSp.getString(KEY_ACCOUNT_NAME, null);
	}

	// token
	public boolean setToken(String token) {
		mEditor.putString(KEY_TOKEN, token);
		return mEditor.commit();
	}

	public String getToken() {
		return mUserInfoSp.getString(KEY_TOKEN, null);
	}

	// user type 用户类型
	public boolean setUserType(int type) {
		mEditor.putInt(KEY_USER_TYPE, type);
		return mEditor.commit();
	}

	public int getUserType() {
		// Defaults to -1 when no type was stored.
		return mUserInfoSp.getInt(KEY_USER_TYPE, -1);
	}

	// desc
	public boolean setUserDesc(String desc) {
		mEditor.putString(KEY_USER_DESC, desc);
		return mEditor.commit();
	}

	public String getUserDesc() {
		return mUserInfoSp.getString(KEY_USER_DESC, null);
	}

	// setUserInfo
	public boolean setUserInfo(UserInfo u) {
		// Writes thirteen fields in one commit, so they are saved together; u must not be null
		// since its fields are read directly.
		return mEditor.putString(KEY_ACCOUNT_NAME, u.accountName)
				.putString(KEY_ACCOUNT_ID, u.accountId)
				.putString(KEY_USER_NICKNAME, u.nickName)
				.putString(KEY_USER_ID, u.userId).putString(KEY_TOKEN, u.token)
				.putString(KEY_USER_HEAD, u.ico)
				.putString(KEY_USER_DESC, u.desc)
				.putString(SEX, u.sex)
				.putString(SHARE_LINK, u.shareLink)
				.putString(KEY_CITY, u.city)
				.putString(BIRTHDAY, u.birthday)
				.putString(EMAIL, u.email)
				.putString(USERCODE, u.userCode)
				.commit();
	}

	public UserInfo getUserInfo() {
		// Reads back only seven of the fields setUserInfo() writes, each defaulting to null; sex,
		// shareLink, city, birthday, email and userCode must be fetched through their own getters,
		// which default to an empty string or, for sex, "男".
		UserInfo u = new UserInfo();
		u.accountName = mUserInfoSp.getString(KEY_ACCOUNT_NAME, null);
		u.nickName = mUserInfoSp.getString(KEY_USER_NICKNAME, null);
		u.accountId = mUserInfoSp.getString(KEY_ACCOUNT_ID, null);
		u.userId = mUserInfoSp.getString(KEY_USER_ID, null);
		u.token = mUserInfoSp.getString(KEY_TOKEN, null);
		u.ico = mUserInfoSp.getString(KEY_USER_HEAD, null);
		u.desc = mUserInfoSp.getString(KEY_USER_DESC, null);
		return u;
	}

	// last location
	public boolean setLastLocation(BDLocation location) {
		// Each coordinate is saved as the text of its double, for example a latitude of 30.25
		// becomes "30.25"; location must not be null.
		return mEditor
				.putString(KEY_LAST_LATITUDE,
						String.valueOf(location.getLatitude()))
				.putString(KEY_LAST_LONGITUDE,
						String.valueOf(location.getLongitude()))
				.commit();
	}

	public String getLatitude() {
		// Returns the stored text, or an empty string before the first setLastLocation().
		return mUserInfoSp.getString(KEY_LAST_LATITUDE, "");
	}

	public String getLongitude() {
		return mUserInfoSp.getString(KEY_LAST_LONGITUDE, "");
	}

	// 头像
	public void setUserHeadImg(String img) {
		mUserInfoSp.edit().putString(KEY_USER_HEAD, img).commit();
	}

	public String getUserHeadImg() {
		return mUserInfoSp.getString(KEY_USER_HEAD, "");
	}

	// province
	public void setProvince(String province) {
		mUserInfoSp.edit().putString(KEY_PROVINCE, province).commit();
	}

	public String getProvince() {
		return mUserInfoSp.getString(KEY_PROVINCE, "");
	}

	// city
	public void setCity(String city) {
		// Shares the city key with setUserInfo(), so whichever call commits last wins.
		mUserInfoSp.edit().putString(KEY_CITY, city).commit();
	}

	public String getCity() {
		return mUserInfoSp.getString(KEY_CITY, "");
	}

	// choose city
	public void setChooseCity(String city) {
		mUserInfoSp.edit().putString(KEY_CHOOSE_CITY, city).commit();
	}

	public String getChooseCity() {
		// Falls back to "杭州" when no city was chosen.
		return mUserInfoSp.getString(KEY_CHOOSE_CITY, "杭州");
	}

	// city id
	public void setCityId(int cityId) {
		mUserInfoSp.edit().putInt(KEY_CITY_ID, cityId).commit();
	}

	public int getCityId() {
		// Falls back to 1 when no city id was stored.
		return mUserInfoSp.getInt(KEY_CITY_ID, 1);
	}

	// 性别 sex
	public void setSex(String sex) {
		mUserInfoSp.edit().putString(SEX, sex).commit();
	}

	public String getSex() {
		return mUserInfoSp.getString(SEX, "男");
	}

	// 订单数量 orderCount
	public void setOrderCount(int orderCount) {
		mUserInfoSp.edit().putInt(ORDER_COUNT, orderCount).commit();
	}

	public int getOrderCount() {
		return mUserInfoSp.getInt(ORDER_COUNT, 0);
	}

	// 收藏数量 collectCount
	public void setCollectCount(int collectCount) {
		mUserInfoSp.edit().putInt(COLLECT_COUNT, collectCount).commit();
	}

	public int getCollectCount() {
		return mUserInfoSp.getInt(COLLECT_COUNT, 0);
	}

	// 优惠券数量 couponCount
	public void setCouponCount(int couponCount) {
		mUserInfoSp.edit().putInt(COUPON_COUNT, couponCount).commit();
	}

	// 账户id accountId
	public String getAccountId() {
		return mUserInfoSp.getString(KEY_ACCOUNT_ID, "");
	}

	// stored as a string, the type getAccountId() and getUserInfo() read
	public void setAccountId(int accountId) {
		// For example 42 is saved as "42".
		mUserInfoSp.edit().putString(KEY_ACCOUNT_ID, String.valueOf(accountId)).commit();
	}

	public int getCouponCount() {
		return mUserInfoSp.getInt(COUPON_COUNT, 0);
	}

	// 信息数量 mailCount
	public void setMailCount(int mailCount) {
		mUserInfoSp.edit().putInt(MAIL_COUNT, mailCount).commit();
	}

	public int getMailCount() {
		return mUserInfoSp.getInt(MAIL_COUNT, 0);
	}

	// 分享链接 shareLink
	public void setShareLink(String shareLink) {
		mUserInfoSp.edit().putString(SHARE_LINK, shareLink).commit();
	}

	public String getShareLink() {
		return mUserInfoSp.getString(SHARE_LINK, "");
	}

	// email
	public void setEmail(String email) {
		mUserInfoSp.edit().putString(EMAIL, email).commit();
	}

	public String getEmail() {
		return mUserInfoSp.getString(EMAIL, "");
	}

	// birthday
	public void setBirthday(String birthday) {
		mUserInfoSp.edit().putString(BIRTHDAY, birthday).commit();
	}

	public String getBirthday() {
		return mUserInfoSp.getString(BIRTHDAY, "");
	}

	// member
	public void setMember(String member) {
		mUserInfoSp.edit().putString(MEMBER, member).commit();
	}

	public String getMember() {
		return mUserInfoSp.getString(MEMBER, "");
	}

	// userCode
	public void setUserCode(String userCode) {
		mUserInfoSp.edit().putString(USERCODE, userCode).commit();
	}

	public String getUserCode() {
		return mUserInfoSp.getString(USERCODE, "");
	}

	// listener

	public void registerOnSharedPreferenceChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// SharedPreferences does not keep a strong reference to registered listeners, so the
		// caller must hold its own reference for callbacks to keep arriving; only changes to
		// user_data are reported.
		mUserInfoSp.registerOnSharedPreferenceChangeListener(listener);
	}

	// clean all
	public void clean() {
		// clear() is applied before the puts queued with it, so the commit inside setToken("")
		// first removes every key in user_data and then writes an empty token, leaving user_token
		// as "".
		mEditor.clear();
		setToken("");
		// Dropping the instance makes the next getInstance() build a new object with a fresh
		// editor.
		sInstance = null;
	}
}
