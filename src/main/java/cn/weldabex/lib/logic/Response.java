package cn.weldabex.lib.logic;

import cn.weldabex.lib.common.BaseActionResultCode;

/**
 * The outcome of a request: a result code from BaseActionResultCode or the server, its text and
 * the parsed data.
 */
public class Response {

	/**
	 * A response counts as failed until a parser or processor sets its code.
	 */
	private int mResultCode = BaseActionResultCode.ACTION_FAIL;

	/**
	 * Text that comes with the result code; null until set.
	 */
	private String mResultDesc;

	/**
	 * Parsed data whose type depends on the action; null until set.
	 */
	private Object mResultData;

	public int getResultCode() {
		return mResultCode;
	}

	public void setResultCode(int resultCode) {
		mResultCode = resultCode;
	}

	public String getResultDesc() {
		return mResultDesc;
	}

	public void setResultDesc(String resultDesc) {
		mResultDesc = resultDesc;
	}

	public Object getResultData() {
		return mResultData;
	}

	public void setResultData(Object resultData) {
		mResultData = resultData;
	}
}
