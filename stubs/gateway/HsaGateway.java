/*
 * Stand-in for the HSA gateway that HsaClient calls (a server that is not here). It listens on
 * 127.0.0.1 at the port it is given, with the keys of a settings file, and checks each POST as the
 * gateway would: the x-tif-signature header, the SM4 encryption of the data and the request's
 * SM3withSM2 signature. It answers code 0 with the request's data under its transType, signed
 * with its own key and encrypted; a request that fails a check gets a non-zero code and a message.
 *
 * Start: HsaGateway PORT SETTINGS_FILE, with the keys paasToken, appSecret, encKey,
 * clientPubliceKey, serverPrivateKey and serverPubliceKey (hex, as in HsaClientProperties).
 */
package gateway;

import app.crypto.util.encoders.HexCodec;

import cn.melreza.iep.sdk.HsaClientProperties;
import cn.melreza.iep.sdk.HsaRequest;
import cn.melreza.iep.sdk.HsaResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvemex.yhtool.crypto.EasyCipherUtils;
import com.garvemex.yhtool.crypto.EasyDigestUtils;
import com.garvemex.yhtool.crypto.EasyFormatUtils;
import com.garvemex.yhtool.crypto.EasySignerUtils;
import com.garvemex.yhtool.crypto.util.BeanMapUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class HsaGateway {

    private final Properties keys;
    private final HttpServer server;

    public HsaGateway(int port, Properties keys) throws IOException {
        this.keys = keys;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        Properties keys = new Properties();
        try (InputStream in = new FileInputStream(args[1])) {
            keys.load(in);
        }
        HsaGateway gateway = new HsaGateway(Integer.parseInt(args[0]), keys);
        gateway.start();
        System.out.println("HSA gateway stand-in on http://127.0.0.1:" + gateway.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, HttpURLConnection.HTTP_BAD_METHOD, "method not allowed");
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        HsaResponse response;
        try {
            response = answer(exchange.getRequestHeaders(), JSON.parseObject(body, HsaRequest.class));
        } catch (RuntimeException e) {
            response = error(10099, "请求无法处理: " + e.getMessage());
        }
        reply(exchange, HttpURLConnection.HTTP_OK, JSON.toJSONString(response));
    }

    private HsaResponse answer(Headers headers, HsaRequest request) throws RuntimeException {
        String timestamp = headers.getFirst("x-tif-timestamp");
        String expected = EasyDigestUtils.sha256Hex(
                timestamp + keys.getProperty("paasToken") + headers.getFirst("x-tif-nonce") + timestamp);
        if (!expected.equals(headers.getFirst("x-tif-signature"))) {
            return error(10001, "x-tif-signature校验失败");
        }
        if (request.getEncData() == null) {
            return error(10002, "请求数据未加密");
        }
        String plain;
        try {
            plain = EasyCipherUtils.sm4EcbDecryptAsStringFromHex(request.getEncData(), keys.getProperty("encKey"));
        } catch (RuntimeException e) {
            return error(10003, "请求数据解密失败");
        }
        request.setData(JSON.parse(plain));
        if (request.getSignData() == null
                || !EasySignerUtils.verifySM3withSM2XYHex(keys.getProperty("clientPubliceKey"),
                        signText(request).getBytes(), HexCodec.decode(request.getSignData()))) {
            return error(10004, "请求签名验证失败");
        }

        HsaResponse response = new HsaResponse();
        response.setCode(0);
        response.setMessage("成功");
        response.setAppId(request.getAppId());
        response.setTimestamp(Long.toString(System.currentTimeMillis() / 1000));
        response.setSignType(request.getSignType());
        response.setEncType(request.getEncType());
        JSONObject data = new JSONObject();
        data.put(request.getTransType(), request.getData());
        response.setData(data);
        try {
            response.setSignData(HexCodec.encodeToString(EasySignerUtils.signSM3withSM2DHex(
                    keys.getProperty("serverPrivateKey"), keys.getProperty("serverPubliceKey"),
                    signText(response).getBytes())));
        } catch (Exception e) {
            return error(10005, "应答签名失败: " + e.getMessage());
        }
        response.setEncData(EasyCipherUtils.sm4EcbEncryptAsHexFromString(
                JSON.toJSONString(data), keys.getProperty("encKey")));
        response.setData(null);
        return response;
    }

    /** The same sign string the client makes: the annotated fields, then key=appSecret. */
    private String signText(Object message) {
        return EasyFormatUtils.formatMapWithAppsecret(BeanMapUtil.field2Map(message, false, true),
                keys.getProperty("appSecret"), HsaClientProperties.IGNORE_FIELDS);
    }

    private static HsaResponse error(int code, String message) {
        HsaResponse response = new HsaResponse();
        response.setCode(code);
        response.setMessage(message);
        return response;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
