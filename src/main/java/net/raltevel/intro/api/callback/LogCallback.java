/*
 * Empty log listener whose onLog drops both the text and its log type.
 */
package net.raltevel.intro.api.callback;

import net.raltevel.intro.models.Log;

public class LogCallback implements Callback.onLog
{
    @Override
    public void onLog(String text, Log.LogType logType) {

    }
}
