/*
 * Handles the inbox and outbox lists, message details, and the request, accept, decline and delete
 * actions, dispatching on the Intent's action. Reads return any cached copy first, then the server
 * reply when it differs, and cache it under a key built from the action. Writes send POST
 * parameters taken from Intent extras, then patch the cached lists so later cache reads match the
 * server: details and delete edit both lists, accept and decline edit the inbox, and a new request
 * refreshes the outbox. All methods take their input from the mIntent field set by execute.
 */
package net.raltevel.intro.services;

import android.content.Intent;

import com.android.volley.Request.Method;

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
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Message;
import net.raltevel.intro.models.ModelFactory;
import net.raltevel.intro.models.Network;
import net.raltevel.intro.utility.Logging;

public class MessageService extends AbstractService {

    /**
     * Needed by ServiceFactory, which instantiates services through their no-argument constructor.
     */
    public MessageService() {
        super();
    }

    public MessageService(Intent intent) {
        super(intent);
    }

    @Override
    public void execute(Intent intent, final SuccessCallback success, final ErrorCallback error, ProgressCallback progress) {
        // Every helper below reads extras from this field, and createRequest later changes its
        // action, so the Intent object is shared state for the whole call.
        mIntent = intent;
        String action = mIntent.getAction();

        if (action.equals("net.raltevel.intro.SERVICE_GET_INBOX_LIST")) {
            getInboxList(success, error);
        } else if (action.equals("net.raltevel.intro.SERVICE_GET_OUTBOX_LIST")) {
            getOutboxList(success, error);
        } else if (action.equals("net.raltevel.intro.SERVICE_GET_MESSAGE_DETAILS")) {
            getMessageDetails(success, error);
        } else if (action.equals("net.raltevel.intro.SERVICE_CREATE_REQUEST")) {
            createRequest(success, error);
        } else if (action.equals("net.raltevel.intro.SERVICE_ACCEPT_REQUEST")) {
            acceptRequest(success, error);
        } else if (action.equals("net.raltevel.intro.SERVICE_DECLINE_REQUEST")) {
            declineRequest(success, error);
        } else if (action.equals("net.raltevel.intro.SERVICE_DELETE_MESSAGE")) {
            deleteMessage(success, error);
        } else {
            error.onError(new RalteVelException("Action not found:" + action + " for class:" + getClass().getName(), RalteVelException.Code.SERVICE_NOT_FOUND.getCode()));
        }
    }

    private void getInboxList(final SuccessCallback success, final ErrorCallback error) {
        // Inbox and outbox differ only in URL and action, so each list keeps its own cache entry
        // under its action string.
        getMessageList("messages/inbox", success, error);
    }

    private void getOutboxList(final SuccessCallback success, final ErrorCallback error) {
        getMessageList("messages/outbox", success, error);
    }

    /**
     * Delivers the cached message list, then, unless only the cache is wanted,
     * fetches the list from the given relative URL.
     */
    private void getMessageList(String relativeUrl, final SuccessCallback success, final ErrorCallback error) {
        // Without the extra, the list is read from cache and also refreshed from the server. With
        // cache_only true and nothing cached, no callback fires at all.
        boolean isOnlyCache = mIntent.getBooleanExtra("cache_only", false);
        List<LinkedHashMap> cachedResponse = (List) DatabaseUtility.getCachedResponse(mIntent.getAction());

        if (cachedResponse != null) {
            ModelFactory.models(cachedResponse, Message.class, success, null);
        }

        if (!isOnlyCache) {
            Api.invoke(mIntent.getAction(), relativeUrl, Method.GET, null, new SuccessCallback() {
                @Override
                public void onSuccess(Object response) {
                    if (DatabaseUtility.responseHasChanged(mIntent.getAction(), response)) {
                        DatabaseUtility.cacheResponse(mIntent.getAction(), response);
                        ModelFactory.models((List) response, Message.class, success, error);
                    }
                }
            }, error);
        }
    }

    private void getMessageDetails(final SuccessCallback success, final ErrorCallback error) {
        final String messageId = mIntent.getStringExtra("message_id");
        // Keyed per message, e.g. ID "42" gives the key
        // "net.raltevel.intro.SERVICE_GET_MESSAGE_DETAILS42".
        final String cacheUri = mIntent.getAction() + messageId;
        LinkedHashMap cachedResponse = (LinkedHashMap) DatabaseUtility.getCachedResponse(cacheUri);

        if (cachedResponse != null) {
            ModelFactory.model(cachedResponse, Message.class, success, null);
        }

        // The ID is appended as a path segment, e.g. "message/details/42", while the request tag
        // stays the plain action.
        Api.invoke(mIntent.getAction(), "message/details/" + messageId, Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                // The server marks an opened message read, so the cached lists do too.
                updateCachedMessage("net.raltevel.intro.SERVICE_GET_INBOX_LIST", messageId, false);
                updateCachedMessage("net.raltevel.intro.SERVICE_GET_OUTBOX_LIST", messageId, false);
                // The change check and the cache both use the per-message key, so details for
                // different messages never overwrite each other.
                if (DatabaseUtility.responseHasChanged(cacheUri, response)) {
                    DatabaseUtility.cacheResponse(cacheUri, response);
                    ModelFactory.model((LinkedHashMap) response, Message.class, success, error);
                }
            }
        }, error);
    }

    private void createRequest(final SuccessCallback success, final ErrorCallback error) {
        // The extra must hold a Message parcel with a target and networks. Its networks are sent
        // as a list of their GUIDs in iteration order, e.g. two networks give two GUID strings.
        Message message = (Message) mIntent.getParcelableExtra("message");
        Map<String, Object> params = new HashMap<>();
        List<String> networkIds = new ArrayList<>();

        for (Network network : message.getNetworks()) {
            networkIds.add(network.getGuid());
        }

        params.put("id", message.getTarget().getGuid());
        params.put("networks", networkIds);
        params.put("message",  message.getBody());
        params.put("bounty", message.isCommissionShared());

        // The outbox refresh below reuses this intent, so its cache_only flag comes from this
        // request; its action is switched to the outbox list's, the cache key the outbox reads.
        Api.invoke(mIntent.getAction(), "message/request_intro", Method.POST, params, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                // The caller gets the raw reply before the refresh starts, so it never waits on,
                // or hears about, the outbox fetch.
                success.onSuccess(response);

                /**
                 * Refresh outbox to account for new message
                 */
                mIntent.setAction("net.raltevel.intro.SERVICE_GET_OUTBOX_LIST");
                // The result is discarded and failures are only logged; the refresh matters for
                // the outbox list it caches. ServiceAsyncTask hands over its own Intent, so the
                // action change also changes what its cancelApiRequest targets afterwards.
                getOutboxList(new SuccessCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // DO NOTHING
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(RalteVelException error) {
                        Logging.log(error);
                    }
                });
            }
        }, error);
    }

    private void acceptRequest(final SuccessCallback success, final ErrorCallback error) {
        // Accept and decline send the same two parameters to different URLs: the ID from
        // message_id and the text from message_body.
        final String messageId = mIntent.getStringExtra("message_id");
        String message = mIntent.getStringExtra("message_body");
        Map<String, Object> params = new HashMap<>();

        params.put("id", messageId);
        params.put("message", message);

        Api.invoke(mIntent.getAction(), "messages/accept", Method.POST, params, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                /**
                 * Update respective message cache elements
                 */
                updateCachedInboxList(messageId, Message.MessageStatus.MESSAGE_STATUS_ACCEPTED);

                // The cache is patched before success fires, so a caller that reloads the inbox
                // from cache in response already sees the new status.
                success.onSuccess(response);
            }
        }, error);
    }

    private void declineRequest(final SuccessCallback success, final ErrorCallback error) {
        final String messageId = mIntent.getStringExtra("message_id");
        String message = mIntent.getStringExtra("message_body");
        Map<String, Object> params = new HashMap<>();

        params.put("id",messageId);
        params.put("message", message);

        Api.invoke(mIntent.getAction(), "messages/decline", Method.POST, params, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                /**
                 * Update respective message cache elements
                 */
                updateCachedInboxList(messageId, Message.MessageStatus.MESSAGE_STATUS_DECLINED);

                // Same order as acceptRequest: the declined message is gone from the cached inbox
                // before success fires.
                success.onSuccess(response);
            }
        }, error);
    }

    private void deleteMessage(final SuccessCallback success, final ErrorCallback error) {
        final String messageId = mIntent.getStringExtra("message_id");
        Map<String, Object> params = new HashMap<>();

        params.put("id", messageId);

        // The message leaves the cached lists, so a cache-only reload does not bring it back, and
        // the raw API response goes to success.
        Api.invoke(mIntent.getAction(), "message/delete", Method.POST, params, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                // Removal is attempted in both lists whether or not the message appears in each; a
                // list that is not cached is left alone.
                updateCachedMessage("net.raltevel.intro.SERVICE_GET_INBOX_LIST", messageId, true);
                updateCachedMessage("net.raltevel.intro.SERVICE_GET_OUTBOX_LIST", messageId, true);
                success.onSuccess(response);
            }
        }, error);
    }

    /**
     * Removes a message from a cached message list (deleted) or marks it read there (opened), if
     * that list is cached.
     */
    private void updateCachedMessage(String cacheKey, String messageId, boolean remove) {
        // The list is rebuilt rather than edited in place, keeping every other entry in its order.
        List<LinkedHashMap> cachedMessages = (List) DatabaseUtility.getCachedResponse(cacheKey);

        if (cachedMessages != null) {
            List<LinkedHashMap> messages = new ArrayList<>();
            for (LinkedHashMap message : cachedMessages) {
                // Appending "" turns whatever type the parsed id has into text, e.g. a number 42
                // becomes "42" and matches ID "42"; an entry with no id gives "null".
                if (!messageId.equals(message.get("id") + "")) {
                    messages.add(message);
                } else if (!remove) {
                    ((Map) message.get("header")).put("unread", false);
                    // When marking read, the entry's "header" map is changed in place, so each
                    // matching entry is expected to carry one.
                    messages.add(message);
                }
            }
            // The list is written back even when no entry matched, in which case its content is
            // unchanged.
            DatabaseUtility.cacheResponse(cacheKey, messages);
        }
    }

    /**
     * Updates the cached Inbox message list after a message was accepted or declined.
     * A declined message is removed from the list, otherwise its status is updated.
     *
     * @param messageId - The message ID.
     * @param updatedStatus - The new status for the message
     */
    private void updateCachedInboxList(String messageId, Message.MessageStatus updatedStatus) {
        List<LinkedHashMap> cachedMessages = (List) DatabaseUtility.getCachedResponse("net.raltevel.intro.SERVICE_GET_INBOX_LIST");
        List<Message> messages;

        // With no inbox list cached there is nothing to update.
        if (cachedMessages == null) {
            return;
        }

        try {
            // The throwing overload returns the mapped list directly; if any entry fails to map,
            // the cache is left as it was.
            messages = ModelFactory.models(cachedMessages, Message.class);
        } catch (InvalidMappingException ex) {
            Logging.log(ex);
            return;
        }

        Message requiredMessage = null;

        // Locate the message with the given ID
        for (Message message : messages) {
            // Unlike updateCachedMessage, this matches on the model's GUID rather than the raw id
            // field, and stops at the first match.
            if (message.getGuid().equals(messageId)) {
                requiredMessage = message;
                break;
            }
        }

        // Remove a declined message from the list, otherwise update its status
        if (updatedStatus == Message.MessageStatus.MESSAGE_STATUS_DECLINED && requiredMessage != null) {
            messages.remove(requiredMessage);
        } else if (requiredMessage != null) {
            // Any status other than declined, including accepted, only changes the model. An ID
            // not in the list changes nothing, but the list is still rewritten.
            requiredMessage.setStatus(updatedStatus);
        }

        // Update the cache
        List<Map> inboxMessages = new ArrayList<>();

        for (Message message : messages) {
            // Entries are stored as toMap output, so after an accept or decline the inbox cache
            // holds the model's map form rather than the raw server reply.
            inboxMessages.add(message.toMap());
        }

        DatabaseUtility.cacheResponse("net.raltevel.intro.SERVICE_GET_INBOX_LIST", inboxMessages);
    }
}
