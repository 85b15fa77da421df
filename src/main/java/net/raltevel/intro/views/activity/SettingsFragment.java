/*
 * Builds the settings screen from the fragment_settings layout, hooks every Button found one level
 * down inside the LinearLayout children of the button container to one click dispatcher, and shows
 * the console button only when the "showConsole" system property reads "true". The dispatcher
 * picks an action from the clicked view's id. Most ids log an event and hand a new fragment to
 * ViewManager.go. Logout instead opens a confirmation action box whose listener, built just before
 * the box is shown, clears the tokens, recreates the database, unregisters push notifications and
 * calls ViewManager.login.
 */
package net.raltevel.intro.views.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import net.raltevel.intro.R;
import net.raltevel.intro.api.Api;
import net.raltevel.intro.database.DatabaseUtility;
import net.raltevel.intro.models.PushNotification;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.SystemProperties;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.controls.RalteVelModal;

public class SettingsFragment extends AbstractFragment {
    private View mSettingsView;
    private ScrollView mScrollView;
    private ViewGroup mButtonContainer;
    private Button mConsoleBtn;
    /**
     * Rebuilt by setModalListener on every logout click and read as an argument by showActionBox,
     * so it must be assigned before the box is shown.
     */
    private RalteVelModal.RalteVelModalClickListener mModalClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSettingsView = inflater.inflate(R.layout.fragment_settings, container, false);
        mScrollView = (ScrollView) mSettingsView.findViewById(R.id.settings_scrollview);
        mButtonContainer = (ViewGroup) mScrollView.findViewById(R.id.settings_button_container);
        mConsoleBtn = (Button) mButtonContainer.findViewById(R.id.settings_btn_console);

        // The console button gets a listener like every other button; modifyConsole then disables
        // it when the property is not "true", so its clicks never reach the dispatcher.
        wireEvents();
        modifyConsole();

        return mSettingsView;
    }

    @Override
    protected String viewName() {
        return "Settings";
    }

    private void wireEvents() {
        // Only two levels are walked: a Button placed directly in the container is skipped because
        // it is not a LinearLayout, and buttons nested deeper than one LinearLayout get no
        // listener.
        for (int i = 0; i < mButtonContainer.getChildCount(); i++) {
            View v = mButtonContainer.getChildAt(i);
            if (v instanceof LinearLayout) {
                for (int j = 0; j < ((LinearLayout) v).getChildCount(); j++) {
                    View settingsView = ((LinearLayout) v).getChildAt(j);
                    if (settingsView instanceof Button) {
                        // Each button gets its own listener, but all of them delegate to
                        // settingsButtonOnClick, which chooses the action by view id.
                        settingsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                settingsButtonOnClick(view);
                            }
                        });
                    }
                }
            }
        }
    }

    private void modifyConsole() {
        // Any value other than exactly "true" (case-sensitive) hides the button; INVISIBLE keeps
        // its layout space, unlike GONE.
        if (SystemProperties.read("showConsole").equals("true")) {
            mConsoleBtn.setVisibility(View.VISIBLE);
            mConsoleBtn.setEnabled(true);
        } else {
            mConsoleBtn.setVisibility(View.INVISIBLE);
            mConsoleBtn.setEnabled(false);
        }
    }

    private void settingsButtonOnClick(View v) {
        // Each case logs the click before acting; an id with no case here does nothing.
        switch (v.getId()) {
            case R.id.settings_btn_profile:
                Logging.logEvent(viewName(), "profile", "click");
                ContactFragment contactFragment = new ContactFragment();
                ViewManager.go(contactFragment);
                break;
            case R.id.settings_btn_sync:
                Logging.logEvent(viewName(), "sync", "click");
                SyncFragment syncFragment = new SyncFragment();
                ViewManager.go(syncFragment);
                break;
            case R.id.settings_btn_groups:
                Logging.logEvent(viewName(), "group", "click");
                GroupFragment groupFragment = new GroupFragment();
                ViewManager.go(groupFragment);
                break;
            case R.id.settings_btn_legal:
                Logging.logEvent(viewName(), "legal", "click");
                // Unlike the other destinations, the legal screen is created through its static
                // factory rather than a constructor.
                LegalFragment legalFragment = LegalFragment.newInstance();
                ViewManager.go(legalFragment);
                break;
            case R.id.settings_btn_feedback:
                Logging.logEvent(viewName(), "feedback", "click");
                FeedbackFragment feedbackFragment = new FeedbackFragment();
                ViewManager.go(feedbackFragment);
                break;
            case R.id.settings_btn_videos:
                Logging.logEvent(viewName(), "videos", "click");
                VideoListFragment listFragment = new VideoListFragment();
                ViewManager.go(listFragment);
                break;
            case R.id.settings_btn_logout:
                Logging.logEvent(viewName(), "logout", "click");
                // Must run before showActionBox because the listener field is passed in as the
                // box's callback.
                setModalListener();
                NotificationManager.showActionBox(resString(R.string.settings_logout_title),
                        resString(R.string.settings_logout_message), R.color.raltevel_blue_color,
                        resString(R.string.settings_logout_cancel), resString(R.string.settings_logout_action), mModalClickListener);
                break;
            case R.id.settings_btn_console:
                Logging.logEvent(viewName(), "console", "click");
                ConsoleFragment consoleFragment = new ConsoleFragment();
                ViewManager.go(consoleFragment);
                break;
        }
    }

    private void setModalListener() {
        // The steps run in order: the tokens are cleared, the database is deleted and recreated
        // empty, push is unregistered, and only then does the app go to login, so the login screen
        // starts with no user state left.
        mModalClickListener = new RalteVelModal.RalteVelModalClickListener() {
            @Override
            public void onActionClick() {
                Logging.logEvent(viewName(), "logout action box", "logout");
                UserState.setAuthToken(null);
                Api.setApiToken(null);

                // create a new db - erases everything
                DatabaseUtility.deleteDatabase();
                // Deleting and then creating gives a fresh, empty database instead of none at all.
                DatabaseUtility.createDatabase();

                // unregister for gcm notifications
                PushNotification.unregisterForGcm();

                ViewManager.login();
            }

            @Override
            public void onCancelClick() {
                Logging.logEvent(viewName(), "logout action box", "cancel");
            }

            @Override
            public void onRowClicked(int rowIndex) {
            }

            @Override
            public void onClose() {
                Logging.logEvent(viewName(), "logout action box", "close");
            }
        };
    }
}
