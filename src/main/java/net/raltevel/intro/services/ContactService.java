/*
 * Turns intent actions into calls to the app's server for contacts, profiles, the name game,
 * friend and invite actions, and sign-in. execute stores the intent in mIntent and dispatches on
 * its action string to one private method, which reads its inputs from that intent's extras,
 * builds a parameter map and calls Api.invoke with a path and HTTP method. Read methods map the
 * returned maps or lists into Contact, ContactIndex or Session models through ModelFactory before
 * they reach the caller's success callback. Several reads first deliver a cached copy from
 * DatabaseUtility and then deliver the server result only when it differs, so the success callback
 * can run twice for one request. Login also updates the stored user state and the API token.
 */
package net.raltevel.intro.services;

import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.NetworkImageView;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.raltevel.intro.api.Api;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.ProgressCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.database.DatabaseUtility;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.exceptions.NotVerifiedException;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.ContactIndex;
import net.raltevel.intro.models.ModelFactory;
import net.raltevel.intro.models.PushNotification;
import net.raltevel.intro.models.Session;
import net.raltevel.intro.utility.UserState;

public class ContactService extends AbstractService {

    public ContactService() { }

    public ContactService(Intent intent) {
        super(intent);
    }

    /**
     * Sets mIntent before dispatching because every helper, and the response callbacks they
     * create, read extras and the action from that field. Matching is exact string equality on the
     * action, and a null action throws before any branch is reached.
     */
    @Override
    public void execute(Intent intent, final SuccessCallback successCallback, final ErrorCallback errorCallback, ProgressCallback progressCallback) {
        this.mIntent = intent;
        String action = mIntent.getAction();

        if (action.equals("net.raltevel.intro.SERVICE_SEARCH_WITH_QUERY")) {
            searchContacts(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_GET_MY_CONTACTS")) {
            getMyContacts(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_GET_MY_CONTACTS_INDEX")) {
            getMyContactsIndex(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_SEARCH_MY_CONTACTS")) {
            searchMyContacts(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_GET_MEMBER_DETAILS")) {
            getMemberDetails(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_GET_PROFILE")) {
            getProfile(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_GET_CONTACT_DETAILS")) {
            getContactDetails(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_PLAY_NAMEGAME")) {
            getNameGameResults(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_HIDE")) {
            hideContact(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_UNHIDE")) {
            unhideContact(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_FRIEND")) {
            friendContacts(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_UNFRIEND")) {
            unfriendContact(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_INVITE")) {
            inviteContacts(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_GET_COWORKERS")) {
            getCoworkersList(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_LOGIN")) {
            login(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_REGISTER")) {
            register(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_SEND_RESET_PASSWORD")) {
            resetPassword(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_SEND_VALIDATION")) {
            resendValidation(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_SEND_VALIDATION")) {
            resendValidation(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_UPDATE_PROFILE")) {
            updateProfile(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_LOGOUT")) {
            logout(successCallback, errorCallback);
        } else {
            // Any action not listed lands here: the caller gets an exception carrying the
            // SERVICE_NOT_FOUND code and a message naming the action and this class, and no
            // request is sent.
            errorCallback.onError(new RalteVelException(
                "Action not found:"+action+" for class:" + this.getClass().getName(),
                RalteVelException.Code.SERVICE_NOT_FOUND.getCode()));
        }
    }

    /**
     * Static helper, usable without an instance or intent; it hands the image URL and view
     * straight to Api.invokeSetImage.
     */
    public static void setAvatar(String url, NetworkImageView view) {
        Api.invokeSetImage(url, view);
    }

    /**
     * Loads the contacts for a set of index characters, cache first. The character_indexes extra
     * must be present, since its length is read without a null check.
     */
    private void getMyContacts(final SuccessCallback success, final ErrorCallback error) {
        Map<String, Object> parameters = new HashMap<String, Object>();

        String offset_key = "offset";
        String[] offset_chars = mIntent.getStringArrayExtra("character_indexes");

        // Joins the characters with commas and no spaces: {"A","B","C"} becomes "A,B,C", a
        // one-element array gives just that element, and an empty array sends an empty offset.
        String offset = "";
        for (int i = 0; i < offset_chars.length; i++) {
            if (i > 0) {
                offset += ",";
            }
            offset += offset_chars[i];
        }
        parameters.put(offset_key, offset);

        // The cache key combines action and offset, so each character selection has its own entry,
        // e.g. the GET_MY_CONTACTS action string followed by "A,B,C".
        final String cacheUrl = mIntent.getAction() + offset;
        List<LinkedHashMap> cacheResponse = (List) DatabaseUtility.getCachedResponse(cacheUrl);
        // A cached list is delivered at once and is given a null error callback, unlike the server
        // path below.
        if (cacheResponse!=null)
            ModelFactory.models(cacheResponse, Contact.class, success, null);

        // Uses the same contact_index path as getMyContactsIndex, but sends the offset parameter
        // and maps the result to Contact rather than ContactIndex.
        Api.invoke(mIntent.getAction(), "member/contact_index", Method.GET, parameters, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                // Check to see if top-level response has changed
                if ((DatabaseUtility.responseHasChanged(cacheUrl, response))) {
                    // Cache top-level response
                    DatabaseUtility.cacheResponse(cacheUrl, response);
                    // When responseHasChanged returns false nothing is delivered here, so a caller
                    // that already got the cached list sees no second call.
                    ModelFactory.models((List<LinkedHashMap>) response, Contact.class, success, error);
                }
            }
        }, error);
    }

    /**
     * Filters the user's own contacts: the search_query extra is sent as the "param" parameter,
     * with no cache and no paging.
     */
    private void searchMyContacts(final SuccessCallback success, final ErrorCallback error) {
        String query = mIntent.getStringExtra("search_query");
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("param", query);

        Api.invoke(mIntent.getAction(), "member/contacts", Method.GET, parameters, new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {
                List<LinkedHashMap> contactsMap = (List<LinkedHashMap>) o;
                ModelFactory.models(contactsMap, Contact.class, success, error);
            }
        }, error);
    }

    /**
     * Fetches the index entries for the contact list with no parameters and no cache, mapped to
     * ContactIndex.
     */
    private void getMyContactsIndex(final SuccessCallback success, final ErrorCallback error) {
        Api.invoke(mIntent.getAction(), "member/contact_index", Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {
                List<LinkedHashMap> contactsMap = (List<LinkedHashMap>) o;
                ModelFactory.models(contactsMap, ContactIndex.class, success, error);
            }
        }, error);
    }

    /**
     * The profile is cached under the bare action string, one entry whatever the extras, and
     * delivered cached-then-fresh like the contact list.
     */
    private void getProfile(final SuccessCallback success, final ErrorCallback error) {
        LinkedHashMap cacheResponse = (LinkedHashMap) DatabaseUtility.getCachedResponse(mIntent.getAction());
        if (cacheResponse!=null)
            ModelFactory.model(cacheResponse, Contact.class, success, null);

        Api.invoke(mIntent.getAction(), "member/profile", Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {
                // Check to see if top-level response has changed
                if ((DatabaseUtility.responseHasChanged(mIntent.getAction(), o))) {
                    // Cache top-level response
                    DatabaseUtility.cacheResponse(mIntent.getAction(), o);
                    ModelFactory.model((LinkedHashMap) o, Contact.class, success, error);
                }
            }
        }, error);
    }

    /**
     * Sends the edited profile as the contact's own map plus a "delete" entry listing removed ids,
     * e.g. {..., delete: ["12","15"]}. The contact extra must be present because toMap is called
     * on it. The response is mapped back into a Contact, and the profile cache is not updated
     * here.
     */
    private void updateProfile(final SuccessCallback success, final ErrorCallback error) {
        Contact contact = mIntent.getParcelableExtra("contact");
        ArrayList<String> deletedIds = mIntent.getStringArrayListExtra("deleted_ids");
        Map params = contact.toMap();
        params.put("delete", deletedIds);

        Api.invoke(mIntent.getAction(), "member/profile_update", Method.POST, params, new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {
                ModelFactory.model((LinkedHashMap) o, Contact.class, success, error);
            }
        }, error);
    }

    /**
     * Member and contact details share one loader and differ only in the path prefix.
     */
    private void getMemberDetails(SuccessCallback success, ErrorCallback error) {
        getContactDetails("member/details/", success, error);
    }

    private void getContactDetails(SuccessCallback success, ErrorCallback error) {
        getContactDetails("contact/details/", success, error);
    }

    /**
     * Loads one record by contact_id, which is appended to both the cache key and the path: id
     * "42" gives path "contact/details/42" and key action+"42". Because the key starts with the
     * action, member and contact details for the same id are cached separately.
     */
    private void getContactDetails(String serviceUrl, final SuccessCallback success, final ErrorCallback error) {
        String id = mIntent.getStringExtra("contact_id");
        final String cacheUri = mIntent.getAction() + id;
        LinkedHashMap cacheData = (LinkedHashMap) DatabaseUtility.getCachedResponse(cacheUri);
        if (cacheData!=null)
            ModelFactory.model(cacheData, Contact.class, success, null);

        Api.invoke(mIntent.getAction(), serviceUrl + id, Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {
                // Check to see if top-level response has changed
                if ((DatabaseUtility.responseHasChanged(cacheUri, o))) {
                    // Cache top-level response
                    DatabaseUtility.cacheResponse(cacheUri, o);
                    ModelFactory.model((LinkedHashMap) o, Contact.class, success, error);
                }
            }
        }, error);
    }

    /**
     * Name game for one contact_id, cached under action+id with the same cached-then-fresh
     * delivery as the details loader; the path is "name_game/play/" plus the id.
     */
    private void getNameGameResults(final SuccessCallback success, final ErrorCallback error) {
        String id = mIntent.getStringExtra("contact_id");
        final String cacheUri = mIntent.getAction() + id;
        List<LinkedHashMap> cacheData = (List) DatabaseUtility.getCachedResponse(cacheUri);
        if (cacheData!=null)
            ModelFactory.models(cacheData, Contact.class, success, null);

        Api.invoke(mIntent.getAction(), "name_game/play/" + id, Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {
                LinkedHashMap map = (LinkedHashMap)o;
                // Only the "contacts" list is compared and cached, not the whole response. The
                // cached path above therefore reads back a list.
                List<LinkedHashMap> list = (List<LinkedHashMap>)map.get("contacts");
                // Check to see if the contacts list has changed
                if ((DatabaseUtility.responseHasChanged(cacheUri, list))) {
                    // Cache the contacts list
                    DatabaseUtility.cacheResponse(cacheUri, list);
                    ModelFactory.models(list, Contact.class, success, error);
                }
            }
        }, error);
    }

    /**
     * Hide and unhide post the id under "key" and pass the caller's callbacks straight through, so
     * the success callback gets the raw response, not a model.
     */
    private void hideContact(SuccessCallback success, ErrorCallback error) {
        String id = mIntent.getStringExtra("contact_id");
        Map params = new HashMap<String, Object>();
        params.put("key", id);

        Api.invoke(mIntent.getAction(), "contact/hide", Method.POST, params, success, error);
    }

    private void unhideContact(SuccessCallback success, ErrorCallback error) {
        String id = mIntent.getStringExtra("contact_id");
        Map params = new HashMap<String, Object>();
        params.put("key", id);

        Api.invoke(mIntent.getAction(), "contact/unhide", Method.POST, params, success, error);
    }

    /**
     * Friends several contacts in one POST, with the contact_ids list sent under "contacts"; the
     * raw response goes to the caller.
     */
    private void friendContacts(SuccessCallback success, ErrorCallback error) {
        ArrayList<String> ids = mIntent.getStringArrayListExtra("contact_ids");
        Map params = new HashMap<String, Object>();
        params.put("contacts", ids);

        Api.invoke(mIntent.getAction(), "member/add_friends", Method.POST, params, success, error);
    }

    /**
     * Unfriend uses GET with the id in the path and no parameters, and returns the raw response.
     */
    private void unfriendContact(SuccessCallback success, ErrorCallback error) {
        String id = mIntent.getStringExtra("contact_id");
        Api.invoke(mIntent.getAction(), "member/unfriend/" + id, Method.GET, null, success, error);
    }

    /**
     * Collects the ids to invite from two optional extras: a single contact_id, skipped when null
     * or empty, then each Contact's guid from the contacts list. With id "7" and two contacts the
     * list has three entries; with neither extra set an empty list is still posted.
     */
    private void inviteContacts(SuccessCallback success, ErrorCallback error) {
        String id = mIntent.getStringExtra("contact_id");
        List<Contact> list = mIntent.getParcelableArrayListExtra("contacts");
        List ids = new ArrayList<String>();

        if (id != null && !id.isEmpty()) {
            ids.add(id);
        }

        if (list != null) {
            for (Contact contact : list) {
                ids.add(contact.getGuid());
            }
        }

        Map params = new HashMap<String, Object>();
        params.put("contacts", ids);

        Api.invoke(mIntent.getAction(), "member/invite", Method.POST, params, success, error);
    }

    /**
     * Coworkers are cached under the bare action. Unlike the other cached reads, the cached
     * delivery here gets the caller's real error callback.
     */
    private void getCoworkersList(final SuccessCallback success, final ErrorCallback error) {
        List<LinkedHashMap> coworkers = (List<LinkedHashMap>)DatabaseUtility.getCachedResponse(mIntent.getAction());
        if (coworkers!=null)
            ModelFactory.models(coworkers, Contact.class, success, error);

        Api.invoke(mIntent.getAction(), "member/coworkers", Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {
                // Check to see if top-level response has changed
                if ((DatabaseUtility.responseHasChanged(mIntent.getAction(), o))) {
                    // Cache top-level response
                    DatabaseUtility.cacheResponse(mIntent.getAction(), o);
                    ModelFactory.models((List<LinkedHashMap>) o, Contact.class, success, error);
                }
            }
        }, error);
    }


    /**
     * Global contact search. Paging is added only when both search_offset and search_page_size are
     * present; otherwise parameters stays null and no paging values are sent.
     */
    private void searchContacts(final SuccessCallback success, final ErrorCallback error) {
        String query = mIntent.getStringExtra("search_query");
        Map<String, Object> parameters = null;
        if (mIntent.hasExtra("search_offset") && mIntent.hasExtra("search_page_size")) {
            parameters = new HashMap<String, Object>();
            int offset = mIntent.getIntExtra("search_offset", 0);
            int pageSize = mIntent.getIntExtra("search_page_size", 100);

            // Values go as strings: offset 40 and page size 20 become "40" and "20". The defaults
            // 0 and 100 apply only when an extra exists but cannot be read as an int.
            parameters.put("offset", String.valueOf(offset));
            parameters.put("limit", String.valueOf(pageSize));
        }

        // The query is appended to the path encoded.
        Api.invoke(mIntent.getAction(), "contacts/search/" + Uri.encode(query), Method.GET, parameters,
                new SuccessCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        List<LinkedHashMap> contactsMap = (List<LinkedHashMap>) o;
                        ModelFactory.models(contactsMap, Contact.class, success, error);
                    }
                }, error);
    }

    // Authentication

    private void register(final SuccessCallback success, final ErrorCallback error) {
        // Registration posts the username (taken from the email extra), both names, the password
        // and the device map. On success the response becomes a Session, the username is saved to
        // UserState and to the crash reporter, and the Session goes to the caller; no token is
        // stored here.
        final String username = mIntent.getStringExtra("email");
        String firstName = mIntent.getStringExtra("first_name");
        String lastName = mIntent.getStringExtra("last_name");
        String password = mIntent.getStringExtra("password");
        HashMap device = (HashMap) mIntent.getSerializableExtra("device");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("password", password);
        params.put("device", device);

        Api.invoke(mIntent.getAction(), "member/register", Method.POST, params, new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {
                // Mapping failures keep their own exception type; any other exception, such as a
                // cast failure on a non-map response, is wrapped before it reaches the error
                // callback.
                try {
                    Session session = ModelFactory.model((LinkedHashMap) o, Session.class);

                    UserState.setUsername(username);
                    Crashlytics.setString("username", username);

                    success.onSuccess(session);
                } catch (InvalidMappingException ime) {
                    error.onError(ime);
                } catch (Exception e) {
                    error.onError(new RalteVelException(e));
                }
            }
        }, error);
    }


    /**
     * Login nests the credentials inside the device map, so the body is {device: {...,
     * credentials: {username, password}}}. The device extra must be present, since the credentials
     * are put into it directly.
     */
    private void login(final SuccessCallback success, final ErrorCallback error) {
        final String username = mIntent.getStringExtra("email");
        String password = mIntent.getStringExtra("password");
        HashMap device = (HashMap) mIntent.getSerializableExtra("device");

        HashMap credentials = new HashMap();
        credentials.put("username", username);
        credentials.put("password", password);
        device.put("credentials", credentials);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("device", device);

        Api.invoke(mIntent.getAction(), "member/authenticate", Method.POST, params, new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {
                try {
                    Session session = ModelFactory.model((LinkedHashMap) o, Session.class);

                    // Username and the contact flags are stored before the verified check, so an
                    // unverified account still updates them. Counts become booleans: 0 coworkers
                    // gives false, 3 gives true.
                    UserState.setUsername(username);
                    UserState.setHasCoworkers(session.getCoworkerCount() > 0);
                    UserState.setHasContacts(session.getContactCount() > 0);

                    Crashlytics.setString("username", username);

                    // Only the first word of the user label is kept: "Ana Maria Lopez" stores
                    // "Ana". A label of only spaces splits into an empty array, and the first name
                    // is then left unchanged.
                    String[] fullName = session.getUserLabel().split(" ");
                    if (fullName.length > 0) {
                        UserState.setUserFirstName(fullName[0]);
                    }

                    // Only a verified session stores the token, in UserState and on Api, and
                    // registers for push; an unverified one reaches the error callback as
                    // NotVerifiedException and success is not called.
                    if (session.isVerified()) {
                        // Set the auth-token
                        UserState.setAuthToken(session.getToken());
                        Api.setApiToken(session.getToken());

                        // Use the UUID override from the server when one is given
                        String uuid = session.getUuidOverride();
                        // An empty override keeps the current UUID.
                        if (uuid.length() > 0) {
                            UserState.setUuid(uuid);
                        }

                        PushNotification.registerForGcm();

                        success.onSuccess(session);
                    } else {
                        error.onError(new NotVerifiedException());
                    }
                } catch (InvalidMappingException ime) {
                    error.onError(ime);
                } catch (Exception e) {
                    error.onError(new RalteVelException(e));
                }
            }
        }, error);
    }

    /**
     * Password reset and the validation resend both post only the username and return the raw
     * response.
     */
    private void resetPassword(SuccessCallback success, ErrorCallback error) {
        String username = mIntent.getStringExtra("email");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);

        Api.invoke(mIntent.getAction(), "member/password_reminder", Method.POST, params, success, error);
    }

    private void resendValidation(SuccessCallback success, ErrorCallback error) {
        String username = mIntent.getStringExtra("email");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);

        Api.invoke(mIntent.getAction(), "member/resend_validation_email", Method.POST, params, success, error);
    }

    /**
     * Logout posts with no parameters; stored user state and the token are not cleared here.
     */
    private void logout(SuccessCallback success, ErrorCallback error) {
        Api.invoke(mIntent.getAction(), "member/logout", Method.POST, null, success, error);
    }
}
