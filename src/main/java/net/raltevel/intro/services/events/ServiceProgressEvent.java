/*
 * Holds a single float progress value, stored as given.
 */
package net.raltevel.intro.services.events;

/**
 * @class ServiceProgressEvent
 */
public class ServiceProgressEvent {
    public float progress;

    public ServiceProgressEvent(float f){ progress = f; }
}
