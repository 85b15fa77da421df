/*
 * Shows modal dialogs by building a RalteVelModal and passing it to ViewManager.displayModal.
 * Success and error messages differ only in the title bar color resource, orange for success and
 * maroon for error. The action box adds two button labels and a click listener.
 */
package net.raltevel.intro.utility;

import net.raltevel.intro.R;
import net.raltevel.intro.views.controls.RalteVelModal;

public class NotificationManager {

    public static void showSuccess(String title, String message) {
        showMessageModal(title, message, R.color.raltevel_orange_color);

    }

    public static void showError(String title, String message){
        showMessageModal(title, message, R.color.raltevel_maroon_color);
    }

    private static void showMessageModal(String title, String message, int titleBackgroundColorId) {
        RalteVelModal notification = RalteVelModal.newInstance(title, message, titleBackgroundColorId);
        ViewManager.displayModal(notification);
    }

    /**
     * The listener is attached before the modal is handed to ViewManager, so clicks are handled
     * from the moment it is shown.
     */
    public static void showActionBox(String title, String message, int titleBackgroundColorId, String leftButton, String rightButton, RalteVelModal.RalteVelModalClickListener listener){
        RalteVelModal modal = RalteVelModal.newInstance(title, message, leftButton, rightButton, titleBackgroundColorId);
        modal.setModalClickListener(listener);
        ViewManager.displayModal(modal);
    }
}
