package net.raltevel.intro.utility;

import android.telephony.PhoneNumberUtils;
import android.util.Patterns;

public class Validate {
    /**
     * Determines if the phone is a valid phone number.
     * @return true if valid, otherwise false.
     */
    public static boolean phone(String phone) {
        // Delegates entirely to the platform check.
        return PhoneNumberUtils.isGlobalPhoneNumber(phone);
    }

    /**
     * Determines if the email passes the Android default for valid emails.
     * @return true if valid, otherwise false.
     */
    public static boolean email(String email) {
        // A null email throws rather than returning false.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Checks that the password meets the minimum length requirement.
     * @return true if the password is longer than five characters, otherwise false.
     */
    public static boolean password(String password) {
        // At least six characters are needed: "abcde" fails and "abcdef" passes. A null password
        // throws.
        return password.length() > 5;
    }

    public static boolean domain(String domain) {
        return Patterns.DOMAIN_NAME.matcher(domain).matches();
    }
}
