package com.app.taozhihang.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;

import com.app.taozhihang.AppTestSupport;
import com.app.taozhihang.bean.EvaluationInfo;
import com.app.taozhihang.bean.OrderInfo;

import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The processors' rules for what a reply gives the screens, and where their requests go. */
@RunWith(RobolectricTestRunner.class)
public class ProcessorRulesTest {

	private static final String OK = "{\"error\":{\"code\":0,\"msg\":\"\"},\"data\":";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetSingletons();
	}

	@Test
	public void requestsCarryingTheTokenOrPaymentGoOverHttps() {
		Request request = new Request();
		request.setData(7);
		for (BaseHttpProcessor processor : new BaseHttpProcessor[] { CommonProcessor.getInstance(),
				GoodsProcessor.getInstance(), OrderProcessor.getInstance() }) {
			for (int id = 3001; id <= 4012; id++) {
				String url = processor.getUrl(id, request);
				assertTrue(url, url.isEmpty() || url.startsWith("https://"));
			}
		}
	}

	@Test
	public void serverErrorReplyGivesItsCodeAndMessage() throws Exception {
		BasicHttpResponse reply = new BasicHttpResponse(HttpVersion.HTTP_1_1, 500, "Server Error");
		reply.setEntity(new StringEntity("{\"error\":{\"code\":-1,\"msg\":\"服务器错误\"}}", "UTF-8"));
		Response response = new Response();
		GoodsProcessor.getInstance().processHttpResponse(request(4006), reply, response);
		assertEquals(-1, response.getResultCode());
		assertEquals("服务器错误", response.getResultDesc());
	}

	@Test
	public void orderDetailWithoutTravellersIsRead() {
		Response response = new Response();
		OrderProcessor.getInstance().processRespContent(request(4008), OK + "{\"orderid\":9,"
				+ "\"starttime\":\"2026-12-17 09:00:00\",\"endtime\":\"2026-12-18 17:00:00\",\"memberData\":[]}}",
				response);
		OrderInfo order = (OrderInfo) response.getResultData();
		assertEquals(9, order.id);
		assertEquals("12月17日", order.startDate);
		assertEquals("18日", order.endDate);
	}

	@Test
	public void commentWithShortTimeIsKept() {
		Response response = new Response();
		GoodsProcessor.getInstance().processRespContent(request(4007), OK + "{\"AvgStar\":4,"
				+ "\"commentData\":[{\"comment\":\"好玩\",\"commenttime\":\"\"}]}}", response);
		assertEquals(0, response.getResultCode());
		assertEquals("好玩", ((List<EvaluationInfo>) response.getResultData()).get(0).content);
	}

	private static Request request(int actionId) {
		Request request = new Request();
		request.setActionId(actionId);
		return request;
	}
}
