/*
 * Type-only subclass built by getException for a Volley TimeoutError, with code -1001, server
 * message "Timeout" and the timeout title and message from resources; the other constructors and
 * toString only delegate.
 */
package net.raltevel.intro.exceptions;

public class TimeoutException extends RalteVelException
{
    public TimeoutException() {
        super();
    }

    public TimeoutException(String clientMessage) {
        super(clientMessage);
    }

    public TimeoutException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public TimeoutException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public TimeoutException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    @Override
    public String toString(){
        return super.toString();

    }

}
