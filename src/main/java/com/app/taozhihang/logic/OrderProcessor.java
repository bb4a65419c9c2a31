/*
 * Turns order-related action ids into HTTP requests against the shop API and parses each JSON
 * reply into a Response. Callers get the shared instance from getInstance; the base processor then
 * asks getUrl, getMethod and getBody for each request, runs the runnable from getProcessRunnable,
 * and passes the body text to processRespContent. processRespContent sends each action id to one
 * parser. Every parser first calls commonParsedData to set the result code, and reads the "data"
 * payload only when that code is 0.
 */
package com.app.taozhihang.logic;

import android.content.Context;

import cn.weldabex.lib.common.BaseActionResultCode;
import cn.weldabex.lib.log.Logger;
import cn.weldabex.lib.logic.ExecutorSupport;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;

import com.app.taozhihang.TaoApp;
import com.app.taozhihang.bean.OrderInfo;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单列表及详情、评分
 */
public class OrderProcessor extends BaseHttpProcessor{
	private static final String TAG = "OrderProcessor";
	
	/**
	 * Lazily created, process-wide instance; getInstance guards creation with the class lock, so
	 * concurrent first calls build only one processor.
	 */
	private static OrderProcessor sSingleton 	= null;

	/**
	 * The context argument is accepted but not kept; only the executor reaches the base class.
	 */
	protected OrderProcessor(Executor executor, Context context) {
		super(executor);
	}
	
	/**
	 * 获取当前的单例实例
	 * @return OrderProcessor
	 */
	synchronized public static OrderProcessor getInstance() {
		if (sSingleton == null) {
			sSingleton = new OrderProcessor(ExecutorSupport.getExecutor(), TaoApp.getContext());
		}
		return sSingleton;
	}
	
	@Override
	public Runnable getProcessRunnable(final Request request) {
		// The request runs when this runnable is executed, through the base class's connect.
		return new Runnable() {
			@Override
			public void run() {
				connect(request);
			}
		};
	}

	/**
	 * 取得指定http请求业务的网络请求url
	 * 
	 * @param httpRequestId 网络请求的id
	 * @param requestParams 网络请求的参数
	 * @return String 
	 */
	@Override
	public String getUrl(int httpRequestId, Object requestParams) {
		// Ids without a case fall through and return this empty string.
		String url = "";
		Request request = (Request) requestParams;
		switch (httpRequestId) {
		// 4001 and 4002 query the same list endpoint and differ only in the type parameter; page
		// size 10000 on page 1 fetches the whole list in one call.
		case 4001:
			url = "https://www.travel-shop.example/index.php/Api/User/getOrderList?"
				  +"type=2&page=1&pagecount=10000";
			break;
		case 4002:
			url = "https://www.travel-shop.example/index.php/Api/User/getOrderList?"
				+"type=1&page=1&pagecount=10000";
			break;
		case 4003:
			url = "https://www.travel-shop.example/index.php/Api/User/delOrderList";
			break;
		case 4004:
			url = "https://www.travel-shop.example/index.php/Api/Pay/makeOrder";
			break;
		case 4005:
			// For the GET actions here, the request's data is appended to the URL unencoded as the
			// order id. A value like 123 yields "...&orderid=123".
			url = "https://www.travel-shop.example/index.php/Api/Pay/Pay?paytype=1&orderid="+request.getData();
			break;
		case 4006:
			url = "https://www.travel-shop.example/index.php/Api/Pay/Pay?paytype=11&orderid="+request.getData();
			break;
		case 4007:
			url = "https://www.travel-shop.example/index.php/Api/Pay/refund?type=1&orderid="+request.getData();
			break;
		case 4008:
			url = "https://www.travel-shop.example/index.php/Api/User/getOrderDetail?"
				+"orderid="+request.getData();
			break;
		case 4009:
			url = "https://www.travel-shop.example/index.php/Api/Pay/refund?type=2&orderid="+request.getData();
			break;
			//评价订单
		case 4010:
			url = "https://www.travel-shop.example/index.php/Api/User/makeComment";
			break;
		}
		return url;
	}

	/**
	 *  取得指定http请求业务的请求方法类型
	 * @param httpRequestId 网络请求的id
	 * @param requestParams 网络请求的参数
	 * @return String
	 */
	@Override
	public String getMethod(int httpRequestId, Object requestParams) {
		// Only ids 4003, 4004 and 4010 send a body; every other id, including unknown ones, is a
		// GET.
		switch (httpRequestId) {
		case 4003:
		case 4004:
			//评价订单
		case 4010:
			return "POST";
		}
		return "GET";
	}
	
	/**
	 * 取得指定http请求业务的http请求body
	 * @param httpRequestId 网络请求的id
	 * @param requestParams 网络请求的参数
	 * @return HttpEntity
	 */
	@Override
	public HttpEntity getBody(int httpRequestId, Object requestParams) {
		HttpEntity body = null;
		try {
			Request request = (Request) requestParams;
			// Casts the request data to a Map, so this suits only the POST actions whose data is a
			// parameter map. Encoding failure is only logged and leaves the body null.
			body = new UrlEncodedFormEntity(this.getParameter((Map) request.getData()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.d(TAG, "getBody UnsupportedEncodingException", e);
		}		
		return body;
	}

	/**
	 * 处理Http请求响应的内容
	 * @param request
	 * @param responseContent 响应的数据（json格式）
	 * @param resp
	 */
	@Override
	protected void processRespContent(Request request, String responseContent, Response resp) {
		// Ids 4003, 4007, 4009 and 4010 need only the status check. Their result data is whatever
		// commonParsedData leaves in the response.
		switch (request.getActionId()) {
		case 4001:
		case 4002:
			parseOrderListdData(responseContent, resp);
			break;
			
		case 4003:
		case 4007:
		case 4009:
			//评价订单
		case 4010:
			commonParsedData(responseContent, resp);
			break;
			
		case 4004:
			parseSubmitOrderdData(responseContent, resp);
			break;
			
		case 4005:
			paresdWxPayResult(responseContent, request, resp);
			break;
		case 4006:
			paresdAliPayResult(responseContent, request, resp);
			break;
			
		case 4008:
			parseOrderDetaildData(responseContent, resp);
			break;
		}
	}
	
	
	/**
	 * 解析支付宝支付结果返回值
	 * @param responseContent
	 * @param request
	 * @param resp
	 */
	private void paresdAliPayResult(String responseContent, Request request, Response resp){
		try {
			// On success the payment string under data.data is URL-encoded as UTF-8 before being
			// stored as the result. The caller receives the encoded form, not the raw text.
			JSONObject rootObject = commonParsedData(responseContent, resp);
			if(resp.getResultCode() == 0){
				JSONObject dataJson = rootObject.optJSONObject("data");
				// A missing data object leaves the result code at 0 with no result data.
				if(dataJson != null){
					String data = URLEncoder.encode(dataJson.getString("data"), "utf-8");
					resp.setResultData(data);
				}
			}
			
		} catch (JSONException e) {
			Logger.e(TAG, "paresdAliPayResult excetion", e);
			resp.setResultCode(BaseActionResultCode.PARSE_ERROR);
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is only printed; the result code stays as commonParsedData set
			// it.
			e.printStackTrace();
		} 
	}
	
	/**
	 * 解析微信支付结果返回值
	 * @param responseContent
	 * @param request
	 * @param resp
	 */
	private void paresdWxPayResult(String responseContent, Request request, Response resp) {
		try {
			JSONObject rootObject = commonParsedData(responseContent, resp);
			if(resp.getResultCode() == 0){
				JSONObject dataJson = rootObject.optJSONObject("data");
				if(dataJson != null){
					// The seven fields are copied into the payment SDK's request object. If any
					// key is absent, getString throws, so the result becomes PARSE_ERROR rather
					// than a partly filled PayReq.
					PayReq reqData = new PayReq();
					reqData.appId = dataJson.getString("appid");
					reqData.nonceStr = dataJson.getString("noncestr");
					reqData.packageValue = dataJson.getString("package");
					reqData.partnerId = dataJson.getString("partnerid");
					reqData.prepayId = dataJson.getString("prepayid");
					reqData.sign = dataJson.getString("sign");
					reqData.timeStamp = dataJson.getString("timestamp");
					resp.setResultData(reqData);
				}
			}
		} catch (JSONException e) {
			Logger.e(TAG, "paresdWxPayResult excetion", e);
			resp.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	
	/**
	 * 解析提交订单返回值
	 * @param responseContent
	 * @param response
	 */
	private void parseSubmitOrderdData(String responseContent, Response response){
		try {
			JSONObject rootObject = commonParsedData(responseContent, response);
			if(response.getResultCode() == 0){
				// The new order id is returned as an Integer. A missing data object or orderid key
				// is treated as a parse error.
				response.setResultData(rootObject.getJSONObject("data").getInt("orderid"));
				
			}
		} catch (JSONException e) {
			Logger.d(TAG, "parseSubmitOrderdData:" + e.getMessage());
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	/**
	 * 解析订单详情返回值
	 * @param responseContent
	 * @param response
	 */
	private void parseOrderDetaildData(String responseContent, Response response) {
		try {
			JSONObject rootObject = commonParsedData(responseContent, response);
			if(response.getResultCode() == 0){
				rootObject = rootObject.getJSONObject("data");
				if (rootObject != null) {
					SimpleDateFormat df		= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
					SimpleDateFormat format2 = new SimpleDateFormat("dd日");
					
					OrderInfo orderInfo = new OrderInfo();
					// Each field falls back to 0 or "" when its key is absent. A key that is
					// present but of the wrong type still throws and turns the whole result into
					// PARSE_ERROR.
					orderInfo.id = rootObject.has("orderid") ? rootObject.getInt("orderid") : 0;
					orderInfo.goodsid = rootObject.has("goodsid")? rootObject.getInt("goodsid") : 0;
					orderInfo.name = rootObject.has("tittle")? rootObject.getString("tittle") : "";
					orderInfo.imgUrl = rootObject.has("image")? rootObject.getString("image") : "";
					orderInfo.price = rootObject.has("money")? rootObject.getString("money") : "";
					orderInfo.status = rootObject.has("paystage")? rootObject.getInt("paystage") : 0;
					orderInfo.statusStr = rootObject.has("paystageName")? rootObject.getString("paystageName")	: "";
					orderInfo.startDate = rootObject.has("starttime")? rootObject.getString("starttime")	: "";
					orderInfo.endDate = rootObject.has("endtime")? rootObject.getString("endtime") : "";
					orderInfo.createTime = rootObject.has("createtime")? rootObject.getString("createtime") : "";
					orderInfo.priceType = rootObject.has("pricetype")? rootObject.getInt("pricetype") : 0;
					orderInfo.pricecount = rootObject.has("pricecount")? rootObject.getInt("pricecount") : 0;
					orderInfo.price2count = rootObject.has("price2count")? rootObject.getInt("price2count") : 0;
					orderInfo.price3count = rootObject.has("price3count")? rootObject.getInt("price3count") : 0;
					orderInfo.psw = rootObject.has("consumcode")? rootObject.getString("consumcode") : "";
					orderInfo.creatorName = rootObject.has("contectname")? rootObject.getString("contectname") : "";
					orderInfo.address = rootObject.has("addr")? rootObject.getString("addr") : "";
					orderInfo.qrCode = rootObject.has("qrcode")? rootObject.getString("qrcode") : "";
					// The star rating is read as a double and narrowed to float.
					orderInfo.score = (float)(rootObject.has("star")? rootObject.getDouble("star") : 0);
					orderInfo.adultsNum = rootObject.has("adultcount")? rootObject.getInt("adultcount") : 0;
					orderInfo.childNum = rootObject.has("childcount")? rootObject.getInt("childcount") : 0;
					orderInfo.num = rootObject.has("allcount")? rootObject.getInt("allcount") : 0;
					
					// Both name lists start empty so the loop below can append to them.
					orderInfo.childsName = "";
					orderInfo.adultsName = "";
					JSONArray memberJson = null;
					if (rootObject.has("memberData")) {
						memberJson = rootObject.getJSONArray("memberData");
					}
					if (memberJson != null && memberJson.length() > 0) {
						for (int j = 0; j < memberJson.length(); j++) {
							JSONObject memberObject = memberJson.getJSONObject(j);
							// Members whose isadult is 0 are children; any other value counts as
							// adult. Each name is followed by two spaces, so members X and Y give
							// "X  Y  ". A member without isadult makes getInt throw and fails the
							// whole detail parse.
							if (memberObject.getInt("isadult") == 0) {
								orderInfo.childsName += memberObject.has("name")? memberObject.getString("name") + "  " : "";
							} else {
								orderInfo.adultsName += memberObject.has("name")? memberObject.getString("name") + "  " : "";
							}
						}
					}
					// The server times use the df pattern. The start is shown as month and day and
					// the end as day only. If the start fails to parse, both values stay raw. If
					// only the end fails, the start is already reformatted and the end stays raw.
					// An absent key leaves "", which always fails to parse.
					try {
						Date date = df.parse(orderInfo.startDate);
						orderInfo.startDate = format.format(date);
						date = df.parse(orderInfo.endDate);
						orderInfo.endDate = format2.format(date);
					} catch (ParseException e) {
						Logger.d(TAG, "输入的日期格式不合理！");
					}
					// The order is stored even when date conversion failed, because that exception
					// is caught inside.
					response.setResultData(orderInfo);
				}
			}
		} catch (JSONException e) {
			Logger.d(TAG, "parseOrderDetaildData:" + e.getMessage());
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	/**
	 * 解析订单列表返回值
	 * @param responseContent
	 * @param response
	 */
	private void parseOrderListdData(String responseContent, Response response) {
		try {
			JSONObject rootObject = commonParsedData(responseContent, response);
			if(response.getResultCode() == 0){
				JSONObject dataObject = rootObject.getJSONObject("data");
				// optJSONArray returns null for a missing orderlist. Both a missing list and an
				// empty one leave the result data unset, and the code stays 0.
				JSONArray dataArr = dataObject.optJSONArray("orderlist");
				if(dataArr != null && dataArr.length()>0){
					ArrayList<OrderInfo> responseData = new ArrayList<OrderInfo>();
					for(int i=0; i<dataArr.length(); i++){
						OrderInfo item = new OrderInfo();
						JSONObject itemObject = dataArr.getJSONObject(i);
						// List items fill only the summary fields; the detail fields stay at
						// OrderInfo's defaults.
						item.id = itemObject.has("orderid")? itemObject.getInt("orderid") : 0;
						item.goodsid = itemObject.has("goodsid")? itemObject.getInt("goodsid") : 0;
						item.name = itemObject.has("tittle")? itemObject.getString("tittle") : "";
						item.imgUrl = itemObject.has("image")? itemObject.getString("image") : "";
						item.price = itemObject.has("money")? itemObject.getString("money") : "";
						item.status = itemObject.has("paystage")? itemObject.getInt("paystage") : 0;
						item.statusStr = itemObject.has("paystageName")? itemObject.getString("paystageName") : "";
						item.num = itemObject.has("allcount")? itemObject.getInt("allcount") : 0;
						responseData.add(item);
					}
					response.setResultData(responseData);
				}
			}
		} catch (JSONException e) {
			Logger.d(TAG, "parseOrderListdData:" + e.getMessage());
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}

}
