// Stands in for the host server's framework: properties that fill an object's public fields.
package com.me.devicemanagement.framework.utility.properties;

import com.me.devicemanagement.framework.utility.file.FileX;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

public class Propertiex extends Properties {

    /**
     * Sets each mapped field of target (see fields) whose name is a key here; fields without a key
     * keep their values. An Optional field with a blank value becomes empty. Returns target.
     */
    public Object map(Object target) {
        for (Field field : fields(target)) {
            String text = getProperty(field.getName());
            if (text == null) {
                continue;
            }
            Object value = field.getType() != Optional.class ? parse(field, text.trim())
                    : text.isBlank() ? Optional.empty() : Optional.of(parse(field, text.trim()));
            try {
                field.set(target, value);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException("Cannot set field " + field, ex);
            }
        }
        return target;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object parse(Field field, String text) {
        Class<?> type = valueType(field);
        try {
            if (type.isEnum()) {
                return Enum.valueOf((Class<? extends Enum>) type, text);
            } else if (type == String.class) {
                return text;
            } else if (type == Boolean.class || type == boolean.class) {
                return Boolean.valueOf(text);
            } else if (type == Long.class || type == long.class) {
                return Long.valueOf(text);
            }
            return Integer.valueOf(text);
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException("Bad value for " + field.getName() + " : " + text, ex);
        }
    }

    public void writeToFile(FileX file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            store(out, null);
        }
    }

    /**
     * The public, non-static, non-final fields of target's class that have no PropertiesIgnore and
     * hold int, long, boolean, their boxes, String, an enum, or an Optional of one of those.
     */
    static List<Field> fields(Object target) {
        List<Field> fields = new ArrayList<>();
        for (Field field : target.getClass().getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                    && !field.isAnnotationPresent(PropertiesIgnore.class) && valueType(field) != null) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static Class<?> valueType(Field field) {
        Class<?> type = field.getType();
        if (type == Optional.class && field.getGenericType() instanceof ParameterizedType
                && ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] instanceof Class) {
            type = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        }
        return List.of(int.class, long.class, boolean.class, Integer.class, Long.class, Boolean.class, String.class).contains(type)
                || type.isEnum() ? type : null;
    }
}
