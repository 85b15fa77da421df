/*
 * Adds nothing to RalteVelException but its type. Of its constructors getException calls only the
 * four-argument one, so the title and client message come from resources and the code is 650.
 */
package net.raltevel.intro.exceptions;

/**
 * Returned by RalteVelException.getException for server code 650, carrying the record-not-found title
 * and client message from string resources.
 */
public class RecordNotFoundException extends RalteVelException
{
    public RecordNotFoundException() {
        super();
    }

    public RecordNotFoundException(String clientMessage) {
        super(clientMessage);
    }

    public RecordNotFoundException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public RecordNotFoundException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public RecordNotFoundException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    /**
     * Delegates entirely; Throwable.toString already names this subclass.
     */
    @Override
    public String toString() {
        return super.toString();

    }
}
