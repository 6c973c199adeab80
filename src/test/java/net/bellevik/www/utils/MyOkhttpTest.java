/*
 * Starts a JDK HttpServer on a free loopback port for each test and checks what MyOkhttp's GET and
 * POST requests deliver there. Each request is logged as one line in requests. Every path answers
 * 200 with {"code":0} except /broken, which answers 500 with "oops". The tests check how form
 * fields, query strings and the ShareUtils token reach the wire, and that a refused connection or
 * an error status gives null.
 */
package net.bellevik.www.utils;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MyOkhttpTest {
    private HttpServer server;
    private String url;
    /** "METHOD uri Authorization body" of each request the loopback server got. */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[1024];
                // The whole body is read before replying. A GET has an empty body, which is why
                // the first logged line ends in a space.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " " + body.toString("UTF-8"));
            boolean broken = exchange.getRequestURI().getPath().equals("/broken");
            byte[] reply = (broken ? "oops" : "{\"code\":0}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(broken ? 500 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getSendsTheFormAsQueryStringAndTheTokenOnlyWhenThereIsOne() {
        // The form fields are joined after the existing t=3 with "&". The space in "春 天" must
        // arrive as %20 rather than "+", and the characters as UTF-8 percent escapes.
        assertEquals("{\"code\":0}", MyOkhttp.get(url + "/api/articles?t=3",
                HttpUtils.getBuild().add("classId", "5").add("keyword", "春 天").build()));
        // The token is set between the two calls, so the GET goes out without a header and the
        // POST with "Bearer abc".
        ShareUtils.setToken("abc");
        assertEquals("{\"code\":0}", MyOkhttp.post(url + "/api/Users/SendCode",
                HttpUtils.getBuild().add("mobile", "13812345678").build()));
        assertEquals("[GET /api/articles?t=3&classId=5&keyword=%E6%98%A5%20%E5%A4%A9 null , "
                + "POST /api/Users/SendCode Bearer abc mobile=13812345678]", requests.toString());
    }

    @Test
    public void failuresGiveNull() throws Exception {
        int closedPort;
        // Binding to port 0 and then closing the socket leaves a port with nothing listening, so
        // the first get fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertNull(MyOkhttp.get("http://127.0.0.1:" + closedPort + "/api/config"));
        // The 500 from /broken must also give null, even though it carries a body.
        assertNull(MyOkhttp.get(url + "/broken"));
    }
}
