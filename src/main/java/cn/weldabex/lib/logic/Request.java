package cn.weldabex.lib.logic;

/**
 * One action handed to a processor: its id, its data and the listener that gets the result.
 */
public class Request {

	private int mActionId;

	private Object mData;

	/**
	 * Gets the result. When null, fireResult drops the result.
	 */
	private ResponseListener mResponseListener;

	/**
	 * Volatile because cancel() sets it on one thread while a worker reads it in fireResult.
	 */
	private volatile boolean mCanceled;

	public int getActionId() {
		return mActionId;
	}

	public void setActionId(int actionId) {
		mActionId = actionId;
	}

	public Object getData() {
		return mData;
	}

	public void setData(Object data) {
		mData = data;
	}

	public ResponseListener getResponseListener() {
		return mResponseListener;
	}

	public void setResponseListener(ResponseListener responseListener) {
		mResponseListener = responseListener;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	public void setCanceled(boolean canceled) {
		mCanceled = canceled;
	}
}
