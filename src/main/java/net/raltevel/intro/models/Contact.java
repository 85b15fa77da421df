/*
 * Wraps one contact record as the mData map and gives accessors that read and write its keys.
 * setupRelationships builds typed child models (phones, emails, networks, websites, organization,
 * title) from that map after map construction or fill. toMap walks the accessors to build an
 * outgoing map, which syncContacts posts through Api.invoke. Several getters write back into mData
 * as they read, so reading names, member status or source can change the stored data. Most static
 * methods put an action string and extras into a ServiceIntent for ContactService, start a
 * ServiceAsyncTask with the caller's callbacks and return it.
 */
package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.api.Api;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.services.ContactService;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.services.ServiceIntent;
import net.raltevel.intro.utility.MappingUtility;
import net.raltevel.intro.utility.StringUtility;

public class Contact extends AbstractModel {

  /**
   * Typed child lists stay null until setupRelationships or a setter fills them. The getters
   * replace null with a new empty list.
   */
  private List<Phone> mPhones;
  private List<Email> mEmails;
  private List<Location> mAddresses;
  private List<Url> mWebsites;
  private List<Network> mNetworks;
  private Organization mOrganization;
  private Title mTitle;
  /**
   * Bit set of CONTACT_SOURCE_* flags. A value of 0 means not yet derived, so getSource fills it
   * from the networks.
   */
  private int mSource = 0;

  /**
   * The flag values combine with bitwise OR, so a contact on friend and organization networks has
   * source 0x0004 | 0x0001 = 5.
   */
  public static final int CONTACT_SOURCE_BLANK = 0x0000;
  public static final int CONTACT_SOURCE_ORGANIZATION = 0x0001;
  public static final int CONTACT_SOURCE_PERSONAL = 0x0002;
  public static final int CONTACT_SOURCE_GROUP = 0x0008;
  public static final int CONTACT_SOURCE_FRIEND = 0x0004;

  @Override
  public String getLabel() {
    return MappingUtility.getValue(mData, "label", "");
  }

  @Override
  public void setLabel(String label) {
    mData.put("label", label);
  }

  public String getUsername() {
    return MappingUtility.getValue(mData, "username", "");
  }

  public void setUsername(String value) {
    mData.put("username", value);
  }

  /**
   * Looks first at the top-level "firstName", then at "firstName" in the nested "name" map, then
   * at the first space-separated word of the label. The first and third cases also store the
   * result through setFirstName, so a plain read can add keys to mData. With label "Ada King
   * Lovelace" and no name keys, it returns and stores "Ada".
   */
  public String getFirstName() {
    String value = MappingUtility.getValue(mData, "firstName", "");

    // Re-saving a top-level value copies it into the nested name map, so both places agree.
    if (!value.isEmpty()) {
      setFirstName(value);
    } else {
      Map names = MappingUtility.getValue(mData, "name", null);

      if (names != null) {
        value = MappingUtility.getValue(names, "firstName", "");

        if (!value.isEmpty()) {
          return value;
        }
      }

      // String.split drops trailing empty strings but keeps a leading one. A label of " Ada" gives
      // "" as the first word, and an empty label gives one empty part, which is then stored as
      // firstName "".
      String[] parts = getLabel().split(" ");

      if (parts.length > 0) {
        value = parts[0];
        setFirstName(value);
      }
    }

    return value;
  }

  /**
   * Writes the name into the nested "name" map, creating one when absent. It puts that map back
   * under "name" so a newly created map is kept.
   */
  public void setFirstName(String value) {
    Map names = MappingUtility.getValue(mData, "name", new HashMap());

    names.put("firstName", value);

    mData.put("name", names);
    // Also the top-level key, which getFirstName reads first.
    mData.put("firstName", value);
  }

  /**
   * Reads only the nested map. Unlike first and last name, it has no top-level key or label
   * fallback and writes nothing, because the fallback HashMap is never stored.
   */
  public String getMiddleName() {
    Map names = MappingUtility.getValue(mData, "name", new HashMap());

    return MappingUtility.getValue(names, "middleName", "");
  }

  public void setMiddleName(String value) {
    Map names = MappingUtility.getValue(mData, "name", new HashMap());

    names.put("middleName", value);

    mData.put("name", names);
  }

  /**
   * Follows the same order as getFirstName, but the label fallback takes the last word and needs
   * at least two words. "Ada Lovelace" gives and stores "Lovelace", while a one-word label leaves
   * the result "" and stores nothing.
   */
  public String getLastName() {
    String value = MappingUtility.getValue(mData, "lastName", "");

    if (!value.isEmpty()) {
      setLastName(value);
    } else {
      Map names = MappingUtility.getValue(mData, "name", null);

      if (names != null) {
        value = MappingUtility.getValue(names, "lastName", "");

        if (!value.isEmpty()) {
          return value;
        }
      }

      String[] parts = getLabel().split(" ");

      if (parts.length > 1) {
        value = parts[parts.length - 1];
        setLastName(value);
      }
    }

    return value;
  }

  /**
   * An explicit "friendable" value wins. Otherwise the contact counts as friendable when it has at
   * least one email. getEmails creates the list on demand, so the size check never sees null.
   */
  public boolean isFriendable() {
    return MappingUtility.getValue(mData, "friendable", getEmails().size() > 0);
  }

  /**
   * Uses the same rule as isFriendable, under the key "invitable".
   */
  public boolean isInviteable() {
    return MappingUtility.getValue(mData, "invitable", getEmails().size() > 0);
  }

  public void setLastName(String value) {
    Map names = MappingUtility.getValue(mData, "name", new HashMap());

    names.put("lastName", value);

    mData.put("name", names);
    // Also the top-level key, which getLastName reads first.
    mData.put("lastName", value);
  }

  public String getNickname() {
    return MappingUtility.getValue(mData, "nickname", "");
  }

  public void setNickname(String value) {
    mData.put("nickname", value);
  }

  public String getGoogleId() {
    return MappingUtility.getValue(mData, "googleId", "");
  }

  public void setGoogleId(String value) {
    mData.put("googleId", value);
  }

  public String getAvatar() {
    return MappingUtility.getValue(mData, "avatar", null);
  }

  public void setAvatar(String value) {
    mData.put("avatar", value);
  }

  public boolean isHidden() {
    return MappingUtility.getValue(mData, "hidden", false);
  }

  public void setHidden(boolean hidden) {
    mData.put("hidden", hidden);
  }

  /**
   * The code under flags.member maps 0 to pending, 1 to member and 2 to not a member. Any other
   * code goes to the default branch. That includes the 3 written for UNKNOWN and the -1 used when
   * the key or the flags map is absent.
   */
  public MemberStatus getMemberStatus() {
    Map flags = MappingUtility.getValue(mData, "flags", new HashMap());
    int value = MappingUtility.getValue(flags, "member", -1);
    MemberStatus memberStatus;

    switch (value) {
      case 0:
        memberStatus = MemberStatus.MEMBER_STATUS_PENDING;
        break;
      case 1:
        memberStatus = MemberStatus.MEMBER_STATUS_IS_MEMBER;
        break;
      case 2:
        memberStatus = MemberStatus.MEMBER_STATUS_NOT_MEMBER;
        break;
      default:
        // A "member" entry in the data implies membership
        Map member = MappingUtility.getValue(mData, "member", null);

        if (member != null) {
          // Recording code 1 here means later reads take case 1 directly.
          setMemberStatus(MemberStatus.MEMBER_STATUS_IS_MEMBER);
          memberStatus = MemberStatus.MEMBER_STATUS_IS_MEMBER;
        } else {
          memberStatus = MemberStatus.MEMBER_STATUS_UNKNOWN;
        }

        break;
    }

    return memberStatus;
  }

  /**
   * Reverses getMemberStatus for the three known states. UNKNOWN is stored as 3, which reads back
   * as UNKNOWN unless a top-level "member" map exists, in which case it reads back as IS_MEMBER.
   */
  public void setMemberStatus(MemberStatus memberStatus) {
    int value;

    switch (memberStatus) {
      case MEMBER_STATUS_PENDING:
        value = 0;
        break;
      case MEMBER_STATUS_IS_MEMBER:
        value = 1;
        break;
      case MEMBER_STATUS_NOT_MEMBER:
        value = 2;
        break;
      default:
        value = 3;
        break;
    }

    Map flags = MappingUtility.getValue(mData, "flags", new HashMap());

    flags.put("member", value);
    // Stored, for a contact that came without flags.
    mData.put("flags", flags);
  }

  /**
   * Uses two sources. When a flags map exists, flags.friend is read with the same 0/1/2 codes as
   * member status, and anything else is UNKNOWN. Without flags, the top-level "friend" number
   * decides: positive means a friend, and zero, negative or missing means not a friend.
   */
  public FriendStatus getFriendStatus() {
    Map flags = MappingUtility.getValue(mData, "flags", null);
    FriendStatus friendStatus;

    // Once any flags map exists, the top-level "friend" value is no longer read, even if the map
    // was created by setMemberStatus. So a contact with friend = 1 whose flags hold only a member
    // code reads as UNKNOWN.
    if (flags != null) {
      switch (MappingUtility.getValue(flags, "friend", -1)) {
        case 0:
          friendStatus = FriendStatus.FRIEND_STATUS_PENDING;
          break;
        case 1:
          friendStatus = FriendStatus.FRIEND_STATUS_IS_FRIEND;
          break;
        case 2:
          friendStatus = FriendStatus.FRIEND_STATUS_NOT_FRIEND;
          break;
        default:
          friendStatus = FriendStatus.FRIEND_STATUS_UNKNOWN;
          break;
      }
    } else {
      friendStatus = (MappingUtility.getValue(mData, "friend", -1) <= 0) ? FriendStatus.FRIEND_STATUS_NOT_FRIEND : FriendStatus.FRIEND_STATUS_IS_FRIEND;
    }

    return friendStatus;
  }

  /**
   * Always writes into flags, creating the map if needed, so after any call getFriendStatus takes
   * the flags branch.
   */
  public void setFriendStatus(FriendStatus friendStatus) {
    int value;

    switch (friendStatus) {
      case FRIEND_STATUS_PENDING:
        value = 0;
        break;
      case FRIEND_STATUS_IS_FRIEND:
        value = 1;
        break;
      case FRIEND_STATUS_NOT_FRIEND:
        value = 2;
        break;
      default:
        value = 3;
        break;
    }

    Map flags = MappingUtility.getValue(mData, "flags", new HashMap());

    flags.put("friend", value);
    mData.put("flags", flags);
  }

  /**
   * Derives the value lazily, and only while the stored value is 0 and a network list exists: each
   * network type ORs in its flag. Friend and group networks give 0x0004 | 0x0008 = 12, which is
   * kept for later calls. If no network matches, the value stays 0 and the loop runs again on the
   * next call. It reads mNetworks directly, so a null list is skipped rather than created.
   */
  public int getSource() {
    if (mSource == CONTACT_SOURCE_BLANK && mNetworks != null) {
      for (Network network : mNetworks) {
        switch (network.getType()) {
          case NETWORK_TYPE_FRIEND:
            mSource |= CONTACT_SOURCE_FRIEND;
            break;
          case NETWORK_TYPE_GROUP:
            mSource |= CONTACT_SOURCE_GROUP;
            break;
          case NETWORK_TYPE_ORGANIZATION:
            mSource |= CONTACT_SOURCE_ORGANIZATION;
            break;
          case NETWORK_TYPE_PERSONAL:
            mSource |= CONTACT_SOURCE_PERSONAL;
            break;
        }
      }
    }

    return mSource;
  }

  /**
   * Any nonzero value stops the derivation in getSource, and setting 0 lets it run again.
   */
  public void setSource(int source) {
    mSource = source;
  }

  /**
   * Both status enums are stored as ints in the flags map: PENDING 0, IS_MEMBER or IS_FRIEND 1,
   * NOT_MEMBER or NOT_FRIEND 2, and UNKNOWN 3.
   */
  public enum MemberStatus {
    MEMBER_STATUS_UNKNOWN, MEMBER_STATUS_PENDING, MEMBER_STATUS_IS_MEMBER, MEMBER_STATUS_NOT_MEMBER
  }

  public enum FriendStatus {
    FRIEND_STATUS_UNKNOWN, FRIEND_STATUS_PENDING, FRIEND_STATUS_IS_FRIEND, FRIEND_STATUS_NOT_FRIEND
  }

  /**
   * Never returns null. A blank Title is created and kept on the first call, and getOrganization
   * does the same with a blank Organization.
   */
  public Title getTitle() {
    if (mTitle == null) {
      mTitle = new Title();
    }

    return mTitle;
  }

  public void setTitle(Title title) {
    mTitle = title;
  }

  public Organization getOrganization() {
    if (mOrganization == null) {
      mOrganization = new Organization();
    }

    return mOrganization;
  }

  public void setOrganization(Organization organization) {
    mOrganization = organization;
  }

  /**
   * Returns the live list, creating and keeping an empty one when none is set, so callers may add
   * to it in place. Passing null to a setter only delays that creation.
   */
  public List<Phone> getPhones() {
    if (mPhones == null) {
      mPhones = new ArrayList<>();
    }

    return mPhones;
  }

  public void setPhones(List<Phone> phones) {
    mPhones = phones;
  }

  public List<Email> getEmails() {
    if (mEmails == null) {
      mEmails = new ArrayList<>();
    }

    return mEmails;
  }

  public void setEmails(List<Email> emails) {
    mEmails = emails;
  }

  public List<Location> getAddresses() {
    if (mAddresses == null) {
      mAddresses = new ArrayList<>();
    }

    return mAddresses;
  }

  public void setAddresses(List<Location> addresses) {
    mAddresses = addresses;
  }

  public List<Url> getWebsites() {
    if (mWebsites == null) {
      mWebsites = new ArrayList<>();
    }

    return mWebsites;
  }

  /**
   * These entries are read from and written to the "socialProfiles" key.
   */
  public void setWebsites(List<Url> socialProfiles) {
    mWebsites = socialProfiles;
  }

  public List<Network> getNetworks() {
    if (mNetworks == null) {
      mNetworks = new ArrayList<>();
    }

    return mNetworks;
  }

  public void setNetworks(List<Network> networks) {
    mNetworks = networks;
  }

  /**
   * Starts with every child field null, and the lazy getters supply empty objects.
   */
  public Contact() {

  }

  /**
   * The superclass constructor must run first, because setupRelationships builds the child models
   * from mData, which must already hold the input.
   */
  public Contact(LinkedHashMap input) throws InvalidMappingException {
    super(input);
    setupRelationships();
  }

  /**
   * Only the superclass reads the parcel. setupRelationships is not called here, so the child
   * fields start null.
   */
  public Contact(Parcel in) {
    super(in);
  }

  public int describeContents() {
    return super.describeContents();
  }

  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
  }

  /**
   * Lets Android rebuild Contact objects from parcels, as needed when contacts travel as intent
   * extras in updateProfile and inviteContacts.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    public Contact createFromParcel(Parcel in) {
      return new Contact(in);
    }

    public Contact[] newArray(int size) {
      return new Contact[size];
    }
  };

  /**
   * Re-reads the child models after the superclass loads the new map. A key missing from that map
   * leaves the matching field as it was, so lists from an earlier fill remain.
   */
  public void fill(LinkedHashMap<String, Object> input) throws InvalidMappingException {
    super.fill(input);
    setupRelationships();
  }

  /**
   * Organization and title may arrive as a plain string or as a nested map, and each shape has its
   * own constructor; any other type is ignored. The organization comes from the "organization" or
   * "company" key. Phones, emails, networks and websites are lists of maps that
   * ModelFactory.models turns into models.
   */
  private void setupRelationships() throws InvalidMappingException {
    Object organization = MappingUtility.getValue(mData, new String[] {"organization", "company"}, null);

    if (organization != null && organization instanceof String) {
      mOrganization = new Organization((String) organization);
    }

    else if (organization != null && organization instanceof LinkedHashMap<?, ?>) {
      mOrganization = new Organization((LinkedHashMap<String, Object>) organization);
    }

    Object title = MappingUtility.getValue(mData, "title", null);

    if (title != null && title instanceof String) {
      mTitle = new Title((String) title);
    }

    else if (title != null && title instanceof LinkedHashMap<?, ?>) {
      mTitle = new Title((LinkedHashMap<String, Object>) title);
    }

    List<LinkedHashMap> phones = MappingUtility.getValue(mData, "phones", null);

    if (phones != null) {
      mPhones = ModelFactory.models(phones, Phone.class);
    }

    List<LinkedHashMap> emails = MappingUtility.getValue(mData, "emails", null);

    if (emails != null) {
      mEmails = ModelFactory.models(emails, Email.class);
    }

    List<LinkedHashMap> networks = MappingUtility.getValue(mData, "networks", null);

    if (networks != null) {
      mNetworks = ModelFactory.models(networks, Network.class);
    }

    List<LinkedHashMap> urls = MappingUtility.getValue(mData, "socialProfiles", null);

    if (urls != null) {
      mWebsites = ModelFactory.models(urls, Url.class);
    }
  }

  /**
   * Starts from the superclass map and adds or overwrites only non-blank values, so a blank field
   * never replaces what the superclass wrote. The value from getGoogleId goes out under "key".
   * Calling the name getters here can also store derived names in mData.
   */
  @Override
  public LinkedHashMap toMap() {
    LinkedHashMap<String, Object> map = super.toMap();
    String value = getGoogleId();

    if (!StringUtility.isBlank(value)) {
      map.put("key", value);
    }

    value = getFirstName();

    if (!StringUtility.isBlank(value)) {
      map.put("firstName", value);
    }

    value = getLastName();

    if (!StringUtility.isBlank(value)) {
      map.put("lastName", value);
    }

    value = getMiddleName();

    if (!StringUtility.isBlank(value)) {
      map.put("middleName", value);
    }

    // getTitle and getOrganization never return null, so these checks always pass. Only the title
    // string and the organization name are written, never a nested map.
    Title title = getTitle();

    if (title != null) {
      value = title.getTitle();

      if (!StringUtility.isBlank(value)) {
        map.put("title", value);
      }
    }

    Organization organization = getOrganization();

    if (organization != null) {
      value = organization.getName();

      if (!StringUtility.isBlank(value)) {
        map.put("organization", value);
      }
    }

    value = getNickname();

    if (!StringUtility.isBlank(value)) {
      map.put("nickname", value);
    }

    value = getLabel();

    if (!StringUtility.isBlank(value)) {
      map.put("label", value);
    }

    // Each list section holds every entry as that model's own map and is written only when
    // non-empty. The getters create empty lists, so the null checks always pass.
    if (getEmails() != null) {
      List<Map> list = new ArrayList<>();

      for (Email email : getEmails()) {
        list.add(email.toMap());
      }

      if (list.size() > 0) {
        map.put("emails", list);
      }
    }

    if (getPhones() != null) {
      List<Map> list = new ArrayList<>();

      for (Phone phone : getPhones()) {
        list.add(phone.toMap());
      }

      if (list.size() > 0) {
        map.put("phones", list);
      }
    }

    if (getAddresses() != null) {
      List<Map> list = new ArrayList<>();

      for (Location location : getAddresses()) {
        list.add(location.toMap());
      }

      if (list.size() > 0) {
        map.put("addresses", list);
      }
    }

    if (getNetworks() != null) {
      List<Map> list = new ArrayList<>();

      for (Network network : getNetworks()) {
        list.add(network.toMap());
      }

      if (list.size() > 0) {
        map.put("networks", list);
      }
    }

    // Websites are written under "socialProfiles", the same key setupRelationships reads them
    // from.
    if (getWebsites() != null) {
      List<Map> list = new ArrayList<>();

      for (Url url : getWebsites()) {
        list.add(url.toMap());
      }

      if (list.size() > 0) {
        map.put("socialProfiles", list);
      }
    }

    return map;
  }

  /**
   * Paging extras are added only when both offset and limit are given; if either is null, the
   * request carries just the query. Like the other service helpers, it starts the task before
   * returning it, so the returned task is already running with the given callbacks.
   */
  public static ServiceAsyncTask searchContacts(Integer offset, Integer limit, String query, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_SEARCH_WITH_QUERY");
    intent.putExtra("search_query", query);

    if (offset != null && limit != null) {
      intent.putExtra("search_page_size", limit);
      intent.putExtra("search_offset", offset);
    }

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  /**
   * Sends no extras, so the action string alone selects the request.
   */
  public static ServiceAsyncTask getMyContactsIndex(SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_GET_MY_CONTACTS_INDEX");
    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  /**
   * The index strings go in as one String array extra under "character_indexes".
   */
  public static ServiceAsyncTask getMyContacts(String[] characterIndex, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_GET_MY_CONTACTS");

    intent.putExtra("character_indexes", characterIndex);

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  /**
   * Unlike searchContacts, sends only the query, with no paging extras.
   */
  public static ServiceAsyncTask searchMyContacts(String query, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_SEARCH_MY_CONTACTS");

    intent.putExtra("search_query", query);

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  public static ServiceAsyncTask getContactDetails(String contactId, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_GET_CONTACT_DETAILS");

    intent.putExtra("contact_id", contactId);

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  /**
   * Sends the same "contact_id" extra as getContactDetails and differs only in the action string.
   */
  public static ServiceAsyncTask getMemberDetails(String contactId, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_GET_MEMBER_DETAILS");

    intent.putExtra("contact_id", contactId);

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  public static ServiceAsyncTask getProfile(SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_GET_PROFILE");
    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  /**
   * The whole contact goes in as a Parcelable, so its data travels through writeToParcel. The ids
   * to remove go in as a string list.
   */
  public static ServiceAsyncTask updateProfile(Contact contact, ArrayList<String> deletedIds, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_UPDATE_PROFILE");

    intent.putExtra("contact", contact);
    intent.putStringArrayListExtra("deleted_ids", deletedIds);

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  public static ServiceAsyncTask getCoworkers(SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_GET_COWORKERS");
    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  /**
   * Wraps the contact in a one-item list, so single and bulk invites take the same path.
   */
  public static ServiceAsyncTask inviteContact(Contact contact, SuccessCallback successCallback, ErrorCallback errorCallback) {
    List<Contact> contacts = new ArrayList<>();

    contacts.add(contact);
    return inviteContacts(contacts, successCallback, errorCallback);
  }

  /**
   * The contacts go under "contacts", where ContactService.inviteContacts reads them and sends
   * their guids.
   */
  public static ServiceAsyncTask inviteContacts(List<Contact> contacts, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_INVITE");
    // Copies into a new ArrayList because the Intent extra requires an ArrayList of Parcelables,
    // whatever List type the caller passed.
    intent.putParcelableArrayListExtra("contacts", new ArrayList<>(contacts));

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  /**
   * Wraps the id in a one-item list, so single and bulk friend requests share friendContacts.
   */
  public static ServiceAsyncTask friendContact(String contactId, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ArrayList<String> contacts = new ArrayList<>();

    contacts.add(contactId);

    return friendContacts(contacts, successCallback, errorCallback);
  }

  /**
   * The ids go under "contact_ids", the plural key, while the single-contact actions below use
   * "contact_id".
   */
  public static ServiceAsyncTask friendContacts(ArrayList<String> contactIds, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_FRIEND");

    intent.putStringArrayListExtra("contact_ids", contactIds);

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  /**
   * Like hide, unhide and playNameGame, sends one id under "contact_id", and only the action
   * string tells them apart.
   */
  public static ServiceAsyncTask unfriend(String contactId, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_UNFRIEND");

    intent.putExtra("contact_id", contactId);

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  public static ServiceAsyncTask hide(String contactId, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_HIDE");

    intent.putExtra("contact_id", contactId);

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  public static ServiceAsyncTask unhide(String contactId, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_UNHIDE");

    intent.putExtra("contact_id", contactId);

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  public static ServiceAsyncTask playNameGame(String contactId, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_PLAY_NAMEGAME");

    intent.putExtra("contact_id", contactId);

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  /**
   * Delegates straight to ContactService; no task is created or returned.
   */
  public static void setAvatarForView(String avatarUrl, NetworkImageView imageView) {
    ContactService.setAvatar(avatarUrl, imageView);
  }

  /**
   * Unlike the service helpers, posts directly through Api.invoke and returns nothing. Each
   * contact becomes its toMap form, and the list goes out with POST as {"contacts": [...]} to the
   * "contacts/snarf" path, with "CONTACTS_SYNC" as the first argument. Building the maps may store
   * derived names in each contact, and an empty input sends an empty list.
   */
  public static void syncContacts(List<Contact> contacts, SuccessCallback successCallback, ErrorCallback errorCallback) {
    List<Map> items = new ArrayList<>();

    for (Contact contact : contacts) {
      items.add(contact.toMap());
    }

    Map parameters = new HashMap();

    parameters.put("contacts", items);

    Api.invoke("CONTACTS_SYNC", "contacts/snarf", Method.POST, parameters, successCallback, errorCallback);
  }

  /**
   * The name and credentials go in as separate string extras, and the device details as a HashMap
   * extra.
   */
  public static ServiceAsyncTask register(String email, String fName, String lName,
                                                  String password, HashMap deviceMap, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_REGISTER");

    intent.putExtra("email", email);
    intent.putExtra("password", password);
    intent.putExtra("first_name", fName);
    intent.putExtra("last_name", lName);
    intent.putExtra("device", deviceMap);

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  /**
   * The username travels under the "email" key, the same key register uses for the address.
   */
  public static ServiceAsyncTask login(String username, String password, HashMap deviceMap,
                                               SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_LOGIN");

    intent.putExtra("email", username);
    intent.putExtra("password", password);
    intent.putExtra("device", deviceMap);

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  /**
   * Sends just the address under "email", as resendValidationEmail does; only the action string
   * differs.
   */
  public static ServiceAsyncTask resetPassword(String email, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_SEND_RESET_PASSWORD");

    intent.putExtra("email", email);

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

  public static ServiceAsyncTask resendValidationEmail(String email, SuccessCallback successCallback, ErrorCallback errorCallback) {
    ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), ContactService.class, "net.raltevel.intro.SERVICE_SEND_VALIDATION");

    intent.putExtra("email", email);

    ServiceAsyncTask request = new ServiceAsyncTask(intent, successCallback, errorCallback);

    request.start();

    return request;
  }

}
