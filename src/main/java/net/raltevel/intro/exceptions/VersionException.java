package net.raltevel.intro.exceptions;

/**
 * Returned by RalteVelException.getException for server code 9999, with the version title and client
 * message from string resources.
 */
public class VersionException extends RalteVelException
{
    public VersionException() {
        super();
    }

    public VersionException(String clientMessage) {
        super(clientMessage);
    }

    public VersionException(String serverMessage, int code) {
        super(serverMessage, code);
    }

    public VersionException(String serverMessage, String clientMessage, int code) {
        super(serverMessage, clientMessage, code);
    }

    public VersionException(String title, String serverMessage, String clientMessage, int code) {
        super(title, serverMessage, clientMessage, code);
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
