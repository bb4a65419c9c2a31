/*
 * Turns goods-service HTTP exchanges into app beans for several list and detail screens. The base
 * class drives the flow. It gets a Runnable from getProcessRunnable and calls connect, which draws
 * the URL, method and form body from the three request hooks, keyed by request id. The response
 * text then comes back through processRespContent. That method dispatches on the request's action
 * id to one parser per JSON shape. Every parser first runs commonParsedData, goes on only when the
 * response's result code is then 0, stores a GoodsInfo, PartnerInfo or EvaluationInfo result on
 * the Response, and turns any JSONException into PARSE_ERROR.
 */
package com.app.taozhihang.logic;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.weldabex.lib.common.BaseActionResultCode;
import cn.weldabex.lib.log.Logger;
import cn.weldabex.lib.logic.ExecutorSupport;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;

import com.app.taozhihang.TaoApp;
import com.app.taozhihang.bean.BatchInfo;
import com.app.taozhihang.bean.DiscountInfo;
import com.app.taozhihang.bean.EvaluationInfo;
import com.app.taozhihang.bean.GoodsInfo;
import com.app.taozhihang.bean.PartnerInfo;
import com.app.taozhihang.util.ConvertTimeFormat;

import java.io.UnsupportedEncodingException;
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

public class GoodsProcessor extends BaseHttpProcessor{
	private static final String TAG = "GoodsProcessor";
	/**
	 * Lazily created shared instance. It is only read and written inside the synchronized
	 * getInstance, so at most one processor exists per process.
	 */
	private static GoodsProcessor sSingleton;

	/**
	 * Only the executor reaches the base class; the context argument is not stored here.
	 */
	protected GoodsProcessor(Executor executor, Context context) {
		super(executor);
	}
	
	/**
	 * Holding the class lock for the whole check-and-create keeps two threads from each building
	 * an instance on first use.
	 */
	public static synchronized GoodsProcessor getInstance() {
		if (sSingleton == null) {
			sSingleton = new GoodsProcessor(ExecutorSupport.getExecutor(),TaoApp.getContext());
		}
		return sSingleton;
	}

	@Override
	public Runnable getProcessRunnable(final Request request) {
		return new Runnable() {	
			@Override
			public void run() {
				connect(request);
			}
		};
	}

	@Override
	public String getUrl(int httpRequestId, Object requestParams) {
		String httpurl = "";
		Request request = (Request) requestParams;
		switch (httpRequestId) {
		case 4001 :
			httpurl = "https://www.goods-service.example/index.php/Api/Goods/searchByPriority";
			break;
		case 4002 :
		    httpurl = "https://www.goods-service.example/index.php/Api/Goods/searchcalendar";
			break;
		case 4003 :
		    httpurl = "https://www.goods-service.example/index.php/Api/Goods/searchByBuycount";
			break;
		case 4004 :
		    httpurl = "https://www.goods-service.example/index.php/Api/Goods/searchByBrowseount";
			break;
		case 4005 :
		    httpurl = "https://www.goods-service.example/index.php/Api/Goods/search";
			break;
		case 4006 :
		    // Only 4006 carries its argument in the query string. Request data of 15 gives
		    // "...getGoodsDetails?goodsid=15", and null data is concatenated as the text "null".
		    httpurl = "https://www.goods-service.example/index.php/Api/Goods/getGoodsDetails" + "?goodsid=" + request.getData();
			break;
		case 4007 :
		    httpurl = "https://www.goods-service.example/index.php/Api/Goods/getGoodsComment";
			break;
		case 4008 :
			httpurl = "https://www.goods-service.example/index.php/Api/Goods/getPeopleTogerther";
			break;
		case 4009 :
			httpurl = "https://www.goods-service.example/index.php/Api/Activity/getActivityList";
			break;
		case 4010 :
			httpurl = "https://www.goods-service.example/index.php/Api/Goods/searchByDistance";
		    break;
		case 4011 :
			httpurl = "https://www.goods-service.example/index.php/Api/Goods/searchByPriority";
			break;
		case 4012 :
			httpurl = "https://www.goods-service.example/index.php/Api/Goods/searchByCreateTime";
			break;
		default :
			
		}
		return httpurl;
	}

	@Override
	public String getMethod(int httpRequestId, Object requestParams) {
		String method = "GET";
		switch (httpRequestId) {
		case 4001 :
		case 4002 :
		case 4003 :
		case 4004 :
		case 4005 :
		case 4009 :
		case 4010 :
		case 4007 :
		case 4008 :
		case 4011 :
		case 4012 :
			method = "POST";
			break;
		default :
		    method = "GET";
		}
		return method;
	}

	@Override
	public HttpEntity getBody(int httpRequestId, Object requestParams) {
		UrlEncodedFormEntity body = null;
		try {
			Request request = (Request)requestParams;
			body = new UrlEncodedFormEntity(getParameter((Map) request.getData()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.d(TAG, "getBody UnsupportedEncodingException", e);
		}
		return body;
	}

	@Override
	protected void processRespContent(Request request, String content, Response response) {
		int actionId = request.getActionId();
        switch (actionId) {
		case 4001 :
		case 4011 :
			parsedMainGoodsData(content,response);
			break;
		case 4002 :
		case 4012 :
			parsedCalendarGoodsData(content,response);
			break;
		case 4003 :
		case 4004 :
		case 4005 :
		case 4010 :
			parsedHotGoodsData(content,response);
			break;
		case 4006 :
			parsedGoodsDetail(content,response);
			break;
		case 4007 :
			parsedCommentList(content,response);
			break;
		case 4008 :
			parsedPartnerList(content,response);
			break;
		case 4009 :
			parsedThemeGoodsData(content,response);
			break;
		}
	}
	
	/**
	 * Theme list: the items sit one level deeper than in the other lists, at data.goodsdata. A
	 * missing or empty array leaves the result data unset while the result code stays 0.
	 */
	private void parsedThemeGoodsData(String content,Response response)
	{
		try {
			
			JSONObject json = commonParsedData(content, response);
			if(response.getResultCode()==0)
			{
				json = json.getJSONObject("data");
				if(json.has("goodsdata"))
				{
					JSONArray array = json.getJSONArray("goodsdata");				
					
					if(array != null && array.length() > 0)
					{
						ArrayList<GoodsInfo> responseData = new ArrayList<GoodsInfo>();
						// The formatters are built per call, so parses running at the same time on
						// executor threads share no SimpleDateFormat state; those instances are
						// not thread-safe.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
						GoodsInfo goodsInfo;
						JSONObject jo;
						for(int i=0;i<array.length();i++)
						{
							goodsInfo = new GoodsInfo();
							jo = array.getJSONObject(i);
							goodsInfo.id = jo.has("goodsid") ? jo.getInt("goodsid") : 0;
							goodsInfo.name = jo.has("tittle") ? jo.getString("tittle") : "";
							goodsInfo.imgUrl = jo.has("image") ? jo.getString("image") : "";
							goodsInfo.startDate = jo.has("starttime") ? jo.getString("starttime") : "";
							goodsInfo.endDate = jo.has("endtime") ? jo.getString("endtime") : "";
							int adultCount = jo.has("adultcount") ? jo.getInt("adultcount") : 0;
							int childCount = jo.has("childcount") ? jo.getInt("childcount") : 0;
							// The displayed purchase count is the adult and child counts added, so
							// adultcount 3 and childcount 2 give buyCount 5.
							goodsInfo.buyCount = adultCount + childCount;
							goodsInfo.price = jo.has("price") ? jo.getString("price") : "";
							goodsInfo.city = jo.has("city") ? jo.getString("city") : "";
							// Reformats a start time whose month is 6 and day is 1 into 06月01日,
							// dropping the year and clock time. If the start parses but the end
							// does not, only startDate is converted; if the start fails, both keep
							// their raw text.
							try {
								Date date = format.parse(goodsInfo.startDate);
								goodsInfo.startDate = dateFormat.format(date);
								date = format.parse(goodsInfo.endDate);
								goodsInfo.endDate = dateFormat.format(date);
							} catch (ParseException e) {
								Logger.d(TAG, "输入的日期格式不合理！");
							}
							responseData.add(goodsInfo);
						}
						response.setResultData(responseData);
					}
				}
			}	
		} catch (JSONException e) {
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void parsedPartnerList(String content,Response response)
	{
		try {
			JSONObject json = commonParsedData(content, response);
			if(response.getResultCode()==0)
			{
				JSONArray array = json.getJSONArray("data");				
				if(array != null && array.length() > 0)
				{
					ArrayList<PartnerInfo> responseData = new ArrayList<PartnerInfo>();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
					PartnerInfo partnerInfo;
					JSONObject jo;
					for(int i=0;i<array.length();i++)
					{
						partnerInfo = new PartnerInfo();
						jo = array.getJSONObject(i);
						partnerInfo.batchId = jo.has("batchid") ? jo.getString("batchid") : "";
						partnerInfo.id = jo.has("uid") ? jo.getString("uid") : "";
						partnerInfo.name = jo.has("nickname") ? jo.getString("nickname") : "";
						partnerInfo.faceId = jo.has("faceid") ? jo.getString("faceid") : "";
						// JSON keys are case-sensitive, and this endpoint's count keys are
						// capitalised, unlike the lowercase adultcount and childcount read by the
						// goods parsers.
						partnerInfo.adultCount = jo.has("AdultCount") ? jo.getInt("AdultCount") : 0;
						partnerInfo.childCount = jo.has("ChildCount") ? jo.getInt("ChildCount") : 0;
						partnerInfo.createtime = jo.has("createtime") ? jo.getString("createtime") : "";
						partnerInfo.paystage = jo.has("paystage") ? jo.getString("paystage") : "";
						// A createtime that fails to parse, including the empty default, is logged
						// and kept as raw text.
						try {
							Date date = format.parse(partnerInfo.createtime);
							partnerInfo.createtime = dateFormat.format(date);
						} catch (ParseException e) {
							Logger.d(TAG, "输入的日期格式不合理！");
						}
						responseData.add(partnerInfo);
					}
					response.setResultData(responseData);
				}
			}	
		} catch (JSONException e) {
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	private void parsedCommentList(String content,Response response)
	{
		try {
			JSONObject json = commonParsedData(content, response);
			if(response.getResultCode()==0)
			{
				json = json.getJSONObject("data");	
				float score = (float)json.getDouble("AvgStar");
				if(json.has("AvgStar"))
				{
					JSONArray array = json.getJSONArray("commentData");
					if(array != null && array.length() > 0)
					{
						ArrayList<EvaluationInfo> responseData = new ArrayList<EvaluationInfo>();
						EvaluationInfo eva;
						JSONObject jo;
						for(int i=0;i<array.length();i++)
						{
							eva = new EvaluationInfo();
							jo = array.getJSONObject(i);
							eva.content = jo.has("comment") ? jo.getString("comment") : "";
							// At most three image URLs are kept, in img1 to img3. Extra images are
							// ignored, and with fewer images the remaining slots are left as the
							// bean's defaults.
							if(jo.has("image"))
							{
								JSONArray jar = jo.getJSONArray("image");
								String img; 
								for(int j=0; j<jar.length(); j++)
								{
									img = jar.getString(j);
									if(j == 0)
									{
										eva.img1 = img;
									}else if(j == 1){
										eva.img2 = img;
									}else if(j == 2){
										eva.img3 = img;
									}
								}
							}
							// Only the first ten characters of the comment time are kept, so a
							// value such as "2015-06-01 12:30:00" is stored as "2015-06-01"; a
							// shorter one is kept whole.
							eva.updateTime = jo.has("commenttime") ? jo.getString("commenttime") : "";
							eva.updateTime = eva.updateTime.substring(0, Math.min(10, eva.updateTime.length()));
							eva.userName = jo.has("username") ? jo.getString("username") : "";
							eva.userHeadImg = jo.has("faceid") ? jo.getString("faceid") : "";
							eva.score = (float)(jo.has("star") ? jo.getDouble("star") : 0);
							// A missing sex falls back to a fixed default string rather than an
							// empty one.
							eva.sex = jo.has("sex") ? jo.getString("sex") : "男";
							// The same overall average is copied onto every comment, so any single
							// item can show it.
							eva.avgStar = score;
							responseData.add(eva);
						}
						response.setResultData(responseData);
					}
				}
			}	
		} catch (JSONException e) {
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	private void parsedGoodsDetail(String content,Response response)
	{
		try {
			JSONObject json = commonParsedData(content, response);
			if(response.getResultCode()==0)
			{
				json = json.getJSONObject("data");
				if(json != null)
				{
					GoodsInfo goodsInfo = new GoodsInfo();
					goodsInfo.id = json.has("goodsid") ? json.getInt("goodsid") : 0;
					goodsInfo.name = json.has("tittle") ? json.getString("tittle") : "";
					goodsInfo.ageType = json.has("agetype") ? json.getString("agetype") : "";
					goodsInfo.imgUrl = json.has("image") ? json.getString("image") : "";
					goodsInfo.addressInfo = json.has("addr") ? json.getString("addr") : "";
					goodsInfo.feature = json.has("feature") ? json.getString("feature") : "";
					goodsInfo.startDate = json.has("starttime") ? json.getString("starttime") : "";
					goodsInfo.endDate = json.has("endtime") ? json.getString("endtime") : "";
					int adultCount = json.has("adultcount") ? json.getInt("adultcount") : 0;
					int childCount = json.has("childcount") ? json.getInt("childcount") : 0;
					// The adult and child counts are kept both separately and as their sum in
					// buyCount.
					goodsInfo.buyCount = adultCount + childCount;
					goodsInfo.totalCount = json.has("totalcount") ? json.getInt("totalcount") : 0;
					goodsInfo.adultCount = json.has("adultcount") ? json.getInt("adultcount") : 0;
					goodsInfo.childCount = json.has("childcount") ? json.getInt("childcount") : 0;
					goodsInfo.priceType = json.has("pricetype") ? json.getInt("pricetype") : 0;
					goodsInfo.subPriceType = json.has("subpricetype") ? json.getInt("subpricetype") : 0;
					goodsInfo.price = json.has("price") ? json.getString("price") : "";
					goodsInfo.price2 = json.has("price2") ? json.getString("price2") : "";
					goodsInfo.price3 = json.has("price3") ? json.getString("price3") : "";
					goodsInfo.priceall = json.has("priceall") ? json.getString("priceall") : "";
					goodsInfo.price2all = json.has("price2all") ? json.getString("price2all") : "";
					goodsInfo.price3all = json.has("price3all") ? json.getString("price3all") : "";
					goodsInfo.count = json.has("batchcount") ? json.getInt("batchcount") : 0;
					goodsInfo.collectId = json.has("collectid") ? json.getInt("collectid") : 0;
					goodsInfo.commentCount = json.has("commentCount") ? json.getInt("commentCount") : 0;
					goodsInfo.detailUrl = json.has("goodssituationlink") ? "http://www.goods-service.example" + json.getString("goodssituationlink") : "";
					goodsInfo.shareUrl = json.has("shareLink") ? "http://www.goods-service.example" + json.getString("shareLink") : "";
					goodsInfo.status = json.has("expireFlag") ? json.getInt("expireFlag") : 0;
					// Both detail dates go through changeToChinese with mode 2. The related goods
					// below use mode 1 for the start and mode 2 for the end.
					goodsInfo.startDate = ConvertTimeFormat.changeToChinese(goodsInfo.startDate, 2);
					goodsInfo.endDate = ConvertTimeFormat.changeToChinese(goodsInfo.endDate, 2);
					if(json.has("relationData"))
					{
						// optJSONArray returns null instead of throwing when relationData is not
						// an array, so such a value is skipped and relationGoods stays unset, as
						// it does for an empty array.
						JSONArray array = json.optJSONArray("relationData");
						if(array != null && array.length() > 0)
						{
							ArrayList<GoodsInfo> relationGoods = new ArrayList<GoodsInfo>();
							GoodsInfo ginfo;
							JSONObject jr;
							for(int i=0; i<array.length(); i++)
							{
								ginfo = new GoodsInfo();
								jr = array.getJSONObject(i);
								ginfo.id = jr.has("goodsid") ? jr.getInt("goodsid") : 0;
								ginfo.name = jr.has("tittle") ? jr.getString("tittle") : "";
								ginfo.imgUrl = jr.has("image") ? jr.getString("image") : "";
								ginfo.startDate = jr.has("starttime") ? jr.getString("starttime") : "";
								ginfo.endDate = jr.has("endtime") ? jr.getString("endtime") : "";
								ginfo.price = jr.has("price") ? jr.getString("price") : "";
								ginfo.startDate = ConvertTimeFormat.changeToChinese(ginfo.startDate, 1);
								ginfo.endDate = ConvertTimeFormat.changeToChinese(ginfo.endDate, 2);
								relationGoods.add(ginfo);
							}
							goodsInfo.relationGoods = relationGoods;
						}
					}
					if(json.has("Discount"))
					{
						// Discount entries keep their premiss and value as doubles. A missing or
						// non-array Discount leaves discountInfo unset.
						JSONArray array = json.optJSONArray("Discount");
						if(array != null && array.length() > 0)
						{
							ArrayList<DiscountInfo> discountInfo = new ArrayList<DiscountInfo>();
							DiscountInfo disInfo;
							JSONObject jd;
							for(int i=0; i<array.length(); i++)
							{
								disInfo = new DiscountInfo();
								jd = array.getJSONObject(i);
								disInfo.id = jd.has("id") ? jd.getInt("id") : 0;
								disInfo.goodsId = jd.has("goodsid") ? jd.getInt("goodsid") : 0;
								disInfo.premiss = jd.has("premiss") ? jd.getDouble("premiss") : 0;
								disInfo.value = jd.has("value") ? jd.getDouble("value") : 0;
								discountInfo.add(disInfo);
							}
							goodsInfo.discountInfo = discountInfo;
						}
					}
					if(json.has("Batch"))
					{
						// Each Batch entry becomes a BatchInfo. An absent or empty Batch array
						// leaves batchInfo unset on the goods object.
						JSONArray array = json.optJSONArray("Batch");
						if(array != null && array.length() > 0)
						{
							ArrayList<BatchInfo> batchInfo = new ArrayList<BatchInfo>();
							BatchInfo batch;
							JSONObject jb;
							for(int i=0; i<array.length(); i++)
							{
								batch = new BatchInfo();
								jb = array.getJSONObject(i);
								batch.id = jb.has("batchid") ? jb.getInt("batchid") : 0;
								batch.goodsId = jb.has("goodsid") ? jb.getInt("goodsid") : 0;
								batch.startTime = jb.has("starttime") ? jb.getString("starttime") : "";
								batch.endflag = jb.has("endflag") ? jb.getInt("endflag") : 0;
								batch.peopleinfo = jb.has("peopleinfo") ? jb.getString("peopleinfo") : "";
								batch.count = jb.has("count") ? jb.getInt("count") : 0;
								batch.adultcount = jb.has("adultcount") ? jb.getInt("adultcount") : 0;
								batch.childcount = jb.has("childcount") ? jb.getInt("childcount") : 0;
								batchInfo.add(batch);
							}
							goodsInfo.batchInfo = batchInfo;
						}
					}
					response.setResultData(goodsInfo);
				}
			}	
		} catch (JSONException e) {
			// Unlike the list parsers, this one logs the JSON error message before marking the
			// response PARSE_ERROR.
			Logger.d(TAG, "parsedGoodsDetail:"+e.getMessage());
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void parsedHotGoodsData(String content,Response response)
	{
		try {
			
			JSONObject json = commonParsedData(content, response);
			if(response.getResultCode()==0)
			{
				JSONArray array = json.getJSONArray("data");				
				
				if(array != null && array.length() > 0)
				{
					ArrayList<GoodsInfo> responseData = new ArrayList<GoodsInfo>();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
					GoodsInfo goodsInfo;
					JSONObject jo;
					for(int i=0;i<array.length();i++)
					{
						goodsInfo = new GoodsInfo();
						jo = array.getJSONObject(i);
						goodsInfo.id = jo.has("goodsid") ? jo.getInt("goodsid") : 0;
						goodsInfo.name = jo.has("tittle") ? jo.getString("tittle") : "";
						goodsInfo.imgUrl = jo.has("image") ? jo.getString("image") : "";
						goodsInfo.startDate = jo.has("starttime") ? jo.getString("starttime") : "";
						goodsInfo.endDate = jo.has("endtime") ? jo.getString("endtime") : "";
						int adultCount = jo.has("adultcount") ? jo.getInt("adultcount") : 0;
						int childCount = jo.has("childcount") ? jo.getInt("childcount") : 0;
						goodsInfo.buyCount = adultCount + childCount;
						goodsInfo.price = jo.has("price") ? jo.getString("price") : "";
						goodsInfo.addressInfo = jo.has("addr") ? jo.getString("addr") : "";
						// getInt accepts a numeric string or a double, and truncates the double. A
						// non-numeric distance throws and fails the whole list.
						goodsInfo.distance = jo.has("distance") ? jo.getInt("distance") : 0;
						goodsInfo.status = jo.has("expireFlag") ? jo.getInt("expireFlag") : 0;
						try {
							Date date = format.parse(goodsInfo.startDate);
							goodsInfo.startDate = dateFormat.format(date);
							date = format.parse(goodsInfo.endDate);
							goodsInfo.endDate = dateFormat.format(date);
						} catch (ParseException e) {
							Logger.d(TAG, "输入的日期格式不合理！");
						}
						responseData.add(goodsInfo);
					}
					response.setResultData(responseData);
				}
			}	
		} catch (JSONException e) {
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void parsedCalendarGoodsData(String content,Response response)
	{
		try {
			
			JSONObject json = commonParsedData(content, response);
			if(response.getResultCode()==0)
			{
				JSONArray array = json.getJSONArray("data");				
				
				if(array != null && array.length() > 0)
				{
					ArrayList<GoodsInfo> responseData = new ArrayList<GoodsInfo>();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
					// "E" gives the abbreviated weekday name in the device's default locale.
					SimpleDateFormat weekFormat = new SimpleDateFormat("E");
					GoodsInfo goodsInfo;
					JSONObject jo;
					for(int i=0;i<array.length();i++)
					{
						goodsInfo = new GoodsInfo();
						jo = array.getJSONObject(i);
						goodsInfo.id = jo.has("goodsid") ? jo.getInt("goodsid") : 0;
						goodsInfo.name = jo.has("tittle") ? jo.getString("tittle") : "";
						goodsInfo.imgUrl = jo.has("image") ? jo.getString("image") : "";
						goodsInfo.startDate = jo.has("starttime") ? jo.getString("starttime") : "";
						goodsInfo.endDate = jo.has("endtime") ? jo.getString("endtime") : "";
						int adultCount = jo.has("adultcount") ? jo.getInt("adultcount") : 0;
						int childCount = jo.has("childcount") ? jo.getInt("childcount") : 0;
						goodsInfo.buyCount = adultCount + childCount;
						goodsInfo.price = jo.has("price") ? jo.getString("price") : "";
						goodsInfo.status = jo.has("expireFlag") ? jo.getInt("expireFlag") : 0;
						try {
							// The weekday comes from the start date only. If the start parses but
							// the end does not, startDate and weekDay are converted while endDate
							// keeps its raw text.
							Date date = format.parse(goodsInfo.startDate);
							goodsInfo.startDate = dateFormat.format(date);
							goodsInfo.weekDay = weekFormat.format(date);
							date = format.parse(goodsInfo.endDate);
							goodsInfo.endDate = dateFormat.format(date);
						} catch (ParseException e) {
							Logger.d(TAG, "输入的日期格式不合理！");
						}
						responseData.add(goodsInfo);
					}
					response.setResultData(responseData);
				}
			}	
		} catch (JSONException e) {
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
	
	private void parsedMainGoodsData(String content,Response response)
	{
		try {
			
			JSONObject json = commonParsedData(content, response);
			if(response.getResultCode()==0)
			{
				JSONArray array = json.optJSONArray("data");				
				
				if(array != null && array.length() > 0)
				{
					ArrayList<GoodsInfo> responseData = new ArrayList<GoodsInfo>();
					
					GoodsInfo goodsInfo;
					JSONObject jo;
					for(int i=0;i<array.length();i++)
					{
						goodsInfo = new GoodsInfo();
						jo = array.getJSONObject(i);
						goodsInfo.id = jo.has("goodsid") ? jo.getInt("goodsid") : 0;
						goodsInfo.name = jo.has("tittle") ? jo.getString("tittle") : "";
						goodsInfo.imgUrl = jo.has("image") ? jo.getString("image") : "";
						goodsInfo.startDate = jo.has("starttime") ? jo.getString("starttime") : "";
						goodsInfo.endDate = jo.has("endtime") ? jo.getString("endtime") : "";
						goodsInfo.count = jo.has("batchcount") ? jo.getInt("batchcount") : 0;
						goodsInfo.addressInfo = jo.has("addr") ? jo.getString("addr") : "";
						goodsInfo.priceType = jo.has("pricetype") ? jo.getInt("pricetype") : 0;
						goodsInfo.price = jo.has("price") ? jo.getString("price") : "";
						goodsInfo.price2 = jo.has("price2") ? jo.getString("price2") : "";
						goodsInfo.price3 = jo.has("price3") ? jo.getString("price3") : "";
						goodsInfo.priceall = jo.has("priceall") ? jo.getString("priceall") : "";
						goodsInfo.price2all = jo.has("price2all") ? jo.getString("price2all") : "";
						goodsInfo.price3all = jo.has("price3all") ? jo.getString("price3all") : "";
						goodsInfo.addressInfo = jo.has("addr") ? jo.getString("addr") : "";
						goodsInfo.feature = jo.has("feature") ? jo.getString("feature") : "";
						// Here agetype is read as an int, while the detail parser keeps the same
						// key as the string ageType. A non-numeric value throws and fails the
						// whole list.
						goodsInfo.agetype = jo.has("agetype") ? jo.getInt("agetype") : 0;
						goodsInfo.weekDay = jo.has("weekInfo") ? jo.getString("weekInfo") : "";
						goodsInfo.adultCount = jo.has("adultcount") ? jo.getInt("adultcount") : 0;
						goodsInfo.childCount = jo.has("childcount") ? jo.getInt("childcount") : 0;
						goodsInfo.salesTime = jo.has("salestime") ? jo.getString("salestime") : "";
						// Computed from the counts already stored on the bean, so it equals
						// adultCount plus childCount, with each missing count taken as 0.
						goodsInfo.buyCount = goodsInfo.adultCount + goodsInfo.childCount;
						responseData.add(goodsInfo);
					}
					response.setResultData(responseData);
				}
			}	
		} catch (JSONException e) {
			response.setResultCode(BaseActionResultCode.PARSE_ERROR);
		}
	}
}
