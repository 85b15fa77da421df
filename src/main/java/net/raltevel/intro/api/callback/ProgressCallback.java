/*
 * Empty progress listener; onProgress drops every value passed to it.
 */
package net.raltevel.intro.api.callback;

public class ProgressCallback implements Callback.onProgress {
    @Override
    public void onProgress(double progress) {

    }
}
