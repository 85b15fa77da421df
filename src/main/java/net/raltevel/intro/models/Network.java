/*
 * Models a network on top of AbstractModel's map: the name, type text and contact and member
 * counts live in mData. The parsed type is cached in a field after its first lookup. getType()
 * turns the stored "type" text into a NetworkType, and setType() updates the field and writes the
 * matching text back, keeping the two in step. The static methods each build a ServiceIntent with
 * a NetworkService action, wrap it in a ServiceAsyncTask, start it at once and return it. Results
 * and failures go to the given callbacks.
 */
package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.services.NetworkService;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.services.ServiceIntent;
import net.raltevel.intro.utility.MappingUtility;
import net.raltevel.intro.utility.StringUtility;

public class Network extends AbstractModel {

    //region - Enumerations

    public enum NetworkType {
        NETWORK_TYPE_UNKNOWN,
        NETWORK_TYPE_ORGANIZATION,
        NETWORK_TYPE_PERSONAL,
        NETWORK_TYPE_GROUP,
        NETWORK_TYPE_FRIEND
    }

    //endregion

    //region - Variables

    private NetworkType type;

    //endregion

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

    public NetworkType getType() {
        // Parses only on the first call and returns the cached value afterwards. Matching ignores
        // case: for example "Friends" gives NETWORK_TYPE_FRIEND. Any other text, including the
        // empty-string fallback, gives NETWORK_TYPE_UNKNOWN.
        if(type == null) {
            String networkType = MappingUtility.getValue(mData, "type", "");
            if(networkType.equalsIgnoreCase("organization")) {
                type = NetworkType.NETWORK_TYPE_ORGANIZATION;
            }
            else if(networkType.equalsIgnoreCase("personal")) {
                type = NetworkType.NETWORK_TYPE_PERSONAL;
            }
            else if(networkType.equalsIgnoreCase("friend") || networkType.equalsIgnoreCase("friends")) {
                type = NetworkType.NETWORK_TYPE_FRIEND;
            }
            else if(networkType.equalsIgnoreCase("group")) {
                type = NetworkType.NETWORK_TYPE_GROUP;
            }
            else {
                type = NetworkType.NETWORK_TYPE_UNKNOWN;
            }
        }
        return type;
    }

    public void setType(NetworkType type) {
        this.type = type;

        // The initial "unknown" covers NETWORK_TYPE_UNKNOWN, which has no case below.
        String networkType = "unknown";
        switch(type) {
            case NETWORK_TYPE_ORGANIZATION:
                networkType = "organization";
                break;
            case NETWORK_TYPE_PERSONAL:
                networkType = "personal";
                break;
            case NETWORK_TYPE_FRIEND:
                // Only the singular form is written; getType() accepts both "friend" and
                // "friends".
                networkType = "friend";
                break;
            case NETWORK_TYPE_GROUP:
                networkType = "group";
                break;
        }
        mData.put("type", networkType);
    }

    public int getContactCount() {
        // Both "numberOfContacts" and the shared "count" key are passed, with 0 as the fallback.
        // The setter writes only "numberOfContacts".
        return MappingUtility.getValue(mData, new String[] { "numberOfContacts", "count" }, 0);
    }

    public void setContactCount(int contactCount) {
        mData.put("numberOfContacts", contactCount);
    }

    public int getMemberCount() {
        // Is given the same "count" key as getContactCount(), so both counts can come from that
        // one entry. The setter writes only "numberOfMembers".
        return MappingUtility.getValue(mData, new String[] { "numberOfMembers", "count" }, 0);
    }

    public void setMemberCount(int memberCount) {
        mData.put("numberOfMembers", memberCount);
    }

    //endregion

    //region - Constructors

    public Network() {
        super();
    }

    public Network(LinkedHashMap data) throws InvalidMappingException {
        super(data);
    }

    //endregion

    //region - Parcelable

    public static final Parcelable.Creator<Network> CREATOR = new Parcelable.Creator<Network>() {

        @Override
        public Network createFromParcel(Parcel source) {
            return new Network(source);
        }

        @Override
        public Network[] newArray(int size) {
            return new Network[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No fields beyond mData are parceled. After unparceling, the type field starts out null
        // and getType() parses it again from the "type" text.
        super.writeToParcel(dest, flags);
    }

    public Network(Parcel source) {
        super(source);
    }

    //endregion

    //region - Overridden Methods

    @Override
    public LinkedHashMap toMap() {
        LinkedHashMap data = super.toMap();

        // Member count
        data.put("numberOfMembers", getMemberCount());

        // Contact count
        data.put("numberOfContacts", getContactCount());

        // Type
        data.put("type", MappingUtility.getValue(mData, "type", "unknown"));

        // Name
        String name = getName();
        if(!StringUtility.isBlank(name)) {
            data.put("label", name);
        }

        return data;
    }

    //endregion

    //region - Public Methods

    public static ServiceAsyncTask subscribeToNetwork(String networkCode, SuccessCallback successCallback, ErrorCallback errorCallback) {
        // The action string selects the operation inside NetworkService. Subscribing identifies
        // the network by its code, under "network_code".
        ServiceIntent serviceIntent = new ServiceIntent(IntroApplication.getAppContext(), NetworkService.class, "net.raltevel.intro.SERVICE_GROUP_SUBSCRIBE");
        serviceIntent.putExtra("network_code", networkCode);

        ServiceAsyncTask asyncTask = new ServiceAsyncTask<>(serviceIntent, successCallback, errorCallback);
        asyncTask.start();
        return asyncTask;
    }

    public static ServiceAsyncTask unsubscribeToNetwork(String networkId, SuccessCallback successCallback, ErrorCallback errorCallback) {
        ServiceIntent serviceIntent = new ServiceIntent(IntroApplication.getAppContext(), NetworkService.class, "net.raltevel.intro.SERVICE_GROUP_UNSUBSCRIBE");
        // Unsubscribing identifies the network by its id under "network_id", not by the code used
        // to subscribe.
        serviceIntent.putExtra("network_id", networkId);

        ServiceAsyncTask asyncTask = new ServiceAsyncTask<>(serviceIntent, successCallback, errorCallback);
        asyncTask.start();
        return asyncTask;
    }

    public static ServiceAsyncTask getNetworks(SuccessCallback successCallback, ErrorCallback errorCallback) {
        // Takes no extras. Each call starts its own task, and the returned task is the caller's
        // handle to it.
        ServiceIntent serviceIntent = new ServiceIntent(IntroApplication.getAppContext(), NetworkService.class, "net.raltevel.intro.SERVICE_GET_NETWORKS");

        ServiceAsyncTask asyncTask = new ServiceAsyncTask<>(serviceIntent, successCallback, errorCallback);
        asyncTask.start();
        return asyncTask;
    }

    public static ServiceAsyncTask getGroups(SuccessCallback successCallback, ErrorCallback errorCallback) {
        ServiceIntent serviceIntent = new ServiceIntent(IntroApplication.getAppContext(), NetworkService.class, "net.raltevel.intro.SERVICE_GET_GROUPS");

        ServiceAsyncTask asyncTask = new ServiceAsyncTask<>(serviceIntent, successCallback, errorCallback);
        asyncTask.start();
        return asyncTask;
    }

    //endregion
}
