/*
 * Models a title with a text label and a contact count, both kept in the mapped data under label
 * and count. getLabel and setLabel route to the title accessors. toMap adds the count and the
 * label on top of the parent's map. Two static methods start background fetches through
 * TitleService, one of them for type-ahead search.
 */
package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.services.ServiceIntent;
import net.raltevel.intro.services.TitleService;
import net.raltevel.intro.utility.MappingUtility;
import net.raltevel.intro.utility.StringUtility;

public class Title extends AbstractModel
{
    public String getTitle()
    {
        return MappingUtility.getValue( mData, "label", "" );
    }

    public void setTitle( String title )
    {
        mData.put( "label", title );
    }

    @Override
    public String getLabel()
    {
        return getTitle();
    }

    @Override
    public void setLabel( String label )
    {
        setTitle( label );
    }

    public int getContactCount()
    {
        return MappingUtility.getValue( mData, "count", 0 );
    }

    public void setContactCount( int value )
    {
        mData.put( "count", value );
    }

    public Title()
    {
    }

    /**
     * The implicit parent constructor runs first, so mData exists before the label is stored.
     */
    public Title( String title )
    {
        mData.put( "label", title );
    }

    public Title( LinkedHashMap map ) throws InvalidMappingException
    {
        super( map );
    }

    public Title( Parcel in )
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
        public Title createFromParcel( Parcel in )
        {
            return new Title( in );
        }

        public Title[] newArray( int size )
        {
            return new Title[ size];
        }
    };

    /**
     * The value stored under count is written out under contact_count, and label is put only when
     * the title is not blank; for a title of Engineer with count 4, the map gains contact_count 4
     * and label Engineer.
     */
    @Override
    public LinkedHashMap toMap()
    {
        LinkedHashMap map = super.toMap();

        map.put( "contact_count", getContactCount() );

        String title = getTitle();

        if( !StringUtility.isBlank( title ) )
        {
            map.put( "label", title );
        }

        return map;
    }

    public static ServiceAsyncTask getTitles( SuccessCallback successCallback, ErrorCallback errorCallback )
    {
        ServiceIntent     serviceIntent = new ServiceIntent( IntroApplication.getAppContext(), TitleService.class, "net.raltevel.intro.SERVICE_GET_TITLES" );
        ServiceAsyncTask<Title> titleAsyncTask = new ServiceAsyncTask<>( serviceIntent, successCallback, errorCallback );
        titleAsyncTask.start();
        return titleAsyncTask;
    }

    /**
     * Sends the search text as the search_text extra with the type-ahead action; each call starts
     * its own task, so repeated calls start several tasks.
     */
    public static ServiceAsyncTask getTitleTypeAhead( String searchText, SuccessCallback successCallback, ErrorCallback errorCallback )
    {
        ServiceIntent     serviceIntent = new ServiceIntent( IntroApplication.getAppContext(), TitleService.class, "net.raltevel.intro.SERVICE_GET_TITLE_TYPE_AHEAD" );
        serviceIntent.putExtra( "search_text", searchText );
        ServiceAsyncTask<Title> titleAsyncTask = new ServiceAsyncTask<>( serviceIntent, successCallback, errorCallback );
        titleAsyncTask.start();
        return titleAsyncTask;
    }
}
