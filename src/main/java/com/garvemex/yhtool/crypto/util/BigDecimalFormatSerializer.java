/*
 * Writes BigDecimal values into fastjson output, formatted with the DecimalFormat pattern given to
 * the constructor. With a pattern of "0.00", a value of 1.5 is written as 1.50.
 */
package com.garvemex.yhtool.crypto.util;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class BigDecimalFormatSerializer implements ObjectSerializer {
    private final DecimalFormat decimalFormat;

    public BigDecimalFormatSerializer(DecimalFormat decimalFormat) {
        this.decimalFormat = decimalFormat;
    }

    public void write(
            JSONSerializer serializer,
            Object object,
            Object fieldName,
            Type fieldType,
            int features)
            throws IOException {
        SerializeWriter out = serializer.getWriter();
        // A null value is written as 0 and not as JSON null.
        if (object == null) {
            out.write("0");
            return;
        }
        // A value that is not a BigDecimal throws ClassCastException here.
        BigDecimal value = (BigDecimal) object;
        // DecimalFormat is not thread-safe and the format may be shared, so a clone formats.
        String text = ((DecimalFormat) decimalFormat.clone()).format(value);
        // The text is written without quotes, so it appears as a JSON number.
        out.write(text);

    }

}
