/*
 * Type-only subclass built by getException for a Volley NoConnectionError, with code -1009 and the
 * no-internet title and message from resources. That branch is tested before NetworkError, so a
 * missing connection lands here and not in NetworkException.
 */
package net.raltevel.intro.exceptions;

public class NoConnectionException extends RalteVelException
{
    public NoConnectionException() {
        super();
    }

    public NoConnectionException(String clientMessage) {
        super(clientMessage);
    }

    public NoConnectionException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public NoConnectionException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public NoConnectionException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    @Override
    public String toString(){
        return super.toString();

    }
}
