/*
 * Declares an empty class with no fields or methods.
 */
package net.raltevel.intro.utility;

public class ProgressState {
}
