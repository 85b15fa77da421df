/*
 * Loads typefaces from the app's "fonts/" asset folder for a fixed set of font files, with each
 * public getter passing one file name to the private type() helper. typeFactory maps the integer
 * codes 1 to 5 to those getters. Font loading does not throw to callers: a failure is logged as an
 * error and the platform's default normal typeface is returned instead.
 */
package net.raltevel.intro.utility.typeface;

import android.graphics.Typeface;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;

public class FontUtility {
    public static Typeface lato(){
        return type("Lato-Reg.ttf");
    }

    public static Typeface latoLight(){
        return type("Lato-Lig.ttf");
    }

    public static Typeface latoBold(){
        return type("Lato-Bol.ttf");
    }

    public static Typeface latoBlack(){
        return type("Lato-Black.ttf");
    }

    public static Typeface handOfSean() {
        return type("Hand-Of-Sean.ttf");
    }

    /**
     * Maps a numeric font code to a getter, so a code of 3 yields latoBold() and a code of 5
     * yields handOfSean().
     */
    public static Typeface typeFactory(int fontValue){
        Typeface type;

        switch(fontValue) {
            case 1:
                type = FontUtility.lato();
                break;
            case 2:
                type = FontUtility.latoLight();
                break;
            case 3:
                type = FontUtility.latoBold();
                break;
            case 4:
                type = FontUtility.latoBlack();
                break;
            case 5:
                type = FontUtility.handOfSean();
                break;
            // Codes outside 1 to 5, such as 0, 6 or negatives, fall back to regular Lato rather
            // than failing.
            default:
                type = FontUtility.lato();
                break;
        }

        return type;
    }

    /**
     * Returns a Typeface for the font provided
     * @param typeFaceName The name of the TrueType/OpenType Font
     * @return A Typeface for the given name
     */
    private static Typeface type(String typeFaceName){
        Typeface typeface;

        try {
            // The name is relative to the asset folder, so "Lato-Bol.ttf" loads
            // fonts/Lato-Bol.ttf; any exception here, such as a missing file, is caught below.
            typeface = Typeface.createFromAsset(IntroApplication.getAppContext().getAssets(), "fonts/" + typeFaceName);
        } catch (Exception e) {
            Logging.log("Failed to load font:" + e.toString(), Log.LogType.LOG_TYPE_ERROR);
            // With this fallback, callers get a usable typeface instead of null when loading
            // fails.
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        }

        return typeface;
    }
}
