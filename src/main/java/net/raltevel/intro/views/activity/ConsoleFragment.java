/*
 * Shows the stored log entries in a list, under a header whose left button navigates back.
 * onCreateView inflates the layout and looks up the header and list views. It then fills the list
 * through loadLogs and wires the back button, so the log entries are fetched only when the view is
 * created. Rows are rendered with the row_console layout through RalteVelAdapter.
 */
package net.raltevel.intro.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.adapter.RalteVelAdapter;
import net.raltevel.intro.views.controls.RalteVelHeader;

public class ConsoleFragment extends AbstractFragment {
    private View mConsoleView;
    private RalteVelHeader mRalteVelHeaderView;
    private Context mContext;

    private List<Log> mData;
    private RalteVelAdapter mAdapter;
    private ListView mLogList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init
        mContext        = IntroApplication.getAppContext();
        mConsoleView    = inflater.inflate(R.layout.fragment_console, container, false);

        // elements
        mRalteVelHeaderView    = (RalteVelHeader) mConsoleView.findViewById(R.id.console_header);
        mLogList            = (ListView) mConsoleView.findViewById(R.id.console_logs_list);

        // data, functionality
        loadLogs();
        wireHeader();

        return mConsoleView;
    }

    @Override
    protected String viewName() {
        // onViewAppeared logs this name as a view entry whenever the console appears.
        return "Console";
    }

    /**
     * Back button logic
     */
    private void wireHeader() {
        mRalteVelHeaderView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the header's left button goes back through ViewManager, in the same way
                // as the browse screen's back button.
                ViewManager.back();
            }
        });
    }

    /**
     * Loads mData with the stored Logs
     */
    private void loadLogs() {
        // mData is replaced on every view creation, so a recreated view shows the logs stored at
        // that moment.
        mData = Log.getLogs();

        // put data in the adapter
        mAdapter = new RalteVelAdapter<>(mContext, R.layout.row_console, mData);
        mLogList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
}
