// Stand-in for Firebase Realtime Database's DataSnapshot: the unchanging value of one node (for
// a query, its children in the query's order). getValue(Class) fills a new model object from
// the node's children through its setters ("icon_square" -> setIcon_square) or same-named
// fields, converting numbers to the target type; keys the class lacks are ignored.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String mKey;
    private final Object mValue;
    private final List<DataSnapshot> mChildren;

    /** children: the query's order, or null for the value's own key order. */
    DataSnapshot(String key, Object value, List<DataSnapshot> children) {
        mKey = key;
        mValue = value;
        mChildren = children;
    }

    /** The last key of the location; null at the root. */
    public String getKey() {
        return mKey;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        if (mChildren != null) return Collections.unmodifiableList(mChildren);
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) mValue).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue(), null));
            }
        }
        return children;
    }

    /** A new T filled from this node, or null when the node does not exist. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return mValue == null ? null : (T) convert(mValue, type, mKey);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + mKey + ", value = " + mValue + " }";
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object node, Type type, String key) {
        Class<?> raw = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        // Maps stay maps here, so getValue(Object.class) never yields a List; the real snapshot
        // returns a List for a node whose keys look like array indexes, such as "0", "1", "2".
        if (raw == Object.class) return plain(node);
        if (raw == String.class && node instanceof String) return node;
        if ((raw == boolean.class || raw == Boolean.class) && node instanceof Boolean) return node;
        if (node instanceof Number) {
            Number n = (Number) node;
            // intValue() wraps silently here: a Long of 2147483648 becomes -2147483648. The real
            // mapper throws on a number outside the 32-bit range.
            if (raw == int.class || raw == Integer.class) return n.intValue();
            if (raw == long.class || raw == Long.class) return n.longValue();
            if (raw == float.class || raw == Float.class) return n.floatValue();
            if (raw == double.class || raw == Double.class) return n.doubleValue();
            if (raw == Number.class) return n;
        }
        if (node instanceof Map && raw.isAssignableFrom(LinkedHashMap.class)) {
            Type valueType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue(), valueType, entry.getKey()));
            }
            return map;
        }
        if (node instanceof Map && !raw.isPrimitive() && !raw.getName().startsWith("java.")) {
            return toBean((Map<String, Object>) node, raw);
        }
        // This throws IllegalArgumentException; the real snapshot throws DatabaseException for a
        // value it cannot convert to the requested type.
        throw new IllegalArgumentException("Cannot convert " + node.getClass().getSimpleName()
                + " value of \"" + key + "\" to " + type.getTypeName());
    }

    private static Object toBean(Map<String, Object> node, Class<?> type) {
        Object bean;
        try {
            bean = type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(
                    type.getName() + " needs a public constructor without arguments", e);
        }
        for (Map.Entry<String, Object> entry : node.entrySet()) {
            String key = entry.getKey();
            try {
                Method setter = setter(type,
                        "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
                if (setter != null) {
                    setter.invoke(bean,
                            convert(entry.getValue(), setter.getGenericParameterTypes()[0], key));
                    continue;
                }
                Field field = field(type, key);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(entry.getValue(), field.getGenericType(), key));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(
                        "Cannot set \"" + key + "\" on " + type.getName(), e);
            }
        }
        return bean;
    }

    private static Method setter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            }
        }
        return null;
    }

    /** A caller-owned copy: maps become LinkedHashMaps in key order. */
    @SuppressWarnings("unchecked")
    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            map.put(entry.getKey(), plain(entry.getValue()));
        }
        return map;
    }
}
