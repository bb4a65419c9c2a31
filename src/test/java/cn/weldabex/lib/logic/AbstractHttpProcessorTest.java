/*
 * Drives FileHttpProcessor against a backend address set through the system property
 * AbstractHttpProcessor.BACKEND_PROPERTY. One test uses a local HttpServer reply and one uses a
 * port with nothing listening. The upload helper sends one request and blocks on a one-slot queue
 * that the response listener fills, so each test reads the result synchronously. tearDown clears
 * the property and stops the server so no later test sees this one's backend.
 */
package cn.weldabex.lib.logic;

import static org.junit.Assert.assertEquals;

import com.app.taozhihang.logic.FileHttpProcessor;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.weldabex.lib.common.BaseActionResultCode;

@RunWith(RobolectricTestRunner.class)
public class AbstractHttpProcessorTest {

	private HttpServer mServer;

	@After
	public void tearDown() {
		System.clearProperty(AbstractHttpProcessor.BACKEND_PROPERTY);
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	/**
	 * Every call builds the same request: action 1001 with a three-byte body.
	 */
	private Response upload() throws Exception {
		final BlockingQueue<Response> results = new ArrayBlockingQueue<Response>(1);
		Request request = new Request();
		request.setActionId(1001);
		request.setData(new byte[] { 1, 2, 3 });
		request.setResponseListener(new ResponseListener() {
			@Override
			public void onProcessResult(Request request, Response response) {
				results.add(response);
			}
		});
		FileHttpProcessor.getInstance().process(request);
		// poll returns null after 20 seconds with no reply, so a lost callback fails the test at
		// the asserts instead of hanging it.
		return results.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void okReplyReachesListenerWithParsedData() throws Exception {
		// Port 0 lets the system pick a free port; the real one is read back through getAddress
		// when the property is built.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/index.php/Api/User/upload", exchange -> {
			// Error code 0 marks success, and the test expects getResultData to give the savename
			// of the first entry in the data array.
			byte[] body = "{\"error\":{\"code\":0,\"msg\":\"\"},\"data\":[{\"savename\":\"a.jpg\"}]}"
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		mServer.start();
		System.setProperty(AbstractHttpProcessor.BACKEND_PROPERTY,
				"http://127.0.0.1:" + mServer.getAddress().getPort());

		Response response = upload();
		assertEquals(0, response.getResultCode());
		assertEquals("a.jpg", response.getResultData());
	}

	@Test
	public void refusedHostGivesHostConnectError() throws Exception {
		int port;
		// The socket is closed as soon as its port is read, so the port was free a moment ago and
		// now has no listener, and the connect is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty(AbstractHttpProcessor.BACKEND_PROPERTY, "http://127.0.0.1:" + port);

		assertEquals(BaseActionResultCode.HOST_CONNECT_ERROR, upload().getResultCode());
	}
}
