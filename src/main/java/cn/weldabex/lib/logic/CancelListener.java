/*
 * Callback that Processor.cancel reports to, with whether the request was cancelled.
 */
package cn.weldabex.lib.logic;

public interface CancelListener {

	void onCancelResult(Request request, boolean isCancel);
}
