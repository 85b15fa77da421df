/*
 * Models an organization on top of AbstractModel's map, keeping its name under "label" and a count
 * under "count". toMap() outputs the count as "contact_count" and includes the name only when it
 * is not blank. The two static methods ask OrganizationService for the organization list, or for
 * type-ahead matches on a search text. Each one runs through a ServiceAsyncTask that is started
 * before it is returned.
 */
package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.services.OrganizationService;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.services.ServiceIntent;
import net.raltevel.intro.utility.MappingUtility;
import net.raltevel.intro.utility.StringUtility;

public class Organization extends AbstractModel {

    //region - Getters & Setters

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public void setLabel(String label) {
        setName(label);
    }

    public String getName() {
        return MappingUtility.getValue(mData, "label", "");
    }

    public void setName(String name) {
        mData.put("label", name);
    }

    public int getCount() {
        // Defaults to 0 when the map has no "count".
        return MappingUtility.getValue(mData, "count", 0);
    }

    public void setCount(int count) {
        mData.put("count", count);
    }

    //endregion

    //region - Constructors

    public Organization() {
        super();
    }

    public Organization(String name) {
        super();
        // Writes the same entry as setName(), so getLabel() returns this name.
        mData.put("label", name);
    }

    public Organization(LinkedHashMap data) throws InvalidMappingException {
        super(data);
    }

    //endregion

    //region - Parcelable

    public static final Parcelable.Creator<Organization> CREATOR = new Parcelable.Creator<Organization>() {

        @Override
        public Organization createFromParcel(Parcel source) {
            return new Organization(source);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The object has no state beyond mData, so parceling is left entirely to the superclass.
        super.writeToParcel(dest, flags);
    }

    public Organization(Parcel source) {
        super(source);
    }

    //endregion

    //region - Overridden Methods

    @Override
    public LinkedHashMap toMap() {
        LinkedHashMap<String, Object> data = super.toMap();

        // Properties
        data.put("contact_count", getCount());

        // Name
        String name = getName();
        if(!StringUtility.isBlank(name)) {
            data.put("label", name);
        }

        return data;
    }

    //endregion

    //region - Public Methods

    public static ServiceAsyncTask getOrganizations(SuccessCallback successCallback, ErrorCallback errorCallback) {
        ServiceIntent serviceIntent = new ServiceIntent(IntroApplication.getAppContext(), OrganizationService.class, "net.raltevel.intro.SERVICE_GET_ORGANIZATIONS");

        ServiceAsyncTask asyncTask = new ServiceAsyncTask<>(serviceIntent, successCallback, errorCallback);
        asyncTask.start();
        return asyncTask;
    }

    public static ServiceAsyncTask getOrgTypeAhead(String searchText, SuccessCallback successCallback, ErrorCallback errorCallback) {
        ServiceIntent serviceIntent = new ServiceIntent(IntroApplication.getAppContext(), OrganizationService.class, "net.raltevel.intro.SERVICE_GET_ORG_TYPE_AHEAD");
        // The search text travels as the "search_text" extra. Each keystroke-driven call starts a
        // separate task, and the caller gets each one back.
        serviceIntent.putExtra("search_text", searchText);

        ServiceAsyncTask asyncTask = new ServiceAsyncTask<>(serviceIntent, successCallback, errorCallback);
        asyncTask.start();
        return asyncTask;
    }

    //endregion
}
