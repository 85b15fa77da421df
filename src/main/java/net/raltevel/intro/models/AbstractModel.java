/*
 * A base for map-backed models: each field lives in one ordered map, mData, which subclasses read
 * and write by key. That map is what is filled from input maps, copied by copy, and written to and
 * read back from a Parcel inside a Bundle. toMap builds a separate export map, so toString and
 * toJson show only the keys a class chooses to export, while toDisk names its record by a hash of
 * the full backing map.
 */
package net.raltevel.intro.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.raltevel.intro.database.DatabaseUtility;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.utility.JsonUtility;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.StringUtility;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractModel implements Parcelable {
    /**
     * Holds every field of the model; subclasses read and write it by key.
     */
    protected LinkedHashMap<String, Object> mData = new LinkedHashMap<String, Object>();

    public abstract String getLabel();
    public abstract void setLabel(String label);

    /**
     * Returns an empty string when there is no "id" key; otherwise concatenation turns the value
     * into text, so a number 42 gives "42" and a stored null gives "null".
     */
    public String getGuid() {
        return ( mData.containsKey("id") ? (mData.get("id") + "") : "" );
    }

    public void setGuid(String guid) {
        mData.put("id", guid);
    }

    public AbstractModel() {
    }

    public AbstractModel(LinkedHashMap<String, Object> data) throws InvalidMappingException {
        fill(data);
    }

    // Parcelable
    public AbstractModel(Parcel parcel) {
        Map map = (Map<String, Object>) parcel.readBundle().getSerializable("mData");
        // Copies into a new LinkedHashMap; the key must match the one used in writeToParcel.
        mData = new LinkedHashMap(map);
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelable
    @Override
    public void writeToParcel(final Parcel out, int flags) {
        Bundle bundle = new Bundle();
        // Stored as a Serializable, so every value in mData must be serializable for the write to
        // succeed.
        bundle.putSerializable("mData", mData);
        out.writeBundle(bundle);
    }

    public void toDisk(String namespace) {
        // The id depends on the map's text form, so identical contents in the same key order give
        // the same id, and changing any value gives a new one.
        String id = StringUtility.md5(mData.toString());
        DatabaseUtility.toDisk(this, id, namespace);
    }

    public void fill(LinkedHashMap<String, Object> data) throws InvalidMappingException {
        // Shallow copy: later puts or removes on the caller's map do not reach this model, but
        // mutable values stay shared.
        mData = new LinkedHashMap<String, Object>(data);
    }

    public LinkedHashMap<String, Object> toMap() {
        LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
        String guid = getGuid();
        // The id is exported only when non-blank; subclasses add their own keys on top of this
        // map.
        if(!StringUtility.isBlank(guid)) {
            linkedHashMap.put("id", guid);
        }

        return linkedHashMap;
    }

    public static <T extends AbstractModel> List<LinkedHashMap<String, Object>> toMaps(List<T> models) {

        List<LinkedHashMap<String, Object>> linkedHashMaps = new ArrayList<LinkedHashMap<String, Object>>();

        for (T model : models) {
            linkedHashMaps.add(model.toMap());
        }

        return linkedHashMaps;
    }

    public String toString() {
        return toMap().toString();
    }

    public String toJson() {
        return JsonUtility.writeJsonAsString(toMap());
    }

    public <T extends AbstractModel> T copy() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>(mData);
        T newModel = null;
        try {
            // Needs a public no-arg constructor; any exception is logged and null is returned.
            newModel = (T) getClass().newInstance();
            newModel.fill(map);
        } catch (Exception ex) {
            Logging.log("Unable to copy model ex:" + ex.toString(), Log.LogType.LOG_TYPE_ERROR);
        }
        return newModel;
    }
}
