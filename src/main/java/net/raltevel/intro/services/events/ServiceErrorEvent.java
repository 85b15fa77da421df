/*
 * Wraps one RalteVelException in a public field so a service error travels as a single object.
 */
package net.raltevel.intro.services.events;

import net.raltevel.intro.exceptions.RalteVelException;

/**
 * @class ServiceErrorEvent
 */
public class ServiceErrorEvent {
    public RalteVelException exception;

    public ServiceErrorEvent(RalteVelException ex) {
        exception = ex;
    }
}
