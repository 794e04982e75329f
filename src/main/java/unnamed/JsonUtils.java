/*
 * Compares org.json values by structure. Objects are equal when they have the same size and each
 * key maps to a deeply equal value, regardless of key order. Arrays must match in length and
 * element by element, and any other pair is compared with equals. Two nulls are equal, while a
 * single null is not.
 */
package unnamed;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils {
    static {
        Pattern.compile("\\\\.");
        Pattern.compile("[\\\\\"/\b\f\n\r\t]");
    }

    public static boolean jsonEquals(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        } else if (o1 != null && o2 != null) {
            try {
                if (o1 instanceof JSONObject && o2 instanceof JSONObject) {
                    JSONObject obj1 = (JSONObject) o1;
                    JSONObject obj2 = (JSONObject) o2;
                    // With equal sizes, checking that each key of obj1 exists in obj2 is enough to
                    // prove that the two key sets are identical.
                    if (obj1.length() == obj2.length()) {
                        Iterator keys = obj1.keys();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            if (!obj2.has(key)) {
                                return false;
                            }

                            ThreadUtils.validateKey(key);
                            if (!jsonEquals(obj1.get(key), obj2.get(key))) {
                                return false;
                            }
                        }

                        return true;
                    }
                } else if (o1 instanceof JSONArray && o2 instanceof JSONArray) {
                    JSONArray array1 = (JSONArray) o1;
                    JSONArray array2 = (JSONArray) o2;
                    if (array1.length() == array2.length()) {
                        for (int i = 0; i < array1.length(); ++i) {
                            if (!jsonEquals(array1.get(i), array2.get(i))) {
                                return false;
                            }

                        }
                        return true;
                    }
                } else {
                    // Mixed kinds, such as an object against an array, also end up here and are
                    // compared with equals.
                    return o1.equals(o2);
                }
            } catch (JSONException e) {
                // Unreadable values are treated as unequal.
            }

            return false;
        } else {
            return false;
        }
    }
}
