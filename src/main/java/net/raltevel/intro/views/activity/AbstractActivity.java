package net.raltevel.intro.views.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base for the app's activities. RootActivity is the only one; it hosts every screen as a support
 * fragment.
 */
public abstract class AbstractActivity extends FragmentActivity {
}
