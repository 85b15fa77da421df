/*
 * Handles a RalteVelException in a fixed order. It fills in a default client message and title
 * where the exception lacks them, logs it as an error, then shows it unless its code says
 * otherwise. Code 0 skips code handling and shows the error. Token and authorization codes also
 * clear the stored and API tokens and open login. NOT_VERIFIED suppresses the message.
 */
package net.raltevel.intro.utility;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.Api;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Log;

public class ErrorHandler {

    public static void processError(RalteVelException exception, String clientMessage) {
        processError(exception, clientMessage, null);
    }

    public static void processError(RalteVelException exception, String clientMessage, String message) {

        // The clientMessage argument is only a fallback; a message already on the exception is
        // kept.
        if(exception.getClientMessage() == null) {
            exception.setClientMessage(clientMessage);
        }

        if(exception.getTitle() == null) {
            exception.setTitle(IntroApplication.getAppContext().getString(R.string.error_title_default));
        }

        Logging.log(message == null?"Error: " + exception.toString():"Error: " + exception.toString() + " " + message, Log.LogType.LOG_TYPE_ERROR);

        boolean showError = true;
        if(exception.getCode() != 0) {
            showError = handleCode(exception.getCode());
        }

        if (showError) {
            NotificationManager.showError(exception.getTitle(), exception.getClientMessage());
        }
    }

    private static boolean handleCode(int code) {
        if(code == RalteVelException.Code.TOKEN.getCode() || code == RalteVelException.Code.AUTHORIZATION.getCode()) {
            UserState.setAuthToken(null);
            Api.setApiToken(null);
            ViewManager.login();
        }else if(code == RalteVelException.Code.NOT_VERIFIED.getCode()) {
            return false;
        }

        return true;
    }

}
