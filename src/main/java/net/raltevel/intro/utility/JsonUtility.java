/*
 * Converts between JSON text and Java objects through one Jackson ObjectMapper that the static
 * initializer creates once. The parse methods wrap Jackson's IOException in an unchecked
 * RuntimeException, so a bad input string fails the caller. The write methods do not throw: they
 * log the failure through Logging at error level and return an empty string or null.
 */
package net.raltevel.intro.utility;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.raltevel.intro.models.AbstractModel;
import net.raltevel.intro.models.Log;

public class JsonUtility {

    /**
     * Every method here uses this one mapper, and defaultMapper returns it, so a setting a caller
     * changes on it affects all later reads and writes.
     */
    private static ObjectMapper sObjectMapper;

    static {
        sObjectMapper = new ObjectMapper();
    }

    /**
     * The raw TypeReference can describe generic targets such as a list of maps. The result is
     * cast unchecked to the caller's T, so a type mismatch shows up as a ClassCastException where
     * the caller assigns the result.
     */
    public static <T> T parseJson(String jsonString, TypeReference valueTypeRef) {
        T returnObject;
        try {
            returnObject = sObjectMapper.readValue(jsonString, valueTypeRef);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return returnObject;

    }

    public static <T> T parseJson(String jsonString, Class<T> clazz) {
        T returnObject;
        try {
            returnObject = sObjectMapper.readValue(jsonString, clazz);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return returnObject;
    }

    /**
     * On a serialization failure this returns the empty string instead of throwing.
     */
    public static String writeJsonAsString(Map jsonMap) {
        String jsonString = "";
        try {
            jsonString = sObjectMapper.writeValueAsString(jsonMap);
        } catch (JsonProcessingException e) {
            Logging.log("writing to json didn't work", Log.LogType.LOG_TYPE_ERROR);
            return jsonString;
        }
        return jsonString;
    }

    /**
     * A null map skips serialization and returns null, which is the same value returned when
     * Jackson fails.
     */
    public static byte[] writeJsonAsBytes(Map jsonMap) {
        byte[] jsonBytes = null;
        if (jsonMap != null) {
            try {
                jsonBytes = sObjectMapper.writeValueAsBytes(jsonMap);
            } catch (JsonProcessingException e) {
                Logging.log("writing to json didn't work", Log.LogType.LOG_TYPE_ERROR);
            }
        }
        return jsonBytes;
    }

    /**
     * Each model is first turned into a map with toMap, and the list of maps is written as a JSON
     * array of objects; a failure yields null.
     */
    public static <T extends AbstractModel> byte[] writeJson(List<T> modelList) {
        byte[] jsonBytes = null;
        List<Map> jsonMaps = new ArrayList<>();
        for (T model : modelList) {
            jsonMaps.add(model.toMap());
        }

        if (modelList != null) {
            try {
                jsonBytes = sObjectMapper.writeValueAsBytes(jsonMaps.toArray());
            } catch (JsonProcessingException e) {
                Logging.log("writing to json didn't work", Log.LogType.LOG_TYPE_ERROR);
            }
        }
        return jsonBytes;
    }

    public static ObjectMapper defaultMapper() {
        return sObjectMapper;
    }
}
