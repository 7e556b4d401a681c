/*
 * Tests WebService against a real HTTP server started on loopback before each test and stopped
 * after it. The handler stores the method, raw query and body of the latest request, sleeps
 * `_delay` ms, then replies with `_reply`. Each test checks what the server received and what
 * WebService parsed.
 */
package com.dortelor;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	private HttpServer _server;
	private String _url;
	/**
	 * Volatile because the handler writes these on a server thread while the test reads them on
	 * its own thread.
	 */
	private volatile String _method, _query, _body;
	/**
	 * The reply holds a non-ASCII character so that the tests check UTF-8 decoding.
	 */
	private volatile String _reply = "{\"s\":\"\u00e9\"}";
	private volatile int _delay;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when `_url` is built.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", exchange -> {
			_method = exchange.getRequestMethod();
			_query = exchange.getRequestURI().getRawQuery();
			_body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			try {
				Thread.sleep(_delay);
			} catch (InterruptedException e) {
			}
			byte[] reply = _reply.getBytes("UTF-8");
			// The length counts bytes, not chars: `{"s":"é"}` is 9 chars but 10 UTF-8 bytes.
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		_server.start();
		_url = "http://127.0.0.1:" + _server.getAddress().getPort() + "/api";
	}

	@After
	public void tearDown() {
		_server.stop(0);
	}

	@Test
	public void getSendsEncodedQueryAndParsesReply() throws Exception {
		JSONObject reply = new WebService(_url).get(new JSONObject().put("a", 1).put("b", "x y&z=\u00e9"));
		assertEquals("GET", _method);
		// A space becomes `%20`, not `+`, `&` and `=` are escaped, and é becomes its two UTF-8
		// bytes.
		assertEquals("a=1&b=x%20y%26z%3D%C3%A9", _query);
		assertEquals("\u00e9", reply.getString("s"));
	}

	@Test
	public void postSendsJsonBodyAndParsesReply() throws Exception {
		JSONObject reply = new WebService(_url).post(new JSONObject().put("a", 1));
		assertEquals("POST", _method);
		assertEquals("{\"a\":1}", _body);
		assertEquals("\u00e9", reply.getString("s"));
	}

	@Test
	public void putSendsJsonBodyAndDeleteSendsQuery() throws Exception {
		WebService webService = new WebService(_url);
		webService.put(new JSONObject().put("a", 1));
		assertEquals("PUT", _method);
		assertEquals("{\"a\":1}", _body);
		webService.delete(new JSONObject().put("a", 1));
		assertEquals("DELETE", _method);
		assertEquals("a=1", _query);
	}

	@Test
	public void getReturnsEmptyObjectOnNonJsonReplyAndWhenNothingListens() throws Exception {
		WebService webService = new WebService(_url);
		_reply = "not json";
		assertEquals(0, webService.get(new JSONObject()).length());
		assertEquals("GET", _method);
		// Once stopped, nothing listens, so this get exercises a failed connection.
		_server.stop(0);
		assertEquals(0, webService.get(new JSONObject()).length());
	}

	@Test
	public void timeoutSocketSetAfterConstructionAppliesToNextGet() throws Exception {
		WebService webService = new WebService(_url);
		webService.timeoutSocket = 200;
		_delay = 1000;
		// The 1000 ms reply delay exceeds the 200 ms timeout, so get yields an empty object.
		assertEquals(0, webService.get(new JSONObject()).length());
	}

}
