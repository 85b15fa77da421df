/*
 * An email contact method whose address is its label. contact hands the address to the email
 * sender, and the two static helpers each build a ServiceIntent for EmailService with an action
 * string, start a ServiceAsyncTask with the given callbacks and return that task.
 */
package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.services.EmailService;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.services.ServiceIntent;
import net.raltevel.intro.utility.EmailSender;

public class Email extends ContactMethod {

    public String getAddress() {
        // Stored through the inherited label keys, so address and label are one value.
        return getLabel();
    }

    public void setAddress(String address) {
        setLabel(address);
    }

    public Email() {
        super();
    }

    public Email(LinkedHashMap data) throws InvalidMappingException {
        super(data);
    }

    // Parcelable
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Email createFromParcel(Parcel source) {
            return new Email(source);
        }

        @Override
        public Email[] newArray(int size) {
            return new Email[size];
        }
    };


    // Parcelable
    public Email(Parcel parcel) {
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
        // Adds nothing to the parent export, so an email exports id, flags, label and tag.
        return super.toMap();
    }

    @Override
    public void contact() {
        // The sender takes an array, so the one address is wrapped in a single-element array.
        final String[] recipients = new String[]{getAddress()};
        EmailSender.sendEmail(recipients);
    }

    public static ServiceAsyncTask sendInvitePreviewEmail(SuccessCallback success, ErrorCallback error) {
        ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), EmailService.class, "net.raltevel.intro.SERVICE_SEND_INVITE_PREVIEW");
        ServiceAsyncTask serviceAsyncTask = new ServiceAsyncTask(intent, success, error);
        // The task is started before it is returned; results reach the caller only through the
        // success and error callbacks.
        serviceAsyncTask.start();
        return serviceAsyncTask;
    }

    public static ServiceAsyncTask isEmailFreemail(String address, SuccessCallback success, ErrorCallback error) {
        ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), EmailService.class, "net.raltevel.intro.SERVICE_IS_FREEMAIL");
        // The address travels as the "email" extra on the intent.
        intent.putExtra("email", address);

        ServiceAsyncTask serviceAsyncTask = new ServiceAsyncTask(intent, success, error);
        serviceAsyncTask.start();
        return serviceAsyncTask;
    }
}
