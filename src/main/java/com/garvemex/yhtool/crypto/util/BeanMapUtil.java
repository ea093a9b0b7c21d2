/*
 * Turns beans into string-keyed maps by reading fields, or by calling getters. Each public entry
 * point looks up a per-class map from key to Field or Method, built once by reflection and then
 * cached. It reads every value and rounds BigDecimal values to two places. Null values are dropped
 * or kept as null entries, depending on the ignore flag. Keys come from the BeanMapField name when
 * it is set. Otherwise fields use their own name, and getters use their name without the get
 * prefix and with a lowercased first letter.
 */
package com.garvemex.yhtool.crypto.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Converts beans to maps either by reading fields or by calling getters. Reflection results are
 * cached per class in static maps, one for each of the two modes of onlyAnnotation.
 */
public class BeanMapUtil {

    private static final String GET_PREFIX = "get";
    /**
     * Keys are bean classes. Values map output keys to accessible members and are shared by all
     * callers for the life of the class loader.
     */
    private static Map<Class<?>, Map<String, Field>> propertiesMap = new ConcurrentHashMap<Class<?>, Map<String, Field>>(
            64);
    private static Map<Class<?>, Map<String, Field>> annotatedPropertiesMap = new ConcurrentHashMap<Class<?>, Map<String, Field>>(
            64);
    private static Map<Class<?>, Map<String, Method>> methodsMap = new ConcurrentHashMap<Class<?>, Map<String, Method>>(
            64);
    private static Map<Class<?>, Map<String, Method>> annotatedMethodsMap = new ConcurrentHashMap<Class<?>, Map<String, Method>>(
            64);

    /**
     * Reads all non-synthetic fields, not only annotated ones.
     */
    public static Map<String, Object> field2Map(Object bean, boolean ingoreNull) {
        return field2Map(bean, ingoreNull, false);
    }

    /**
     * The lookup and the put are separate steps. Two threads may both build the map for a new
     * class, and the later put replaces the earlier one with an equivalent map.
     */
    private static Map<String, Field> getCachedFields(Class<?> beanClass, boolean onlyAnnotation) {
        Map<Class<?>, Map<String, Field>> cache = onlyAnnotation ? annotatedPropertiesMap : propertiesMap;
        Map<String, Field> fieldMap = cache.get(beanClass);
        if (fieldMap == null) {

            fieldMap = new HashMap<String, Field>();
            Set<Field> fields = getFields(beanClass, onlyAnnotation);
            for (Field field : fields) {
                // Access is opened so private fields of the bean and its superclasses can be read
                // by field.get.
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                // If two fields give the same key, the one kept depends on the set's iteration
                // order.
                fieldMap.put(getFieldName(field), field);
            }
            cache.put(beanClass, fieldMap);

        }
        return fieldMap;
    }

    private static Map<String, Method> getCachedMethods(Class<?> beanClass, boolean onlyAnnotation) {
        // Lookup and caching follow getCachedFields, but run over getter methods.
        Map<Class<?>, Map<String, Method>> cache = onlyAnnotation ? annotatedMethodsMap : methodsMap;
        Map<String, Method> methodMap = cache.get(beanClass);
        if (methodMap == null) {

            methodMap = new HashMap<String, Method>();
            Set<Method> methods = getGetMethods(beanClass, onlyAnnotation);
            for (Method method : methods) {
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                methodMap.put(getFieldName(method), method);
            }
            cache.put(beanClass, methodMap);

        }
        return methodMap;

    }

    private static String getFieldName(Method method) {
        BeanMapField beanMapField = method.getAnnotation(BeanMapField.class);
        if (beanMapField != null && !"".equals(beanMapField.name())) {
            return beanMapField.name();

        }
        // Drops the three-letter prefix and lowercases the first letter, so getUserName gives
        // userName.
        return lowercase(method.getName().substring(GET_PREFIX.length()));
    }

    private static Set<Field> getFields(Class<?> beanClass, boolean onlyAnnotation) {
        return getFields(beanClass, onlyAnnotation, new HashSet());
    }

    private static Set<Method> getGetMethods(Class<?> beanClass, boolean onlyAnnotation) {
        Set<Method> methods = new HashSet<Method>();
        // Only methods declared on the class itself are scanned, so inherited getters are not
        // read, unlike fields, which are gathered up the superclass chain.
        Method[] declaredMethods = beanClass.getDeclaredMethods();
        for (Method method : declaredMethods) {
            if (hasAnnotation(method)) {
                methods.add(method);

            } else {

                // An unannotated method counts only if its name starts with get and it takes no
                // parameters. Annotated methods are taken in either mode.
                if (!onlyAnnotation && method.getName().startsWith(GET_PREFIX)
                        && method.getParameterTypes().length == 0) {
                    methods.add(method);
                }
            }

        }

        return methods;
    }

    /**
     * JAVABEAN转为MAP
     *
     * @param bean       Javabean
     * @param ingoreNull 是否忽略null
     * @return Map
     */
    public static Map<String, Object> getMethod2Map(Object bean, boolean ingoreNull) {
        return getMethod2Map(bean, ingoreNull, false);

    }

    private static boolean hasAnnotation(Field field) {
        return field.getAnnotation(BeanMapField.class) != null;

    }

    /**
     * Null or empty input is returned as is; "Name" becomes "name".
     */
    private static String lowercase(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        return str.substring(0, 1).toLowerCase() + str.substring(1);
    }

    /**
     * JAVABEAN转为MAP
     *
     * @param bean           Javabean
     * @param ignoreNull     是否忽略null
     * @param onlyAnnotation only fields annotated with BeanMapField
     * @return Map
     */
    public static Map<String, Object> field2Map(Object bean, boolean ignoreNull,
            boolean onlyAnnotation) {
        Map<String, Object> beanMap = new HashMap<String, Object>();
        if (bean != null) {
            // A Map bean is returned as the same instance, not copied, so changes to the result
            // affect the caller's map.
            if (bean instanceof Map) {
                return (Map<String, Object>) bean;
            }
            try {

                Map<String, Field> fieldMap = getCachedFields(bean.getClass(), onlyAnnotation);
                Set<Map.Entry<String, Field>> fields = fieldMap.entrySet();
                for (Map.Entry<String, Field> entry : fields) {
                    String name = entry.getKey();
                    Field field = entry.getValue();
                    // Works for private fields because getCachedFields opened them.
                    Object value = field.get(bean);
                    if (value != null) {
                        if (value instanceof BigDecimal) {
                            BigDecimal decimalValue = (BigDecimal) value;
                            // Rounds half up: 1.005 becomes 1.01 and 2.344
                            // becomes 2.34.
                            value = decimalValue.setScale(2, RoundingMode.HALF_UP);
                        }
                        beanMap.put(name, value);
                    } else {
                        // With ignoreNull false, the key is kept with a null value, so every field
                        // still shows up in the map.
                        if (!ignoreNull) {
                            beanMap.put(name, null);
                        }
                    }
                }

            } catch (Exception e) {
                // Any reflection failure, or an exception from a getter, is rethrown unchecked
                // with its message and cause kept.
                throw new RuntimeException("Read Bean Property error:" + e.getMessage(), e);
            }

        }
        return beanMap;
    }

    private static Set<Field> getFields(Class<?> beanClass, boolean onlyAnnotation,
            Set<String> fieldNames) {
        Set<Field> fields = new HashSet<Field>();
        Field[] declaredFields = beanClass.getDeclaredFields();
        for (Field field : declaredFields) {
            // Annotated fields are always taken. Without onlyAnnotation, other fields are taken
            // too, except names starting with this$, which javac uses for the reference to an
            // enclosing instance.
            if (hasAnnotation(field) || (!onlyAnnotation && !field.getName().startsWith("this$"))) {

                // Subclasses are visited before their superclasses, so a field hides a same-named
                // superclass field. Only the first name seen is kept.
                if (fieldNames.contains(field.getName())) {
                    continue;
                }
                fieldNames.add(field.getName());
                fields.add(field);
            }

        }
        // Recursion stops when the direct superclass is Object, so Object itself is never scanned.
        if (!(Object.class.getName().equals(beanClass.getSuperclass().getName()))) {
            fields.addAll(getFields(beanClass.getSuperclass(), onlyAnnotation, fieldNames));

        }
        return fields;
    }

    /**
     * JAVABEAN转为MAP
     *
     * @param bean           Javabean
     * @param ignoreNull     是否忽略null
     * @param onlyAnnotation only getters annotated with BeanMapField
     * @return Map
     */
    public static Map<String, Object> getMethod2Map(Object bean, boolean ignoreNull,
            boolean onlyAnnotation) {
        Map<String, Object> beanMap = new HashMap<String, Object>();
        if (bean != null) {
            if (bean instanceof Map) {
                return (Map<String, Object>) bean;
            }
            try {

                Map<String, Method> methodMap = getCachedMethods(bean.getClass(), onlyAnnotation);
                Set<Map.Entry<String, Method>> methods = methodMap.entrySet();
                for (Map.Entry<String, Method> entry : methods) {
                    String name = entry.getKey();
                    Method method = entry.getValue();
                    // A no-argument call. An exception thrown by the getter arrives wrapped in
                    // InvocationTargetException and is caught below.
                    Object value = method.invoke(bean, new Object[]{});
                    if (value != null) {
                        if (value instanceof BigDecimal) {
                            BigDecimal decimalValue = (BigDecimal) value;
                            // Same two-place HALF_UP rounding as field2Map.
                            value = decimalValue.setScale(2, RoundingMode.HALF_UP);
                        }
                        beanMap.put(name, value);
                    } else {
                        if (!ignoreNull) {
                            beanMap.put(name, null);
                        }
                    }
                }

            } catch (Exception e) {
                throw new RuntimeException("Read Bean Property error:" + e.getMessage(), e);
            }

        }
        return beanMap;
    }

    private static boolean hasAnnotation(Method method) {
        return method.getAnnotation(BeanMapField.class) != null;

    }

    private static String getFieldName(Field field) {
        BeanMapField beanMapField = field.getAnnotation(BeanMapField.class);
        if (beanMapField != null && !"".equals(beanMapField.name())) {
            return beanMapField.name();

        }

        // With no annotation, or an empty annotation name, the Java field name is the key.
        return field.getName();
    }

}
