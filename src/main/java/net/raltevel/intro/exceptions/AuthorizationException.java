/*
 * Carries no state of its own beyond RalteVelException. Each constructor hands its arguments to
 * the matching parent constructor, which decides whether getMessage() returns the client text or
 * the server text.
 */
package net.raltevel.intro.exceptions;

/**
 * Returned by RalteVelException.getException for server code 9955, with the authorization title and
 * client message from string resources.
 */
public class AuthorizationException extends RalteVelException
{
    public AuthorizationException() {
        super();
    }

    public AuthorizationException(String clientMessage) {
        super(clientMessage);
    }

    public AuthorizationException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public AuthorizationException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public AuthorizationException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    /**
     * A plain pass-through; the parent's multi-line dump still names this class first.
     */
    @Override
    public String toString(){
        return super.toString();

    }
}
