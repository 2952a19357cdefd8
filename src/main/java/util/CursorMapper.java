package util;

import android.database.Cursor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Maps the current row of a cursor onto a bean: each column (snake_case, "dev_tkn") goes to the
 * bean's setter of the camelCase name ("setDevTkn"). Columns with no setter and NULL values are
 * skipped, so the bean keeps its defaults for them.
 */
public final class CursorMapper {

    /** Setter parameter types in the order they are preferred when a setter is overloaded. */
    private static final Class<?>[] TYPES = {String.class, int.class, long.class, boolean.class};

    private CursorMapper() {
    }

    public static <T> T map(Cursor cursor, Class<T> type) throws IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        // The bean needs a no-argument constructor that can be called from here.
        T bean = type.getDeclaredConstructor().newInstance();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (cursor.isNull(i)) {
                continue;
            }
            // getMethod finds only public setters, inherited ones included.
            Method setter = findSetter(type, "set" + toPropertyName(cursor.getColumnName(i)));
            if (setter == null) {
                continue;
            }
            // The column is read by the setter's parameter type, so a String setter gets text even
            // from a numeric column.
            Class<?> param = setter.getParameterTypes()[0];
            Object value;
            if (param == int.class) {
                value = cursor.getInt(i);
            } else if (param == long.class) {
                value = cursor.getLong(i);
            } else if (param == boolean.class) {
                // Any non-zero integer reads as true, for example 1 or -1.
                value = cursor.getInt(i) != 0;
            } else {
                value = cursor.getString(i);
            }
            setter.invoke(bean, value);
        }
        return bean;
    }

    /** "t_kikankotei_point" to "TKikankoteiPoint". */
    private static String toPropertyName(String column) {
        StringBuilder sb = new StringBuilder();
        boolean upper = true;
        // Leading, doubled and trailing underscores add nothing, for example "_a__b_" gives "AB".
        // Other letters keep their case.
        for (char c : column.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    private static Method findSetter(Class<?> type, String name) {
        // If both setDevTkn(String) and setDevTkn(int) exist, the String one is used.
        for (Class<?> param : TYPES) {
            try {
                return type.getMethod(name, param);
            } catch (NoSuchMethodException ex) {
                // try the next type
            }
        }
        return null;
    }
}
