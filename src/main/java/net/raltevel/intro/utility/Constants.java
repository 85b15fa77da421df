/*
 * Defines the string constants shared by the code that starts services and the services
 * themselves. The SERVICE_ values are intent actions, matched with equals in each service's
 * execute. The _KEY values are names for intent extras and similar keyed data, which the services
 * here read with getStringExtra or getBooleanExtra. No two values in the class are equal. The
 * services also pass the action to DatabaseUtility as a cache key, so changing an action's value
 * changes where its responses are stored.
 */
package net.raltevel.intro.utility;

public class Constants {

    /**
     * Each action value is the prefix net.raltevel.intro. followed by the constant's own name, for
     * example net.raltevel.intro.SERVICE_GET_INBOX_LIST here. Services compare actions with
     * equals, so senders should use the constant rather than retyping the string.
     */
    public static final String SERVICE_GET_INBOX_LIST = "net.raltevel.intro.SERVICE_GET_INBOX_LIST";
    public static final String SERVICE_GET_OUTBOX_LIST = "net.raltevel.intro.SERVICE_GET_OUTBOX_LIST";

    public static final String SERVICE_LOGIN = "net.raltevel.intro.SERVICE_LOGIN";
    public static final String SERVICE_SEND_VALIDATION = "net.raltevel.intro.SERVICE_SEND_VALIDATION";
    public static final String SERVICE_GET_LOCATIONS = "net.raltevel.intro.SERVICE_GET_LOCATIONS";
    public static final String SERVICE_IS_FREEMAIL = "net.raltevel.intro.SERVICE_IS_FREEMAIL";
    public static final String SERVICE_GET_ORGANIZATIONS = "net.raltevel.intro.SERVICE_GET_ORGANIZATIONS";
    public static final String SERVICE_REGISTER = "net.raltevel.intro.SERVICE_REGISTER";
    public static final String SERVICE_LOGOUT = "net.raltevel.intro.SERVICE_LOGOUT";
    public static final String SERVICE_SEND_RESET_PASSWORD  = "net.raltevel.intro.SERVICE_SEND_RESET_PASSWORD";

    /**
     * This is the only action SessionService.execute accepts, and it leads to a GET of the session
     * endpoint.
     */
    public static final String SERVICE_GET_SESSION = "net.raltevel.intro.SERVICE_GET_SESSION";
    public static final String SERVICE_GET_PROFILE = "net.raltevel.intro.SERVICE_GET_PROFILE";
    public static final String SERVICE_UPDATE_PROFILE = "net.raltevel.intro.SERVICE_UPDATE_PROFILE";
    public static final String SERVICE_GET_COWORKERS = "net.raltevel.intro.SERVICE_GET_COWORKERS";
    public static final String SERVICE_GET_MEMBER_DETAILS = "net.raltevel.intro.SERVICE_GET_MEMBER_DETAILS";
    public static final String SERVICE_GET_MESSAGE_DETAILS = "net.raltevel.intro.SERVICE_GET_MESSAGE_DETAILS";
    public static final String SERVICE_GET_CONTACT_DETAILS = "net.raltevel.intro.SERVICE_GET_CONTACT_DETAILS";
    public static final String SERVICE_INVITE = "net.raltevel.intro.SERVICE_INVITE";

    public static final String SERVICE_GET_ORG_TYPE_AHEAD = "net.raltevel.intro.SERVICE_GET_ORG_TYPE_AHEAD";

    public static final String SERVICE_ACCEPT_REQUEST = "net.raltevel.intro.SERVICE_ACCEPT_REQUEST";
    public static final String SERVICE_DECLINE_REQUEST = "net.raltevel.intro.SERVICE_DECLINE_REQUEST";
    public static final String SERVICE_DELETE_MESSAGE = "net.raltevel.intro.SERVICE_DELETE_MESSAGE";

    public static final String SERVICE_SEARCH_WITH_QUERY = "net.raltevel.intro.SERVICE_SEARCH_WITH_QUERY";
    public static final String SERVICE_SEARCH_MY_CONTACTS = "net.raltevel.intro.SERVICE_SEARCH_MY_CONTACTS";
    public static final String SERVICE_GET_MY_CONTACTS = "net.raltevel.intro.SERVICE_GET_MY_CONTACTS";
    public static final String SERVICE_GET_MY_CONTACTS_INDEX = "net.raltevel.intro.SERVICE_GET_MY_CONTACTS_INDEX";
    public static final String SERVICE_GET_GROUPS = "net.raltevel.intro.SERVICE_GET_GROUPS";
    public static final String SERVICE_GET_RECENT_SEARCHES = "net.raltevel.intro.SERVICE_GET_RECENT_SEARCHES";

    public static final String SERVICE_SYNC_CONTACTS = "net.raltevel.intro.SERVICE_SYNC_CONTACTS";
    public static final String SERVICE_INSERT_CONTACT = "net.raltevel.intro.SERVICE_INSERT_CONTACT";
    public static final String SERVICE_FRIEND = "net.raltevel.intro.SERVICE_FRIEND";
    public static final String SERVICE_UNFRIEND = "net.raltevel.intro.SERVICE_UNFRIEND";
    public static final String SERVICE_HIDE = "net.raltevel.intro.SERVICE_HIDE";
    public static final String SERVICE_UNHIDE = "net.raltevel.intro.SERVICE_UNHIDE";

    public static final String SERVICE_PLAY_NAMEGAME = "net.raltevel.intro.SERVICE_PLAY_NAMEGAME";

    public static final String SERVICE_GET_NETWORKS = "net.raltevel.intro.SERVICE_GET_NETWORKS";
    /**
     * StreamService.execute accepts this and requests member/streams without caching.
     */
    public static final String SERVICE_GET_STREAMS = "net.raltevel.intro.SERVICE_GET_STREAMS";


    public static final String SERVICE_GROUP_SUBSCRIBE = "net.raltevel.intro.SERVICE_GROUP_SUBSCRIBE";
    public static final String SERVICE_GROUP_UNSUBSCRIBE = "net.raltevel.intro.SERVICE_GROUP_UNSUBSCRIBE";
    public static final String SERVICE_REGISTER_GCM = "net.raltevel.intro.SERVICE_REGISTER_GCM";
    public static final String SERVICE_UNREGISTER_GCM = "net.raltevel.intro.SERVICE_UNREGISTER_GCM";
    public static final String SERVICE_SEND_INVITE_PREVIEW = "net.raltevel.intro.SERVICE_SEND_INVITE_PREVIEW";

    public static final String SERVICE_CREATE_REQUEST = "net.raltevel.intro.SERVICE_CREATE_REQUEST";

    public static final String SERVICE_SUBMIT_FEEDBACK = "net.raltevel.intro.SERVICE_SUBMIT_FEEDBACK";

    /**
     * TitleService.execute accepts both of these. The list action doubles as the DatabaseUtility
     * cache key, while type-ahead results are not cached.
     */
    public static final String SERVICE_GET_TITLES = "net.raltevel.intro.SERVICE_GET_TITLES";
    public static final String SERVICE_GET_TITLE_TYPE_AHEAD = "net.raltevel.intro.SERVICE_GET_TITLE_TYPE_AHEAD";

    /**
     * TriggerService.execute accepts these three. Only the list action is also a cache key, while
     * add and delete go straight to the network.
     */
    public static final String SERVICE_GET_TRIGGERS = "net.raltevel.intro.SERVICE_GET_TRIGGERS";
    public static final String SERVICE_ADD_TRIGGER = "net.raltevel.intro.SERVICE_ADD_TRIGGER";
    public static final String SERVICE_DELETE_TRIGGER = "net.raltevel.intro.SERVICE_DELETE_TRIGGER";

    /**
     * From here down the values are short lowercase names with no package prefix.
     */
    public static final String ACTIVITY_SHOW_BUTTONS_KEY = "show_buttons";
    public static final String ACTIVITY_TITLE_KEY = "activity_title";
    public static final String CLASS_NAME_KEY = "class_name";

    public static final String NETWORK_ID_KEY = "network_id";

    public static final String MESSAGE_ID_KEY = "message_id";
    public static final String MESSAGE_BODY_KEY = "message_body";

    public static final String CONTACT_ID_KEY = "contact_id";
    /**
     * This differs from CONTACT_ID_KEY only by a trailing s in both name and value, as
     * MESSAGES_KEY and CONTACTS_KEY do from MESSAGE_KEY and CONTACT_KEY. A one-letter slip
     * therefore reads a different entry.
     */
    public static final String CONTACT_IDS_KEY = "contact_ids";
    public static final String CONTACT_IS_MEMBER_KEY = "contact_is_member";
    public static final String CONTACT_IS_OWNED_KEY = "contact_is_owned";

    public static final String DO_FULL_SYNC_KEY = "do_full_sync";
    public static final String DELETED_IDS_KEY = "deleted_ids";
    public static final String CONTACTS_KEY = "contacts";

    /**
     * Holds the raw search text read by the title type-ahead, which URL-encodes it into the
     * request path.
     */
    public static final String SEARCH_TEXT_KEY = "search_text";
    public static final String SEARCH_QUERY_KEY = "search_query";
    public static final String SEARCH_PAGE_SIZE_KEY = "search_page_size";
    public static final String SEARCH_OFFSET_KEY = "search_offset";
    public static final String NETWORKS_KEY = "networks";

    /**
     * When non-empty, this is chosen over DOMAIN_KEY as the last segment of the create-trigger
     * endpoint.
     */
    public static final String ORGANIZATION_ID_KEY = "organization_id";
    /**
     * This breaks the pattern: the name has no _KEY suffix, and the value ends in _id.
     */
    public static final String BROWSE_TYPE = "browse_type_id";

    public static final String MESSAGE_KEY = "message";
    public static final String MESSAGES_KEY = "messages";

    public static final String DEVICE_KEY = "device";
    public static final String CONTACT_KEY = "contact";

    public static final String EMAIL_KEY = "email";
    public static final String PASSWORD_KEY = "password";

    public static final String FIRST_NAME_KEY = "first_name";
    public static final String LAST_NAME_KEY = "last_name";

    public static final String NETWORK_CODE_KEY = "network_code";

    public static final String VIDEO_KEY = "video";
    public static final String TEXT_KEY = "text";
    /**
     * Used for create-trigger only when the organization id is null or empty.
     */
    public static final String DOMAIN_KEY = "domain";

    public static final String CHARACTER_INDEXES_KEY = "character_indexes";
    public static final String TARGET_KEY = "target";

    /**
     * A boolean extra read by getTriggers and taken as false when absent; true limits the call to
     * the cached list.
     */
    public static final String CACHE_ONLY_KEY = "cache_only";

    public static final String MODAL_TITLE_KEY = "modal_title";
    /**
     * The value here is modal_background_color, which does not follow the constant name.
     */
    public static final String MODAL_TITLE_BACKGROUND_KEY = "modal_background_color";
    public static final String MODAL_MESSAGE_KEY = "modal_message";
    /**
     * These three values drop the modal_ prefix: table_data, cancel_text and action_text.
     */
    public static final String MODAL_TABLE_DATA_KEY  = "table_data";
    public static final String MODAL_CANCEL_TEXT_KEY = "cancel_text";
    public static final String MODAL_ACTION_TEXT_KEY = "action_text";

    public static final String PUSH_NOTIFICATION_KEY = "push_notification";

    /**
     * Read by deleteTrigger and appended as-is to member/delete_trigger/.
     */
    public static final String TRIGGER_ID_KEY = "trigger_id";
}
