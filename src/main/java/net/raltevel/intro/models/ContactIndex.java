/*
 * A contact index entry keyed by a character, with contact, member and friend counts, all kept in
 * the inherited backing map. The character shares the "id" key with the guid, and the label reads
 * and writes that same key.
 */
package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.utility.MappingUtility;

public class ContactIndex extends AbstractModel {

    public String getCharacter() {
        // Reads the "id" key, the same entry getGuid and setGuid use.
        return MappingUtility.getValue(mData, "id", null);
    }

    public void setCharacter(String character) {
        mData.put("id", character);
    }

    public int getContactCount() {
        // The count getters pass 0 as the default to the mapping helper.
        return MappingUtility.getValue(mData, "contacts", 0);
    }

    public void setContactCount(int count) {
        mData.put("contacts", count);
    }

    public int getMemberCount() {
        return MappingUtility.getValue(mData, "members", 0);
    }

    public void setMemberCount(int count) {
        mData.put("members", count);
    }

    public int getFriendCount() {
        return MappingUtility.getValue(mData, "friends", 0);
    }


    public void setFriendCount(int count) {
        mData.put("friends", count);
    }

    @Override
    public String getLabel() {
        // Label and character are one value, so setting either changes the guid too.
        return getCharacter();
    }

    @Override
    public void setLabel(String label) {
        setCharacter(label);
    }

    public ContactIndex() {
        super();
    }

    public ContactIndex(LinkedHashMap data) throws InvalidMappingException {
        super(data);
    }

    // Parcelable
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ContactIndex createFromParcel(Parcel source) {
            return new ContactIndex(source);
        }

        @Override
        public ContactIndex[] newArray(int size) {
            return new ContactIndex[size];
        }
    };


    // Parcelable
    public ContactIndex(Parcel parcel) {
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

}
