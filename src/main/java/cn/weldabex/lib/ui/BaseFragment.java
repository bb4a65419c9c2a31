/*
 * Base fragment that builds requests with itself as their listener, then replays results on the UI
 * thread only while it is still attached. An image loader, if a subclass sets one, is stopped when
 * the fragment is destroyed.
 */
package cn.weldabex.lib.ui;

import android.support.v4.app.Fragment;

import cn.weldabex.lib.loader.DefaultImageLoader;
import cn.weldabex.lib.logic.Processor;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.logic.ResponseListener;

/**
 * Fragment counterpart of BaseActivity: sends actions and gets their results on the UI thread.
 */
public abstract class BaseFragment extends Fragment implements ResponseListener {

	/**
	 * Implemented by the hosting activity to receive messages from its fragments.
	 */
	public interface FragmentMessageListener {
		void handleFragmentMessage(String tag, int what, Object obj);
	}

	public DefaultImageLoader mImageLoader;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageLoader != null) {
			mImageLoader.stop();
		}
	}

	/**
	 * Returns the request so the caller can keep it, for instance to pass to Processor.cancel
	 * later.
	 */
	protected Request processAction(Processor processor, int actionId, Object data) {
		Request request = new Request();
		request.setActionId(actionId);
		request.setData(data);
		request.setResponseListener(this);
		processor.process(request);
		return request;
	}

	@Override
	public void onProcessResult(final Request request, final Response response) {
		// A detached fragment has no activity to post to, so the result is dropped here.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This is checked again on the UI thread, because the fragment may have been
				// removed between posting and running.
				if (isAdded()) {
					onProcessUiResult(request, response);
				}
			}
		});
	}

	/**
	 * Override point for subclasses; it runs on the UI thread and only while the fragment is
	 * added.
	 */
	protected void onProcessUiResult(Request request, Response response) {
	}
}
