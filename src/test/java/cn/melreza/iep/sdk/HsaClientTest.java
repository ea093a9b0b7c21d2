/*
 * Runs HsaClient end to end over local HTTP. Its server is either an in-process HsaGateway built
 * from examples/hsa-gateway.properties or a bare HttpServer that gives a fixed reply. Client
 * settings come from examples/hsa-client.properties, pointed at the chosen loopback port, with
 * logging off. The tests cover a normal call, what gets logged, gateway refusal codes and
 * malformed replies. Only one server runs at a time, and stop, run after each test, closes
 * whichever was started.
 */
package cn.melreza.iep.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.garvemex.yhtool.crypto.EasyCipherUtils;
import com.sun.net.httpserver.HttpServer;

import example.HsaExample;
import gateway.HsaGateway;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

public class HsaClientTest {

    private HsaGateway gateway;
    private HttpServer own;

    private static Properties load(String file) throws IOException {
        Properties p = new Properties();
        // The path is relative, so the tests must run with the project root as the working
        // directory.
        try (InputStream in = new FileInputStream("examples/" + file)) {
            p.load(in);
        }
        return p;
    }

    private static HsaClientProperties client(int port) throws IOException {
        HsaClientProperties p = HsaExample.load("examples/hsa-client.properties");
        p.setServerUrl("http://127.0.0.1:" + port);
        // Logging is off by default; the logging test turns it back on itself.
        p.setLogLevel("OFF");
        return p;
    }

    private int startGateway() throws IOException {
        // Port 0 lets the system pick a free port, and getPort reports the one actually bound.
        gateway = new HsaGateway(0, load("hsa-gateway.properties"));
        gateway.start();
        return gateway.getPort();
    }

    /** A server of the test's own that answers every request with status and body. */
    private int startOwn(int status, String body) throws IOException {
        // The server binds to loopback only, on a free port. A backlog of 0 means the system
        // default.
        own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, so Chinese text in the body is sized
            // correctly.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        own.start();
        return own.getAddress().getPort();
    }

    @After
    public void stop() {
        // Each field is null unless its kind of server was started. stop(0) closes the HttpServer
        // with no delay.
        if (gateway != null) {
            gateway.stop();
        }
        if (own != null) {
            own.stop(0);
        }
    }

    private static void expectError(HsaClientProperties p, int code, String message) {
        try {
            // Every error case makes the same call: path /api, service 1101, version 1.0.0, one
            // psn_no field.
            new HsaClient(p).execute("/api", "1101", "1.0.0", Collections.singletonMap("psn_no", "P1"));
            // fail throws an AssertionError, which is not an HsaException, so a call that succeeds
            // fails the test instead of being caught.
            fail();
        } catch (HsaException e) {
            assertEquals(message, e.getMessage());
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void executeSignsEncryptsAndReadsTheReply() throws Exception {
        HsaResponse response = new HsaClient(client(startGateway()))
                .execute("/api", "1101", "1.0.0", Collections.singletonMap("psn_no", "P1"));
        // The gateway sends the request data back under the service number, so success means code
        // 0 and psn_no P1 nested under "1101".
        assertEquals(Integer.valueOf(0), response.getCode());
        assertEquals("{\"1101\":{\"psn_no\":\"P1\"}}", JSONObject.toJSONString(response.getData()));
    }

    @Test
    public void logsNoSecretAndSignsTheCallersVersionAndNumbers() throws Exception {
        HsaClientProperties p = client(startGateway());
        p.setLogLevel("INFO");
        List<String> logged = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger logger = Logger.getLogger(HsaClient.class.getName());
        // Records go only to this handler while it is attached. finally restores parent handlers
        // so other tests log as normal.
        logger.setUseParentHandlers(false);
        logger.addHandler(handler);
        Map<String, Object> data = new HashMap<String, Object>();
        // A fractional double checks that the number comes back as 12.5 after the round trip.
        data.put("fee", 12.5d);
        try {
            HsaResponse response = new HsaClient(p).execute("/api", "1101", "2.0.1", data);
            assertEquals("{\"1101\":{\"fee\":12.5}}", JSONObject.toJSONString(response.getData()));
        } finally {
            logger.removeHandler(handler);
            logger.setUseParentHandlers(true);
        }
        String log = String.join("\n", logged);
        // The log must show the caller's version "2.0.1" and must contain neither a session id nor
        // the app secret.
        assertTrue(log.contains("\"version\":\"2.0.1\""));
        assertFalse(log.contains("sessionId"));
        assertFalse(log.contains(p.getAppSecret()));
    }

    @Test
    public void gatewayRefusals() throws Exception {
        HsaClientProperties p = client(startGateway());
        // A different PaaS token fails the gateway header check, code 10001.
        p.setPaasToken("other");
        expectError(p, 10001, "x-tif-signature校验失败");

        // Fresh properties point at the same running gateway; a different client private key makes
        // the request signature fail, code 10004.
        p = client(gateway.getPort());
        p.setClientPrivateKey("0000000000000000000000000000000000000000000000000000000000000007");
        expectError(p, 10004, "请求签名验证失败");
    }

    @Test
    public void badReplies() throws Exception {
        // A non-JSON 500 reply is expected to come back as code -2, with the HTTP status line as
        // the message.
        expectError(client(startOwn(500, "boom")), -2, "HTTP/1.1 500 Internal Server Error");
        // Stopping between cases frees the previous server before startOwn replaces the own field.
        stop();
        // A reply with code 0 but no encData must be refused as unencrypted, code -1.
        expectError(client(startOwn(200, "{\"code\":0,\"data\":{\"a\":1}}")), -1, "服务端返回数据未加密");
        stop();
        // Encrypting with the client's own encKey means decryption would succeed, so the missing
        // signData is the only fault.
        String enc = EasyCipherUtils.sm4EcbEncryptAsHexFromString("{\"a\":1}",
                load("hsa-client.properties").getProperty("encKey"));
        expectError(client(startOwn(200, "{\"code\":0,\"encData\":\"" + enc + "\"}")), -1, "服务端返回数据未签名");
        stop();
        // A 64-byte signature of repeated 0x01 is well formed but wrong, so verification fails
        // with code -1.
        expectError(client(startOwn(200, "{\"code\":0,\"encData\":\"" + enc + "\",\"signData\":\""
                + "01".repeat(64) + "\"}")), -1, "验签失败");
    }
}
