/*
 * Builds AbstractModel subclasses from raw maps by reflection. Each model is created with its
 * no-argument constructor and then populated through fill(). The list form maps the entries in
 * order and stops at the first failure. The callback overloads do the same work synchronously and
 * pass either the result or the InvalidMappingException to the matching callback instead of
 * throwing.
 */
package net.raltevel.intro.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.utility.Logging;

public class ModelFactory {

    public static <T extends AbstractModel> void model(LinkedHashMap data, Class<T> dataType, SuccessCallback successCallback, ErrorCallback errorCallback) {
        try {
            T model = model(data, dataType);
            // The model reaches the callback as an untyped result, so the receiver must cast it
            // back to the requested class.
            successCallback.onSuccess(model);
        }
        catch(InvalidMappingException mapEx) {
            errorCallback.onError(mapEx);
        }
    }

    public static <T extends AbstractModel> T model(LinkedHashMap data, Class<T> dataType) throws InvalidMappingException {
        try {
            // Needs an accessible no-argument constructor on a concrete class. If there is none,
            // newInstance() throws one of the two exceptions below, and each is logged and turned
            // into an InvalidMappingException.
            T t = dataType.newInstance();
            t.fill(data);
            return t;
        }
        catch(InstantiationException instantEx) {
            Logging.log("Error mapping: " + instantEx.toString(), Log.LogType.LOG_TYPE_ERROR);
            throw new InvalidMappingException("Sorry", "Invalid mapping map:" + data.toString() + " to class:" + dataType.toString(), "Something bad happened. Please try again later", RalteVelException.INVALID_MAPPING_CODE);
        }
        catch(IllegalAccessException illegalEx) {
            Logging.log("Error mapping: " + illegalEx.toString(), Log.LogType.LOG_TYPE_ERROR);
            throw new InvalidMappingException("Sorry", "Invalid mapping map:" + data.toString() + " to class:" + dataType.toString(), "Something bad happened. Please try again later", RalteVelException.INVALID_MAPPING_CODE);
        }
    }

    public static <T extends AbstractModel> void models(List<LinkedHashMap> dataObjects, Class<T> dataType, SuccessCallback successCallback, ErrorCallback errorCallback) {
        try {
            // Gets either the complete list or an error, never a partial list.
            List<T> models = models(dataObjects, dataType);
            successCallback.onSuccess(models);
        }
        catch(InvalidMappingException mapEx) {
            errorCallback.onError(mapEx);
        }
    }

    public static <T extends AbstractModel> List<T> models(List<LinkedHashMap> dataObjects, Class<T> dataType) throws InvalidMappingException {
        List<T> models = new ArrayList<>();
        // One entry that fails to map aborts the whole call. An empty input gives an empty list.
        for(LinkedHashMap data : dataObjects) {
            T t = model(data, dataType);
            models.add(t);
        }
        return models;
    }
}
