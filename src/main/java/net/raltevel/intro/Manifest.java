/*
 * Holds the app's custom cloud-to-device message permission name as a constant string.
 */
package net.raltevel.intro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.raltevel.intro.permission.C2D_MESSAGE";
    }
}
