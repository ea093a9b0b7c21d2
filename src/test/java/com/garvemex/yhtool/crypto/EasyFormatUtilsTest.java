/*
 * Pins the sign strings and JSON that EasyFormatUtils builds from maps and from beans that have
 * only getters. Keys come out sorted, empty and null values and ignored keys are dropped, and the
 * secret is appended last as key=...; a version string picks how decimals are written, and a
 * version entry in the map wins over the argument. The sort variant passes String values through
 * untouched and writes other values as JSON with sorted keys.
 */
package com.garvemex.yhtool.crypto;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class EasyFormatUtilsTest {

    /**
     * Has no fields, so its values reach the formatter only through getters; the null memo shows
     * that the bean path also drops null values.
     */
    public static class Payer {
        public String getName() {
            return "li";
        }

        public BigDecimal getAmount() {
            return new BigDecimal("1.005");
        }

        public String getMemo() {
            return null;
        }
    }

    /**
     * Returns a new mutable map on each call so a test can add keys to its own copy; 0.0000 and
     * 0.012 show whether trailing zeros and a third decimal survive.
     */
    private static Map<String, Object> amounts() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("whole", new BigDecimal("0.0000"));
        map.put("part", new BigDecimal("0.012"));
        return map;
    }

    @Test
    public void mainPrintsTheSample() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // main prints to System.out, so its output is captured here, and the finally block
        // restores the console even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            EasyFormatUtils.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String[] lines = out.toString().split("\\R");
        assertEquals("ab=0.0&c=0.0000&data={\"amt\":\"0.0000000\",\"count_total\":\"0\",\"sum\":\"0\"}"
                + "&entity=123.456&kk=0.012&version=2.0.1&key=abcd", lines[0]);
        assertEquals("{\"kk\":0.01,\"ab\":0.00,\"c\":0.00,\"data\":{\"count_total\":0.00,\"amt\":0.00,\"sum\":0},"
                + "\"version\":\"2.0.1\",\"entity\":123.46}", lines[1]);
    }

    @Test
    public void versionChoosesTheNumberFormat() {
        String[] none = {};
        // Without a version, or with 9.9.9, 0.012 rounds to 0.01 and 0.0000 becomes 0; 2.0.0
        // writes two places, giving 0.00; 2.0.1 keeps each decimal as written.
        assertEquals("part=0.01&whole=0&key=s", EasyFormatUtils.formatMapWithAppsecret(amounts(), "s", none));
        assertEquals("part=0.01&whole=0&key=s",
                EasyFormatUtils.formatMapWithAppsecret(amounts(), "s", none, "9.9.9"));
        assertEquals("part=0.01&whole=0.00&key=s",
                EasyFormatUtils.formatMapWithAppsecret(amounts(), "s", none, "2.0.0"));
        assertEquals("part=0.012&whole=0.0000&key=s",
                EasyFormatUtils.formatMapWithAppsecret(amounts(), "s", none, "2.0.1"));
        Map<String, Object> own = amounts();
        own.put("version", "2.0.0");
        // The map's own 2.0.0 wins over the 2.0.1 argument, and version is still left out of the
        // string because it is in the ignore list.
        assertEquals("part=0.01&whole=0.00&key=s",
                EasyFormatUtils.formatMapWithAppsecret(own, "s", new String[] {"version"}, "2.0.1"));
    }

    @Test
    public void skipsEmptyAndIgnoredAndSortsNestedValues() {
        Map<String, Object> nested = new LinkedHashMap<String, Object>();
        nested.put("z", 1);
        nested.put("a", "");
        nested.put("m", Arrays.asList("x", null, ""));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("b", nested);
        map.put("a", "");
        map.put("c", null);
        map.put("signData", "ff");
        // The empty a, the null c and the ignored signData are dropped; the nested map becomes
        // JSON with m sorted before z, its empty a and the null list element dropped, the empty
        // list element kept, and 1 written as the string "1".
        assertEquals("b={\"m\":[\"x\",\"\"],\"z\":\"1\"}&key=k",
                EasyFormatUtils.formatMapWithAppsecret(map, "k", new String[] {"signData"}));
    }

    @Test
    public void otherNumbersAreFormattedAtTopLevelAndNested() {
        Map<String, Object> nested = new HashMap<String, Object>();
        nested.put("d", 1.5d);
        nested.put("f", 0.25f);
        nested.put("i", new BigInteger("12345678901234567890"));
        nested.put("b", (byte) 7);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("n", nested);
        map.put("top", 2.5d);
        map.put("big", BigInteger.TEN);
        // Top-level and nested doubles and floats get two places (2.5 gives 2.50), while
        // BigInteger and byte values are written whole; a null ignore list is accepted.
        assertEquals("big=10&n={\"b\":\"7\",\"d\":\"1.50\",\"f\":\"0.25\",\"i\":\"12345678901234567890\"}"
                + "&top=2.50&key=k", EasyFormatUtils.formatMapWithAppsecret(map, "k", null));
    }

    @Test
    public void beansAreReadThroughTheirGetters() {
        // Getter values are read as map entries: 1.005 rounds up to 1.01 and the null memo is
        // skipped, with the same result from both variants.
        assertEquals("amount=1.01&name=li&key=k",
                EasyFormatUtils.formatMapWithAppsecret(new Payer(), "k", null));
        assertEquals("amount=1.01&name=li&key=k",
                EasyFormatUtils.formatMapSortWithAppsecret(new Payer(), "k", null));
    }

    @Test
    public void sortVariantKeepsStringsAndWritesOtherValuesAsSortedJson() {
        Map<String, Object> inner = new HashMap<String, Object>();
        inner.put("y", new BigDecimal("2"));
        inner.put("x", "v");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("s", "{raw}");
        map.put("o", inner);
        map.put("n", 5);
        map.put("skip", "");
        // The String {raw} is kept as is, the int 5 becomes 5, the inner map becomes sorted JSON
        // with 2 written as the number 2.00, the empty value is skipped, and a null secret gives
        // key=null.
        assertEquals("n=5&o={\"x\":\"v\",\"y\":2.00}&s={raw}&key=null",
                EasyFormatUtils.formatMapSortWithAppsecret(map, null, new String[0]));
        // toJSONString also rounds decimals to two places, so 0.016 becomes the number 0.02.
        assertEquals("{\"n\":0.02}", EasyFormatUtils.toJSONString(
                java.util.Collections.singletonMap("n", new BigDecimal("0.016"))));
    }

}
