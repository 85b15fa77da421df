package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.utility.MappingUtility;
import net.raltevel.intro.utility.StringUtility;

/**
 * Relay details attached to a Message under "relay". It holds a label and a type, both plain
 * strings kept in mData.
 */
public class MessageRelay extends AbstractModel {

    //----------------------------------------------------------------------------------------------
    // Label
    //----------------------------------------------------------------------------------------------

    /**
     * Fetches this object's label
     *
     * @return label
     */
    @Override
    public String getLabel() {
        // The label is its own "label" entry, and a missing entry reads as an empty string.
        return MappingUtility.getValue(mData, "label", "");
    }

    /**
     * Sets this object's label
     *
     * @param label The label
     */
    @Override
    public void setLabel(String label) {
        mData.put("label", label);
    }

    //----------------------------------------------------------------------------------------------
    // Properties
    //----------------------------------------------------------------------------------------------

    /**
     * Fetches this object's type
     *
     * @return type
     */
    public String getType() {
        return MappingUtility.getValue(mData, "type", "");
    }

    /**
     * Sets this object's type
     *
     * @param type The type
     */
    public void setType(String type) {
        mData.put("type", type);
    }


    //----------------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------------

    /**
     * Default constructor
     */
    public MessageRelay() {
    }

    /**
     * Map constructor
     */
    public MessageRelay(LinkedHashMap map) throws InvalidMappingException {
        super(map);
    }

    //----------------------------------------------------------------------------------------------
    // Parcelable
    //----------------------------------------------------------------------------------------------

    /**
     * Overridden describeContents method
     *
     * @return Int representing file descriptors
     */
    @Override
    public int describeContents() {
        // Parcel handling is left entirely to AbstractModel, since this class adds no fields of
        // its own to write.
        return super.describeContents();
    }

    /**
     * Overridden writeToParcel method from parcelable interface
     * @param out A parcel
     * @param flags Flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    /**
     * Parcel constructor
     */
    public MessageRelay(Parcel parcel) {
        // Reads back exactly what super.writeToParcel wrote, so both sides must stay with the
        // superclass.
        super(parcel);
    }

    /**
     * Parcelable creator with overrides of createFromParcel and newArray
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public MessageRelay createFromParcel(Parcel source) {
            // Android finds this creator through the public static field named CREATOR when
            // rebuilding a relay from a parcel.
            return new MessageRelay(source);
        }

        @Override
        public MessageRelay[] newArray(int size) {
            return new MessageRelay[size];
        }
    };

    //----------------------------------------------------------------------------------------------
    // To Map
    //----------------------------------------------------------------------------------------------

    /**
     * Overrides superclass to return this object cast to a map representation
     *
     * @return A map of this object
     */
    @Override
    public LinkedHashMap toMap() {
        LinkedHashMap<String, Object> map = super.toMap();
        String label = getLabel();
        // A blank label or type is left out of the map rather than written as an empty string.
        if (!StringUtility.isBlank(label)) {
            map.put("label", label);
        }
        String type = getType();
        if (!StringUtility.isBlank(type)) {
            map.put("type", type);
        }
        return map;
    }
}
