/*
 * Base exception for the app, carrying a title, a user-facing client message, the server's
 * message, a numeric code and a stack text sent by the server. Jackson can fill the last three
 * from the JSON keys message, code and stack, and fill does the same from a map. The two
 * getException overloads turn either a server code or a Volley error into the matching subclass,
 * reading the title and client message from string resources through IntroApplication's context,
 * and the throwException pair throws that result. Which constructor runs decides what getMessage()
 * returns, and toString prints the fields together with the stack trace.
 */
package net.raltevel.intro.exceptions;

import android.content.res.Resources;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Map;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.utility.MappingUtility;

/**
 * Unknown JSON keys are skipped instead of failing deserialization, so an error body may carry
 * extra fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RalteVelException extends Exception {

    private String title;
    private String clientMessage;
    @JsonProperty("message")
    private String serverMessage;
    @JsonProperty("code")
    private int code;
    /**
     * Holds stack text supplied by the server; it is separate from the Throwable stack trace that
     * toString prints.
     */
    @JsonProperty("stack")
    private String stack;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClientMessage() {
        return clientMessage;
    }

    public void setClientMessage(String clientMessage) {
        this.clientMessage = clientMessage;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    //External non server messages
    public RalteVelException() {
        super();
    }

    //External non server messages
    public RalteVelException(String clientMessage) {
        // getMessage() returns the client text.
        super(clientMessage);
        this.clientMessage = clientMessage;
    }

    //These are meant for general server errors that don't have codes mapped yet
    public RalteVelException(String serverMessage, int code) {
        // Here getMessage() is the server text, because no client message exists.
        super(serverMessage);
        this.serverMessage = serverMessage;
        this.code = code;
    }

    //These are for when the server doesn't approve of something
    public RalteVelException(String serverMessage, String clientMessage, int code) {
        // The Throwable message is the client text; the server text is kept only in serverMessage.
        super(clientMessage);
        this.serverMessage = serverMessage;
        this.clientMessage = clientMessage;
        this.code = code;
    }

    //These are for when the server doesn't approve of something
    public RalteVelException(String title, String serverMessage, String clientMessage, int code) {
        super(clientMessage);
        this.title = title;
        this.serverMessage = serverMessage;
        this.clientMessage = clientMessage;
        this.code = code;
    }

    public RalteVelException(Map<String, Object> mapping) {
        // Only code, serverMessage and stack come from the map; getMessage() stays null because no
        // message reaches Exception.
        fill(mapping);
    }

    public RalteVelException(Exception exception) {
        // Wraps any other exception: its class name and message become serverMessage, and its
        // stack trace replaces this one's, while getMessage() stays null and code stays 0. For an
        // IOException with message "x", serverMessage is "class:java.io.IOException message:x".
        this.setServerMessage("class:" + exception.getClass().getName() + " message:" + exception.getMessage());
        this.setStackTrace(exception.getStackTrace());
    }

    /**
     * Holds the same eleven values as the int constants below; getException switches on the int
     * constants, not on this enum.
     */
    public enum Code {
        AUTHORIZATION           (9955),
        TOKEN                   (13001),
        VERSION                 (9999),
        LOGIN                   (1100),
        EXISTING_USERNAME       (2000),
        NONEXISTING_USERNAME    (1900),
        RECORD_NOT_FOUND        (650),
        INVALID_MAPPING         (7625),
        SERVICE_NOT_FOUND       (404),
        NOT_VERIFIED            (1350),
        SERVER_IS_DOWN          (500);



        private int code;

        Code(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    //try and stay similar to the server for these... save yourself a headache
    public static final int AUTHORIZATION_CODE           = 9955;
    public static final int TOKEN_CODE                   = 13001;
    public static final int VERSION_CODE                 = 9999;
    public static final int LOGIN_CODE                   = 1100;
    public static final int EXISTING_USERNAME_CODE       = 2000;
    public static final int NONEXISTING_USERNAME_CODE    = 1900;
    public static final int RECORD_NOT_FOUND_CODE        = 650;
    public static final int INVALID_MAPPING_CODE         = 7625;
    public static final int SERVICE_NOT_FOUND_CODE       = 404;
    public static final int NOT_VERIFIED_CODE            = 1350;
    public static final int SERVER_IS_DOWN_CODE          = 500;

    /**
     * Throws whatever getException builds for the code, so the thrown type may be a subclass.
     */
    public static void throwException(int code, String serverMessage) throws RalteVelException {
        throw getException(code, serverMessage);
    }

    /**
     * Resources come from IntroApplication.getAppContext(), so the application context must be
     * available before this runs. Each mapped code gets its subclass with a resource title and
     * client message, and the passed server text and code are kept as given. For example, code
     * 1100 with text "bad password" yields a LoginException whose getMessage() is the login client
     * message and whose getServerMessage() is "bad password".
     */
    public static RalteVelException getException(int code, String serverMessage) {
        Resources resources = IntroApplication.getAppContext().getResources();

        RalteVelException exception;
        switch (code) {
            case AUTHORIZATION_CODE:
                exception = new AuthorizationException(resources.getString(R.string.exception_authorization_title), serverMessage, resources.getString(R.string.exception_authorization_message), code);
                break;

            case TOKEN_CODE:
                exception = new TokenException(resources.getString(R.string.exception_token_title), serverMessage, resources.getString(R.string.exception_token_message), code);
                break;

            case VERSION_CODE:
                exception = new VersionException(resources.getString(R.string.exception_version_title), serverMessage, resources.getString(R.string.exception_version_message), code);
                break;

            case LOGIN_CODE:
                exception = new LoginException(resources.getString(R.string.exception_login_title), serverMessage, resources.getString(R.string.exception_login_message), code);
                break;

            case EXISTING_USERNAME_CODE:
                exception = new ExistingUsernameException(resources.getString(R.string.exception_existing_username_title), serverMessage, resources.getString(R.string.exception_existing_username_message), code);
                break;

            case NONEXISTING_USERNAME_CODE:
                exception = new NonexistantUsernameException(resources.getString(R.string.exception_nonexistent_username_title), serverMessage, resources.getString(R.string.exception_nonexistent_username_message), code);
                break;

            case RECORD_NOT_FOUND_CODE:
                exception = new RecordNotFoundException(resources.getString(R.string.exception_record_not_found_title), serverMessage, resources.getString(R.string.exception_record_not_found_message), code);
                break;

            case INVALID_MAPPING_CODE:
                exception = new InvalidMappingException(resources.getString(R.string.exception_invalid_mapping_title), serverMessage, resources.getString(R.string.exception_invalid_mapping_message), code);
                break;

            case NOT_VERIFIED_CODE:
                exception = new NotVerifiedException(resources.getString(R.string.exception_not_verified_title), serverMessage, resources.getString(R.string.exception_not_verified_message), code);
                break;

            case SERVER_IS_DOWN_CODE:
                // Code 500 pairs the server-down title with the same client message that the
                // Volley ServerError branch uses.
                exception = new BadServerResponseException(resources.getString(R.string.exception_server_down_error_title), serverMessage, resources.getString(R.string.exception_server_error_message), code);
                break;

            // Codes without a case, including 404, become a plain RalteVelException with no title or
            // client message, so getMessage() is the server text.
            default:
                exception = new RalteVelException(serverMessage, code);
                break;
        }

        return exception;
    }

    public static void throwException(VolleyError error) throws RalteVelException {
        throw getException(error);
    }

    /**
     * Picks a subclass by the runtime type of the Volley error, with a fixed server message and a
     * hard-coded code in place of any server value.
     */
    public static RalteVelException getException(VolleyError error) {
        Resources resources = IntroApplication.getAppContext().getResources();
        RalteVelException exception;

        if (error instanceof TimeoutError) {
            exception = new TimeoutException(resources.getString(R.string.exception_timeout_title), "Timeout", resources.getString(R.string.exception_timeout_message), -1001);

        } else if (error instanceof ServerError) {
            exception = new BadServerResponseException(resources.getString(R.string.exception_server_error_title), "Volley Server Error", resources.getString(R.string.exception_server_error_message), -1011);

        } else if (error instanceof ParseError) {
            exception = new ParseException(resources.getString(R.string.exception_parse_error_title), "Volley Parse Error", resources.getString(R.string.exception_parse_error_message), 303);

        } else if (error instanceof NoConnectionError) {
            // Tested before NetworkError because Volley's NoConnectionError extends NetworkError;
            // in the other order this branch could never be reached.
            exception = new NoConnectionException(resources.getString(R.string.exception_no_internet_title), "Volley Connection Error", resources.getString(R.string.exception_no_internet_message), -1009);

        } else if (error instanceof NetworkError) {
            exception = new NetworkException(resources.getString(R.string.exception_network_title), "Volley Network Error", resources.getString(R.string.exception_network_message), 302);

        } else if (error instanceof AuthFailureError) {
            // An AuthFailureError reuses the login title and message, with code 401.
            exception = new LoginException(resources.getString(R.string.exception_login_title), "Volley Authorization Error", resources.getString(R.string.exception_login_message), 401);

        } else {
            // Anything else, a null error included since instanceof is then false, becomes a base
            // RalteVelException with the unknown title and code -998.
            exception = new RalteVelException(resources.getString(R.string.exception_unknown_title), "Volley Unknown Error", resources.getString(R.string.exception_unknown_message), -998);
        }

        return exception;
    }

    /**
     * Overwrites code, serverMessage and stack from the map, passing 0, "" and "" as the fallback
     * values to MappingUtility.getValue; title and clientMessage are left untouched.
     */
    public void fill(Map<String, Object> mapping){
        code = MappingUtility.getValue(mapping, "code", 0);
        serverMessage = MappingUtility.getValue(mapping, "message", "");
        stack = MappingUtility.getValue(mapping, "stack", "");
    }

    //custom toString
    @Override
    public String toString() {
        // super.toString() gives the runtime class name and getLocalizedMessage(), so each
        // subclass shows its own name here.
        String retString = super.toString();
        retString += "\nserver message: " + serverMessage;
        retString += "\nclient message: " + clientMessage;
        // getMessage() repeats either the client text or the server text, depending on which
        // constructor ran.
        retString += "\nmessage: " + getMessage();
        retString += "\ncode: " + code;
        // Prints the Throwable stack trace, not the server-supplied stack field.
        retString += "\nstack trace: " + Arrays.toString(this.getStackTrace());
        return retString;
    }
}
