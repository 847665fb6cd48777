package in.ubee.models.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Modifier;

/**
 * Reflective mapping between annotated fields (of the class and its superclasses) and JSON keys.
 * Fields marked with {@link Serialization.Field} or {@link ModelBase.JsonField} take part; keys missing
 * from the JSON leave the field as it is.
 */
public final class Serialization {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Field {
        String name();
    }

    private Serialization() {
    }

    /**
     * Static fields never map, even when annotated; when both annotations are present, Field wins
     * over JsonField.
     */
    private static String keyOf(java.lang.reflect.Field field) {
        if (Modifier.isStatic(field.getModifiers())) {
            return null;
        }
        Field f = field.getAnnotation(Field.class);
        ModelBase.JsonField j = field.getAnnotation(ModelBase.JsonField.class);
        return f != null ? f.name() : j != null ? j.key() : null;
    }

    public static void fromJSON(Object target, JSONObject json) throws JSONException, IllegalAccessException {
        // Walks up to Object so inherited fields map too; a subclass field sharing a key with a
        // superclass field is written first, so in toJSON the superclass value wins.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                String key = keyOf(field);
                // isNull is true for a missing key and for JSON null alike, so neither clears a
                // field and primitives keep their current value.
                if (key == null || json.isNull(key)) {
                    continue;
                }
                // Needed because the mapped fields are usually private.
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (type == boolean.class || type == Boolean.class) {
                    // The typed getters coerce where they can, e.g. "12" reads as 12 and 1.9 as
                    // int 1; anything else throws JSONException.
                    field.set(target, json.getBoolean(key));
                } else if (type == int.class || type == Integer.class) {
                    field.set(target, json.getInt(key));
                } else if (type == long.class || type == Long.class) {
                    field.set(target, json.getLong(key));
                } else if (type == double.class || type == Double.class) {
                    field.set(target, json.getDouble(key));
                } else if (type == float.class || type == Float.class) {
                    // Narrowed from the double, e.g. 0.1 becomes 0.1f.
                    field.set(target, (float) json.getDouble(key));
                } else if (type == String.class) {
                    // getString also accepts numbers and returns their text.
                    field.set(target, json.getString(key));
                } else {
                    // JSONObject, JSONArray or any other value the JSON holds as is
                    field.set(target, json.get(key));
                }
            }
        }
    }

    public static JSONObject toJSON(Object source) throws JSONException, IllegalAccessException {
        JSONObject json = new JSONObject();
        for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                String key = keyOf(field);
                if (key != null) {
                    field.setAccessible(true);
                    // putOpt writes no key for a null value, so reading the JSON back leaves that
                    // field as it was.
                    Object value = field.get(source);
                    // float is widened through its decimal form, so 0.1f stays 0.1 and reads back equal
                    json.putOpt(key, value instanceof Float ? Double.valueOf(value.toString()) : value);
                }
            }
        }
        return json;
    }
}
