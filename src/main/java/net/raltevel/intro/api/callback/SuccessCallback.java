/*
 * Empty success listener that implements the raw interface, so onSuccess accepts any Object.
 */
package net.raltevel.intro.api.callback;

public class SuccessCallback implements Callback.onSuccess {
    @Override
    public void onSuccess(Object o) {

    }
}
