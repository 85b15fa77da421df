package net.raltevel.intro.alerts;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.raltevel.intro.R;
import net.raltevel.intro.device.AppTestCase;
import net.raltevel.intro.device.Device;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.views.controls.RalteVelTextfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Settings → Groups through the screens against the API stand-in. Seed: Ann is in Portland
 * Founders (code PDX-FOUNDERS); Design Guild's code is DESIGN-GUILD.
 */
public class GroupsTest extends AppTestCase {

    private Device groups() {
        UserState.setSeenApp(true);
        device.open().type("txtUsername", "ann@acme.example").type("txtPassword", "ann-secret").tap("btnLogin");
        return device.tap("btnHome").tap("radial_nav_right_button").tap("settings_btn_groups");
    }

    private Device reopenGroups() {
        return device.back().tap("settings_btn_groups");
    }

    private ViewGroup container() {
        return (ViewGroup) device.find("group_codes_container");
    }

    /** The group rows' texts, top to bottom. */
    private List<String> rows() {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < container().getChildCount(); i++) {
            if (container().getChildAt(i) instanceof RalteVelTextfield) {
                out.add(((RalteVelTextfield) container().getChildAt(i)).getText());
            }
        }
        return out;
    }

    private EditText field(int row) {
        int seen = -1;
        for (int i = 0; i < container().getChildCount(); i++) {
            if (container().getChildAt(i) instanceof RalteVelTextfield && ++seen == row) {
                return (EditText) container().getChildAt(i).findViewById(R.id.textField);
            }
        }
        throw new IllegalStateException("no group row " + row);
    }

    /** The add button, then the code typed into the new (top) row and Enter. */
    private Device join(String code) {
        device.tap("group_add_code_btn");
        EditText field = field(0);
        field.requestFocus();
        field.setText(code);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return device.pause(350);
    }

    /** A tap on the row's right icon, through the window. */
    private Device leave(int row) {
        EditText field = field(row);
        int[] at = new int[2];
        field.getLocationInWindow(at);
        return device.tapAt(at[0] + field.getWidth() - field.getPaddingRight() - 4, at[1] + field.getHeight() / 2f);
    }

    private void assertShows(String text) {
        String screen = device.screen();
        assertTrue(text + " not in:\n" + screen, screen.contains(text));
    }

    @Test
    public void theMembersGroupsAreListedAndACodeJoinsOne() {
        groups();
        assertEquals(Arrays.asList("Portland Founders"), rows());

        join("DESIGN-GUILD");
        assertShows("You have joined Design Guild.");
        assertEquals(Arrays.asList("Design Guild", "Portland Founders"), rows());

        device.tap("modal_close_iv");
        reopenGroups();
        assertEquals(Arrays.asList("Portland Founders", "Design Guild"), rows());
    }

    @Test
    public void anUnknownCodeShowsNoGroup() {
        groups();
        join("NO-SUCH");

        assertShows("No group has this code.");
        device.tap("modal_close_iv");
        reopenGroups();
        assertEquals(Arrays.asList("Portland Founders"), rows());
    }

    @Test
    public void tappingARowsIconLeavesThatGroupLoadedOrJustJoined() {
        groups();
        join("DESIGN-GUILD").tap("modal_close_iv");

        leave(1);
        assertShows("You have left Portland Founders.");
        device.tap("modal_close_iv");
        leave(0);
        assertShows("You have left Design Guild.");
        assertEquals(new ArrayList<String>(), rows());

        device.tap("modal_close_iv");
        reopenGroups();
        assertEquals(new ArrayList<String>(), rows());
    }

    @Test
    public void tappingTheSubheaderAsksTheDeviceToWriteTheSalesEmail() {
        groups().tap("group_subheader");

        String mail = device.opened().get(device.opened().size() - 1);
        assertTrue(mail, mail.startsWith("android.intent.action.SEND"));
        assertTrue(mail, mail.contains("[sales@company.example]"));
        assertTrue(mail, mail.contains("My account is ann@acme.example."));
    }
}
