/*
 * Models the session as a view over the mapped data inherited from AbstractModel. Member details
 * sit in a nested member map, and badge counts sit two levels deeper under badges. The verified
 * flag, the token and the device UUID override sit at the top level. Each getter walks the nesting
 * through MappingUtility with a fallback at every level. Each setter walks the same path, writes
 * the value and puts every level back. getSession starts a background fetch through
 * SessionService, and CREATOR rebuilds a session from the state the parent parcels.
 */
package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.services.ServiceIntent;
import net.raltevel.intro.services.SessionService;
import net.raltevel.intro.utility.MappingUtility;

public class Session extends AbstractModel
{
    /**
     * The label is fixed, and setLabel below discards its argument, so every session reports
     * session.
     */
    @Override
    public String getLabel()
    {
        return "session";
    }

    @Override
    public void setLabel(String value)
    {
    }

    public int getContactCount()
    {
        // A session with no member map falls back to an empty map, so the count reads as 0.
        Map info = MappingUtility.getValue( mData, "member", new HashMap() );
        return MappingUtility.getValue( info, "contacts", 0 );
    }

    /**
     * Writes into the map MappingUtility returns for "member" and stores it, for a session that
     * has none yet; the getters read back through the same lookup.
     */
    public void setContactCount( int value )
    {
        Map info = MappingUtility.getValue( mData, "member", new HashMap() );
        info.put( "contacts", value );
        mData.put( "member", info );
    }

    public int getCoworkerCount()
    {
        Map info = MappingUtility.getValue( mData, "member", new HashMap() );
        return MappingUtility.getValue( info, "coworkers", 0 );
    }

    public void setCoworkerCount( int value )
    {
        Map info = MappingUtility.getValue( mData, "member", new HashMap() );
        info.put( "coworkers", value );
        mData.put( "member", info );
    }

    public int getInboxBadgeCount()
    {
        Map info = MappingUtility.getValue( mData, "member", new HashMap() );
        Map badges = MappingUtility.getValue( info, "badges", new HashMap() );
        Map inboxInfo = MappingUtility.getValue( badges, "inbox", new HashMap() );
        return MappingUtility.getValue( inboxInfo, "unread", 0 );
    }

    public void setInboxBadgeCount( int value )
    {
        // Each level is put back from innermost to outermost, so a fallback map made at any level
        // ends up attached; starting from empty data, a value of 3 leaves member holding badges
        // holding inbox holding unread 3.
        Map info = MappingUtility.getValue( mData, "member", new HashMap() );
        Map badges = MappingUtility.getValue( info, "badges", new HashMap() );
        Map inboxInfo = MappingUtility.getValue( badges, "inbox", new HashMap() );
        inboxInfo.put( "unread", value );
        badges.put( "inbox", inboxInfo );
        info.put( "badges", badges );
        mData.put( "member", info );
    }

    public int getOutboxBadgeCount()
    {
        Map info = MappingUtility.getValue( mData, "member", new HashMap() );
        Map badges = MappingUtility.getValue( info, "badges", new HashMap() );
        Map outboxInfo = MappingUtility.getValue( badges, "outbox", new HashMap() );
        return MappingUtility.getValue( outboxInfo, "unread", 0 );
    }

    /**
     * Mirrors setInboxBadgeCount under the outbox key; both counts share the same member and
     * badges maps.
     */
    public void setOutboxBadgeCount( int value )
    {
        Map info = MappingUtility.getValue( mData, "member", new HashMap() );
        Map badges = MappingUtility.getValue( info, "badges", new HashMap() );
        Map outboxInfo = MappingUtility.getValue( badges, "outbox", new HashMap() );
        outboxInfo.put( "unread", value );
        badges.put( "outbox", outboxInfo );
        info.put( "badges", badges );
        mData.put( "member", info );
    }

    public String getUserLabel()
    {
        Map info = MappingUtility.getValue( mData, "member", new HashMap() );
        return MappingUtility.getValue( info, "label", "" );
    }

    public void setUserLabel( String value)
    {
        Map info = MappingUtility.getValue( mData, "member", new HashMap() );
        info.put( "label", value );
        mData.put( "member", info );
    }

    public boolean isVerified()
    {
        // verified lives at the top level, not under member, and reads as false when unset.
        return MappingUtility.getValue( mData, "verified", false );
    }

    public void setVerified( boolean value )
    {
        mData.put( "verified", value );
    }

    public String getToken()
    {
        // Unlike the other string getters, this one falls back to null rather than an empty
        // string, so callers must check for null.
        return MappingUtility.getValue( mData, "token", null );
    }

    public void setToken( String value )
    {
        mData.put( "token", value );
    }

    public String getUuidOverride()
    {
        return MappingUtility.getValue( mData, "device_uuid_override", "" );
    }

    public void setUuidOverride( String value )
    {
        mData.put( "device_uuid_override", value );
    }

    /**
     * The id comes from the member map, not from a top-level key, and reads as empty when missing.
     */
    public String getId()
    {
        Map info = MappingUtility.getValue( mData, "member", new HashMap() );
        return MappingUtility.getValue( info, "id", "" );
    }

    public void setId( String value )
    {
        Map info = MappingUtility.getValue( mData, "member", new HashMap() );
        info.put( "id", value );
        mData.put( "member", info );
    }

    public Session()
    {
    }

    /**
     * Validation of the map is left to AbstractModel, which may throw InvalidMappingException.
     */
    public Session( LinkedHashMap map ) throws InvalidMappingException
    {
        super( map );
    }

    /**
     * Used by CREATOR; it reads back only what writeToParcel below writes, which is the parent's
     * state.
     */
    public Session( Parcel in )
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
        public Session createFromParcel( Parcel in )
        {
            return new Session( in );
        }

        public Session[] newArray( int size )
        {
            return new Session[ size];
        }
    };

    /**
     * The fetch starts at once and the running task is returned; results and failures reach the
     * caller only through the two callbacks.
     */
    public static ServiceAsyncTask getSession( SuccessCallback successCallback, ErrorCallback errorCallback )
    {
        ServiceIntent serviceIntent = new ServiceIntent( IntroApplication.getAppContext(), SessionService.class, "net.raltevel.intro.SERVICE_GET_SESSION" );
        ServiceAsyncTask asyncTask = new ServiceAsyncTask( serviceIntent, successCallback, errorCallback );
        asyncTask.start();
        return asyncTask;
    }
}
