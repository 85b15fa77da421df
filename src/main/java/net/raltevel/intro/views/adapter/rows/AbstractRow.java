/*
 * Empty base type extended by the row builder classes; it declares no members.
 */
package net.raltevel.intro.views.adapter.rows;

public abstract class AbstractRow {
}
