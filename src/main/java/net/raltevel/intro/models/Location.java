/*
 * A postal or named location whose address parts, type and contact count live in the inherited
 * backing map under their own keys. toMap exports each non-blank part under a key that does not
 * always match the stored one: the label leaves as "value" and the type leaves as "label".
 * getLocations starts an asynchronous LocationService request and returns its task.
 */
package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.services.LocationService;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.services.ServiceIntent;
import net.raltevel.intro.utility.MappingUtility;
import net.raltevel.intro.utility.StringUtility;

public class Location extends AbstractModel {
    @Override
    public String getLabel() {
        // Each string getter passes an empty string as the default, so an absent key yields ""
        // rather than null.
        return MappingUtility.getValue(mData, "label", "");
    }

    @Override
    public void setLabel(String label) {
        mData.put("label", label);
    }

    public String getCity() {
        return MappingUtility.getValue(mData, "city", "");
    }

    public void setCity(String city) {
        mData.put("city", city);
    }

    public String getState() {
        return MappingUtility.getValue(mData, "state", "");
    }

    public void setState(String state) {
        mData.put("state", state);
    }

    public String getCountry() {
        return MappingUtility.getValue(mData, "country", "");
    }

    public void setCountry(String country) {
        mData.put("country", country);
    }

    public String getZipCode() {
        // Stored and exported under "zip".
        return MappingUtility.getValue(mData, "zip", "");
    }

    public void setZipCode(String code) {
        mData.put("zip", code);
    }

    public String getUnit() {
        return MappingUtility.getValue(mData, "unit", "");
    }

    public void setUnit(String unit) {
        mData.put("unit", unit);
    }

    public String getStreet() {
        return MappingUtility.getValue(mData, "street", "");
    }

    public void setStreet(String street) {
        mData.put("street", street);
    }

    public String getType() {
        return MappingUtility.getValue(mData, "type", "");
    }

    public void setType(String type) {
        mData.put("type", type);
    }

    public int getContactCount() {
        // Stored under "count"; CountWrapper reads this for a wrapped Location.
        return MappingUtility.getValue(mData, "count", 0);
    }

    public void setContactCount(int contactCount) {
        mData.put("count", contactCount);
    }

    public Location() {
        super();
    }

    public Location(LinkedHashMap data) throws InvalidMappingException {
        super(data);
    }

    // Parcelable
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };


    // Parcelable
    public Location(Parcel parcel) {
        super(parcel);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(final Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @Override
    public LinkedHashMap toMap() {
        // Starts from the base map, which holds the id only when non-blank.
        LinkedHashMap<String, Object> linkedHashMap = super.toMap();

        String city = getCity();
        // Each part is added only when non-blank, so empty fields are left out of the export
        // rather than sent as empty strings.
        if(!StringUtility.isBlank(city)) {
            linkedHashMap.put("city", city);
        }
        String country = getCountry();
        if(!StringUtility.isBlank(country)) {
            linkedHashMap.put("country", country);
        }
        String label = getLabel();
        if(!StringUtility.isBlank(label)) {
            // The label is exported under "value", not under its stored key "label".
            linkedHashMap.put("value", label);
        }
        String state = getState();
        if(!StringUtility.isBlank(state)) {
            linkedHashMap.put("state", state);
        }
        String street = getStreet();
        if(!StringUtility.isBlank(street)) {
            linkedHashMap.put("street", street);
        }

        String zip = getZipCode();
        if(!StringUtility.isBlank(zip)) {
            linkedHashMap.put("zip", zip);
        }
        String unit = getUnit();
        if(!StringUtility.isBlank(unit)) {
            linkedHashMap.put("unit", unit);
        }
        String type = getType();
        if(!StringUtility.isBlank(type)) {
            // The type takes the "label" key in the export. Example: label "Home office" and type
            // "work" export as value "Home office" and label "work".
            linkedHashMap.put("label", type);
        }
        return linkedHashMap;
    }

    public static ServiceAsyncTask getLocations(SuccessCallback success, ErrorCallback error) {
        ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), LocationService.class, "net.raltevel.intro.SERVICE_GET_LOCATIONS");
        ServiceAsyncTask serviceAsyncTask = new ServiceAsyncTask(intent, success, error);
        // The task is started here before it is returned, and results arrive through the given
        // callbacks.
        serviceAsyncTask.start();
        return serviceAsyncTask;
    }
}
