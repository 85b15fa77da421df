/*
 * Reports device and app details. The device name and OS release come from Build, and the app's
 * version code and name come from the package manager through the application context. Each
 * version getter logs any lookup exception as an error and returns its fixed default instead.
 */
package net.raltevel.intro.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.models.Log;

public class DeviceInfo {

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. Manufacturer M with model M 1 gives M 1, but m with M 1
        // gives m M 1.
        if (model.startsWith(manufacturer)) {
            return model; // Avoid repeating the manufacturer at the beginning of the device name
        } else {
            return manufacturer + " " + model;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getAppVersionCode() {
        Context context = IntroApplication.getAppContext();
        int versionCode = 1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        }catch(Exception ex) {
            Logging.log(ex.toString(), Log.LogType.LOG_TYPE_ERROR);
        }
        return versionCode;
    }

    public static String getAppVersionName() {
        Context context = IntroApplication.getAppContext();
        String versionName = "0.1.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        }catch(Exception ex) {
            Logging.log(ex.toString(), Log.LogType.LOG_TYPE_ERROR);
        }
        return versionName;
    }
}
