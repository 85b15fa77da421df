/*
 * A contact channel whose label and type are each read and written through a two-key list passed
 * to the mapping helper, plus primary and verified flags. toMap exports the flags every time and
 * the label and type only when non-blank, writing the type under "tag". contact does nothing here
 * and is overridden by Email.
 */
package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.utility.MappingUtility;
import net.raltevel.intro.utility.StringUtility;

public class ContactMethod extends AbstractModel {
    @Override
    public String getLabel() {
        // The keys "label" and "value" are both given to the helper; setLabel passes the same
        // pair, so reads and writes go through one key list.
        return MappingUtility.getValue(mData, new String[] {"label", "value"}, "");
    }

    @Override
    public void setLabel(String label) {
        MappingUtility.setValue(mData, new String[] {"label", "value"}, label);
    }

    public boolean isPrimary() {
        // Flags pass false as the default when the key is absent.
        return MappingUtility.getValue(mData, "primary", false);
    }

    public void setPrimary(boolean primary) {
        mData.put("primary", primary);
    }

    public boolean isVerified() {
        return MappingUtility.getValue(mData, "verified", false);
    }

    public void setVerified(boolean verified) {
        mData.put("verified", verified);
    }

    public String getType() {
        return MappingUtility.getValue(mData, new String[] {"type", "tag"}, "");
    }

    public void setType(String type) {
        MappingUtility.setValue(mData, new String[]{"type", "tag"}, type);
    }

    public ContactMethod() {
        super();
    }

    public ContactMethod(LinkedHashMap data) throws InvalidMappingException {
        super(data);
    }

    // Parcelable
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ContactMethod createFromParcel(Parcel source) {
            return new ContactMethod(source);
        }

        @Override
        public ContactMethod[] newArray(int size) {
            return new ContactMethod[size];
        }
    };


    // Parcelable
    public ContactMethod(Parcel parcel) {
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
        LinkedHashMap<String, Object> linkedHashMap = super.toMap();

        // Both flags are written on every call, false when never set.
        linkedHashMap.put("verified", isVerified());
        linkedHashMap.put("primary", isPrimary());


        String label = getLabel();
        if(!StringUtility.isBlank(label)) {
            linkedHashMap.put("label", label);
        }
        String type = getType();
        if(!StringUtility.isBlank(type)) {
            // The type leaves under the "tag" key, not "type".
            linkedHashMap.put("tag", type);
        }

        return linkedHashMap;
    }

    public void contact() {

    }
}
