/*
 * Receives each processed request together with its response from a processor.
 */
package cn.weldabex.lib.logic;

public interface ResponseListener {

	void onProcessResult(Request request, Response response);
}
