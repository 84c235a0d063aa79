package com.cloud.ls.api.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceAccessV2Test {

	private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope "
			+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";

	@Test
	public void postsTheCallAndReturnsTheResultText() throws Exception {
		final List<String> seen = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Service/Task.asmx", exchange -> {
			String body = read(exchange.getRequestBody());
			seen.add(exchange.getRequestHeaders().getFirst("SOAPAction"));
			seen.add(body);
			int code = 200;
			String reply;
			if (body.contains("Boom")) {
				code = 500;
				reply = String.format(ENVELOPE, "<soap:Fault><faultcode>soap:Server</faultcode>"
						+ "<faultstring>no task</faultstring></soap:Fault>");
			} else {
				reply = String.format(ENVELOPE, "<GetDayListInfoResponse xmlns=\"http://tempuri.org/\">"
						+ "<GetDayListInfoResult>[{\"ID\":\"1\",\"x\":\"&lt;b&gt;\"}]</GetDayListInfoResult>"
						+ "</GetDayListInfoResponse>");
			}
			byte[] out = reply.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(code, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Service/Task.asmx";
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", "t&1");
			params.put("pageIndex", 2);
			String result = new WebServiceAccessV2(url, "http://tempuri.org/", "GetDayListInfo").call(params);
			assertEquals("[{\"ID\":\"1\",\"x\":\"<b>\"}]", result);
			assertTrue(seen.get(0).contains("http://tempuri.org/GetDayListInfo"));
			assertTrue(seen.get(1).contains("t&amp;1"));
			// A fault is told apart from a failed exchange: callers retry on null only.
			assertEquals("SoapFault", new WebServiceAccessV2(url, "http://tempuri.org/", "Boom").call(params, true));
			assertNull(new WebServiceAccessV2("http://127.0.0.1:1/x", "http://tempuri.org/", "X").call(params));
		} finally {
			server.stop(0);
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}
}
