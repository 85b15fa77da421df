/*
 * Builds an Intent that records the service's class name in class_name and sets the action the
 * service dispatches on.
 */
package net.raltevel.intro.services;

import android.content.Context;
import android.content.Intent;

public class ServiceIntent extends Intent {

    public ServiceIntent(Context packageContext, Class<?> cls, String action) {
        super(packageContext, cls);
        putExtra("class_name", cls.getName());
        setAction(action);
    }
}
