/*
 * Registers and unregisters the device for push messages through Google Cloud Messaging when
 * Google Play services is available. Registration asks GCM for a token, sends it to the server
 * under device/update, and stores the token with the app version only after the server accepts it;
 * unregistering clears the stored token. Failures are logged, and the success and error callbacks
 * are never called for these two actions.
 */
package net.raltevel.intro.services;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request.Method;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.api.Api;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.ProgressCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.DeviceInfo;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.SystemProperties;
import net.raltevel.intro.utility.UserState;

public class GcmService extends AbstractService {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";

    @Override
    public void execute(Intent intent, SuccessCallback successCallback, ErrorCallback errorCallback, ProgressCallback progressCallback) {
        // mIntent is kept because the server request made during registration reuses its action.
        this.mIntent = intent;
        String action = mIntent.getAction();

        if (action.equals("net.raltevel.intro.SERVICE_REGISTER_GCM")) {
            registerWithGcm();
        } else if (action.equals("net.raltevel.intro.SERVICE_UNREGISTER_GCM")) {
            unregisterWithGcm();
        } else {
            errorCallback.onError(new RalteVelException(
                "Action not found:" + action + " for class:" + this.getClass().getName(),
                RalteVelException.Code.SERVICE_NOT_FOUND.getCode()));
        }
    }

    /**
     * Does nothing unless Play services reports success. A token is requested again when none is
     * stored or when it was stored under another app version, e.g. saved under "1.2" while running
     * "1.3".
     */
    private void registerWithGcm() {
        if (checkPlayServices()) {
            String regId = UserState.getPushToken();

            // check if we have a token and the current version
            if (regId == null || !UserState.getPushTokenAppVersion().equals(DeviceInfo.getAppVersionName())) {
                try {
                    Context context = IntroApplication.getAppContext();
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

                    // not needed if we have a valid token already
                    regId = gcm.register(SystemProperties.read("push_notification_id"));

                    // register for push with raltevel
                    // The version and token are stored only once the server has taken the token.
                    // Server failures are only logged. If gcm.register or the server request
                    // fails, nothing is stored and the next call tries again.
                    registerIdWithRalteVel(regId);
                } catch (IOException ex) {
                    Logging.log(new RalteVelException(ex));
                }
            }
        }
    }

    private void registerIdWithRalteVel(final String regId) {
        // The token travels in the path of a GET that reuses this intent's action. Success stores
        // the current app version and then the token, which is what the version check above
        // compares against.
        Api.invoke(mIntent.getAction(), "device/update/" + regId, Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {
                Logging.log("register success", Log.LogType.LOG_TYPE_PUSH_NOTIFICATION);
                UserState.setPushTokenAppVersion(DeviceInfo.getAppVersionName());
                UserState.setPushToken(regId);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException e) {
                Logging.log(e);
            }
        });
    }

    /**
     * The stored token is cleared only if gcm.unregister returns normally; an IOException is
     * logged and leaves it in place. Nothing is sent to the server.
     */
    private void unregisterWithGcm() {
        if (checkPlayServices()) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(IntroApplication.getAppContext());
                gcm.unregister();
                // remove the stored token
                UserState.setPushToken(null);
            } catch (IOException ex) {
                Logging.log(new RalteVelException(ex));
            }
        }
    }

    /**
     * Any result other than ConnectionResult.SUCCESS, such as a missing or outdated Play services
     * install, returns false, and both callers then do nothing.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(IntroApplication.getAppContext());
        return resultCode == ConnectionResult.SUCCESS;
    }
}
