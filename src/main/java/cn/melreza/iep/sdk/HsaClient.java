/*
 * Calls a remote JSON service over HTTP POST. Each request is built from the stored properties.
 * When signing is on, its fields are signed with SM2 over SM3. When encryption is on, its data is
 * then encrypted with SM4 in ECB mode, so the signature covers the plain data. A successful reply
 * is decrypted first and then checked against the server public key, again over plain data.
 * Failures raise HsaException: -2 for HTTP or signing errors, -1 for reply problems, or the
 * server's own code.
 */
package cn.melreza.iep.sdk;

import app.crypto.util.encoders.HexCodec;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garvemex.yhtool.crypto.EasyCipherUtils;
import com.garvemex.yhtool.crypto.EasyDigestUtils;
import com.garvemex.yhtool.crypto.EasyFormatUtils;
import com.garvemex.yhtool.crypto.EasySignerUtils;
import com.garvemex.yhtool.crypto.util.BeanMapUtil;
import net.dongliu.requests.RawResponse;
import net.dongliu.requests.Requests;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HsaClient {

    private HsaClientProperties properties;
    private HsaLog              log;

    public HsaClient(HsaClientProperties properties) {
        this.properties = properties;
        this.log = HsaLog.get(HsaClient.class, properties.getLogLevel());
    }

    /**
     * 解密服务端返回数据
     */
    private HsaResponse decHsaResponse(HsaResponse response) throws HsaException {
        // With encryption on, a reply must carry encData and no plain data. A reply with both null
        // passes through unchanged.
        if(properties.isEnc()){
            String encKey = properties.getEncKey();
            String encData = response.getEncData();
            Object data = response.getData();
            if(encData != null && data == null){
                String jsonText = EasyCipherUtils
                        .sm4EcbDecryptAsStringFromHex(encData, encKey);
                Object json;
                // The decrypted text is parsed as a JSON object first; if that throws, the general
                // parser is tried instead.
                try {
                    json = JSONObject.parseObject(jsonText);
                } catch (JSONException e) {
                    json = JSONObject.parse(jsonText);
                }
                response.setData(json);
            }else if(data != null){
                throw new HsaException(-1, "服务端返回数据未加密");
            }
        }
        return response;
    }

    private HsaRequest encHsaRequest(HsaRequest request){
        if(properties.isEnc()){
            Object data = request.getData();
            // A null payload is encrypted as an empty JSON object, so encData is always set here.
            String jsonText = data == null?"{}":JSONObject.toJSONString(data);
            String encData = EasyCipherUtils
                    .sm4EcbEncryptAsHexFromString(jsonText, properties.getEncKey());
            log.info("encData:[%s]", encData);
            request.setEncData(encData);
            // Clearing data leaves only the ciphertext in the body that is sent.
            request.setData(null);
        }
        return request;
    }

    private Map generateHeaders(){
        Map<String, String> headers = new HashMap<String, String>();
        String nonce = random32();
        String timestamp = Long.toString(System.currentTimeMillis()/1000);
        // The signature is the SHA-256 hex of timestamp, paasToken, nonce and timestamp again,
        // using whole seconds: 12345678 ms gives "12345". The nonce is a UUID without its four
        // dashes, giving 32 hex characters.
        String signature = EasyDigestUtils.sha256Hex(
                timestamp + properties.getPaasToken() + nonce + timestamp);
        headers.put("x-tif-paasid", properties.getPaasId());
        headers.put("x-tif-nonce", nonce);
        headers.put("x-tif-timestamp", timestamp);
        headers.put("x-tif-signature", signature);
        headers.put("appId", properties.getAppId());
        return headers;
    }

    private HsaRequest generateHsaRequest(
            String serviceId, String version
            , Map data
            , Map<String, Object> extra) throws HsaException{
        HsaRequest req = new HsaRequest();
        req.setAppId(properties.getAppId());
        // A null version falls back to the configured one.
        req.setVersion(version == null ? properties.getVersion() : version);
        req.setSignType(properties.getSignType());
        req.setEncType(properties.getEncType());
        req.setTransType(serviceId);
        req.setTimestamp(Long.toString(System.currentTimeMillis()/1000));
        req.setData(data);
        req.setExtra(extra);

        // Signing runs before encryption, so it covers the plain data field. Any signing error
        // becomes code -2.
        if(properties.isSign()){
            try {
                req = signHsaRequest(req);
            } catch (Exception e) {
                throw new HsaException(-2, e.getMessage());
            }
        }

        req = properties.isEnc()? encHsaRequest(req):req;
        req = postHsaRequest(req);

        log.info("requestBody[%s]", JSONObject.toJSONString(req));

        return req;
    }

    private HsaRequest postHsaRequest(HsaRequest request) {
        return request;
    }

    private String generateUrl(String path) {
        return properties.getServerUrl()+path;
    }

    private boolean isSuccess(HsaResponse response) {
        // A missing code counts as failure instead of failing on unboxing.
        return response.getCode() != null && response.getCode() == 0;
    }

    /** The sign string for the log: the appSecret that ends it is left out. */
    private String withoutSecret(String signText) {
        // The sign text must end with the appSecret. A 20-character text with a 6-character
        // appSecret keeps its first 14 characters plus "***".
        return signText.substring(0, signText.length() - String.valueOf(properties.getAppSecret()).length()) + "***";
    }

    private String random32(){
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 对报文签名
     * @throws Exception 签名异常
     */
    private HsaRequest signHsaRequest(HsaRequest req) throws Exception {
        if(properties.isSign()){
            // The request's fields are mapped, then formatted with the appSecret, minus
            // IGNORE_FIELDS, into the text that is signed.
            Map<String, Object> fields = BeanMapUtil.field2Map(req, false, true);
            //忽略字段
            String waitSignStr = EasyFormatUtils.formatMapWithAppsecret(fields, properties.getAppSecret(), HsaClientProperties.IGNORE_FIELDS);

            //签名
            byte[] signRst = EasySignerUtils.signSM3withSM2DHex(properties.getClientPrivateKey(),
                    properties.getClientPubliceKey(), waitSignStr.getBytes());
            String signHex = HexCodec.encodeToString(signRst);
            log.info("signText[%s]", withoutSecret(waitSignStr));
            log.info("signData[%s]", signHex);
            req.setSignData(signHex);
        }
        return req;
    }

    private boolean verifyHsaResponse(HsaResponse response) throws HsaException {
        if(properties.isSign()){
            Map<String, Object> fields;
            try {
                fields = BeanMapUtil.field2Map(response, false, true);
            } catch (Exception e) {
                throw new HsaException(-1, "读取服务端返回数据异常:"+e.getMessage());
            }
            //忽略字段
            String waitSignStr = EasyFormatUtils.formatMapWithAppsecret(fields, properties.getAppSecret(), HsaClientProperties.IGNORE_FIELDS);
            log.info("待验签串:%s",withoutSecret(waitSignStr) );

            String signData = response.getSignData();
            // A reply without signData is an error, not a failed check.
            if(signData == null){
                throw new HsaException(-1, "服务端返回数据未签名");
            }
            //验签
            return EasySignerUtils.verifySM3withSM2XYHex(properties.getServerPubliceKey(),
                    waitSignStr.getBytes(), HexCodec.decode(signData));
        }
        return true;
    }

    public HsaResponse execute(String path
            , String serviceId, String version, Map requestBody) throws HsaException {
        return execute(path, serviceId, version, requestBody, null);
    }

    public HsaResponse execute(String path, String serviceId
            , String version, Map requestBody
            , Map<String, Object> extra) throws HsaException {
        // Headers and body are rebuilt on every call, so each request gets a fresh nonce and
        // timestamp.
        RawResponse raw = Requests.post(generateUrl(path))
                .headers(generateHeaders())
                .jsonBody(generateHsaRequest(
                        serviceId, version,requestBody, extra))
                .timeout(60000)
                .verify(true)
                .send();

        // Only status 200 is read; any other status raises -2 with the status line.
        if(raw.statusCode() == HttpURLConnection.HTTP_OK){
            String responseText = raw.readToText();
            log.info("responseBody[%s]", responseText);
            HsaResponse response = JSONObject.parseObject(responseText, HsaResponse.class);
            // The reply is decrypted before verification, so the check runs over the decrypted
            // data.
            if(isSuccess(response)){
                //解密服务端响应数据
                response = decHsaResponse(response);

                //验签
                if(!verifyHsaResponse(response)){
                    throw new HsaException(-1, "验签失败");
                }

                return response;
            }else{
                throw new HsaException(response.getCode(), response.getMessage());
            }
        }else{
            throw new HsaException(-2, raw.statusLine());
        }

    }

}
