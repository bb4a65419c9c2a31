package com.app.taozhihang.util;

/**
 * Reads Alipay's answer to a payment, resultStatus={..};memo={..};result={..}: its status and a
 * message for the user.
 */
public class AlipayResult {

	private String mResultStatus = "";
	private String mMemo = "";

	public AlipayResult(String raw) {
		// With null, both fields stay empty, so getResult gives "".
		if (raw == null) {
			return;
		}
		// A memo that itself contains ';' is cut into pieces that fail the checks below, leaving
		// memo empty.
		for (String part : raw.split(";")) {
			int start = part.indexOf("={");
			// start > 0 requires a non-empty key. Parts without "={...}" are skipped.
			if (start > 0 && part.endsWith("}")) {
				String key = part.substring(0, start).trim();
				// E.g. "resultStatus={9000}" gives the key resultStatus and the value 9000.
				String value = part.substring(start + 2, part.length() - 1);
				if (key.equals("resultStatus")) {
					mResultStatus = value;
				} else if (key.equals("memo")) {
					mMemo = value;
				}
			}
		}
	}

	/** The status code, "9000" for a payment made; empty if there is none. */
	public String getResultStatus() {
		return mResultStatus;
	}

	/** The message for the user: the status's meaning, else Alipay's memo. */
	public String getResult() {
		if (mResultStatus.equals("9000")) {
			return "支付成功";
		} else if (mResultStatus.equals("8000")) {
			return "支付结果确认中";
		} else if (mResultStatus.equals("6001")) {
			return "支付已取消";
		} else if (mResultStatus.equals("6002")) {
			return "网络连接出错";
		} else if (mResultStatus.equals("4000")) {
			return "支付失败";
		}
		// An unlisted status falls back to the memo, which is empty if none was given.
		return mMemo;
	}
}
