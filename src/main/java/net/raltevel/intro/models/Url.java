/*
 * Models an address entry whose address and type are each read and written through a pair of keys:
 * label and value for the address, tag and type for the type. The domain is read from the data or
 * derived from the address and then stored. toMap adds the non-blank address, type and domain to
 * the parent's map.
 */
package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.utility.MappingUtility;
import net.raltevel.intro.utility.StringUtility;

public class Url extends AbstractModel
{
    public String getAddress()
    {
        return MappingUtility.getValue( mData, new String[] {"label", "value"}, "" );
    }

    public void setAddress( String address )
    {
        MappingUtility.setValue( mData, new String[] {"label", "value"}, address );
    }

    @Override
    public String getLabel()
    {
        return getAddress();
    }

    @Override
    public void setLabel( String label )
    {
        setAddress( label );
    }

    public String getDomain()
    {
        // When no domain is stored, the text after the last @ in the address is used, so name@host
        // gives host; an address without @ leaves it null.
        String domain = MappingUtility.getValue( mData, "domain", null );

        if( domain == null )
        {
            String address = getAddress();

            if( !address.isEmpty() && address.contains( "@" ) )
            {
                domain = address.substring( address.lastIndexOf( '@' ) + 1 );
            }

            // The derived value, null included, is written into the data, so getDomain changes
            // state even when called only to read, as toMap does.
            setDomain( domain );
        }

        return domain;
    }

    public void setDomain( String domain )
    {
        mData.put( "domain", domain );
    }

    public String getType()
    {
        return MappingUtility.getValue( mData, new String[] {"tag", "type"}, "" );
    }

    public void setType( String type )
    {
        MappingUtility.setValue( mData, new String[] {"tag", "type"}, type );
    }

    public Url()
    {
    }

    public Url( LinkedHashMap map ) throws InvalidMappingException
    {
        super( map );
    }

    public Url( Parcel in )
    {
        super( in );
    }

    @Override
    public int describeContents()
    {
        return super.describeContents();
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public Url createFromParcel( Parcel in )
        {
            return new Url( in );
        }

        public Url[] newArray( int size )
        {
            return new Url[ size];
        }
    };

    @Override
    public LinkedHashMap toMap()
    {
        // Fields are put only when non-blank, so blank values never overwrite what the parent map
        // holds under label, tag or domain.
        LinkedHashMap map = super.toMap();

        String address = getAddress();

        if( !StringUtility.isBlank( address ) )
        {
            map.put( "label", address );
        }

        String tag = getType();

        if( !StringUtility.isBlank( tag ) )
        {
            map.put( "tag", tag );
        }

        String domain = getDomain();

        if( !StringUtility.isBlank( domain ) )
        {
            map.put( "domain", domain );
        }

        return map;
    }
}
