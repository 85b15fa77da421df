/*
 * Empty implementation of the error listener; onError ignores the exception it is handed.
 */
package net.raltevel.intro.api.callback;

import net.raltevel.intro.exceptions.RalteVelException;

public class ErrorCallback implements Callback.onError
{
    @Override
    public void onError(RalteVelException exception) {

    }
}
