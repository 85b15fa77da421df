/*
 * These are static getters: the API version and URL are read from SystemProperties on every call,
 * and the app name is a fixed string.
 */
package net.raltevel.intro.utility;

public  class AppState {

    public static String getApiVersion() {
        return SystemProperties.read("apiVersion");
    }

    public static String getApiUrl() {
        return SystemProperties.read("apiUrl");
    }

    public static String getAppName() {
        return "Who@ Intro";
    }

}
