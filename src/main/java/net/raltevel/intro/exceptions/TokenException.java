package net.raltevel.intro.exceptions;

/**
 * Returned by RalteVelException.getException for server code 13001, with the token title and client
 * message from string resources.
 */
public class TokenException extends RalteVelException
{
    public TokenException() {
        super();
    }

    public TokenException(String clientMessage) {
        super(clientMessage);
    }

    public TokenException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public TokenException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public TokenException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    @Override
    public String toString(){
        return super.toString();
    }
}
