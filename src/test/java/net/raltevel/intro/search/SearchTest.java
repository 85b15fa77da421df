/*
 * Drives search, browse, recent searches and the help overlays through the screens, with home
 * logging Ann in before every test. The helpers keep tests short: search types into the home box
 * and presses enter, rows counts the adapter of search_list, icon turns a row image into its
 * resource id, overlay finds the help view in the window, and assertShows fails with the whole
 * screen text. The counts asserted follow the seed in the class comment.
 */
package net.raltevel.intro.search;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import net.raltevel.intro.R;
import net.raltevel.intro.device.Device;
import net.raltevel.intro.device.AppTestCase;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.views.controls.RalteVelLoading;
import net.raltevel.intro.views.controls.how_to.HowTo;
import net.raltevel.intro.views.controls.how_to.HowToPathDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * People search, recent searches, browse and the help overlays, through the screens against the
 * API stand-in, as Ann after she has seen the app. Seed: she reaches 22 people at Evergreen Labs
 * (20 a page); on the first page her phone holds Gus, Hana, Ivan and Jade, her friend Cara knows
 * Ivan, Jade and four more, and Dev of her group knows Abby, Bea and Jade there, and Yara and Zane
 * of the second page.
 */
public class SearchTest extends AppTestCase {

    @Before
    public void home() {
        UserState.setSeenApp(true);
        device.open().type("txtUsername", "ann@acme.example").type("txtPassword", "ann-secret").tap("btnLogin");
    }

    private Device search(String text) {
        return device.type("home_search_txt", text).enter("home_search_txt");
    }

    private int rows() {
        // Counts the adapter's items, that is every row loaded so far and not only those on
        // screen, so paging and filters change it.
        return ((ListView) device.find("search_list")).getAdapter().getCount();
    }

    private int icon(String id) {
        // Robolectric's drawable shadow reports the resource id the drawable was created from, so
        // it can be compared with R.drawable values.
        return shadowOf(((ImageView) device.find(id)).getDrawable()).getCreatedFromResId();
    }

    private HowTo overlay() {
        ViewGroup decor = (ViewGroup) device.activity().getWindow().getDecorView();
        // Walks the decor children from last to first, so when more than one help overlay has been
        // added the one drawn on top is returned.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof HowTo) {
                return (HowTo) decor.getChildAt(i);
            }
        }
        throw new IllegalStateException("no help overlay");
    }

    private void assertShows(String... texts) {
        String screen = device.screen();
        for (String t : texts) {
            assertTrue(t + " not in:\n" + screen, screen.contains(t));
        }
    }

    @Test
    public void searchByNameShowsThePeopleAndTheSearchBoxSearchesAgainAfterAResult() {
        search("Gus");

        assertShows("Gus Hale", "Engineer", "Evergreen Labs");
        assertEquals(1, rows());
        // Per the seed, Gus is in Ann's phone but known to neither Cara nor Dev: the phone icon is
        // active, the friend and group icons inactive.
        assertEquals(R.drawable.icon_work, icon("search_row_organization_iv"));
        assertEquals(R.drawable.icon_phone, icon("search_row_my_phone_iv"));
        assertEquals(R.drawable.icon_friend_inactive, icon("search_row_friend_iv"));
        assertEquals(R.drawable.icon_group_inactive, icon("search_row_group_iv"));

        device.tapRow("search_list", 0);
        assertShows("Request an Intro", "Gus Hale");
        device.back().type("search_txt", "Cara").enter("search_txt");

        assertShows("Cara Nguyen", "Accountant", "Birchwood Bank");
        assertEquals(1, rows());
    }

    @Test
    public void emptyQueriesShowTheErrorAndNoMatchShowsTheEmptyViewThatOpensBrowse() {
        search("");
        assertShows("Empty Search", "Please enter something to search for.");
        device.tap("modal_close_iv");

        // A query of only spaces counts as empty too, and the error shows over the Gus results
        // left from before.
        search("Gus").type("search_txt", "   ").enter("search_txt");
        assertShows("Please enter something to search for.", "Gus Hale");
        device.tap("modal_close_iv");

        device.type("search_txt", "zzzz").enter("search_txt");
        assertFalse(device.isShown("search_list"));
        assertShows("No results found. Try browsing instead");

        device.tap("search_empty_button");
        // The empty view's button opens browse by company, with the seed's counts: 22 at Evergreen
        // Labs, 5 at Acme Robotics.
        assertShows("Companies", "Evergreen Labs", "22", "Acme Robotics", "5");
    }

    @Test
    public void aTextHoldingAHashIsSearchedWhole() {
        search("Gus #1");
        assertShows("No results found. Try browsing instead");
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLastOne() {
        search("Evergreen");
        // 22 people at 20 a page: the first page gives 20 rows, scrolling to the end fetches the
        // other 2, and a further scroll adds none since the last page is in.
        assertEquals(20, rows());

        device.scrollToEnd("search_list");
        assertEquals(22, rows());

        device.scrollToEnd("search_list");
        assertEquals(22, rows());
        assertShows("Yara Owens", "Zane Price");
    }

    @Test
    public void sourceFiltersNarrowTheRowsTogetherAndFilterTheNextPage() {
        search("Evergreen");

        // three on the first page: the short list fetches the next page, and its two pass too
        device.tap("search_group_filter_btn");
        // Abby, Bea and Jade from the first page plus Yara and Zane from the second give 5;
        // turning the filter off shows all 22, both pages now being loaded.
        assertEquals(5, rows());
        device.tap("search_group_filter_btn");
        assertEquals(22, rows());

        device.tap("search_friend_filter_btn");
        // Cara knows Ivan, Jade and four more, so 6; adding the phone filter keeps only those also
        // in Ann's phone, Ivan and Jade, so filters narrow together.
        assertEquals(6, rows());
        device.tap("search_my_phone_filter_btn");
        assertEquals(2, rows());
        assertShows("Ivan Kerr", "Jade Moss");

        device.tap("search_friend_filter_btn");
        // With the friend filter off only the phone filter is left: Gus, Hana, Ivan and Jade.
        assertEquals(4, rows());
        assertShows("Gus Hale", "Hana Ito");
    }

    @Test
    public void browseListsCountsAndARowSearchesWithinIt() {
        device.tap("home_view_all_titles_btn");
        assertShows("Engineer", "11", "Accountant", "Nurse");

        device.tap("browse_header_location_btn");
        assertShows("Portland, OR", "12", "Boston, MA", "9", "Denver, CO", "7");

        // The tapped row searches within Denver, CO, and its 7 result rows match the count browse
        // showed for it.
        device.tapRow("browse_list", 3);
        assertShows("Denver, CO");
        assertEquals(7, rows());
    }

    @Test
    public void aBrowseHeaderTappedWhileAnotherListLoadsShowsItsOwnList() throws InterruptedException {
        device.tap("home_view_all_locations_btn");
        // titles still loading when locations is tapped again
        device.find("browse_header_title_btn").performClick();
        device.find("browse_header_location_btn").performClick();
        device.idle();
        assertEquals(1f, device.find("browse_header_location_btn").getAlpha(), 0f);
        assertFalse(((RalteVelLoading) device.find("browse_loading")).isExtended());

        // the companies answer only after locations was tapped again
        device.find("browse_header_organization_btn").performClick();
        // Real half-second sleeps keep the companies answer from coming until after the second
        // location click, so that late answer must not replace the locations list.
        Thread.sleep(500);
        device.find("browse_header_location_btn").performClick();
        Thread.sleep(500);
        device.idle();
        assertShows("Portland, OR", "Boston, MA");
        assertFalse(device.screen().contains("Acme Robotics"));
    }

    @Test
    public void recentSearchesRunASearchAgainOrShowTheEmptyView() {
        device.tap("home_recents_pane");
        assertShows("No recent searches. Try browsing or start a new search");
        device.tap("recent_searches_empty_search_btn");

        device.tap("home_view_all_companies_btn").tapRow("browse_list", 0);
        device.back().back().tap("home_recents_pane");
        // Opening a company from browse is itself recorded as a recent search, listed by its name
        // with a relative time.
        assertShows("Recent Searches", "Evergreen Labs", "just now");

        device.tapRow("recent_searches_list", 0);
        assertShows("Evergreen Labs", "Abby Quinn");
        // Running it again gives the first page of Evergreen Labs' 22 people, so 20 rows.
        assertEquals(20, rows());
    }

    @Test
    public void helpOverlaysStepThroughOnTaps() {
        device.tap("home_help_btn");
        HowTo home = overlay();
        // The home help takes five taps: it must still be visible before each and gone after the
        // fifth.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, home.getVisibility());
            device.tapAt(160, 240);
        }
        assertEquals(View.GONE, home.getVisibility());

        search("Gus").tap("search_help_btn");
        assertShows("Daffy Duck");
        HowTo search = overlay();
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, search.getVisibility());
            device.tapAt(160, 240);
        }
        assertEquals(View.GONE, search.getVisibility());
        assertFalse(device.screen().contains("Daffy Duck"));
        assertShows("Gus Hale");
    }

    @Test
    public void aHiddenHelpOverlayKeepsNoBitmap() {
        device.tap("home_help_btn");
        HowTo home = overlay();
        // Hiding starts the fade; a frame drawn during it, then idling to its end, must leave the
        // view gone and its mBitmap field, read by reflection, null.
        home.hide();
        // A frame drawn while it fades out.
        home.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        device.idle();
        assertEquals(View.GONE, home.getVisibility());
        assertNull(ReflectionHelpers.getField(home, "mBitmap"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpBoxesHaveRoundedCorners() {
        Bitmap box = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        new HowToPathDrawer(new Paint(), new Rect(0, 0, 100, 50), 20).draw(new Canvas(box));
        // Inside the curve round the top left corner, outside a straight cut across it.
        assertEquals(Color.BLACK, box.getPixel(6, 6));
        // If 20 is the corner radius, the curve's centre is (20,20): (6,6) lies about 19.8 from
        // it, inside, and (1,1) about 26.9, outside, while a cut along x+y=20 would leave (6,6),
        // sum 12, outside. A default Paint fills opaque black.
        assertEquals(Color.TRANSPARENT, box.getPixel(1, 1));
    }
}
