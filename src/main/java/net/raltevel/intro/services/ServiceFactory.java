/*
 * Creates a service by reflection from a fully qualified class name, using its no-argument
 * constructor. On any failure it logs the error and returns null.
 */
package net.raltevel.intro.services;

import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;

public class ServiceFactory {

    public static <T extends AbstractService> T service(String clsName) {
        T service = null;

        try {
            service = (T) Class.forName(clsName).newInstance();
        } catch (Exception e) {
            Logging.log("Service factory failed: " + e.toString(), Log.LogType.LOG_TYPE_ERROR);
        }

        return service;
    }
}
