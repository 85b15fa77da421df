package net.raltevel.intro.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.models.Log;

/**
 * Class allows you to read properties from the System.properties file.
 *
 */
public class SystemProperties {
    private static Properties properties;
    private static final String FILE_NAME = "System.properties";

    /**
     * Properties are loaded lazily on the first read. A plain key takes precedence over its
     * environment-prefixed form. For example, with env=prod, "apiUrl" falls back to "prod.apiUrl".
     */
    public static String read(String key) {
        if(properties == null) {
            loadProperties();
        }

        //Try to find a value for the key independent of the environment
        String ret = properties.getProperty(key, null);
        if(ret == null) {
            //Find the targeted environment
            String env = properties.getProperty("env");
            //Look up the key using the environment
            ret = properties.getProperty(env + "." + key, null);
        }
        return ret;
    }

    /**
     * If the asset cannot be opened, properties stays empty but non-null. It is never reloaded, so
     * every read then returns null.
     */
    private static void loadProperties() {
        Context context = IntroApplication.getAppContext();
        properties = new Properties();
        try {
            Resources resources = context.getResources();
            AssetManager assetManager = resources.getAssets();
            try (InputStream inputStream = assetManager.open(FILE_NAME)) {
                properties.load(inputStream);
            }
        } catch (IOException exception) {
            Logging.log(exception.toString(), Log.LogType.LOG_TYPE_ERROR);
        }
    }
}
