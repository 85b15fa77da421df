// Small stand-in for Google Play services, written from this app's calls (services/GcmService,
// gcm/GcmIntentService). Stands for com.google.android.gms.gcm.GoogleCloudMessaging, the device's
// side of push messaging: registering gives an id made from the app's package and the sender ids
// (the same for the same app and senders), unregistering forgets it, and a received push intent
// is told apart by its "message_type" extra (none means a regular message).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String TAG = "GoogleCloudMessaging";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;
    private String mRegistrationId;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new GoogleCloudMessaging(app != null ? app : context);
        }
        return sInstance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        for (String senderId : senderIds) {
            if (senderId == null || senderId.isEmpty()) {
                throw new IOException("INVALID_SENDER");
            }
        }
        try {
            String key = mContext.getPackageName() + "|" + String.join(",", senderIds);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (byte b : digest) {
                id.append(String.format("%02x", b));
            }
            mRegistrationId = id.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IOException(ex);
        }
        Log.i(TAG, "registered " + mContext.getPackageName() + " as " + mRegistrationId);
        return mRegistrationId;
    }

    public synchronized void unregister() throws IOException {
        Log.i(TAG, "unregistered " + mRegistrationId);
        mRegistrationId = null;
    }

    /** The message type of a received push intent; null for any other intent. */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
