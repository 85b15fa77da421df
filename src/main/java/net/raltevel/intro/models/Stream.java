/*
 * Models one stream entry read from mapped data: the account, the stream type, contact totals from
 * a nested contacts map and a last-sync time parsed from a text timestamp. getStreams starts a
 * background fetch through StreamService, and CREATOR restores a stream from the parent's
 * parcelled state.
 */
package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.services.ServiceIntent;
import net.raltevel.intro.services.StreamService;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.MappingUtility;

public class Stream extends AbstractModel
{
    @Override
    public String getLabel()
    {
        return "stream";
    }

    @Override
    public void setLabel( String value )
    {
    }

    public String getAccount()
    {
        return MappingUtility.getValue( mData, "account", "" );
    }

    public int getTotalContactCount()
    {
        // The fallback here is null instead of an empty map, so the null check below is what turns
        // a missing contacts map into 0.
        final Map<String, Object> contacts = MappingUtility.getValue( mData, "contacts", null );

        return contacts == null ? 0 : MappingUtility.getValue( contacts, "total", 0 );
    }

    public int getUniqueContactCount()
    {
        final Map<String, Object> contacts = MappingUtility.getValue( mData, "contacts", null );

        return contacts == null ? 0 : MappingUtility.getValue( contacts, "unique", 0 );
    }

    public String getStreamType()
    {
        return MappingUtility.getValue( mData, "type", "" );
    }

    public Date getLastSyncTimestamp()
    {
        // A missing timestamp falls back to fixed text in the same pattern, so the parse below
        // still yields a Date; its single-digit day parses because SimpleDateFormat accepts fewer
        // digits than the pattern letters when parsing.
        String timestamp = MappingUtility.getValue( mData, "timestamp", "1970-01-1 01:01:01" );
        Date   date      = null;

        try
        {
            // A new formatter is made on each call, so no SimpleDateFormat instance, which is not
            // thread-safe, is shared; the text is read in the device's default time zone.
            date = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH ).parse( timestamp );
        }
        catch( ParseException e )
        {
            // Text that does not match yyyy-MM-dd HH:mm:ss is logged and the method returns null,
            // so callers must handle a null Date.
            Logging.log( new RalteVelException( e ) );
        }

        return date;
    }

    public static ServiceAsyncTask getStreams( SuccessCallback successCallback, ErrorCallback errorCallback )
    {
        ServiceIntent     serviceIntent = new ServiceIntent( IntroApplication.getAppContext(), StreamService.class, "net.raltevel.intro.SERVICE_GET_STREAMS" );
        ServiceAsyncTask<Stream> streamAsyncTask = new ServiceAsyncTask<>( serviceIntent, successCallback, errorCallback );
        streamAsyncTask.start();
        return streamAsyncTask;
    }

    public Stream()
    {
    }

    public Stream( LinkedHashMap map ) throws InvalidMappingException
    {
        super( map );
    }

    public Stream( Parcel in )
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
        public Stream createFromParcel( Parcel in )
        {
            return new Stream( in );
        }

        public Stream[] newArray( int size )
        {
            return new Stream[ size];
        }
    };
}
