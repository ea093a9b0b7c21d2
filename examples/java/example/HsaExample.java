/*
 * Runs one gateway call from the command line. load turns the settings file into
 * HsaClientProperties, and main folds the arguments after the service ID into a data map. One
 * HsaClient then executes the call on the /hsa/api path with version 1.0.0. A reply prints its
 * data, and an HsaException prints its code and message instead.
 */
package example;

import cn.melreza.iep.sdk.HsaClient;
import cn.melreza.iep.sdk.HsaClientProperties;
import cn.melreza.iep.sdk.HsaException;
import cn.melreza.iep.sdk.HsaResponse;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Calls the gateway once: HsaExample SETTINGS_FILE SERVICE_ID KEY=VALUE..., then prints the
 * reply's data.
 */
public class HsaExample {

    /** HsaClientProperties from a properties file of the same names. */
    public static HsaClientProperties load(String file) throws IOException {
        Properties settings = new Properties();
        // Try-with-resources closes the stream even when load throws; a missing file surfaces as
        // an IOException out of this method.
        try (InputStream in = new FileInputStream(file)) {
            settings.load(in);
        }
        HsaClientProperties properties = new HsaClientProperties();
        // A key absent from the file yields null, which is handed to the setter unchanged; only
        // logLevel below has a fallback.
        properties.setServerUrl(settings.getProperty("serverUrl"));
        properties.setPaasId(settings.getProperty("paasId"));
        properties.setPaasToken(settings.getProperty("paasToken"));
        properties.setAppId(settings.getProperty("appId"));
        properties.setAppSecret(settings.getProperty("appSecret"));
        properties.setEncKey(settings.getProperty("encKey"));
        properties.setClientPrivateKey(settings.getProperty("clientPrivateKey"));
        properties.setClientPubliceKey(settings.getProperty("clientPubliceKey"));
        properties.setServerPubliceKey(settings.getProperty("serverPubliceKey"));
        properties.setLogLevel(settings.getProperty("logLevel", "INFO"));
        return properties;
    }

    public static void main(String[] args) throws IOException {
        HsaClientProperties properties = load(args[0]);
        Map<String, Object> data = new HashMap<String, Object>();
        // Starts at 2 because args[0] is the settings file and args[1] the service ID.
        for (int i = 2; i < args.length; i++) {
            // Limit 2 keeps later '=' in the value, so "a=b=c" gives key "a" and value "b=c"; an
            // argument with no '=' gives one element and pair[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] pair = args[i].split("=", 2);
            // Values stay strings, and a repeated key keeps its last value.
            data.put(pair[0], pair[1]);
        }
        try {
            HsaResponse response = new HsaClient(properties).execute("/hsa/api", args[1], "1.0.0", data);
            // println of a null data object prints "null".
            System.out.println(response.getData());
        } catch (HsaException e) {
            System.out.println("error " + e.getCode() + ": " + e.getMessage());
        }
    }
}
