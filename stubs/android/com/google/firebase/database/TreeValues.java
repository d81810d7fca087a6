// Stand-in for the Firebase Realtime Database client: converts between the app's objects and the
// value forms kept in the in-memory tree (see FirebaseDatabase). Tree values are maps with String
// keys in key order (index-like keys "0", "1", .. numerically first), String, Boolean, Long and Double.
package com.google.firebase.database;

import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class TreeValues {
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = asIndex(a);
            Long y = asIndex(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null) {
                return -1;
            }
            if (y != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private TreeValues() {
    }

    static Map<String, Object> newMap() {
        return new TreeMap<String, Object>(KEY_ORDER);
    }

    private static Long asIndex(String key) {
        if (key.matches("0|[1-9][0-9]{0,17}")) {
            return Long.valueOf(key);
        }
        return null;
    }

    /** A deep copy of a tree value (maps are copied, leaves are immutable). */
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> out = newMap();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            out.put((String) e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    /**
     * App value to tree value. POJOs go through public getters (getX / isX) and public non-static
     * fields; lists and arrays become maps keyed "0", "1", ..; null properties are left out, and a
     * map with nothing in it becomes null.
     */
    static Object toTree(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        Map<String, Object> out = newMap();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                putIfPresent(out, String.valueOf(e.getKey()), toTree(e.getValue()));
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object element : (Collection<?>) value) {
                putIfPresent(out, String.valueOf(i++), toTree(element));
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                putIfPresent(out, String.valueOf(i), toTree(Array.get(value, i)));
            }
        } else {
            try {
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        putIfPresent(out, field.getName(), toTree(field.get(value)));
                    }
                }
                for (Method method : value.getClass().getMethods()) {
                    String property = propertyOf(method);
                    if (property != null) {
                        method.setAccessible(true);
                        putIfPresent(out, property, toTree(method.invoke(value)));
                    }
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void putIfPresent(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /** "getName" -> "name", "isReady" -> "ready" (boolean only); null when not a getter. */
    private static String propertyOf(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        String rest;
        if (name.startsWith("get") && name.length() > 3) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            rest = name.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    /**
     * Tree value to an object of the given type: String, Boolean and number types directly (numbers
     * converted, number <-> String where the type asks for it), Lists and Maps element by element,
     * LatLng from {latitude, longitude}, anything else through its no-arg constructor and setX setters
     * or public fields. Unknown keys are ignored.
     */
    static Object fromTree(Object value, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw == Object.class) {
            return copy(value);
        }
        if (raw == String.class) {
            if (value instanceof Map) {
                throw cannotConvert(value, raw);
            }
            return String.valueOf(value);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (value instanceof Map) {
                throw cannotConvert(value, raw);
            }
            return value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value));
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            return toNumber(value, raw);
        }
        if (raw.isEnum()) {
            return enumValue(raw, String.valueOf(value));
        }
        if (List.class.isAssignableFrom(raw) || raw == Collection.class) {
            Type elementType = typeArgument(type, 0);
            List<Object> list = new ArrayList<Object>();
            if (value instanceof Map) {
                for (Object element : ((Map<?, ?>) value).values()) {
                    list.add(fromTree(element, elementType));
                }
            } else {
                list.add(fromTree(value, elementType));
            }
            return list;
        }
        if (!(value instanceof Map)) {
            throw cannotConvert(value, raw);
        }
        Map<?, ?> map = (Map<?, ?>) value;
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = typeArgument(type, 1);
            Map<String, Object> out = newMap();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                out.put((String) e.getKey(), fromTree(e.getValue(), valueType));
            }
            return out;
        }
        if (raw == LatLng.class) {
            // LatLng has no no-arg constructor: it is built from its two fields.
            return new LatLng((Double) toNumber(map.get("latitude"), double.class),
                    (Double) toNumber(map.get("longitude"), double.class));
        }
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object out = constructor.newInstance();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                setProperty(out, (String) e.getKey(), e.getValue());
            }
            return out;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(raw.getName() + " has no no-arg constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + raw.getName(), e);
        }
    }

    private static void setProperty(Object target, String key, Object value) throws ReflectiveOperationException {
        String setterName = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                Object converted = fromTree(value, method.getGenericParameterTypes()[0]);
                if (converted != null || !method.getParameterTypes()[0].isPrimitive()) {
                    method.setAccessible(true);
                    method.invoke(target, converted);
                }
                return;
            }
        }
        Field field;
        try {
            field = target.getClass().getField(key);
        } catch (NoSuchFieldException e) {
            return;
        }
        int modifiers = field.getModifiers();
        if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
            return;
        }
        Object converted = fromTree(value, field.getGenericType());
        if (converted != null || !field.getType().isPrimitive()) {
            field.setAccessible(true);
            field.set(target, converted);
        }
    }

    private static Object toNumber(Object value, Class<?> raw) {
        if (value == null) {
            return raw.isPrimitive() ? toNumber(0L, raw) : null;
        }
        BigDecimal n;
        if (value instanceof Long) {
            n = BigDecimal.valueOf((Long) value);
        } else if (value instanceof Number) {
            n = BigDecimal.valueOf(((Number) value).doubleValue());
        } else if (value instanceof String) {
            n = new BigDecimal(((String) value).trim());
        } else {
            throw cannotConvert(value, raw);
        }
        if (raw == int.class || raw == Integer.class) {
            return n.intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return n.longValue();
        }
        if (raw == float.class || raw == Float.class) {
            return n.floatValue();
        }
        if (raw == short.class || raw == Short.class) {
            return n.shortValue();
        }
        if (raw == byte.class || raw == Byte.class) {
            return n.byteValue();
        }
        if (raw == double.class || raw == Double.class) {
            return n.doubleValue();
        }
        // Number or another Number type: keep the stored form.
        return value instanceof Number ? value : (Object) n.doubleValue();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> raw, String name) {
        return Enum.valueOf((Class) raw, name);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        return Object.class;
    }

    private static IllegalArgumentException cannotConvert(Object value, Class<?> raw) {
        return new IllegalArgumentException("Cannot convert " + value.getClass().getSimpleName() + " to " + raw.getName());
    }
}
