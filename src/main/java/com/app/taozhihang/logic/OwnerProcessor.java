/*
 * Handles the user-account actions: each request's numeric action id picks an endpoint, an HTTP
 * method and a form body, and the JSON reply is routed by the same id to a parser that fills the
 * Response. Login, profile-edit and phone-change replies also update the cached user in
 * mCurrentUser and the stored preferences. A request runs on the shared executor through
 * getProcessRunnable. Action 2021 (log off) never touches the network: it clears cached and stored
 * user state and fires a success result directly. Other actions go through connect, with the
 * overridden getUrl, getMethod and getBody supplying the request and processRespContent handling
 * the reply text.
 */
package com.app.taozhihang.logic;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.weldabex.lib.common.BaseActionResultCode;
import cn.weldabex.lib.log.Logger;
import cn.weldabex.lib.logic.ExecutorSupport;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.utils.StringUtil;

import com.app.taozhihang.TaoApp;
import com.app.taozhihang.bean.CollectInfo;
import com.app.taozhihang.bean.StationLetterInfo;
import com.app.taozhihang.bean.TravelerInfo;
import com.app.taozhihang.bean.UserInfo;
import com.app.taozhihang.bean.VoucherInfo;
import com.app.taozhihang.db.CommonPreferences;
import com.app.taozhihang.db.UserInfoPreferences;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning about SimpleDateFormat built without an explicit Locale; the date
 * patterns below use the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class OwnerProcessor extends BaseHttpProcessor {
	private static final String TAG = "OwnerProcessor";
	/**
	 * Lazily created in getInstance, which is synchronized, so only one instance exists per
	 * process.
	 */
	private static OwnerProcessor sSingleton;
	/**
	 * The logged-in user: replaced on login, patched on profile edit and phone change, reloaded
	 * from UserInfoPreferences by getCurrentUser when null, and nulled by clean; volatile so
	 * writes made on the executor thread are seen by readers on other threads.
	 */
	public volatile UserInfo mCurrentUser;
	/**
	 * No method here assigns this list; getTravelers only reads it and clean only nulls it, so it
	 * is set from outside if at all.
	 */
	public volatile ArrayList<TravelerInfo> mTravelers;
	/**
	 * The context argument is not kept; only the executor reaches the base class.
	 */
	protected OwnerProcessor(Executor executor, Context context) {
		super(executor);

	}
	
	public synchronized static OwnerProcessor getInstance() {
		if (sSingleton == null) {
			sSingleton = new OwnerProcessor(
					ExecutorSupport.getExecutor(), TaoApp.getContext());
		}
		return sSingleton;
	}
	
	@Override
	public Runnable getProcessRunnable(Request request) {
		// The runnable reads the action id only when it runs on the executor, so the request
		// decides its path at that time.
		return new Runnable() {
			
			@Override
			public void run() {
				// log off is handled locally, everything else goes to the server
				if(request.getActionId() == 2021){
					// Log off is answered without HTTP, so it has no case in getUrl, getMethod or
					// processRespContent.
					parsedLogoffData(request);
				} else{
					connect(request);
				}
			}
		};
	}

	@Override
	public String getUrl(int httpRequestId, Object requestParams) {
		Request request = (Request)requestParams;
		// Each case appends a path to this host; an id with no case, such as 2005 or 2021, returns
		// the bare host.
		String url = "https://www.tourapp.example";
		switch (httpRequestId) {
			case 2001:
				url += "/index.php/Common/Index/getmsgCode";
				break;
			case 2002:
				url += "/index.php/Api/Login/regist";
				break;
			case 2003:
				url += "/index.php/Api/Login/login";
				break;
			case 2004:
				url += "/index.php/Api/Login/bindweichat";
				break;
			case 2006:
				url += "/index.php/Api/Login/changepsw";
				break;
			case 2008:
				url += "/index.php/Api/User/modifyinfo";
				break;
			case 2007:
				url += "/index.php/Api/User/getAllInfoCount";
				break;
			case 2009:
				// Paging is fixed at page 1 with up to 1000 entries, so the whole member list
				// comes back in one call.
				url += "/index.php/Api/User/getMemberList?page=1&pagecount=1000";
				break;
			case 2010:
				url += "/index.php/Api/User/addmember";
				break;
			case 2011:
				url += "/index.php/Api/User/modifymember";
				break;
			case 2012:
				// For GET actions the request data is an id appended by string concatenation; data
				// 57 gives "/index.php/Api/User/delmember?memberid=57".
				url += "/index.php/Api/User/delmember"+"?memberid="+request.getData();
				break;
			case 2013:
				url += "/index.php/Api/User/addCollect"+"?goodsid="+request.getData();
				break;
			case 2014:
				url += "/index.php/Api/User/teamBudget";
				break;
			case 2015:
				url += "/index.php/Api/User/getCollectList";
				break;
			case 2016:
				url += "/index.php/Api/User/delCollectList";
				break;
			case 2017:
				url += "/index.php/Api/User/delCollect?collectid="+request.getData();
				break;
			case 2018:
				url += "/index.php/Api/User/GetMailList";
				break;
			case 2019:
				url += "/index.php/Api/User/readMail?mailid="+request.getData();
				break;
			case 2020:
				url += "/index.php/Api/User/delmaillist";
				break;
			case 2022:
				url += "/index.php/Api/User/exchangeCode?code="+request.getData();
				break;
			case 2023:
				// Here the request data is the coupon type filter, not an id.
				url += "/index.php/Api/User/getCoupon?page=1&pagecount=1000&type="+request.getData();
				break;
			case 2024:
				url += "/index.php/Api/User/changePswByOldPsw";
				break;
			case 2025:
				url += "/index.php/Api/User/changeTelephoneByPwd";
				break;
			default:
				break;
		}
		return url;
	}

	@Override
	public String getMethod(int httpRequestId, Object requestParams) {
		// Every action listed here sends a form body; all other ids, including 2004, 2007, 2009,
		// 2012, 2013, 2017, 2019, 2022 and 2023, fall through to GET and carry their parameters in
		// the URL.
		switch (httpRequestId) {
			case 2003:
			case 2002:
			case 2006:
			case 2008:
			case 2010:
			case 2011:
			case 2014:
			case 2015:
			case 2016:
			case 2018:
			case 2020:
			case 2024:
			case 2025:
			case 2001:
				return "POST";
		}
		return "GET";
	}

	@SuppressWarnings("unchecked")
	@Override
	public HttpEntity getBody(int httpRequestId, Object requestParams) {
		// Stays null if the UTF-8 form entity cannot be built, and null is then returned.
		UrlEncodedFormEntity urlEncodedForm = null;
		try {
			Request request = (Request) requestParams;
			// Unchecked cast: a POST action's request data must be a Map of form field names to
			// values.
			List<NameValuePair> nameValuePairs = getParameter((Map<String, String>) request.getData());
			urlEncodedForm = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			Logger.d(TAG, "getBody UnsupportedEncodingException", e);
		}
		return urlEncodedForm;
	}

	@Override
	protected void processRespContent(Request request, String data,
			Response response) {
		// Register (2002) and password change (2006) reply in the login shape, so all three share
		// parseLoginData and each leaves a fresh cached user.
		if (2003 == request.getActionId()
				|| 2002 == request.getActionId()
				|| 2006 == request.getActionId()) {
			parseLoginData(request, data, response);
		} else if(2008 == request.getActionId()) {
			parseEditOwnerInfoData(request, data, response);
		} else if(2007 == request.getActionId()) {
			parseInfoCountData(data, response);
		} else if(2009 == request.getActionId()) {
			parseMemberListData(data, response);
		} else if (2010 == request.getActionId()
				|| 2011 == request.getActionId()
				|| 2012 == request.getActionId()
				|| 2014 == request.getActionId()
				|| 2017 == request.getActionId()
				|| 2019 == request.getActionId()
				|| 2020 == request.getActionId()
				|| 2022 == request.getActionId()
				|| 2001 == request.getActionId()) {
			// These actions need only the common status, so the parsed root returned by
			// commonParsedData is dropped.
			commonParsedData(data, response);
		}else if(2013 == request.getActionId()){
			parseAddCollectCountData(data, response);
		}else if(2015 == request.getActionId()){
			parsedCollectData(data, response);
		}else if(2018 == request.getActionId()){
			parsedStationLetterData(data, response);
		}else if(2016 == request.getActionId()){
			// Delete-collect-list shares the status-only handling of the group above.
			commonParsedData(data, response);
		}else if(2023 == request.getActionId()){
			parseVoucherData(request, data, response);
		}else if(2024 == request.getActionId()){
			parsedEditPwdData(data, response);
		}else if(2025 == request.getActionId()){
			parsedNewPhone(data, response, request);
		}
	}

	/**
	 * On success the new collect id becomes the result data as an Integer; optJSONObject gives
	 * null when "data" is missing or not an object, and then no result data is set.
	 */
	private void parseAddCollectCountData(String jsonData, Response response){
		try {
			JSONObject rootJsonObj = commonParsedData(jsonData, response);
			JSONObject dataObj = rootJsonObj.optJSONObject("data");
			if(response.getResultCode() == 0 && dataObj != null){
				// A missing collectid makes getInt throw, which turns the response into
				// PARSE_ERROR.
				int collectid = dataObj.getInt("collectid");
				response.setResultData(collectid);
			}
		} catch (JSONException e) {
			Logger.e(TAG, "parseAddCollectCountData excetion", e);
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	private void parseLoginData(Request request, String data, Response response) {
		try {
			JSONObject rootJsonObj = commonParsedData(data, response);
			// The "data" value is read as a string and parsed again, so a missing "data" key
			// throws here and ends as PARSE_ERROR before any branch runs.
			JSONObject dataObj = new JSONObject(rootJsonObj.getString("data"));
			// -13: the WeChat account is not bound yet
			if(response.getResultCode() == -13){
				HashMap<String, String> responseData = new HashMap<String, String>();
				String openid = "";
				String access_token = "";
				if(dataObj.has("openid")){
					openid = dataObj.getString("openid");
				}
				if(dataObj.has("access_token")){
					access_token = dataObj.getString("access_token");
				}
				responseData.put("openid", openid);
				responseData.put("weichat", access_token);
				response.setResultData(responseData);
			}else{
				if (rootJsonObj.has("data")) {
					// A fresh object replaces the old user, so any field missing from this reply
					// stays at its UserInfo default instead of keeping the earlier value.
					mCurrentUser = new UserInfo();
					// every field is optional; missing ones are skipped
					try {
						mCurrentUser.userId = dataObj.getString("uid");
					} catch (Exception e) {
					}
					try {
						mCurrentUser.accountId = dataObj.getString("accountid");
					} catch (Exception e) {
					}
					try {
						mCurrentUser.accountName = dataObj.getString("telphone");
					} catch (Exception e) {
					}
					try {
						mCurrentUser.userName = dataObj.getString("username");
					} catch (Exception e) {
					}
					try {
						mCurrentUser.nickName = dataObj.getString("nickname");
					} catch (Exception e) {
					}
					try {
						mCurrentUser.email = dataObj.getString("email");
					} catch (Exception e) {
					}
					try {
						mCurrentUser.token = dataObj.getString("token");
					} catch (Exception e) {
					}
					try {
						mCurrentUser.ico = dataObj.getString("faceid");
					} catch (Exception e) {
					}
					try {
						mCurrentUser.sex = dataObj.getString("sex");
					} catch (Exception e) {
					}
					try {
						mCurrentUser.birthday = dataObj.getString("birthay");
					} catch (Exception e) {
					}
					try {
						mCurrentUser.city = dataObj.getString("city");
					} catch (Exception e) {
					}
					try {
						mCurrentUser.userCode = dataObj.getString("usercode");
					} catch (Exception e) {
					}
					try {
						mCurrentUser.shareLink = dataObj.getString("sharelink");
					} catch (Exception e) {
					}
					UserInfoPreferences userPreference = UserInfoPreferences.getNewInstance();
					// Set before both saves so each preference store records auto-login as on.
					mCurrentUser.isAutoLogin = true;
					CommonPreferences.getInstance().setLoginUserInfo(mCurrentUser);
					userPreference.setUserInfo(mCurrentUser);
					// "Child" is required: if it is absent getString throws and the response
					// becomes PARSE_ERROR, although mCurrentUser and both stores were already
					// updated above.
					userPreference.setMember(dataObj.getString("Child"));
				}
				if (mCurrentUser != null) {
					response.setResultData(mCurrentUser);
				}
			}
		} catch (JSONException e) {
			Logger.e(TAG, "processRespContent excetion", e);
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}

	@SuppressWarnings("unchecked")
	private void parsedNewPhone(String jsonData,Response response, Request request){
		// The request data must be the HashMap sent for action 2025; its "telphone" entry is the
		// new number.
		HashMap<String,String> requestData = (HashMap<String, String>) request.getData();
		commonParsedData(jsonData, response);
		// Cached and stored state change only when the common status is 0.
		if(response.getResultCode() != 0){
			return;
		}
		// With no cached user yet, a bare UserInfo is made so the number still has somewhere to
		// live.
		if(mCurrentUser == null){
			mCurrentUser = new UserInfo();
		}
		mCurrentUser.accountName = requestData.get("telphone");
		// Only the account name is persisted; the rest of the stored user stays as it was.
		UserInfoPreferences.getInstance().setAccountName(mCurrentUser.accountName);
	}
	
	private void parsedEditPwdData(String jsonData,Response response){
		try {

			JSONObject rootObject = commonParsedData(jsonData, response);
			if (rootObject.has("data")) {
				// The value is read and discarded, so the caller sees only the status that
				// commonParsedData leaves on the response.
				rootObject.getString("data");
			}
		} catch (JSONException e) {
			Logger.e(TAG,"parsedEditPwdData excetion", e);
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	/**
	 * Result data is set only when "coupondata" holds at least one entry; an empty or missing
	 * array leaves it unset rather than an empty list.
	 */
	private void parseVoucherData(Request request, String jsonData,Response response){
		try {

			JSONObject rootObject = commonParsedData(jsonData, response);
			if (rootObject.has("data")) {
				rootObject = rootObject.getJSONObject("data");
				if (rootObject != null && rootObject.has("coupondata")) {
					JSONArray dataArr = rootObject.getJSONArray("coupondata");
					if (dataArr != null && dataArr.length() > 0) {
						ArrayList<VoucherInfo> responseData = new ArrayList<VoucherInfo>();
						// Server times in "yyyy-MM-dd HH:mm:ss" are reshaped to "yyyy/MM/dd",
						// dropping the time of day.
						SimpleDateFormat df  =  new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat formatters = new SimpleDateFormat("yyyy/MM/dd");
						for (int i = 0; i < dataArr.length(); i++) {
							VoucherInfo item = new VoucherInfo();
							rootObject = dataArr.getJSONObject(i);
							item.id = rootObject.has("couponid") ? rootObject.getInt("couponid") : 0;
							// "gold" is read as a double and narrowed to float, as is "premiss"
							// below.
							item.price = (float)(rootObject.has("gold") ? rootObject.getDouble("gold") : 0.0);
							item.premiss = (float)(rootObject.has("premiss") ? rootObject.getDouble("premiss") : 0.0);
							item.startDate = rootObject.has("starttime") ? rootObject.getString("starttime") : "";
							item.endDate = rootObject.has("endtime") ? rootObject.getString("endtime") : "";
							item.desc = rootObject.has("source") ? rootObject.getString("source") : "";
							item.type =  rootObject.has("type") ? rootObject.getInt("type") : 0;
							item.useflag =  rootObject.has("useflag") ? rootObject.getInt("useflag") : 0;
							item.expireFlag = rootObject.has("expireFlag") ? rootObject.getInt("expireFlag") :0;
							item.startFlag = rootObject.has("startFlag") ? rootObject.getInt("startFlag") :0;
							// The two conversions share one try: if the start date fails, the end
							// date stays raw too; a failure is only logged and the item is still
							// added with its raw strings. An absent time is "" and always fails to
							// parse.
							try{
								Date date = df.parse(item.startDate);
								item.startDate = formatters.format(date);
								date = df.parse(item.endDate);
								item.endDate = formatters.format(date);
							}catch(ParseException p){
								Logger.d(TAG, "输入的日期格式不合理！");
							}
							responseData.add(item);
						}
						response.setResultData(responseData);
					}
				}
			}
		} catch (JSONException e) {
			Logger.e(TAG,"parseVoucherData excetion", e);
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	/**
	 * Patches the cached user in place, falling back to the stored user when none is cached; uid,
	 * token and the other login-only fields are not touched, and no result data is set.
	 */
	private void parseEditOwnerInfoData(Request request, String jsonData,Response response){
		try {

			JSONObject rootObject = commonParsedData(jsonData, response);
			if (rootObject.has("data")) {
				rootObject = rootObject.getJSONObject("data");
				UserInfoPreferences userPreference = UserInfoPreferences.getInstance();
		    	if(mCurrentUser == null){
					mCurrentUser = userPreference.getUserInfo();
				}
		    	// every field is optional; missing ones are skipped
		    	try {
		    		mCurrentUser.accountName = rootObject.getString("telphone");
				} catch (Exception e) {
				}
		    	try {
		    		mCurrentUser.userName = rootObject.getString("username");
				} catch (Exception e) {
				}
		    	try {
		    		mCurrentUser.nickName = rootObject.getString("nickname");
				} catch (Exception e) {
				}
		    	try {
		    		mCurrentUser.email = rootObject.getString("email");
				} catch (Exception e) {
				}
		    	try {
		    		mCurrentUser.ico = rootObject.getString("faceid");
				} catch (Exception e) {
				}
		    	try {
		    		mCurrentUser.sex = rootObject.getString("sex");
				} catch (Exception e) {
				}
		    	try {
		    		mCurrentUser.birthday = rootObject.getString("birthay");
				} catch (Exception e) {
				}
		    	try {
		    		mCurrentUser.city = rootObject.getString("city");
				} catch (Exception e) {
				}

				// Saved before "Child" is read, so a reply without "Child" still stores the
				// patched user before the PARSE_ERROR.
				userPreference.setUserInfo(mCurrentUser);
				userPreference.setMember(rootObject.getString("Child"));
			}
		} catch (JSONException e) {
			Logger.e(TAG,"parseOwnerInfoData excetion", e);
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	/**
	 * Same shape as the voucher parser: result data is set only for a non-empty "mailData" array,
	 * and "tittle" is the key the reply uses for the title.
	 */
	private void parsedStationLetterData(String jsonData,Response response){
		try {

			JSONObject rootObject = commonParsedData(jsonData, response);
			if (rootObject.has("data")) {
				rootObject = rootObject.getJSONObject("data");
				if (rootObject != null && rootObject.has("mailData")) {
					JSONArray dataArr = rootObject.optJSONArray("mailData");
					if (dataArr != null && dataArr.length() > 0) {
						ArrayList<StationLetterInfo> responseData = new ArrayList<StationLetterInfo>();
						for (int i = 0; i < dataArr.length(); i++) {
							StationLetterInfo item = new StationLetterInfo();
							rootObject = dataArr.getJSONObject(i);
							item.id = rootObject.has("mailid") ? rootObject.getInt("mailid") : 0;
							item.title = rootObject.has("tittle") ? rootObject.getString("tittle") : "";
							item.content = rootObject.has("content") ? rootObject.getString("content") : "";
							item.readflag = rootObject.has("readflag") ? rootObject.getInt("readflag") : 0;
							item.updateTime = rootObject.has("createtime") ? rootObject.getString("createtime") : "";
							if(!StringUtil.isNullOrEmpty(item.updateTime)){
								// Keeps the text before the first space, so a "yyyy-MM-dd
								// HH:mm:ss" time keeps only its date part.
								item.updateTime = item.updateTime.split(" ")[0];
							}
							responseData.add(item);
						}
						response.setResultData(responseData);
					}
				}
			}
		} catch (JSONException e) {
			Logger.e(TAG,"parsedStationLetterData excetion", e);
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	private void parseMemberListData(String jsonData, Response response){
		try {
			JSONObject rootJsonObj = commonParsedData(jsonData, response);
			// Unlike several other parsers, this one requires status 0 before reading "data".
			if(response.getResultCode() == 0 
			        && rootJsonObj.has("data")){
				rootJsonObj = rootJsonObj.getJSONObject("data");
				if(rootJsonObj.has("memberData")){
	                JSONArray memberJson = rootJsonObj.getJSONArray("memberData");
					if (memberJson != null && memberJson.length() > 0) {
					    ArrayList<TravelerInfo> memberList = new ArrayList<TravelerInfo>();
						for (int i = 0; i < memberJson.length(); i++) {
							rootJsonObj = memberJson.getJSONObject(i);
							TravelerInfo item = new TravelerInfo();
							item.id = rootJsonObj.has("memberid") ? rootJsonObj.getInt("memberid") : 0;
							item.name =  rootJsonObj.has("name") ? rootJsonObj.getString("name") : "";
							item.bornDate = rootJsonObj.has("birthday") ? rootJsonObj.getString("birthday") : "";
							item.idNumber =  rootJsonObj.has("socialid") ? rootJsonObj.getString("socialid") : "";
							item.idType =  rootJsonObj.has("certificatetype") ? rootJsonObj.getString("certificatetype") : "";
							item.sex =  rootJsonObj.has("sex") ? rootJsonObj.getString("sex") : "";
							item.isAdult =  rootJsonObj.has("isadult") ? rootJsonObj.getInt("isadult") : 0;
							if(!StringUtil.isNullOrEmpty(item.bornDate)){
								item.bornDate = item.bornDate.split(" ")[0];
							}
							// An entry counts as complete only when all five text fields are
							// non-empty; id and isAdult are not checked.
							if(!StringUtil.isNullOrEmpty(item.name)
									&& !StringUtil.isNullOrEmpty(item.bornDate)
									&& !StringUtil.isNullOrEmpty(item.idNumber)
									&& !StringUtil.isNullOrEmpty(item.idType)
									&& !StringUtil.isNullOrEmpty(item.sex)){
								item.isNotEmpty = true;
							}else{
								item.isNotEmpty = false;
							}
							memberList.add(item);
						}
						// The list goes back only in the response; mTravelers is not updated here.
						response.setResultData(memberList);
					}
				}	       	
			}	
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage());
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	/**
	 * Stores four counters in preferences and sets no result data; an absent count is stored as 0.
	 */
	private void parseInfoCountData(String jsonData, Response response){
		int orderCount = 0;
		int collectCount = 0;
		int couponCount = 0;
		int mailCount = 0;
		try {
			JSONObject rootJsonObj = commonParsedData(jsonData, response);
			if(response.getResultCode() == 0 
			        && rootJsonObj.has("data")){
				rootJsonObj = rootJsonObj.getJSONObject("data");
				UserInfoPreferences pre = UserInfoPreferences.getInstance();
				orderCount = rootJsonObj.has("orderCount") ? rootJsonObj.getInt("orderCount") : 0;
				collectCount = rootJsonObj.has("collectCount") ? rootJsonObj.getInt("collectCount") : 0;
				couponCount = rootJsonObj.has("couponCount") ? rootJsonObj.getInt("couponCount") : 0;
				mailCount = rootJsonObj.has("mailCount") ? rootJsonObj.getInt("mailCount") : 0;
				// All four values are read before any is saved, so a malformed count throws first
				// and leaves every stored counter unchanged.
				pre.setOrderCount(orderCount);
				pre.setCollectCount(collectCount);
				pre.setCouponCount(couponCount);
				pre.setMailCount(mailCount);
			}	
		} catch (Exception e) {
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	/**
	 * Result data is set only for a non-empty "collectdata" array; on a parse failure the dates
	 * keep their raw form, as in the voucher parser.
	 */
	private void parsedCollectData(String jsonData,Response response){
		try {

			JSONObject rootObject = commonParsedData(jsonData, response);
			if (rootObject.has("data")) {
				rootObject = rootObject.getJSONObject("data");
				if (rootObject != null && rootObject.has("collectdata")) {
					JSONArray dataArr = rootObject.getJSONArray("collectdata");
					if (dataArr != null && dataArr.length() > 0) {
						ArrayList<CollectInfo> collectData = new ArrayList<CollectInfo>();
						SimpleDateFormat df  =  new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// Renders a month-day label, so the year and time are dropped from the
						// displayed dates.
						SimpleDateFormat formatters = new SimpleDateFormat("MM月dd日");
						for (int i = 0; i < dataArr.length(); i++) {
							CollectInfo item = new CollectInfo();
							rootObject = dataArr.getJSONObject(i);
							item.id = rootObject.has("collectid") ? rootObject.getInt("collectid") : 0;
							item.goodsId = rootObject.has("goodsid") ? rootObject.getInt("goodsid") : 0;
							item.name = rootObject.has("tittle") ? rootObject.getString("tittle") : "";
							item.imgUrl = rootObject.has("image") ? rootObject.getString("image") : "";
							item.startDate = rootObject.has("starttime") ? rootObject.getString("starttime") : "";
							item.endDate =  rootObject.has("endtime") ? rootObject.getString("endtime") : "";
							int adultCount = rootObject.has("adultcount") ? rootObject.getInt("adultcount") : 0;
							int childCount = rootObject.has("childcount") ? rootObject.getInt("childcount") : 0;
							// Buyers are adults plus children; adultcount 2 and childcount 1 give
							// a buyCount of 3, and a missing count adds 0.
							item.buyCount = adultCount + childCount; 
							item.weekDay =  rootObject.has("weekInfo") ? rootObject.getString("weekInfo") : "";
							item.price = rootObject.has("price") ? rootObject.getString("price") : "";
							// The item status is the reply's "expireFlag" value.
							item.status =  rootObject.has("expireFlag") ? rootObject.getInt("expireFlag") : 0;
							try{
								Date date = df.parse(item.startDate);
								item.startDate = formatters.format(date);
								date = df.parse(item.endDate);
								item.endDate = formatters.format(date);
							}catch(ParseException p){
								Logger.d(TAG, "输入的日期格式不合理！");
							}
							collectData.add(item);
						}
						response.setResultData(collectData);
					}
				}
			}
		} catch (JSONException e) {
			Logger.e(TAG,"parsedCollectData excetion", e);
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}

	/**
	 * Clears the cached user and travelers, then the stored user, turns off auto-login, and fires
	 * a result with code 0 at once on the executor thread.
	 */
	private void parsedLogoffData(Request request){
		OwnerProcessor.getInstance().clean();
    	UserInfoPreferences.getInstance().clean();
		CommonPreferences.getInstance().setIsAutoLogin(false);
    	Response response = new Response();
		response.setResultCode(0);
		fireResult(request, response);
	}
	
	/**
	 * Lazily reloads the stored user when nothing is cached, so it survives a restart until log
	 * off clears both layers.
	 */
	public UserInfo getCurrentUser() {
		if(mCurrentUser == null){
			mCurrentUser = UserInfoPreferences.getInstance().getUserInfo();
		}
		return mCurrentUser;
	}

	public ArrayList<TravelerInfo> getTravelers() {		
		return mTravelers;
	}
	
	/**
	 * Nulls both cached fields; stored preferences are left for the caller to clear, as
	 * parsedLogoffData does.
	 */
	public void clean(){
		if (mCurrentUser != null){
			mCurrentUser = null;
		}
		if (mTravelers != null) {
			mTravelers = null;
		}
	}
}
