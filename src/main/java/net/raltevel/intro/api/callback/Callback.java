/*
 * Groups four single-method listener interfaces: one for a typed result, one for a
 * RalteVelException, one for log text with its type, and one for a progress value.
 */
package net.raltevel.intro.api.callback;

import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Log;

public class Callback {
    public interface onSuccess<T> {
        void onSuccess(T t);
    }

    public interface onError {
        void onError(RalteVelException exception);
    }

    public interface onLog {
        void onLog(String text, Log.LogType logType);
    }

    public interface onProgress {
        void onProgress(double progress);
    }

}
