/*
 * Adds no fields or behavior to RalteVelException, so it differs from the base only by its type,
 * which a catch clause or instanceof check can tell apart. Its constructors mirror the parent's
 * five and pass every argument straight through.
 */
package net.raltevel.intro.exceptions;

/**
 * Neither RalteVelException.getException overload builds this type; every constructor forwards to
 * RalteVelException, which picks the getMessage() text.
 */
public class AuthenticationException extends RalteVelException
{
    public AuthenticationException() {
        super();
    }

    public AuthenticationException(String clientMessage) {
        super(clientMessage);
    }

    public AuthenticationException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public AuthenticationException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public AuthenticationException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    /**
     * Throwable.toString prints getClass().getName(), so the dump starts with this class's name.
     */
    @Override
    public String toString(){
        return super.toString();
    }
}
