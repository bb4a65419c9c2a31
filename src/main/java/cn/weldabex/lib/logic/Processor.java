package cn.weldabex.lib.logic;

/**
 * Runs requests and reports each result to the request's listener.
 */
public interface Processor {

	/**
	 * In AbstractHttpProcessor this returns at once, and the result arrives on a worker thread.
	 */
	void process(Request request);

	void cancel(Request request, CancelListener cancelListener);
}
