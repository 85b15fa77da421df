package net.raltevel.intro.views.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;

abstract public class AbstractFragment extends Fragment {
    protected Resources mRes;

    /**
     * Standard create method for a Fragment
     *
     * @param savedInstanceState Saved state for Android
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mRes is only set here, so resString and resColor must not be called before onCreate.
        // Because the instance is retained, onCreate does not run again when the activity is
        // recreated, and mRes is not refreshed then.
        mRes = getResources();

        // Retain instance through configuration changes
        this.setRetainInstance(true);
    }

    /**
     * Called when this view was pushed on to the view stack and an animation completed
     */
    public void onViewAppeared() {
        Logging.log(viewName(), Log.LogType.LOG_TYPE_VIEW);
    }

    /**
     * Called when another view was pushed on the stack
     */
    public void onViewDisappeared() {
        // getView() is null before onCreateView and after the view is destroyed, so this can be
        // called in either state.
        if(getView() != null) {
            View vFocus = getView().findFocus();

            if(vFocus != null) {
                // Dropping focus keeps a covered view from holding input focus while another view
                // sits on top.
                vFocus.clearFocus();
            }
        }
    }

    /**
     * Returns a local string
     * @param resId The resource identifier for the string
     * @return The local value for a resource
     */
    protected String resString(int resId) {
        return mRes.getString(resId);
    }

    /**
     * Returns a string with variable substitution
     *
     * @param resId The resource identifier for the string
     * @param objects A list of Java objects require for substitution
     * @return The value with substituted values
     */
    protected String resString(int resId, Object... objects) {
        // The objects are format arguments that getString substitutes into the string resource.
        return mRes.getString(resId, objects);
    }

    /**
     * Returns a color from the res folder
     * @param resId The resource identifier for the color
     * @return The value for a resource
     */
    protected int resColor(int resId) {
        return mRes.getColor(resId);
    }

    /**
     * Returns the string name of the view
     * @return The name of the view for analytics and debugging
     */
    abstract protected String viewName();
}
