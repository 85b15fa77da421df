/*
 * Routes a RowModel to the row builder that matches its row type and returns the built view. Each
 * RowType constant maps to exactly one static builder, so adding a constant needs a matching case
 * here. BASIC and BASIC_SELECTION share BasicRow but call different builders. Each builder
 * receives the same RowModel, with its context, recycled view, parent and model.
 */
package net.raltevel.intro.views.adapter.rows;

import android.view.View;

import net.raltevel.intro.models.Log;
import net.raltevel.intro.models.RowModel;
import net.raltevel.intro.utility.Logging;

public class RowFactory {

    /**
     * Each constant names one row layout; getRow reads it from the RowModel to pick a builder.
     */
    public enum RowType {
        COUNT,
        INBOX,
        MY_CONTACTS,
        SEARCH,
        OUTBOX,
        RECENT_SEARCHES,
        NAME_GAME,
        INVITE,
        BASIC,
        BASIC_SELECTION,
        CONTACT_METHOD,
        CONSOLE,
        VIDEO;
    }

    /**
     * Returns null only when the switch reaches the default, after logging an error; a null row
     * type throws NullPointerException at the switch itself.
     */
    public static View getRow(RowModel rowModel) {

        View row = null;

        switch (rowModel.getRowType()) {
            case COUNT:
                row = CountRow.countRow(rowModel);
                break;
            case INBOX:
                row = InboxRow.inboxRow(rowModel);
                break;
            case MY_CONTACTS:
                row = MyContactsRow.myContactsRow(rowModel);
                break;
            case SEARCH:
                row = SearchRow.searchContactsRow(rowModel);
                break;
            case OUTBOX:
                row = OutboxRow.outboxRow(rowModel);
                break;
            case RECENT_SEARCHES:
                row = RecentSearchesRow.recentSearchRow(rowModel);
                break;
            case NAME_GAME:
                row = NameGameRow.nameGameRow(rowModel);
                break;
            case INVITE:
                row = InviteRow.inviteRow(rowModel);
                break;
            case BASIC:
                row = BasicRow.basicRow(rowModel);
                break;
            case BASIC_SELECTION:
                row = BasicRow.basicSelectionRow(rowModel);
                break;
            case CONTACT_METHOD:
                row = ContactMethodRow.contactMethodRow(rowModel);
                break;
            case CONSOLE:
                row = ConsoleRow.consoleRow(rowModel);
                break;
            case VIDEO:
                row = VideoRow.videoRow(rowModel);
                break;
            // Reached only for a constant that has no case above, so the caller then gets a null
            // view.
            default:
                Logging.log("Unable to find row layout", Log.LogType.LOG_TYPE_ERROR);
                break;
        }

        return row;
    }
}
