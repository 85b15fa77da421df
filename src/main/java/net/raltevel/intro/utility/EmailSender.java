/*
 * Starts an email chooser for a message/rfc822 send intent carrying the recipients and, when
 * non-null, a subject and body; the one-argument form sends neither.
 */
package net.raltevel.intro.utility;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import net.raltevel.intro.IntroApplication;

public class EmailSender {

    public static void sendEmail(String[] recipients) throws ActivityNotFoundException {
        sendEmail(null, null, recipients);
    }

    public static void sendEmail(String subject, String message, String[] recipients) throws ActivityNotFoundException {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        if(subject != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }
        if(message != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        }

        // The chooser wraps the send intent and needs its own FLAG_ACTIVITY_NEW_TASK because it is
        // started from the application context rather than an activity.
        emailIntent = Intent.createChooser(emailIntent, "Send Mail");
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntroApplication.getAppContext().startActivity(emailIntent);
    }
}
