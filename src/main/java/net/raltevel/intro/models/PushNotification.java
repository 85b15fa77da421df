/*
 * Models a push notification built either from a map or from a received Bundle whose "who" and
 * "aps" entries hold JSON text. The Bundle constructor copies the alert, badge count, message type
 * and message id into mData with defaults. The getters read those entries back with the same
 * defaults. The message type is stored as lower-case text and converted to and from the Type enum
 * by two private getType overloads. toMap() returns mData itself rather than building a new map.
 * The static methods start GCM registration or unregistration in GcmService without callbacks.
 */
package net.raltevel.intro.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.services.GcmService;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.services.ServiceIntent;
import net.raltevel.intro.utility.JsonUtility;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.MappingUtility;

public class PushNotification extends AbstractModel {

    //region - Enumerations

    public enum Type {
        INCOMING,
        OUTGOING,
        UNKNOWN
    }

    //endregion

    //region - Getters & Setters

    @Override
    public String getLabel() {
        // Shows a fixed text when no "alert" is stored, the same default the Bundle constructor
        // uses.
        return MappingUtility.getValue(mData, "alert", "You have an alert");
    }

    @Override
    public void setLabel(String label) {
        mData.put("alert", label);
    }

    public int getCount() {
        // The badge defaults to 1, matching the Bundle constructor's default.
        return MappingUtility.getValue(mData, "badge", 1);
    }

    public void setCount(int count) {
        mData.put("badge", count);
    }

    public Type getType() {
        String type = MappingUtility.getValue(mData, "message_type", "unknown");
        // Case does not matter: "Incoming" and "INCOMING" both give INCOMING.
        return getType(type);
    }

    public void setType(Type type) {
        // Stores the lower-case text, for example "outgoing", or "unknown" for UNKNOWN.
        mData.put("message_type", getType(type));
    }

    public String messageId() {
        if(mData.get("message") != null) {
            // Concatenation turns any stored value into text. A missing key or a null value gives
            // null.
            return mData.get("message") + "";
        }
        return null;
    }

    public void setMessageId(String messageId) {
        mData.put("message", messageId);
    }

    public String getAction() {
        String action = "";

        // UNKNOWN matches no case, so it gives an empty action.
        switch(getType()) {
            case INCOMING:
                action = "Tap to view request";
                break;
            case OUTGOING:
                action = "Tap to view update";
                break;
        }

        return action;
    }

    //endregion

    //region - Constructors

    public PushNotification() {
        super();
    }

    public PushNotification(LinkedHashMap data) throws InvalidMappingException {
        super(data);
    }

    public PushNotification(Bundle bundle) {
        super();

        try {
            // Any NullPointerException in this block is logged together with the bundle contents.
            // The object then keeps whatever entries were stored before the throw, and the getters
            // use their defaults for the rest.
            Map who = JsonUtility.parseJson(bundle.getString("who"), LinkedHashMap.class);
            Map aps = JsonUtility.parseJson(bundle.getString("aps"), LinkedHashMap.class);

            // The raw "type" value is copied unchanged. getType() reads "message_type" instead.
            mData.put("type", bundle.get("type"));
            mData.put("alert", MappingUtility.getValue(aps, "alert", "You have an alert"));
            mData.put("badge", MappingUtility.getValue(aps, "badge", Integer.valueOf(1)));
            // The message type comes from the "who" JSON, while the alert and badge come from
            // "aps".
            mData.put("message_type", MappingUtility.getValue(who, "type", "unknown"));
            // Stores null when "who" has no message, which makes messageId() return null.
            mData.put("message", MappingUtility.getValue(who, "message", null));
        }
        catch(NullPointerException nullEx) {
            Logging.log(new RalteVelException(nullEx));
            Logging.log("BUNDLE JSON ERROR: " + bundle.toString(), Log.LogType.LOG_TYPE_ERROR);
        }
    }

    //endregion

    //region - Parcelable

    public static final Parcelable.Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>() {

        @Override
        public PushNotification createFromParcel(Parcel source) {
            return new PushNotification(source);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The object has no state beyond mData, so parceling is left to the superclass.
        super.writeToParcel(dest, flags);
    }

    public PushNotification(Parcel source) {
        super(source);
    }

    //endregion

    //region - Private Methods

    private Type getType(String type) {
        // A null type is treated as empty text, which gives UNKNOWN. Lower-casing makes the match
        // case-insensitive.
        if(type == null) {
            type = "";
        }
        else {
            type = type.toLowerCase();
        }

        if(type.equals("incoming")) {
            return Type.INCOMING;
        }
        else if(type.equals("outgoing")) {
            return Type.OUTGOING;
        }
        else {
            return Type.UNKNOWN;
        }
    }

    private String getType(Type type) {
        String tName = "unknown";
        // UNKNOWN falls through to the "unknown" default.
        switch(type) {
            case INCOMING:
                tName = "incoming";
                break;
            case OUTGOING:
                tName = "outgoing";
                break;
        }
        return tName;
    }

    //endregion

    //region - Public Methods


    @Override
    public LinkedHashMap<String, Object> toMap() {
        // Unlike the other models, this returns the live map, so a caller that changes the result
        // also changes this notification.
        return mData;
    }

    public static ServiceAsyncTask registerForGcm() {
        ServiceIntent serviceIntent = new ServiceIntent(IntroApplication.getAppContext(), GcmService.class, "net.raltevel.intro.SERVICE_REGISTER_GCM");

        // No callbacks are attached, so the outcome reaches nobody; the returned task is the only
        // handle.
        ServiceAsyncTask asyncTask = new ServiceAsyncTask<>(serviceIntent, null, null);
        asyncTask.start();
        return asyncTask;
    }

    public static ServiceAsyncTask unregisterForGcm() {
        ServiceIntent serviceIntent = new ServiceIntent(IntroApplication.getAppContext(), GcmService.class, "net.raltevel.intro.SERVICE_UNREGISTER_GCM");

        ServiceAsyncTask asyncTask = new ServiceAsyncTask<>(serviceIntent, null, null);
        asyncTask.start();
        return asyncTask;
    }

    //endregion
}
