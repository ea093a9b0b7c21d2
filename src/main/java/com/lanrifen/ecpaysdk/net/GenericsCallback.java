package com.lanrifen.ecpaysdk.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Result of a NetRequestComm call, delivered on the main thread. T is read from the generic
 * superclass of the (anonymous) subclass; when it cannot be resolved, data is parsed as Object.
 */
public abstract class GenericsCallback<T> {

    final Type mType;

    public GenericsCallback() {
        Class<?> c = getClass();
        while (c.getSuperclass() != GenericsCallback.class) {
            c = c.getSuperclass();
        }
        Type superclass = c.getGenericSuperclass();
        Type type = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Object.class;
        mType = type instanceof Class || type instanceof ParameterizedType ? type : Object.class;
    }

    public abstract void onError(String code, String msg);

    public abstract void onResponse(String code, String msg, T data);
}
