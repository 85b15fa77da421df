package net.raltevel.intro.exceptions;

/**
 * Returned by RalteVelException.getException for server code 1900; the class name is spelled as it
 * stands, unlike the nonexistent string resources.
 */
public class NonexistantUsernameException extends RalteVelException
{
    public NonexistantUsernameException() {
        super();
    }

    public NonexistantUsernameException(String clientMessage) {
        super(clientMessage);
    }

    public NonexistantUsernameException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public NonexistantUsernameException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public NonexistantUsernameException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    @Override
    public String toString(){
        return super.toString();
    }
}
