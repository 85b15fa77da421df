package net.raltevel.intro.utility;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.views.activity.AbstractFragment;
import net.raltevel.intro.views.activity.BrowseFragment;
import net.raltevel.intro.views.activity.ContactFragment;
import net.raltevel.intro.views.activity.HomeFragment;
import net.raltevel.intro.views.activity.InboxDetailsFragment;
import net.raltevel.intro.views.activity.InboxListFragment;
import net.raltevel.intro.views.activity.IntroTourFragment;
import net.raltevel.intro.views.activity.InviteCoworkersFragment;
import net.raltevel.intro.views.activity.InviteFriendsFragment;
import net.raltevel.intro.views.activity.LoginFragment;
import net.raltevel.intro.views.activity.MyContactsFragment;
import net.raltevel.intro.views.activity.OutboxDetailsFragment;
import net.raltevel.intro.views.activity.OutboxListFragment;
import net.raltevel.intro.views.activity.RegisterFragment;
import net.raltevel.intro.views.activity.SettingsFragment;
import net.raltevel.intro.views.activity.SyncFragment;
import net.raltevel.intro.views.activity.SyncIntroFragment;
import net.raltevel.intro.views.activity.VideoListFragment;

/**
 * This class is a coordinator / helper for all View related functions
 *
 */
public class ViewManager {
    // These are not thread-safe but since all UI is related to the main thread thats okay
    private static long timeOfLastTransition;
    /**
     * A navigation request arriving within this many milliseconds of the last accepted one is
     * dropped, not queued.
     */
    private static final int TRANSITION_THRESHOLD = 300; // milliseconds

    /*
     *
     * These methods are little helper methods that set up the view stack for each screen
     *
     */
	public static void home()
	{
		HomeFragment frag = new HomeFragment();
		// If the transition gate rejects the reset, the screen stays as it is, but the nav bar is
		// still shown below.
		resetWithFragment(frag);
        IntroApplication.getRootActivity().showNav();
	}

    public static void login()
    {
        LoginFragment frag = new LoginFragment();
        resetWithFragment(frag);
        IntroApplication.getRootActivity().hideNav();
    }

    public static void register()
    {
        RegisterFragment frag = new RegisterFragment();
        resetWithFragment(frag);
        IntroApplication.getRootActivity().hideNav();
    }

    public static void outboxList()
    {
        OutboxListFragment frag = new OutboxListFragment();
        resetWithFragment(frag);
        IntroApplication.getRootActivity().showNav();
    }

    public static <T extends AbstractFragment> void outboxDetails(String messageId)
    {
        // The list screen sits under the details screen, so back() has an entry to return to.
        List<AbstractFragment> frags = new ArrayList<AbstractFragment>();
        frags.add(new OutboxListFragment());
        frags.add(OutboxDetailsFragment.newInstance(messageId));
        resetWithFragments(frags);
        IntroApplication.getRootActivity().showNav();
    }

    public static void inboxList()
    {
        InboxListFragment frag = new InboxListFragment();
        resetWithFragment(frag);
        IntroApplication.getRootActivity().showNav();
    }

    public static <T extends AbstractFragment> void inboxDetails(String messageId)
    {
        List<AbstractFragment> frags = new ArrayList<AbstractFragment>();
        frags.add(new InboxListFragment());
        frags.add(InboxDetailsFragment.newInstance(messageId));
        resetWithFragments(frags);
        IntroApplication.getRootActivity().showNav();
    }

    public static void settings()
    {
        SettingsFragment frag = new SettingsFragment();
        resetWithFragment(frag);
        IntroApplication.getRootActivity().showNav();
    }

    public static void myContacts()
    {
        MyContactsFragment frag = new MyContactsFragment();
        resetWithFragment(frag);
        IntroApplication.getRootActivity().showNav();
    }

    public static void inviteCoworker() {
        InviteCoworkersFragment frag = new InviteCoworkersFragment();
        resetWithFragment(frag);
        IntroApplication.getRootActivity().showNav();
    }

    public static void inviteFriends() {
        InviteFriendsFragment frag = new InviteFriendsFragment();
        resetWithFragment(frag);
        IntroApplication.getRootActivity().showNav();
    }

	public static <T extends AbstractFragment> void browse()
	{
        // Home sits under the browse screen, so back() returns to home.
        List<AbstractFragment> frags = new ArrayList<AbstractFragment>();
        frags.add(new HomeFragment());
        frags.add(new BrowseFragment());
	    resetWithFragments(frags);
        IntroApplication.getRootActivity().showNav();
	}

    public static <T extends AbstractFragment> void sync()
    {
        List<AbstractFragment> frags = new ArrayList<AbstractFragment>();
        frags.add(new SettingsFragment());
        frags.add(new SyncFragment());
        resetWithFragments(frags);
        IntroApplication.getRootActivity().showNav();
    }

    public static <T extends AbstractFragment> void syncIntro()
    {
        List<AbstractFragment> frags = new ArrayList<AbstractFragment>();
        frags.add(new LoginFragment());
        frags.add(new SyncIntroFragment());
        // The nav bar is hidden before the reset here, while the other screens change it after. It
        // changes even when the gate drops the reset.
        IntroApplication.getRootActivity().hideNav();
        resetWithFragments(frags);
    }

    public static void profile()
    {
        ContactFragment frag = new ContactFragment();
        resetWithFragment(frag);
        IntroApplication.getRootActivity().showNav();
    }

    public static void introTour()
    {
        IntroTourFragment frag = new IntroTourFragment();
        resetWithFragment(frag);
        IntroApplication.getRootActivity().hideNav();
    }

    public static <T extends AbstractFragment> void videos()
    {
        List<AbstractFragment> frags = new ArrayList<AbstractFragment>();
        frags.add(new SettingsFragment());
        frags.add(new VideoListFragment());
        resetWithFragments(frags);
        IntroApplication.getRootActivity().showNav();
    }

    public static void displayModal(DialogFragment fragment)
    {
        FragmentTransaction ft = IntroApplication.getRootActivity().getSupportFragmentManager().beginTransaction();

        // Dismissing any earlier "notification" fragment pops its own back stack entry first, so
        // only one modal shows and closing this one does not bring the earlier one back.
        Fragment prev = IntroApplication.getRootActivity().getSupportFragmentManager().findFragmentByTag("notification");
        if (prev != null) {
            ((DialogFragment) prev).dismiss();
        }
        // The back stack entry lets dismissModal close the dialog by popping.
        ft.addToBackStack("notification");

        // Create and show the dialog.
        fragment.show(ft, "notification");
    }

    public static void dismissModal()
    {
        FragmentManager fm = IntroApplication.getRootActivity().getSupportFragmentManager();
        int entriesCount = fm.getBackStackEntryCount();
        if (entriesCount > 0)
        {
            // This pops whatever entry is on top, whether or not it belongs to a modal.
            fm.popBackStackImmediate();
        }
    }

    /*
     * This method will push a view controller onto the stack with a slide transition animation
     */
    public static <T extends AbstractFragment> void go(T frag) {
        // Both go() and push() share the transition gate in add(), so a push right after another
        // navigation is silently ignored.
        add(frag, R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right);
    }

    /*
     * This method will push a view controller onto the stack with a fade in/out transition animation
     */
    public static <T extends AbstractFragment> void push(T frag) {
        add(frag, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
    }

    /*
     * This method will add a view controller onto the stack with specific transition animation
     */
    private static <T extends AbstractFragment> void add(T frag, int inTo, int outOf, int inFrom, int outTo) {
        // Only allow a transition once the threshold has passed since the last one
        if (allowTransition())
        {
            FragmentManager fm = IntroApplication.getRootActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(inTo, outOf, inFrom, outTo);
            // The tag and the back stack name are both the simple class name. getFragment looks
            // fragments up by that shared string, so the two must stay equal.
            transaction.add(R.id.root_content, frag, frag.getClass().getSimpleName());
            transaction.addToBackStack(frag.getClass().getSimpleName());
            // This commit does not throw after the activity has saved its state, but the change
            // may be lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
            // Running the transaction now attaches the fragment and updates the back stack count
            // before the callbacks below read them.
            fm.executePendingTransactions();
            frag.onViewAppeared();

            // Don't call disappeared if no view was hidden
            if (fm.getBackStackEntryCount() > 1)
            {
                // With more than one entry, the entry just below the new top belongs to the screen
                // now covered.
                T prev = (T)getPreviousFragment();
                if (prev != null)
                {
                    prev.onViewDisappeared();
                }
            }
        }
    }

    /*
     * This method pops the top most view controller stack
     */
    public static <T extends AbstractFragment> void back()
    {
        // Read the top fragment before popping, so it can be told it has disappeared.
        T frag = (T)getCurrentFragment();
        if (frag != null)
        {
            FragmentManager fm = IntroApplication.getRootActivity().getSupportFragmentManager();
            int frags = fm.getBackStackEntryCount();

            // The last remaining entry is never popped, so back() on the base screen does nothing.
            if (frags > 1) {
                fm.popBackStackImmediate();
                frags--;

                // The popped fragment is notified only after the pop has run.
                frag.onViewDisappeared();

                if (frags > 0)
                {
                    frag = (T)getCurrentFragment();
                    if (frag != null)
                    {
                        frag.onViewAppeared();
                    }
                }
            }
        }
    }

    /*
     * This method resets the view stack with the new view controller as the base controller
     */
    public static <T extends AbstractFragment> void resetWithFragment(T fragment) {
        // Passing a one-element list makes the fragment replace the root content.
        List<T> frags = new ArrayList<T>();
        frags.add(fragment);
        resetWithFragments(frags);
    }

    /*
     * This method resets the view stack: the first fragment replaces the content, the rest are added on top
     */
    public static <T extends AbstractFragment> void resetWithFragments(List<T> fragments) {
        // Check to see if we should be transitioning
        if (allowTransition())
        {
            FragmentManager fm = IntroApplication.getRootActivity().getSupportFragmentManager();
            // The old stack is cleared first, so back() never returns to a screen shown before the reset.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Each fragment gets its own transaction and back stack entry, executed at once. Later
            // fragments are then added on top of the one that just replaced the content.
            for (int i=0; i<fragments.size(); i++) {
                T frag = fragments.get(i);
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_left, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
                if (i == 0) {
                    // Only the first fragment replaces what is in root_content, and the rest stack
                    // above it.
                    transaction.replace(R.id.root_content, frag, frag.getClass().getSimpleName());
                }
                else {
                    transaction.add(R.id.root_content, frag, frag.getClass().getSimpleName());
                }
                transaction.addToBackStack(frag.getClass().getSimpleName());
                transaction.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            // Only the top fragment gets onViewAppeared. An empty list throws here, so callers
            // must pass at least one fragment.
            T frag = fragments.get(fragments.size()-1);
            frag.onViewAppeared();
        }
    }

    /*
     * This method returns true (and records the time) only if more than the threshold has passed
     * since the last allowed transition. The static time is shared, but all UI operations run on the main thread.
     */
    private static boolean allowTransition() {
        long currentTime = System.currentTimeMillis();
        boolean allow = false;
        // The elapsed time must be strictly greater than the threshold. For example, with the last
        // transition at 1000, a call at 1300 gives 0 and is rejected, while 1301 is allowed. The
        // field starts at 0, so the first call always passes.
        if ((currentTime - timeOfLastTransition - TRANSITION_THRESHOLD) > 0) {
            // Only accepted transitions reset the clock, so rejected calls do not extend the wait.
            timeOfLastTransition = currentTime;
            allow = true;
        }
        return allow;
    }

    /*
     * This method checks to see if a group of fragments are the same as what we think they are in the backstack
     */
    private static <T extends AbstractFragment> boolean fragmentsAreSame(List<T> fragments) {
        boolean isTheSame = true;
        FragmentManager fm = IntroApplication.getRootActivity().getSupportFragmentManager();
        int backSize = fm.getBackStackEntryCount();
        int fragSize = fragments.size();
        if (backSize >= fragSize) {
            for (int i = fragSize; i > 0; i--) {
                FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(backSize - i);
                String entryName = backEntry.getName();
                String fragmentName = fragments.get(i - 1).getClass().getSimpleName();
                if (!entryName.equals(fragmentName)) {
                    isTheSame = false;
                    break;
                }
            }
        }
        else {
            isTheSame = false;
        }
        return isTheSame;
    }

    /*
     * This method will hide the nav bar
     */
    public static void hideNav() {
        IntroApplication.getRootActivity().hideNav();
    }

    /*
     * This method will show the nav bar
     */
    public static void showNav() {
        IntroApplication.getRootActivity().showNav();
    }

    /*
     * This method will return the current view controller that is active
     */
    private static Fragment getCurrentFragment()
    {
        return getFragment(0);
    }

    /*
     * This method will return the previous view controller that was active
     */
    private static Fragment getPreviousFragment()
    {
        return getFragment(1);
    }

    /*
     * Note: this method returns null if the requested back stack entry cannot be found
     */
    private static Fragment getFragment(int backFromCurrent)
    {
        FragmentManager fm = IntroApplication.getRootActivity().getSupportFragmentManager();
        int frags = fm.getBackStackEntryCount();
        // Counting from the top, 0 is the last entry. With 3 entries, backFromCurrent 1 gives
        // index 1.
        int index = frags - (backFromCurrent + 1);

        Fragment fragment = null;

        // If there are fewer entries than requested, getBackStackEntryAt throws. The catch logs it
        // and the method returns null.
        try
        {
            FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(index);
            String tag = backEntry.getName();

            // Fragments of the same class share a tag, so this lookup cannot tell them apart.
            fragment = fm.findFragmentByTag(tag);
        }
        catch (Exception ex)
        {
            Logging.log(String.format("Index: %d was a negative number when back stack was %d", index, frags), Log.LogType.LOG_TYPE_ERROR);
            Logging.log(new RalteVelException((ex)));
        }

        return  fragment;
    }

}
