package net.raltevel.intro.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.services.MessageService;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.services.ServiceIntent;
import net.raltevel.intro.utility.MappingUtility;
import net.raltevel.intro.utility.StringUtility;

/**
 * Message model definition
 */
public class Message extends AbstractModel {

    // Relationships
    private Contact sender;
    /**
     * Relationship objects are kept outside mData. setupRelationships builds them from mData,
     * their setters leave mData untouched, and toMap writes sender, target, responses, relay and
     * networks back out.
     */
    private Contact target;
    private List<MessageResponse> responses = new ArrayList<>();
    private List<Network> networks;
    private MessageRelay messageRelay;

    // Cached message status
    private MessageStatus status;

    // Cached message type
    private MessageType type;

    //----------------------------------------------------------------------------------------------
    // Label
    //----------------------------------------------------------------------------------------------

    /**
     * Fetches this object's label
     *
     * @return subject
     */
    @Override
    public String getLabel() {
        return getSubject();
    }

    /**
     * Sets this object's label
     *
     * @param label the subject
     */
    @Override
    public void setLabel(String label) {
        setSubject(label);
    }

    //----------------------------------------------------------------------------------------------
    // Properties
    //----------------------------------------------------------------------------------------------

    /**
     * Fetches current status of message
     *
     * @return the message status
     */
    @SuppressWarnings("unchecked")
    public MessageStatus getStatus() {
        // Parsed once from header.status, case-insensitively, and then cached. After that, only
        // setStatus changes the result. A missing header or status gives MESSAGE_STATUS_UNKNOWN.
        if (status == null) {
            String strStatus = MappingUtility.getValue(MappingUtility.getValue(mData, "header", new HashMap()), "status", "unknown");
            if (strStatus.equalsIgnoreCase("pending")) {
                status = MessageStatus.MESSAGE_STATUS_PENDING;
            }
            else if (strStatus.equalsIgnoreCase("accepted")) {
                status = MessageStatus.MESSAGE_STATUS_ACCEPTED;
            }
            else if (strStatus.equalsIgnoreCase("declined")) {
                status = MessageStatus.MESSAGE_STATUS_DECLINED;
            }
            else {
                status = MessageStatus.MESSAGE_STATUS_UNKNOWN;
            }
        }
        return status;
    }

    /**
     * Sets status
     *
     * @param status The message status
     */
    @SuppressWarnings("unchecked")
    public void setStatus(MessageStatus status) {
        // status must not be null, because the switch below throws NullPointerException on a null
        // enum after the cache is already overwritten.
        this.status = status;
        String strStatus;
        switch (this.status) {
            case MESSAGE_STATUS_PENDING:
                strStatus = "pending";
                break;
            case MESSAGE_STATUS_ACCEPTED:
                strStatus = "accepted";
                break;
            case MESSAGE_STATUS_DECLINED:
                strStatus = "declined";
                break;
            default:
                strStatus = "unknown";
                break;
        }

        // A missing header yields a fresh map that is not yet in mData, so it is put back after
        // the update. Every header setter follows this same pattern.
        Map header = MappingUtility.getValue(mData, "header", new HashMap());
        header.put("status", strStatus);
        mData.put("header", header);
    }

    /**
     * Fetches type of message
     *
     * @return the message type
     */
    public MessageType getType() {
        if (type == null) {
            // Parsed once and cached, with case-insensitive matching. This lets the lowercase
            // "system" and "wishlist" written by setType read back as SYSTEM and WISHLIST. A
            // missing or unrecognised type gives MESSAGE_TYPE_UNKNOWN.
            String type = MappingUtility.getValue(mData, "type", "");
            if (type.equalsIgnoreCase("Introduction")) {
                this.type = MessageType.MESSAGE_TYPE_INTRO;
            }
            else if (type.equalsIgnoreCase("FriendRequest")) {
                this.type = MessageType.MESSAGE_TYPE_FRIEND;
            }
            else if (type.equalsIgnoreCase("GroupInvite")) {
                this.type = MessageType.MESSAGE_TYPE_GROUP;
            }
            else if (type.equalsIgnoreCase("NameGameInvite")) {
                this.type = MessageType.MESSAGE_TYPE_NAME_GAME;
            }
            else if (type.equalsIgnoreCase("System")) {
                this.type = MessageType.MESSAGE_TYPE_SYSTEM;
            }
            else if (type.equalsIgnoreCase("WishList")) {
                this.type = MessageType.MESSAGE_TYPE_WISHLIST;
            }
            else {
                this.type = MessageType.MESSAGE_TYPE_UNKNOWN;
            }
        }

        return this.type;
    }

    /**
     * Sets type
     *
     * @param type The message type
     */
    public void setType(MessageType type) {
        // type must not be null, because the switch throws NullPointerException on a null enum.
        // The strings chosen here are what toMap later sends as "type".
        this.type = type;
        String strType;
        switch (this.type) {
            case MESSAGE_TYPE_INTRO:
                strType = "Introduction";
                break;
            case MESSAGE_TYPE_FRIEND:
                strType = "FriendRequest";
                break;
            case MESSAGE_TYPE_GROUP:
                strType = "GroupInvite";
                break;
            case MESSAGE_TYPE_NAME_GAME:
                strType = "NameGameInvite";
                break;
            case MESSAGE_TYPE_SYSTEM:
                strType = "system";
                break;
            case MESSAGE_TYPE_WISHLIST:
                strType = "wishlist";
                break;
            default:
                strType = "unknown";
                break;
        }

        mData.put("type", strType);
    }

    /**
     * Fetches read status of message
     *
     * @return true if entity is unread, false otherwise
     */
    @SuppressWarnings("unchecked")
    public boolean isUnread() {
        Map header = MappingUtility.getValue(mData, "header", new HashMap());
        // An absent flag counts as unread.
        return MappingUtility.getValue(header, "unread", true);
    }

    /**
     * Sets read status of message
     *
     * @param unread true if entity is unread, false otherwise
     */
    @SuppressWarnings("unchecked")
    public void setUnread(boolean unread) {
        // Same put-back rule as setStatus: a header created here only persists because it is
        // stored into mData again.
        Map header = MappingUtility.getValue(mData, "header", new HashMap());
        header.put("unread", unread);
        mData.put("header", header);
    }

    /**
     * Fetches curated status of message
     *
     * @return true if entity is curated, false otherwise
     */
    public boolean isCurated() {
        return MappingUtility.getValue(mData, "curated", false);
    }

    /**
     * Sets curated status of message
     *
     * @param curated true if entity is curated, false otherwise
     */
    public void setCurated(boolean curated) {
        mData.put("curated", curated);
    }

    /**
     * Fetches message's bounty shared status
     *
     * @return true if bounty is shared, false otherwise
     */
    public boolean isCommissionShared() {
        // Stored under "bounty", and absent means false.
        return MappingUtility.getValue(mData, "bounty", false);
    }

    /**
     * Sets message's bounty shared status
     *
     * @param commissionShared true if bounty is shared, false otherwise
     */
    public void setCommissionShared(boolean commissionShared) {
        mData.put("bounty", commissionShared);
    }

    /**
     * Fetches message's name game count
     *
     * @return the name game count
     */
    public int getNameGameCount() {
        // Stored under "name_game", and absent means 0.
        return MappingUtility.getValue(mData, "name_game", 0);
    }

    /**
     * Sets message's name game count
     *
     * @param nameGameCount The name game count
     */
    public void setNameGameCount(int nameGameCount) {
        mData.put("name_game", nameGameCount);
    }

    /**
     * Fetches message's accepted count
     *
     * @return the accepted count
     */
    @SuppressWarnings("unchecked")
    public int getAcceptedCount() {
        Map header = MappingUtility.getValue(mData, "header", new HashMap());
        // The accepted, declined and pending counts live inside the header map and default to 0
        // when absent.
        return MappingUtility.getValue(header, "accepted", 0);
    }

    /**
     * Sets message's accepted count
     *
     * @param acceptedCount The accepted count
     */
    @SuppressWarnings("unchecked")
    public void setAcceptedCount(int acceptedCount) {
        Map header = MappingUtility.getValue(mData, "header", new HashMap());
        header.put("accepted", acceptedCount);
        mData.put("header", header);
    }

    /**
     * Fetches message's declined count
     *
     * @return the declined count
     */
    @SuppressWarnings("unchecked")
    public int getDeclinedCount() {
        Map header = MappingUtility.getValue(mData, "header", new HashMap());
        return MappingUtility.getValue(header, "declined", 0);
    }

    /**
     * Sets message's declined count
     *
     * @param declinedCount The declined count
     */
    @SuppressWarnings("unchecked")
    public void setDeclinedCount(int declinedCount) {
        Map header = MappingUtility.getValue(mData, "header", new HashMap());
        header.put("declined", declinedCount);
        mData.put("header", header);
    }

    /**
     * Fetches message's pending count
     *
     * @return the pending count
     */
    @SuppressWarnings("unchecked")
    public int getPendingCount() {
        Map header = MappingUtility.getValue(mData, "header", new HashMap());
        return MappingUtility.getValue(header, "pending", 0);
    }

    /**
     * Sets message's pending count
     *
     * @param pendingCount The pending count
     */
    @SuppressWarnings("unchecked")
    public void setPendingCount(int pendingCount) {
        Map header = MappingUtility.getValue(mData, "header", new HashMap());
        header.put("pending", pendingCount);
        mData.put("header", header);
    }

    /**
     * Fetches age from header
     *
     * @return the age string
     */
    @SuppressWarnings("unchecked")
    public String getAge() {
        return MappingUtility.getValue(MappingUtility.getValue(mData, "header", new HashMap()), "age", "");
    }

    /**
     * Sets age in header
     *
     * @param age The age
     */
    @SuppressWarnings("unchecked")
    public void setAge(double age) {
        Map header = MappingUtility.getValue(mData, "header", new HashMap());
        header.put("age", age);
        mData.put("header", header);
    }

    /**
     * Fetches message's subject
     *
     * @return the subject
     */
    public String getSubject() {
        return MappingUtility.getValue(mData, "subject", "");
    }

    /**
     * Sets message's subject
     *
     * @param subject The subject
     */
    public void setSubject(String subject) {
        mData.put("subject", subject);
    }

    /**
     * Fetches messages's body
     *
     * @return the message body
     */
    public String getBody() {
        // The body is stored under the "message" key.
        return MappingUtility.getValue(mData, "message", "");
    }

    /**
     * Sets message's body
     *
     * @param body the message body
     */
    public void setBody(String body) {
        mData.put("message", body);
    }

    /**
     * Fetches this message's sender
     *
     * @return the sender
     */
    public Contact getSender() {
        return sender;
    }

    /**
     * Sets this message's sender
     *
     * @param sender The sender
     */
    public void setSender(Contact sender) {
        this.sender = sender;
    }

    /**
     * Fetches this message's target
     *
     * @return the target
     */
    public Contact getTarget() {
        return target;
    }

    /**
     * Sets this message's target
     *
     * @param target The target
     */
    public void setTarget(Contact target) {
        this.target = target;
    }

    /**
     * Fetches this message's responses
     *
     * @return the responses
     */
    public List<MessageResponse> getResponses() {
        return responses;
    }

    /**
     * Sets this message's responses
     *
     * @param responses The responses
     */
    public void setResponses(List<MessageResponse> responses) {
        this.responses = responses;
    }

    /**
     * Fetches this message's networks
     *
     * @return the networks
     */
    public List<Network> getNetworks() {
        return networks;
    }

    /**
     * Sets this message's networks
     *
     * @param networks The networks
     */
    public void setNetworks(List<Network> networks) {
        this.networks = networks;
    }

    /**
     * Fetches this message's relay
     *
     * @return the message relay
     */
    public MessageRelay getMessageRelay() {
        return messageRelay;
    }

    /**
     * Sets this message's relay
     *
     * @param messageRelay The relay
     */
    public void setMessageRelay(MessageRelay messageRelay) {
        this.messageRelay = messageRelay;
    }

    /**
     * Fetches a list of this message's accepted message responses
     *
     * @return the accepted responses
     */
    public List<MessageResponse> getAcceptedResponses() {
        List<MessageResponse> accepted = new ArrayList<>();
        for (MessageResponse response : responses) {
            if (response.getState() == MessageResponse.MessageResponseState.MESSAGE_RESPONSE_STATE_ACCEPTED) {
                accepted.add(response);
            }
        }
        return accepted;
    }

    /**
     * Fetches a list of this message's decline message responses
     *
     * @return the declined responses
     */
    public List<MessageResponse> getDeclinedResponses() {
        List<MessageResponse> declined = new ArrayList<>();
        for (MessageResponse response : responses) {
            if (response.getState() == MessageResponse.MessageResponseState.MESSAGE_RESPONSE_STATE_DECLINED) {
                declined.add(response);
            }
        }
        return declined;
    }

    //----------------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------------

    /**
     * Default constructor
     */
    public Message() {
    }

    /**
     * Map constructor
     *
     * @param map The map to fill from
     * @throws InvalidMappingException
     */
    public Message(LinkedHashMap map) throws InvalidMappingException {
        super(map);
        // Relationships are rebuilt right after the base mapping so that they reflect the incoming
        // map.
        setupRelationships();
    }

    //----------------------------------------------------------------------------------------------
    // Fill
    //----------------------------------------------------------------------------------------------

    /**
     * Overrides fill method
     *
     * @param map The map to fill from
     * @throws InvalidMappingException
     */
    @Override
    public void fill(LinkedHashMap<String, Object> map) throws InvalidMappingException {
        super.fill(map);
        // Same as the map constructor. A key absent from the new data leaves the earlier relay,
        // sender, target or networks in place, while responses is always replaced.
        setupRelationships();
    }

    /**
     * Sets up relationships from map data
     *
     * @throws InvalidMappingException
     */
    @SuppressWarnings("unchecked")
    private void setupRelationships() throws InvalidMappingException {
        // Relay
        LinkedHashMap relay = MappingUtility.getValue(mData, "relay", null);
        if (relay != null) {
            messageRelay = ModelFactory.model(relay, MessageRelay.class);
        }

        // Sender
        LinkedHashMap sender = MappingUtility.getValue(mData, "sender", null);
        if (sender != null) {
            this.sender = ModelFactory.model(sender, Contact.class);
        }

        // Target
        LinkedHashMap target = MappingUtility.getValue(mData, new String[]{"contact", "target"}, null);
        if (target != null) {
            this.target = ModelFactory.model(target, Contact.class);
        }

        // Responses
        List<MessageResponse> responses = new ArrayList<>();

        // "accepted" may be a list of responses or a single response map, and both forms are
        // marked accepted. A value of any other type is ignored.
        Object accepted = MappingUtility.getValue(mData, "accepted", null);
        if (accepted != null && accepted instanceof List) {
            List<MessageResponse> resps = ModelFactory.models((List) accepted, MessageResponse.class);
            for (MessageResponse resp : resps) {
                resp.setState(MessageResponse.MessageResponseState.MESSAGE_RESPONSE_STATE_ACCEPTED);
                responses.add(resp);
            }
        }
        else if (accepted != null && accepted instanceof Map) {
            MessageResponse resp = ModelFactory.model((LinkedHashMap) accepted, MessageResponse.class);
            resp.setState(MessageResponse.MessageResponseState.MESSAGE_RESPONSE_STATE_ACCEPTED);
            responses.add(resp);
        }

        Object declined = MappingUtility.getValue(mData, "declined", null);
        if (declined != null) {
            List<MessageResponse> resps = ModelFactory.models((List) declined, MessageResponse.class);
            for (MessageResponse resp : resps) {
                resp.setState(MessageResponse.MessageResponseState.MESSAGE_RESPONSE_STATE_DECLINED);
                responses.add(resp);
            }
        }

        // Without accepted or declined responses, notes are taken as accepted responses
        if (responses.size() == 0) {
            // Empty or missing notes leave responses as an empty list.
            List<LinkedHashMap> notes = MappingUtility.getValue(mData, "notes", new ArrayList<>());
            if (notes != null && notes.size() > 0) {
                List<MessageResponse> resps = ModelFactory.models(notes, MessageResponse.class);
                for (MessageResponse resp : resps) {
                    resp.setState(MessageResponse.MessageResponseState.MESSAGE_RESPONSE_STATE_ACCEPTED);
                    responses.add(resp);
                }
            }
        }

        // responses is never null after this point, though it may be empty.
        this.responses = responses;

        // Networks
        List<LinkedHashMap> networks = MappingUtility.getValue(mData, "networks", null);
        // When the "networks" entry is absent, the field keeps its previous value, which is null
        // for a new object.
        if (networks != null) {
            this.networks = ModelFactory.models(networks, Network.class);
        }
    }

    //----------------------------------------------------------------------------------------------
    // To Map
    //----------------------------------------------------------------------------------------------

    /**
     * Overrides toMap method
     *
     * @return the map representation of this object
     */
    @SuppressWarnings("unchecked")
    @Override
    public LinkedHashMap toMap() {
        LinkedHashMap map = super.toMap();
        // The header is passed through as stored, so status, unread flag, counts and age travel
        // together. A missing header becomes an empty map.
        map.put("header", MappingUtility.getValue(mData, "header", new HashMap()));
        map.put("type", MappingUtility.getValue(mData, "type", "unknown"));
        map.put("curated", isCurated());
        map.put("bounty", isCommissionShared());
        map.put("name_game", getNameGameCount());

        // A blank subject or body is left out of the map rather than sent as an empty string.
        String subject = getSubject();
        if (!StringUtility.isBlank(subject)) {
            map.put("subject", subject);
        }

        String body = getBody();
        if (!StringUtility.isBlank(body)) {
            map.put("message", body);
        }

        if (sender != null) {
            map.put("sender", sender.toMap());
        }

        if (target != null) {
            map.put("target", target.toMap());
        }

        if (responses != null) {
            List<Map> accepted = new ArrayList<>();
            List<Map> declined = new ArrayList<>();
            for (MessageResponse response : responses) {
                if (response.getState() == MessageResponse.MessageResponseState.MESSAGE_RESPONSE_STATE_ACCEPTED) {
                    accepted.add(response.toMap());
                }
                else if (response.getState() == MessageResponse.MessageResponseState.MESSAGE_RESPONSE_STATE_DECLINED) {
                    declined.add(response.toMap());
                }
            }
            map.put("accepted", accepted);
            map.put("declined", declined);
        }

        if (messageRelay != null) {
            map.put("relay", messageRelay.toMap());
        }

        if (networks != null) {
            List<Map> networks = new ArrayList<>();
            for (Network network: this.networks) {
                networks.add(network.toMap());
            }
            // An empty networks list is omitted, the same as a null one.
            if (networks.size() > 0) {
                map.put("networks", networks);
            }
        }

        return map;
    }

    //----------------------------------------------------------------------------------------------
    // Read
    //----------------------------------------------------------------------------------------------

    /**
     * Fetches a list of inbox messages
     *
     * @param success Success callback
     * @param error Error callback
     * @return Service task
     */
    public static ServiceAsyncTask getInboxList(boolean cacheOnly, SuccessCallback success, ErrorCallback error) {
        // The task is started before it is returned, and results arrive through the callbacks.
        // cacheOnly is sent as "cache_only".
        ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), MessageService.class, "net.raltevel.intro.SERVICE_GET_INBOX_LIST");
        intent.putExtra("cache_only", cacheOnly);
        ServiceAsyncTask task = new ServiceAsyncTask<>(intent, success, error);
        task.start();
        return task;
    }

    /**
     * Fetches a list of outbox messages
     *
     * @param success Success callback
     * @param error Error callback
     * @return Service task
     */
    public static ServiceAsyncTask getOutboxList(boolean cacheOnly, SuccessCallback success, ErrorCallback error) {
        // Outbox counterpart of getInboxList, with the same "cache_only" extra and an already
        // started task.
        ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), MessageService.class, "net.raltevel.intro.SERVICE_GET_OUTBOX_LIST");
        intent.putExtra("cache_only", cacheOnly);
        ServiceAsyncTask task = new ServiceAsyncTask<>(intent, success, error);
        task.start();
        return task;
    }

    /**
     * Fetches message details
     *
     * @param messageID The message ID
     * @param success Success callback
     * @param error Error callback
     * @return Service task
     */
    public static ServiceAsyncTask getMessageDetails(String messageID, SuccessCallback success, ErrorCallback error) {
        // The ID is sent as "message_id", and the returned task is already running.
        ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), MessageService.class, "net.raltevel.intro.SERVICE_GET_MESSAGE_DETAILS");
        intent.putExtra("message_id", messageID);
        ServiceAsyncTask task = new ServiceAsyncTask<>(intent, success, error);
        task.start();
        return task;
    }

    //----------------------------------------------------------------------------------------------
    // Write
    //----------------------------------------------------------------------------------------------

    /**
     * Accepts message
     * @param messageBody The message body
     * @param messageId The message id
     * @param success Success Callback
     * @param error Error callback
     * @return A service async task
     */
    public static ServiceAsyncTask acceptMessage(String messageBody,
                                                 String messageId,
                                                 SuccessCallback success,
                                                 ErrorCallback error) {
        // Body and ID are sent as "message_body" and "message_id", and the returned task is
        // already running.
        ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(),
                MessageService.class,
                "net.raltevel.intro.SERVICE_ACCEPT_REQUEST");
        intent.putExtra("message_body", messageBody);
        intent.putExtra("message_id", messageId);
        ServiceAsyncTask task = new ServiceAsyncTask<>(intent, success, error);
        task.start();
        return task;
    }

    /**
     * Declines message
     * @param messageBody The message body
     * @param messageId The message id
     * @param success Success Callback
     * @param error Error callback
     * @return A service async task
     */
    public static ServiceAsyncTask declineMessage(String messageBody,
                                                 String messageId,
                                                 SuccessCallback success,
                                                 ErrorCallback error) {
        // Same extras as acceptMessage, with only the action differing.
        ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(),
                MessageService.class,
                "net.raltevel.intro.SERVICE_DECLINE_REQUEST");
        intent.putExtra("message_body", messageBody);
        intent.putExtra("message_id", messageId);
        ServiceAsyncTask task = new ServiceAsyncTask<>(intent, success, error);
        task.start();
        return task;
    }

    /**
     * Deletes a message by ID through MessageService. The ID is sent as "message_id", and the
     * returned task is already started.
     */
    public static ServiceAsyncTask deleteMessage(String messageId, SuccessCallback success, ErrorCallback error) {
        ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(), MessageService.class, "net.raltevel.intro.SERVICE_DELETE_MESSAGE");
        intent.putExtra("message_id", messageId);
        ServiceAsyncTask task = new ServiceAsyncTask<>(intent, success, error);
        task.start();
        return task;
    }

    /**
     * Creates message
     * @param message The message
     * @param success Success Callback
     * @param error Error callback
     * @return A service async task
     */
    public static ServiceAsyncTask createRequest(Message message,
                                                 SuccessCallback success,
                                                 ErrorCallback error) {
        ServiceIntent intent = new ServiceIntent(IntroApplication.getAppContext(),
                MessageService.class,
                "net.raltevel.intro.SERVICE_CREATE_REQUEST");
        // The model object itself goes into the intent, not its toMap form.
        intent.putExtra("message", message);
        ServiceAsyncTask task = new ServiceAsyncTask<>(intent, success, error);
        task.start();
        return task;
    }

    //----------------------------------------------------------------------------------------------
    // Message Status Enum
    //----------------------------------------------------------------------------------------------

    /**
     * Status enums for messages
     */
    public enum MessageStatus {
        /**
         * Values correspond to the header "status" strings "pending", "accepted" and "declined".
         * UNKNOWN covers any other string and a missing one.
         */
        MESSAGE_STATUS_UNKNOWN,
        MESSAGE_STATUS_ACCEPTED,
        MESSAGE_STATUS_DECLINED,
        MESSAGE_STATUS_PENDING
    }

    //----------------------------------------------------------------------------------------------
    // Message Type Enum
    //----------------------------------------------------------------------------------------------

    /**
     * Type enums for messages
     */
    public enum MessageType {
        /**
         * Stored names are camel case, except SYSTEM and WISHLIST, which setType writes in
         * lowercase. getType accepts either case.
         */
        MESSAGE_TYPE_UNKNOWN,
        MESSAGE_TYPE_INTRO,
        MESSAGE_TYPE_NAME_GAME,
        MESSAGE_TYPE_WISHLIST,
        MESSAGE_TYPE_FRIEND,
        MESSAGE_TYPE_GROUP,
        MESSAGE_TYPE_SYSTEM
    }
}
