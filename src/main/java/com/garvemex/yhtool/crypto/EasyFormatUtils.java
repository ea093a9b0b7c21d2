/*
 * Builds canonical signing strings of the form name=value&...&key=secret from a map, or from an
 * object first turned into a map by BeanMapUtil. Keys are sorted by a TreeMap, and null values,
 * empty-string values and ignored names are skipped. In the versioned path each value goes through
 * the ObjectFormatter chosen by the version: numbers are normalised, nested maps and lists are
 * formatted recursively into sorted form, and containers are serialized by fastjson with sorted
 * fields. The unversioned formatMapSort path appends strings as they are and serializes every
 * other value directly.
 */
package com.garvemex.yhtool.crypto;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garvemex.yhtool.crypto.util.Arrays;
import com.garvemex.yhtool.crypto.util.BeanMapUtil;
import com.garvemex.yhtool.crypto.util.BigDecimalFormatSerializer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 格式转换工具，用于统一格式
 *
 */
public final class EasyFormatUtils {
    /**
     * Version strings matched exactly in objectToSortedJson. A "version" entry in the params
     * overrides the default passed by the caller.
     */
    private static String V1    = "1.0.0";
    private static String V200  = "2.0.0";
    private static String V201  = "2.0.1";

    /**
     * One shared instance per version. Besides the shared DecimalFormats they hold no state, and
     * every format call works on a clone.
     */
    private static ObjectFormatter formatterDefault = new ObjectFormatter();
    private static ObjectFormatter formatterV200    = new ObjectFormatterV200();
    private static ObjectFormatter formatterV201    = new ObjectFormatterV201();

    /**
     * Shared by both serialize configs and every formatter. DecimalFormat rounds HALF_EVEN by
     * default, so 123.456 gives "123.46". It is not thread-safe, so each use formats with a clone.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    /**
     * Both configs register the same BigDecimal serializer. toJSONString uses this one and
     * toSignString uses signConfig.
     */
    private static SerializeConfig serializeConfig; //默认

    private static SerializeConfig signConfig;      //用于签名

    static {
        serializeConfig = new SerializeConfig();
        serializeConfig.put(BigDecimal.class, new BigDecimalFormatSerializer(decimalFormat));

        signConfig = new SerializeConfig();
        signConfig.put(BigDecimal.class, new BigDecimalFormatSerializer(decimalFormat));
    }

    private EasyFormatUtils() {}

    /**
     * Map 转字符串，公共参数key按字段排序，value按需排序, 追加 key=secret
     *
     * @param params           array or map
     * @param secret           appsecret
     * @param ignoreParamNames 忽略字段
     */
    public static String formatMapSortWithAppsecret(Object params,
                                        String secret, String[] ignoreParamNames) {
        return formatMapSortWithAppsecret(BeanMapUtil.getMethod2Map(params, false), secret, ignoreParamNames);
    }

    public static String formatMapWithAppsecret(Object params,
                                                String secret, String[] ignoreParamNames)
    {
        return formatMapWithAppsecret(BeanMapUtil.getMethod2Map(params, false), secret, ignoreParamNames, V1);
    }

    /**
     * For the sample map, the "version" entry "2.0.1" overrides the passed "1.0.0", so each
     * BigDecimal keeps its scale: ab gives 0.0, kk 0.012, entity 123.456, and data becomes
     * {"amt":"0.0000000","count_total":"0","sum":"0"}. The line ends with key=abcd.
     */
    public static void main(String[] args) {
        BigDecimal draw= new BigDecimal("0.012");
        Map map = new HashMap();
        map.put("kk" ,  draw);
        map.put("ab" ,  new BigDecimal("0.0"));
        map.put("c" ,  new BigDecimal("0.0000"));
        Map data = new HashMap();
        data.put("amt" , new BigDecimal("0.0000000" ));
        data.put("count_total" , new BigDecimal("0" ));
        data.put("sum" , 0);
        map.put("data" ,  data);
        map.put("version" ,  "2.0.1");
        map.put("entity" ,  BigDecimal.valueOf(123.456));

        System.out.println(formatMapWithAppsecret(map, "abcd", new String[] {}, "1.0.0"));
        System.out.println(toJSONString(map));
    }

    /**
     * 对象 转字符串，公共参数key按字段排序，value按需排序
     *
     * @param object           待转换的对象
     * @param version          版本号
     */
    private static String objectToSortedJson(Object object, String version)
    {
        // Null or any unmatched version falls through to the default formatter.
        if (V200.equals(version))
        {
            return formatterV200.toSortedJson(object);
        } else if (V201.equals(version))
        {
            return formatterV201.toSortedJson(object);
        }
        return formatterDefault.toSortedJson(object);
    }

    private static class ObjectFormatter {

        /**
         * Formats each value recursively and drops entries whose formatted value is null or an
         * empty string; an empty map or list is kept. The TreeMap gives the output its sorted key
         * order.
         */
        protected TreeMap formatMap(Map<String, Object> params)
        {
            TreeMap _map = new TreeMap<String, String>();

            for (Map.Entry<String, Object> e : params.entrySet())
            {
                String _key = e.getKey();
                Object _val = formatObject(e.getValue());
                if (_val == null || "".equals(_val))
                {
                    continue;
                }
                _map.put(_key, _val);
            }
            return _map;
        }

        /**
         * Only null items are dropped; empty strings are kept, unlike in formatMap, and the order
         * of the items is preserved.
         */
        protected ArrayList formatArray(Iterable params)
        {
            ArrayList<Object> _array = new ArrayList<Object>();
            for (Object item : params)
            {
                Object _obj = formatObject(item);
                if (_obj != null)
                {
                    _array.add(_obj);
                }
            }
            return _array;
        }

        /**
         * True when the scale is not positive, or the value is whole once trailing zeros are
         * stripped (5.00 becomes 5), or its long and double values compare equal. For 0.012 none
         * of these holds: longValue is 0 while doubleValue is 0.012.
         */
        private static boolean isIntegerValue(BigDecimal bd) {
            return
                    bd.scale() <= 0 ||
                            bd.stripTrailingZeros().scale() <= 0 ||
                            bd.longValue() == bd.doubleValue();
        }

        protected String formatBigDecimal(BigDecimal bd) {
            // Default rule: whole values print without decimals (5.00 gives "5"), and all others
            // get exactly two decimals (0.012 gives "0.01").
            return isIntegerValue(bd) ? Long.toString(bd.longValue()) : ((DecimalFormat) decimalFormat.clone()).format(bd);
        }

        /**
         * Turns a bean into fastjson's map of its properties, which formatMap then sorts and
         * formats.
         */
        private static Map toJSON(Object object) {
            return (Map) JSON.toJSON(object, serializeConfig);
        }

        /**
         * Scalars become their toString and enums their name. Double and Float go through
         * formatBigDecimal, so 1.5 gives "1.50" by default and "1.5" under 2.0.1. Maps, iterables
         * and object arrays recurse, any other object is mapped through fastjson, and null stays
         * null.
         */
        protected Object formatObject(Object target) {
            if (target instanceof CharSequence) {
                return target.toString();
            } else if (target instanceof Character) {
                return target.toString();
            } else if (target instanceof Boolean) {
                return target.toString();
            } else if (target instanceof Short) {
                return target.toString();
            } else if (target instanceof Integer) {
                return target.toString();
            } else if (target instanceof Long) {
                return target.toString();
            } else if (target instanceof Byte || target instanceof BigInteger) {
                return target.toString();
            } else if (target instanceof Double || target instanceof Float) {
                // Formatted as the BigDecimal that a JSON reader of the request gets for it.
                return formatBigDecimal(new BigDecimal(target.toString()));
            } else if (target instanceof BigDecimal) {
                return formatBigDecimal((BigDecimal) target);
            } else if (target instanceof Date || target instanceof Calendar) {
                return JSONObject.toJSONString(target);
            } else if (target instanceof Enum) {
                return ((Enum<?>) target).name();
            } else if (target instanceof Map) {
                return formatMap((Map) target);
            } else if (target instanceof Iterable) {
                return formatArray((Iterable) target);
            } else if (target != null && target.getClass().isArray()) {
                return formatArray(java.util.Arrays.asList((Object[]) target));
            } else if (target != null) {
                Map val = toJSON(target);
                return formatMap(val);
            } else {
                return null;
            }
        }

        /**
         * Same dispatch as formatObject for a top-level value, but containers are finished with
         * toSignString into sorted JSON text, and null gives "" instead of null.
         */
        public String toSortedJson(Object object) {
            if (object instanceof CharSequence) {
                return object.toString();
            } else if (object instanceof Character) {
                return object.toString();
            } else if (object instanceof Boolean) {
                return object.toString();
            } else if (object instanceof Short) {
                return object.toString();
            } else if (object instanceof Integer) {
                return object.toString();
            } else if (object instanceof Long) {
                return object.toString();
            } else if (object instanceof Byte || object instanceof BigInteger) {
                return object.toString();
            } else if (object instanceof Double || object instanceof Float) {
                return formatBigDecimal(new BigDecimal(object.toString()));
            } else if (object instanceof BigDecimal) {
                return formatBigDecimal((BigDecimal) object);
            } else if (object instanceof Date || object instanceof Calendar) {
                return JSONObject.toJSONString(object);
            } else if (object instanceof Enum) {
                return ((Enum<?>) object).name();
            } else if (object instanceof Map) {
                return toSignString(formatMap((Map) object));
            } else if (object instanceof Iterable) {
                return toSignString(formatArray((Iterable) object));
            } else if (object != null && object.getClass().isArray()) {
                return toSignString(formatArray(java.util.Arrays.asList((Object[]) object)));
            } else if (object != null) {
                Map val = toJSON(object);
                return toSignString(formatMap(val));
            } else {
                return "";
            }
        }
    }

    /**
     * Always prints two decimals, even for whole values: 5 gives "5.00" and 0.012 gives "0.01".
     * Integer and Long values are not affected, because they never reach this method.
     */
    private static class ObjectFormatterV200 extends ObjectFormatter {
        @Override
        protected String formatBigDecimal(BigDecimal bd) {
            return ((DecimalFormat) decimalFormat.clone()).format(bd);
        }
    }

    private static class ObjectFormatterV201 extends ObjectFormatter {

        /**
         * Pattern cache keyed by scale, filled lazily by concurrent callers, so it is a
         * synchronized map. Scale 2 shares the outer decimalFormat, and each use clones the
         * pattern.
         */
        private static final Map<Integer, DecimalFormat> formatsByScale = Collections.synchronizedMap(new HashMap<Integer, DecimalFormat>(8));

        static{
            formatsByScale.put(1, new DecimalFormat("#0.0"));
            formatsByScale.put(2, decimalFormat);
            formatsByScale.put(3, new DecimalFormat("#0.000"));
            formatsByScale.put(4, new DecimalFormat("#0.0000"));
            formatsByScale.put(5, new DecimalFormat("#0.00000"));
            formatsByScale.put(6, new DecimalFormat("#0.000000"));
        }

        @Override
        protected String formatBigDecimal(BigDecimal bd) {
            // Keeps the value's own scale: 0.0 gives "0.0" and 1.500 gives "1.500". A scale of
            // zero or below, as in 1E+3, prints as the whole number "1000".
            int _scale = bd.scale();
            return _scale <= 0 ? Long.toString(bd.longValue()) : formatObjectInternal(bd, _scale);
        }

        private String formatObjectInternal(BigDecimal bd, int scale) {
            DecimalFormat format = formatsByScale.get(scale);
            if (format == null) {
                // Builds a pattern for scales without a preset, e.g. scale 7 gives "#0.%07d"
                // formatted with 0, which is "#0.0000000".
                format = new DecimalFormat(String.format("#0.%0" + scale + "d", 0));
                formatsByScale.put(scale, format);
            }
            return ((DecimalFormat) format.clone()).format(bd);
        }
    }

    /**
     * Plain fastjson output with the BigDecimal serializer and no sorting, so it does not give a
     * stable signing form.
     */
    public static String toJSONString(Object object) {
        return JSON.toJSONString(object, serializeConfig);
    }

    private static String toSignString(Object object) {
        // SortField and MapSortField fix the order of bean fields and map keys, so equal content
        // always serializes to the same text.
        return JSON.toJSONString(object, signConfig, SerializerFeature.SortField, SerializerFeature.MapSortField);
    }

    /**
     * Map 转字符串，公共参数key按字段排序  追加 key=secret
     *
     * @param params           map
     * @param secret           appsecret
     * @param ignoreParamNames filter
     */
    public static String formatMapSortWithAppsecret(Map params,
                                                    String secret, String[] ignoreParamNames) {
        // Keys must be mutually comparable Strings, because the TreeMap sorts them and each key is
        // cast to String. Non-String values skip the ObjectFormatter and go straight to
        // toSignString, so {b:"2", a:[1,2]} with secret s gives a=[1,2]&b=2&key=s.
        TreeMap tm = new TreeMap(params);		// 排序
        StringBuffer sb = new StringBuffer();
        Iterator it = tm.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String paraName = (String) entry.getKey();
            Object value=entry.getValue();
            // Only an empty String matches "", so an empty list or map is still written.
            if(value==null || "".equals(value)){
                continue;
            }

            if (Arrays.contains(ignoreParamNames, paraName))
            {
                continue;
            }
            // 将参数以参数名=参数值的形式连接起来,用&符号分隔
            sb.append(paraName).append("=");
            if(value instanceof String)
            {
                sb.append(value);
            }
            else
            {
                sb.append(toSignString(value));
            }
            sb.append("&");
        }
        // Always appended, even when no entry was written: empty params give just key= followed by
        // the secret, and a null secret becomes the text "null".
        sb.append("key=" + secret);
        return sb.toString();
    }

    public static String formatMapWithAppsecret(Object params,
                                                String secret, String[] ignoreParamNames,
                                                String defVersion)
    {
        return formatMapWithAppsecret(BeanMapUtil.getMethod2Map(params, false),
                secret, ignoreParamNames, defVersion);
    }

    public static String formatMapWithAppsecret(Map params,
                                                String secret, String[] ignoreParamNames,
                                                String defVersion) {
        // A non-String "version" value throws ClassCastException here. The version entry is also
        // written into the output like any other parameter, unless it is ignored.
        String version = (String) params.get("version");
        if (version != null) {
            defVersion = version;
        } //版本号，标识算法标准
        TreeMap tm = new TreeMap(params);		// 排序
        StringBuffer sb = new StringBuffer();

        Iterator it = tm.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String paraName = (String) entry.getKey();
            Object value=entry.getValue();
            if(value==null || "".equals(value)){
                continue;
            }

            if (Arrays.contains(ignoreParamNames, paraName))
            {
                continue;
            }
            // 将参数以参数名=参数值的形式连接起来,用&符号分隔
            sb.append(paraName).append("=");

            // String values come back unchanged; other values are rendered by the formatter chosen
            // for defVersion.
            sb.append(objectToSortedJson(value, defVersion));

            sb.append("&");
        }
        sb.append("key=" + secret);
        return sb.toString();
    }

    public static String formatMapWithAppsecret(Map params,
                                                String secret, String[] ignoreParamNames)
    {
        // With V1 the default formatter is used, unless params carries its own version.
        return formatMapWithAppsecret(params, secret, ignoreParamNames, V1);
    }
}
