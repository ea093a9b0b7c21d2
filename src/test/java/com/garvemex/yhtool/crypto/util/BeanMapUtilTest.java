/*
 * Pins how BeanMapUtil turns objects into maps, either from fields with field2Map or from
 * no-argument getters with getMethod2Map. One flag drops null values and another keeps only
 * members marked with BeanMapField, whose name, when given, replaces the field or getter name.
 * BigDecimal values come back rounded to two places.
 */
package com.garvemex.yhtool.crypto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class BeanMapUtilTest {

    static class Base {
        @BeanMapField(name = "base_no")
        String no = "B1";
        String plain = "p";
    }

    static class Child extends Base {
        @BeanMapField(name = "amt")
        BigDecimal amount = new BigDecimal("2.345");
        String nil;
    }

    static class AnnotatedChild extends Child {
    }

    static class Getters {
        public String getName() {
            return "n";
        }

        @BeanMapField(name = "total")
        public BigDecimal getSum() {
            return new BigDecimal("1.004");
        }

        public String getWith(int arg) {
            return "x";
        }
    }

    static class AnnotatedGetters extends Getters {
        @BeanMapField(name = "code")
        public String getCode() {
            return "c";
        }

        public String getOther() {
            return "o";
        }
    }

    static class ModeGetters {
        @BeanMapField
        public String getCode() {
            return "c";
        }

        public String getName() {
            return "n";
        }
    }

    @Test
    public void eachModeReadsItsOwnFieldsAndGetters() {
        // Without the annotation filter both Base fields count; with it only no remains, under
        // base_no.
        assertEquals(2, BeanMapUtil.field2Map(new Base(), false, false).size());
        assertEquals(Collections.singleton("base_no"), BeanMapUtil.field2Map(new Base(), false, true).keySet());

        // A BeanMapField without a name keeps the getter's own key, code.
        assertEquals(Collections.singleton("code"), BeanMapUtil.getMethod2Map(new ModeGetters(), false, true).keySet());
        assertEquals(2, BeanMapUtil.getMethod2Map(new ModeGetters(), false, false).size());
    }

    @Test
    public void field2MapReadsInheritedFieldsUnderTheirNames() {
        Map<String, Object> map = BeanMapUtil.field2Map(new Child(), false);
        // Inherited fields are included: base_no and plain from Base, amt and nil from Child;
        // 2.345 becomes 2.35.
        assertEquals(4, map.size());
        assertEquals("B1", map.get("base_no"));
        assertEquals("p", map.get("plain"));
        assertEquals(new BigDecimal("2.35"), map.get("amt"));
        assertTrue(map.containsKey("nil"));
        // In the two-argument form the flag set to true drops the null nil field.
        assertFalse(BeanMapUtil.field2Map(new Child(), true).containsKey("nil"));
    }

    @Test
    public void onlyAnnotationKeepsAnnotatedFieldsAndGetters() {
        Map<String, Object> fields = BeanMapUtil.field2Map(new AnnotatedChild(), false, true);
        // Annotated fields of superclasses count too, so the map holds base_no and amt.
        assertEquals(2, fields.size());
        assertEquals("B1", fields.get("base_no"));

        Map<String, Object> getters = BeanMapUtil.getMethod2Map(new AnnotatedGetters(), false, true);
        // Unlike fields, the annotated getSum inherited from Getters is not kept; only getCode,
        // declared here, is.
        assertEquals(1, getters.size());
        assertEquals("c", getters.get("code"));
    }

    @Test
    public void getMethod2MapCallsNoArgGetters() {
        Map<String, Object> map = BeanMapUtil.getMethod2Map(new Getters(), false);
        // getWith takes an argument and getClass is not read, leaving name and total, with 1.004
        // rounded to 1.00.
        assertEquals(2, map.size());
        assertEquals("n", map.get("name"));
        assertEquals(new BigDecimal("1.00"), map.get("total"));
    }
}
