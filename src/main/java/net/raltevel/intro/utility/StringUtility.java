package net.raltevel.intro.utility;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import net.raltevel.intro.models.Log;

public class StringUtility {
    /**
     * Characters a URL may hold as they are: letters and digits are added in the loop below.
     * The URL's own delimiters and '%' are kept, so an already escaped sequence is not escaped twice.
     */
    private static final String URL_CHARACTERS = "-._~:/?#[]@!$&'()*+,;=%";

    /**
     * Null, empty and whitespace-only strings are blank.
     */
    public static boolean isBlank(String string) {
        return string == null || string.trim().isEmpty();
    }

    /**
     * Returns the MD5 digest of the string's UTF-8 bytes as 32 lower-case hex digits, or null if
     * the digest fails.
     */
    public static String md5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(string.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            Logging.log("Unable to hash string:" + e.toString(), Log.LogType.LOG_TYPE_ERROR);
            return null;
        }
    }

    /**
     * Escapes a whole URL once. Every character a URL cannot hold (a space, '"', '<', non-ASCII
     * and so on) becomes %XX of its UTF-8 bytes; for example "a b/é?q=1" gives "a%20b/%C3%A9?q=1".
     */
    public static String stringByAddingPercentEscapesUsingEncoding(String url) {
        StringBuilder escaped = new StringBuilder();
        for (byte b : url.getBytes(Charset.forName("UTF-8"))) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || URL_CHARACTERS.indexOf(c) >= 0) {
                escaped.append(c);
            } else {
                escaped.append(String.format("%%%02X", b & 0xff));
            }
        }
        return escaped.toString();
    }
}
