/*
 * Models a saved search on top of AbstractModel's map, storing the alias, query term and age under
 * "alias", "term" and "age". The label is the alias, or the query when no alias is set. toMap()
 * copies these entries out, but writes the age under "date" instead of "age". getRecentSearches()
 * starts a SearchService request through a ServiceAsyncTask and returns the started task.
 */
package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.services.SearchService;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.services.ServiceIntent;
import net.raltevel.intro.utility.MappingUtility;
import net.raltevel.intro.utility.StringUtility;

public class Search extends AbstractModel {

    //region - Getters & Setters

    @Override
    public String getLabel() {
        String label = MappingUtility.getValue(mData, "alias", "");
        // A missing or empty alias falls back to the current query, which is not stored, so a
        // later setQuery() changes the label too.
        if(label.isEmpty()) {
            label = getQuery();
        }
        return label;
    }

    @Override
    public void setLabel(String label) {
        mData.put("alias", label);
    }

    public String getQuery() {
        return MappingUtility.getValue(mData, "term", "");
    }

    public void setQuery(String query) {
        mData.put("term", query);
    }

    public String getAge() {
        // Read from "age", although toMap() writes the value back out as "date".
        return MappingUtility.getValue(mData, "age", "");
    }

    public void setAge(String age) {
        mData.put("age", age);
    }

    //endregion

    //region - Constructors

    public Search() {
        super();
    }

    public Search(LinkedHashMap data) throws InvalidMappingException {
        super(data);
    }

    //endregion

    //region - Parcelable

    public static final Parcelable.Creator<Search> CREATOR = new Parcelable.Creator<Search>() {

        @Override
        public Search createFromParcel(Parcel source) {
            return new Search(source);
        }

        @Override
        public Search[] newArray(int size) {
            return new Search[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public Search(Parcel source) {
        super(source);
    }

    //endregion

    //region - Overridden Methods

    @Override
    public LinkedHashMap toMap() {
        LinkedHashMap data = super.toMap();

        // Label
        String label = getLabel();
        if(!StringUtility.isBlank(label)) {
            data.put("alias", label);
        }

        // Query
        String query = getQuery();
        if(!StringUtility.isBlank(query)) {
            data.put("term", query);
        }

        // Age
        String age = getAge();
        if(!StringUtility.isBlank(age)) {
            // The output key is "date", not the "age" key that getAge() reads.
            data.put("date", age);
        }

        return data;
    }

    //endregion

    //region - Public Methods

    public static ServiceAsyncTask getRecentSearches(SuccessCallback successCallback, ErrorCallback errorCallback) {
        // Takes no extras; the list of searches, or the error, goes to the given callbacks.
        ServiceIntent serviceIntent = new ServiceIntent(IntroApplication.getAppContext(), SearchService.class, "net.raltevel.intro.SERVICE_GET_RECENT_SEARCHES");

        ServiceAsyncTask asyncTask = new ServiceAsyncTask<>(serviceIntent, successCallback, errorCallback);
        asyncTask.start();
        return asyncTask;
    }

    //endregion
}
