/*
 * Fills a new bean from a JSON object: each key is matched to a non-static field of the same name
 * on the class or its superclasses, and the value is read with the org.json getter for the field's
 * type. Keys with no field, JSON null values and fields of other types are left alone, so they
 * keep the bean's defaults.
 */
package util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONオブジェクトの各キーを、同じ名前を持つBeanのフィールドへ設定する。
 * 基底クラスのフィールドも対象。Beanにないキーは読み飛ばす。
 */
public final class JsonMapper {

    private JsonMapper() {
    }

    /**
     * @throws IllegalArgumentException JSONオブジェクトとして読めない文字列のとき
     */
    public static <T> T fromJson(String json, Class<T> clazz)
            throws IllegalAccessException, InstantiationException {
        try {
            return fromJsonObject(new JSONObject(json), clazz);
        } catch (JSONException e) {
            // A malformed string becomes an unchecked exception, so callers only declare the
            // reflection exceptions.
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T fromJsonObject(JSONObject json, Class<T> clazz)
            throws IllegalAccessException, InstantiationException {
        // The class needs a no-argument constructor that this code may call.
        T bean = clazz.newInstance();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Field field = findField(clazz, key);
            // A JSON null is skipped, not written, so the field keeps its default.
            if (field == null || json.isNull(key)) {
                continue;
            }
            // Lets private fields be set as well.
            field.setAccessible(true);
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                // optInt also parses numeric strings, e.g. "12" becomes 12; a value it cannot read
                // becomes 0.
                field.set(bean, json.optInt(key));
            } else if (type == long.class || type == Long.class) {
                field.set(bean, json.optLong(key));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(bean, json.optBoolean(key));
            } else if (type == double.class || type == Double.class) {
                field.set(bean, json.optDouble(key));
            } else if (type == String.class) {
                // optString gives the text form of a non-string value, e.g. 5 becomes "5".
                field.set(bean, json.optString(key));
            }
        }
        return bean;
    }

    private static Field findField(Class<?> clazz, String name) {
        // The search starts at the class itself, so a subclass field hides a base-class field of
        // the same name.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // A static field of that name is passed over and the search goes on in the
                // superclass.
                if (!Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            } catch (NoSuchFieldException e) {
                // 基底クラスを探す
            }
        }
        return null;
    }
}
