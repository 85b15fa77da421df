/*
 * Models a trigger with a label, a match count and an organization read from the company entry of
 * the mapped data. The organization is built on first use and cached in a field, and the label
 * falls back to the organization's label. toMap writes the cached organization back only when the
 * data lacks one. Static methods start TriggerService tasks to list triggers, add them by
 * organization id or domain, and delete them.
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
import net.raltevel.intro.services.TriggerService;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.MappingUtility;

public class Trigger extends AbstractModel
{
    /**
     * Cache for getOrganization; it is not parcelled here, so a trigger rebuilt from a Parcel
     * starts with it null and rebuilds it from the data on first use.
     */
    private Organization mOrganization;

    @Override
    public String getLabel()
    {
        // The null default lets a missing label be told apart from an empty one; only a missing
        // label turns to the organization, and the result is null when there is no organization
        // either.
        String label = MappingUtility.getValue( mData, "label", null );

        if( label == null )
        {
            Organization organization = getOrganization();

            if( organization != null )
            {
                label = organization.getLabel();
            }
        }

        return label;
    }

    @Override
    public void setLabel( String label )
    {
        mData.put( "label", label );
    }

    /**
     * Builds the organization once from the company map through ModelFactory and caches it; a
     * mapping failure is logged and leaves the cache null, so the next call tries again.
     */
    public Organization getOrganization()
    {
        if( mOrganization == null )
        {
            try
            {
                LinkedHashMap map = MappingUtility.getValue( mData, "company", new LinkedHashMap() );
                mOrganization = ModelFactory.model( map, Organization.class );
            }
            catch( InvalidMappingException e )
            {
                Logging.log( e );
            }
        }

        return mOrganization;
    }

    /**
     * Replaces only the cache, not the company entry in the data; getLabel sees it at once, but
     * toMap writes it out only when the data has no company entry.
     */
    public void setOrganization( Organization organization )
    {
        mOrganization = organization;
    }

    public int getMatches()
    {
        return MappingUtility.getValue( mData, "matches", 0 );
    }

    public void setMatches( int value )
    {
        mData.put( "matches", value );
    }

    public Trigger()
    {
    }

    public Trigger( LinkedHashMap map ) throws InvalidMappingException
    {
        super( map );
    }

    public Trigger( Parcel in )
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
        public Trigger createFromParcel( Parcel in )
        {
            return new Trigger( in );
        }

        public Trigger[] newArray( int size )
        {
            return new Trigger[ size];
        }
    };

    @Override
    public LinkedHashMap<String, Object> toMap()
    {
        LinkedHashMap<String, Object> map = super.toMap();

        // The company entry in the data wins; the cached organization is serialized only when the
        // data has none, such as after setOrganization on a trigger built without one.
        if( mOrganization != null && mData.get( "company" ) == null )
        {
            map.put( "company", mOrganization.toMap() );
        }

        return map;
    }

    public static ServiceAsyncTask getTriggers( boolean cacheOnly, SuccessCallback successCallback, ErrorCallback errorCallback )
    {
        ServiceIntent     serviceIntent = new ServiceIntent( IntroApplication.getAppContext(), TriggerService.class, "net.raltevel.intro.SERVICE_GET_TRIGGERS" );
        // The cacheOnly flag travels as the cache_only extra for TriggerService to act on.
        serviceIntent.putExtra( "cache_only", cacheOnly );
        ServiceAsyncTask<Trigger> asyncTask = new ServiceAsyncTask<>( serviceIntent, successCallback, errorCallback );
        asyncTask.start();
        return asyncTask;
    }

    public static ServiceAsyncTask addOrgTrigger( String organizationId, SuccessCallback successCallback, ErrorCallback errorCallback )
    {
        // Both add paths use the same add action and differ only in the extra they set:
        // organization_id here, domain below.
        ServiceIntent serviceIntent = new ServiceIntent( IntroApplication.getAppContext(), TriggerService.class, "net.raltevel.intro.SERVICE_ADD_TRIGGER" );
        serviceIntent.putExtra( "organization_id", organizationId );
        return addTrigger( serviceIntent, successCallback, errorCallback );
    }

    public static ServiceAsyncTask addDomainTrigger( String domain, SuccessCallback successCallback, ErrorCallback errorCallback )
    {
        ServiceIntent serviceIntent = new ServiceIntent( IntroApplication.getAppContext(), TriggerService.class, "net.raltevel.intro.SERVICE_ADD_TRIGGER" );
        serviceIntent.putExtra( "domain", domain );
        return addTrigger( serviceIntent, successCallback, errorCallback );
    }

    /**
     * Starts whatever add intent the caller prepared; it is public, so any intent built for
     * TriggerService can be sent through it.
     */
    public static ServiceAsyncTask addTrigger( ServiceIntent serviceIntent, SuccessCallback successCallback, ErrorCallback errorCallback )
    {
        ServiceAsyncTask<Trigger> asyncTask = new ServiceAsyncTask<>( serviceIntent, successCallback, errorCallback );
        asyncTask.start();
        return asyncTask;
    }

    public ServiceAsyncTask deleteTrigger( SuccessCallback successCallback, ErrorCallback errorCallback )
    {
        // Deletes by this trigger's getGuid value, passed on as the trigger_id extra.
        return deleteTrigger( getGuid(), successCallback, errorCallback );
    }

    public static ServiceAsyncTask deleteTrigger( String triggerId, SuccessCallback successCallback, ErrorCallback errorCallback )
    {
        ServiceIntent     serviceIntent = new ServiceIntent( IntroApplication.getAppContext(), TriggerService.class, "net.raltevel.intro.SERVICE_DELETE_TRIGGER" );
        serviceIntent.putExtra( "trigger_id", triggerId );
        ServiceAsyncTask<Trigger> asyncTask = new ServiceAsyncTask<>( serviceIntent, successCallback, errorCallback );
        asyncTask.start();
        return asyncTask;
    }
}
