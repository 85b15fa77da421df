/*
 * Type-only subclass of RalteVelException. getException returns it for server code 500 and for a
 * Volley ServerError, the latter with code -1011 and server message "Volley Server Error". All
 * constructors and toString forward to the parent.
 */
package net.raltevel.intro.exceptions;

public class BadServerResponseException extends RalteVelException
{
    public BadServerResponseException() {
        super();
    }

    public BadServerResponseException(String clientMessage) {
        super(clientMessage);
    }

    public BadServerResponseException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public BadServerResponseException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public BadServerResponseException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    @Override
    public String toString(){
        return super.toString();
    }
}
