package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import cn.weldabex.lib.logic.AbstractHttpProcessor;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Alipay SDK, which is not served here. It answers unpaid (the user left the
 * cashier, status 6001) unless a test's own call to setPaid says otherwise; then, as the payment
 * service would, it first sends the order's payment notice (out_trade_no, TRADE_SUCCESS) to the
 * notify_url of the order string and answers status 9000.
 */
public class AliPay {

	private static volatile boolean sPaid;

	/** For tests only. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public AliPay(Activity activity, Handler handler) {
	}

	/** Takes the signed order string key="value"&amp;... and blocks until the payment ends. */
	public String pay(String orderInfo) {
		// Answers 6001 at once without showing a cashier, unlike the Alipay SDK, which opens one
		// for the user.
		if (!sPaid) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(AbstractHttpProcessor
					.toBackendUrl(field(orderInfo, "notify_url"))).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(("out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
						+ "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
			}
			if (conn.getResponseCode() != 200) {
				return "resultStatus={4000};memo={支付失败};result={}";
			}
		} catch (Exception e) {
			return "resultStatus={6002};memo={网络连接出错};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	private static String field(String orderInfo, String key) {
		Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}
}
