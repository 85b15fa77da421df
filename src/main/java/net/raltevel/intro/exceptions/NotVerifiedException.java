/*
 * Subclass with no added state; all five constructors delegate to RalteVelException unchanged.
 * Under getException the server's text stays in getServerMessage(), while getMessage() returns the
 * resource client message.
 */
package net.raltevel.intro.exceptions;

/**
 * Returned by RalteVelException.getException for server code 1350, with the not-verified title and
 * client message from string resources.
 */
public class NotVerifiedException extends RalteVelException
{
    public NotVerifiedException() {
        super();
    }

    public NotVerifiedException(String clientMessage) {
        super(clientMessage);
    }

    public NotVerifiedException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public NotVerifiedException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public NotVerifiedException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    /**
     * toString adds nothing; the parent output already starts with this class name.
     */
    @Override
    public String toString(){
        return super.toString();
    }
}
