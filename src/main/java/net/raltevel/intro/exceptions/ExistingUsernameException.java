/*
 * Holds no fields beyond its parent, so callers can catch this case by type. The four-argument
 * constructor is the one getException uses, passing resource strings for the title and client
 * message along with the server's own text.
 */
package net.raltevel.intro.exceptions;

/**
 * Returned by RalteVelException.getException for server code 2000, carrying the existing-username
 * title and client message from string resources.
 */
public class ExistingUsernameException extends RalteVelException
{
    public ExistingUsernameException() {
        super();
    }

    public ExistingUsernameException(String clientMessage) {
        super(clientMessage);
    }

    /**
     * With this form getMessage() returns the server text, because the parent passes it to
     * Exception.
     */
    public ExistingUsernameException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public ExistingUsernameException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public ExistingUsernameException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    @Override
    public String toString(){
        return super.toString();
    }
}
