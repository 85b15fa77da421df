/*
 * Carries an optional message; the no-argument constructor leaves it null.
 */
package net.raltevel.intro.services.events;

/**
 * @class ServiceCompleteEvent
 */
public class ServiceCompleteEvent {
    public String message;

    public ServiceCompleteEvent(){}

    public ServiceCompleteEvent(String m) { message = m; }
}
