/*
 * Type-only subclass that getException returns both for server code 1100 and for a Volley
 * AuthFailureError, the latter with code 401; both paths use the login title and message from
 * resources.
 */
package net.raltevel.intro.exceptions;

public class LoginException extends RalteVelException
{
    public LoginException() {
        super();
    }

    public LoginException(String clientMessage) {
        super(clientMessage);
    }

    public LoginException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public LoginException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public LoginException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    @Override
    public String toString(){
        return super.toString();

    }
}
