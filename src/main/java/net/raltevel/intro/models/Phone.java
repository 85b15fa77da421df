package net.raltevel.intro.models;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.exceptions.InvalidMappingException;

/**
 * A ContactMethod whose label is the phone number, so it is stored under "label" or "value".
 */
public class Phone extends ContactMethod {

    public Phone() {
        super();
    }

    public Phone(LinkedHashMap data) throws InvalidMappingException {
        super(data);
    }

    // Parcelable
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Phone createFromParcel(Parcel source) {
            return new Phone(source);
        }

        @Override
        public Phone[] newArray(int size) {
            return new Phone[size];
        }
    };


    // Parcelable
    public Phone(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void contact() {
        // Opens the dialer with the number filled in; the user still has to place the call.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getLabel()));
        // A new-task flag is needed because the intent is started from the application context,
        // not an activity.
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntroApplication.getAppContext().startActivity(dialIntent);
    }
}
