/*
 * Checks how a reply is routed from RequestManager through LoginService to a listener. A local
 * HTTP server is started before each test and stopped after it, and its reply's flag depends on
 * the request's query. request() sends a GET with a recording listener and blocks until one
 * callback has arrived. Each test then checks which handler got the raw body and with what id.
 */
package com.base.mvc;

import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;

import com.android.http.RequestManager;
import com.example.bridge.service.LoginService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** RequestManager hands a reply to a real service, which routes it to its listener by flag. */
@RunWith(RobolectricTestRunner.class)
public class BaseServiceRoutingTest {

    private HttpServer server;
    /**
     * Each callback appends "kind id body"; the tests read only the first entry.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which request() reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A query containing "ok" gives a success flag; anything else gives failure.
            String flag = exchange.getRequestURI().getQuery().contains("ok") ? "success" : "failure";
            // The non-ASCII result means the assertion also checks that the body is decoded as
            // UTF-8.
            byte[] body = ("{\"flag\":\"" + flag + "\",\"result\":\"好\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // body.length is the byte count, matching Content-Length even though the Chinese
            // character takes three bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void request(String query, int actionId) throws InterruptedException {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/login?" + query;
        // The actionId passed to get is the id the tests expect back in the callback.
        RequestManager.getInstance().get(url, new LoginService(new ServiceListener() {
            public void handlerError(String msg, int id) {
                heard.add("error " + id + " " + msg);
            }

            public void handlerIntent(String result, int id) {
                heard.add("intent " + id + " " + result);
            }

            public void handlerIntent(File file, int id) {
            }
        }, 0), actionId);
        // The reply arrives on another thread, so this waits until a callback has recorded
        // something.
        waitFor(() -> !heard.isEmpty());
    }

    @Test
    public void successReachesHandlerIntentWithTheRequestsActionId() throws Exception {
        request("flag=ok", 4);
        // A success flag sends the whole unaltered JSON to handlerIntent with id 4.
        assertEquals("intent 4 {\"flag\":\"success\",\"result\":\"好\"}", heard.get(0));
    }

    @Test
    public void failureReachesHandlerError() throws Exception {
        request("flag=no", 2);
        // A failure flag sends the same raw body to handlerError as its message.
        assertEquals("error 2 {\"flag\":\"failure\",\"result\":\"好\"}", heard.get(0));
    }
}
