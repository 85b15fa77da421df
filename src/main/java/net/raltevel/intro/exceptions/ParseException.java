/*
 * Type-only subclass built by getException for a Volley ParseError, with code 303 and server
 * message "Volley Parse Error"; its constructors and toString simply delegate to
 * RalteVelException.
 */
package net.raltevel.intro.exceptions;

public class ParseException extends RalteVelException
{
    public ParseException() {
        super();
    }

    public ParseException(String clientMessage) {
        super(clientMessage);
    }

    public ParseException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public ParseException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public ParseException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    @Override
    public String toString() {
        return super.toString();

    }

}
