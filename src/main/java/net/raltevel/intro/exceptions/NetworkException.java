/*
 * Type-only subclass built by getException for a Volley NetworkError that is not a
 * NoConnectionError, with code 302 and server message "Volley Network Error"; its constructors and
 * toString only delegate.
 */
package net.raltevel.intro.exceptions;

public class NetworkException extends RalteVelException
{
    public NetworkException() {
        super();
    }

    public NetworkException(String clientMessage) {
        super(clientMessage);
    }

    public NetworkException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public NetworkException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public NetworkException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    @Override
    public String toString() {
        return super.toString();

    }

}
