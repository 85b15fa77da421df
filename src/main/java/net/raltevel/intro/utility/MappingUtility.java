/*
 * Reads and writes typed values in a string-keyed map, where one value may sit under any of
 * several alternative keys. getValue checks the keys in order and returns the first present value
 * whose type fits the default, and otherwise returns the default. setValue writes through the
 * first key already present.
 */
package net.raltevel.intro.utility;

import java.util.Arrays;
import java.util.Map;

import net.raltevel.intro.models.Log;

public class MappingUtility {

    /**
     * Single-key form of the lookup below.
     */
    public static <T> T getValue(Map<String, Object> jsonMap, String key, T defaultVal) {
        return getValue(jsonMap, new String[] {key}, defaultVal);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(Map<String, Object> jsonMap, String[] keys, T defaultVal) {
        T val = defaultVal;
        Object mappingValue;
        boolean haveCorrectDataType;

        for (String key : keys) {
            if (jsonMap.containsKey(key)) {
                mappingValue = jsonMap.get(key);
                // A null default accepts any non-null value. Otherwise the value's class must be
                // the default's class or a subclass of it. A key that is present but maps to null
                // is skipped.
                haveCorrectDataType = mappingValue != null &&
                        (defaultVal == null || defaultVal.getClass().isAssignableFrom(mappingValue.getClass()));
                if (haveCorrectDataType) {
                    val = (T)mappingValue;
                    break;
                } else if (mappingValue != null &&
                            mappingValue.getClass() == Integer.class &&
                            defaultVal.getClass() == Boolean.class) {
                    // An Integer is accepted where the default is a Boolean: 0 gives false and any
                    // other number gives true, so 1 or -3 gives true.
                    val = (T)new Boolean(!mappingValue.equals(0));
                    break;
                } else if (mappingValue != null && defaultVal != null) {
                    // A value of the wrong type is logged and the loop moves on to the next key.
                    // Example: keys {"a","b"}, default 0, a="x", b=5 returns 5 after logging one
                    // error.
                    Logging.log("Wrong data type in mapping for keys:" + Arrays.toString(keys) +
                            " object class:" + mappingValue.getClass().getName() +
                            " default class:" + defaultVal.getClass().getName(), Log.LogType.LOG_TYPE_ERROR);
                }
            }
        }

        return val;
    }

    /**
     * The first key already present is overwritten. Otherwise keys[0] is added, so the array must
     * hold at least one entry.
     */
    public static <T> void setValue(Map<String, Object> jsonMap, String[] keys, T value) {
        // Example: with keys {"id","guid"} and only guid present, guid is overwritten; if neither
        // key is present, id is added.
        boolean keysContainKey = false;
        for (String key : keys) {
            if (jsonMap.containsKey(key)) {
                jsonMap.put(key, value);
                keysContainKey = true;
                break;
            }
        }

        //if we didn't find an existing key with that value set it to the first value
        if (!keysContainKey) {
            jsonMap.put(keys[0], value);
        }
    }
}
