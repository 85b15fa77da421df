/*
 * Type-only subclass whose constructors mirror RalteVelException's and forward unchanged. With the
 * two-argument form getMessage() yields the server text; the three- and four-argument forms make
 * it the client text instead.
 */
package net.raltevel.intro.exceptions;

/**
 * Returned by RalteVelException.getException for server code 7625, carrying the invalid-mapping title
 * and client message from string resources.
 */
public class InvalidMappingException extends RalteVelException
{
    public InvalidMappingException() {
        super();
    }

    public InvalidMappingException(String clientMessage) {
        super(clientMessage);
    }

    public InvalidMappingException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public InvalidMappingException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public InvalidMappingException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    /**
     * Output is the parent's field dump, headed by this class name.
     */
    @Override
    public String toString(){
        return super.toString();

    }
}
