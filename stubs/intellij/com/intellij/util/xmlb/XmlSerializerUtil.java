// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.util.xmlb;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The serialized set of a state object: its non-static fields marked @Attribute, then its public
 * getter/setter pairs of one type that are not @Transient.
 */
public final class XmlSerializerUtil {
    private XmlSerializerUtil() {
    }

    public static <T> void copyBean(@NotNull T from, @NotNull T to) {
        for (Property property : properties(from.getClass()).values()) {
            property.set(to, property.get(from));
        }
    }

    /** The stored values as text, by attribute name. */
    public static @NotNull Map<String, String> getValues(@NotNull Object bean) {
        Map<String, String> values = new LinkedHashMap<>();
        properties(bean.getClass()).forEach((name, property) -> {
            Object value = property.get(bean);
            if (value != null) {
                values.put(name, value.toString());
            }
        });
        return values;
    }

    /** Sets each stored value whose name the bean has. */
    public static void setValues(@NotNull Object bean, @NotNull Map<String, String> values) {
        properties(bean.getClass()).forEach((name, property) -> {
            String text = values.get(name);
            if (text != null) {
                property.set(bean, parse(text, property.type()));
            }
        });
    }

    /**
     * Only boolean, int, long and their boxed types are converted; any other type gets the raw
     * string, whereas the platform serializer also handles enums, other numbers and collections.
     */
    private static Object parse(String text, Class<?> type) {
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        return text;
    }

    private static Map<String, Property> properties(Class<?> type) {
        Map<String, Property> properties = new LinkedHashMap<>();
        for (Field field : type.getDeclaredFields()) {
            Attribute attribute = field.getAnnotation(Attribute.class);
            // Only fields marked @Attribute are read here; the platform serializer also stores
            // public fields that have no annotation.
            if (attribute != null && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                String name = attribute.value().isEmpty() ? field.getName() : attribute.value();
                properties.put(name, new Property(field.getType(), field::get, field::set));
            }
        }
        for (Method getter : type.getMethods()) {
            String name = getter.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || getter.getParameterCount() != 0
                    || Modifier.isStatic(getter.getModifiers()) || getter.isAnnotationPresent(Transient.class)) {
                continue;
            }
            String property = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
            try {
                Method setter = type.getMethod("set" + name.substring(prefix), getter.getReturnType());
                if (!setter.isAnnotationPresent(Transient.class)) {
                    properties.putIfAbsent(property, new Property(getter.getReturnType(), getter::invoke, setter::invoke));
                }
            } catch (NoSuchMethodException ignored) {
                // A getter without a setter of its type is not stored.
            }
        }
        return properties;
    }

    private interface Getter {
        Object get(Object bean) throws ReflectiveOperationException;
    }

    private interface Setter {
        void set(Object bean, Object value) throws ReflectiveOperationException;
    }

    private record Property(Class<?> type, Getter getter, Setter setter) {
        Object get(Object bean) {
            try {
                return getter.get(bean);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object bean, Object value) {
            try {
                setter.set(bean, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
