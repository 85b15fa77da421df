/*
 * Models a response to a message on top of the key-value map inherited from AbstractModel. The
 * body and age are read and written directly in mData, while the sender and the state are kept in
 * fields. Whenever the object is built from a map or refilled, a nested "member" map becomes a
 * Contact and is removed from mData. Parceling writes mData through the superclass first and then
 * the sender and state; the Parcel constructor reads them back in the same order. toMap() adds the
 * date, message and sender to the superclass output.
 */
package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.utility.MappingUtility;
import net.raltevel.intro.utility.StringUtility;

public class MessageResponse extends AbstractModel {

    //region - Enumerations

    public enum MessageResponseState {
        MESSAGE_RESPONSE_STATE_UNKNOWN,
        MESSAGE_RESPONSE_STATE_ACCEPTED,
        MESSAGE_RESPONSE_STATE_DECLINED,
        MESSAGE_RESPONSE_STATE_PENDING
    }

    //endregion

    //region - Variables

    // Relationships
    private Contact sender;

    // State
    private MessageResponseState state;

    //endregion

    //region - Getters & Setters

    @Override
    public String getLabel() {
        // The label and the body share the "message" entry, so setLabel() and setBody() overwrite
        // each other.
        return getBody();
    }

    @Override
    public void setLabel(String label) {
        setBody(label);
    }

    public String getBody() {
        // Falls back to an empty string when no "message" value is found.
        return MappingUtility.getValue(mData, "message", "");
    }

    public void setBody(String body) {
        mData.put("message", body);
    }

    public String getAge() {
        // The age can arrive under either "date" or "timestamp", so both keys are passed to
        // MappingUtility, with an empty string as the fallback.
        return MappingUtility.getValue(mData, new String[]{"date", "timestamp"}, "");
    }

    public void setAge(String age) {
        // Uses the same key pair as getAge(), so a value written here is read back there.
        MappingUtility.setValue(mData, new String[]{"date", "timestamp"}, age);
    }

    public Contact getSender() {
        return sender;
    }

    public void setSender(Contact sender) {
        this.sender = sender;
    }

    public MessageResponseState getState() {
        // Nothing in this class derives the state from mData, so it stays null until setState() is
        // called or a parcel supplies it.
        return state;
    }

    public void setState(MessageResponseState state) {
        this.state = state;
    }

    //endregion

    //region - Constructors

    public MessageResponse() {
        super();
    }

    public MessageResponse(LinkedHashMap data) throws InvalidMappingException {
        super(data);
        // Must run after super(data), because it reads the "member" entry out of mData.
        setupRelationships();
    }

    //endregion

    //region - Parcelable

    public static final Parcelable.Creator<MessageResponse> CREATOR = new Parcelable.Creator<MessageResponse>() {

        @Override
        public MessageResponse createFromParcel(Parcel source) {
            return new MessageResponse(source);
        }

        @Override
        public MessageResponse[] newArray(int size) {
            return new MessageResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The sender and the state live outside mData, so they follow it in the parcel.
        dest.writeParcelable(sender, flags);
        dest.writeSerializable(state);
    }

    public MessageResponse(Parcel source) {
        // Reads in the order writeToParcel() writes: superclass data, then the sender, then the
        // state.
        super(source);
        sender = source.readParcelable(Contact.class.getClassLoader());
        // A null state written as a serializable comes back as null, so the cast also holds when
        // no state was set.
        state = (MessageResponseState) source.readSerializable();
    }

    //endregion

    //region - Overridden Methods

    @Override
    public void fill(LinkedHashMap<String, Object> data) throws InvalidMappingException {
        super.fill(data);
        // A refill replaces the sender only if the new data has a "member" entry; otherwise the
        // previous sender is kept.
        setupRelationships();
    }

    //endregion

    //region - Private Methods

    private void setupRelationships() throws InvalidMappingException {
        // Check if there's a sender
        LinkedHashMap senderData = MappingUtility.getValue(mData, "member", null);
        if(senderData != null) {
            sender = new Contact(senderData);
            // Once converted, the raw map is dropped, so the sender exists only as the Contact
            // field and not twice.
            mData.remove("member");
        }
    }

    //endregion

    //region - Public Methods


    @Override
    public LinkedHashMap toMap() {
        LinkedHashMap data = super.toMap();

        // Age
        String age = getAge();
        // Blank values are left out. The age is always written as "date", even when it was read
        // from "timestamp".
        if(!StringUtility.isBlank(age)) {
            data.put("date", age);
        }

        // Body
        String body = getBody();
        if(!StringUtility.isBlank(body)) {
            data.put("message", body);
        }

        // Sender
        if(sender != null) {
            // The sender goes out under "sender", not the "member" key it was read from, as the
            // map Contact.toMap() builds.
            data.put("sender", sender.toMap());
        }

        return data;
    }

    //endregion
}
