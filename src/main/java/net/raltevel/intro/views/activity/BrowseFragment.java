package net.raltevel.intro.views.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.AbstractModel;
import net.raltevel.intro.models.CountWrapper;
import net.raltevel.intro.models.Location;
import net.raltevel.intro.models.Organization;
import net.raltevel.intro.models.Title;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.adapter.RalteVelAdapter;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelLoading;

/**
 * Shows one list at a time: organizations, titles or locations. T is not checked; incoming lists
 * are cast unchecked and wrapped in CountWrapper rows.
 */
public class BrowseFragment<T extends AbstractModel> extends AbstractFragment {
    public enum Type {
        BROWSE_ORGS,
        BROWSE_TITLES,
        BROWSE_LOCATIONS
    }

    private View mBrowseView;
    private ImageButton mBtnBack;
    private SwipeListView mBrowseList;
    private RalteVelLoading mLoadingView;
    private RalteVelButton mEmptyButton;
    private RalteVelButton mHeaderOrgButton, mHeaderTitleButton, mHeaderLocationButton;
    private ArrayList<CountWrapper> mData;
    private RalteVelAdapter mAdapter;
    private ServiceAsyncTask mTask;

    /**
     * Creates a new instance of a BrowseFragment with a passed in type for the Browse
     * @param browse The type of browse list (e.g. organization, location, etc)
     * @return A fragment for the browse list
     */
    public static BrowseFragment newInstance(Type browse) {
        Bundle args = new Bundle();
        // This key must match the one read back in onCreateView.
        args.putSerializable("browse_type_id", browse);

        BrowseFragment browseFragment = new BrowseFragment();
        browseFragment.setArguments(args);

        return  browseFragment;
    }

    /**
     * Inflates the view, sets listeners and loads the list
     * @param inflater The layout inflater
     * @param container The container to hold this view
     * @param savedInstanceState Saved state around screen rotations
     * @return The view to be rendered on the screen
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBrowseView     = inflater.inflate(R.layout.fragment_browse, container, false);
        mBtnBack        = (ImageButton) mBrowseView.findViewById(R.id.browse_back_btn);
        mBrowseList     = (SwipeListView) mBrowseView.findViewById(R.id.browse_list);
        mLoadingView    = (RalteVelLoading) mBrowseView.findViewById(R.id.browse_loading);

        mHeaderOrgButton        = (RalteVelButton) mBrowseView.findViewById(R.id.browse_header_organization_btn);
        mHeaderTitleButton      = (RalteVelButton) mBrowseView.findViewById(R.id.browse_header_title_btn);
        mHeaderLocationButton   = (RalteVelButton) mBrowseView.findViewById(R.id.browse_header_location_btn);
        mEmptyButton            = (RalteVelButton) mBrowseView.findViewById(R.id.browse_empty_button);

        mData       = new ArrayList<>();
        // The adapter is given mData itself, so mData is only changed in place with clear and
        // addAll. Assigning a new list would leave the adapter showing the old one.
        mAdapter    = new RalteVelAdapter<>(IntroApplication.getAppContext(), R.layout.row_count, mData);

        mBrowseList.setAdapter(mAdapter);

        customizeUi();

        Bundle args = getArguments();
        // With no arguments the organizations list is shown.
        Type browseType = Type.BROWSE_ORGS;

        if(args != null) {
            browseType = (Type) args.getSerializable("browse_type_id");
        }

        // Figure out which list to load
        switch (browseType) {
            case BROWSE_TITLES:
                loadTitles();
                break;
            case BROWSE_LOCATIONS:
                loadLocations();
                break;
            default:
                loadOrganizations();
                break;
        }

        wireHeader();
        wireEmptyButton();
        wireList();

        return mBrowseView;
    }

    @Override
    protected String viewName() {
        return "Browse";
    }

    /**
     * Makes the content pretty by coloring and sizing the text
     */
    private void customizeUi() {
        String emptyMessage = resString(R.string.browse_empty_message);
        Spannable span = new SpannableString(emptyMessage);

        // The string resource must contain both "synced" and "Have". Otherwise indexOf returns -1
        // and setSpan throws.
        int syncedIndex = emptyMessage.indexOf("synced");

        // Colors the text from "synced" to the end, and shrinks the text from "Have" to the end to
        // 70% size.
        span.setSpan(new ForegroundColorSpan(resColor(R.color.raltevel_blue_color)), syncedIndex, emptyMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(0.7f), emptyMessage.indexOf("Have"), emptyMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mEmptyButton.setText(span);
    }

    /**
     * Handles Header clicks and closing the activity with a back button
     */
    private void wireHeader() {
        // The header buttons reuse the load methods, so clicking the list already shown does not
        // refetch it.
        mHeaderOrgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "orgs header", "click");
                loadOrganizations();
            }
        });

        mHeaderTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "titles header", "click");

                loadTitles();
            }
        });

        mHeaderLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "locations header", "click");
                loadLocations();
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "back", "click");

                ViewManager.back();
            }
        });
    }

    /**
     * Handles the the empty button and kicking off a sync
     */
    private void wireEmptyButton() {
        mEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "empty", "click");
                ViewManager.sync();
            }
        });
    }

    /**
     * Click functionality for the list.
     */
    private void wireList() {
        mBrowseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Logging.logEvent(viewName(), "list", "click");

                // position indexes mData directly, since mData is the adapter's own row list.
                CountWrapper wrapper = mData.get(position);

                // The row's query and label drive the search opened next.
                SearchFragment searchFragment = SearchFragment.newInstance(wrapper.getQuery(), wrapper.getLabel());

                ViewManager.go(searchFragment);
            }
        });
    }

    /**
     * Loads Organizations and replaces the existing data
     */
    private void loadOrganizations() {
        // Stops the request held in mTask before another load starts.
        if(mTask != null) {
            mTask.cancelApiRequest();
        }

        // Optimization - Only reload from API if the data doesn't exist or another list was
        // chosen since (its header is dimmed)
        if(mHeaderOrgButton.getAlpha() < 1.0f || mData.size() <= 0 || !mData.get(0).getWrappedClass().equals(Organization.class)) {
            updateHeader(mHeaderOrgButton);
            mLoadingView.enqueueExpand();

            mTask = Organization.getOrganizations(
                    new SuccessCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // The callback data is assumed to be a List of models; the cast is
                            // unchecked.
                            replaceData((List<AbstractModel>) data);
                            mLoadingView.enqueueCollapse();
                        }
                    },
                    new ErrorCallback() {
                        @Override
                        public void onError(RalteVelException exception) {
                            // The loading view is collapsed first, so it does not stay open behind
                            // the error.
                            mLoadingView.enqueueCollapse();
                            ErrorHandler.processError(exception, resString(R.string.browse_error_organizations_failed));
                        }
                    });
        }
    }

    /**
     * Loads Titles and replaces the existing data
     */
    private void loadTitles() {
        if(mTask != null) {
            mTask.cancelApiRequest();
        }

        // Optimization - Only reload from API if the data doesn't exist or another list was
        // chosen since (its header is dimmed)
        if(mHeaderTitleButton.getAlpha() < 1.0f || mData.size() <= 0 || !mData.get(0).getWrappedClass().equals(Title.class)) {
            updateHeader(mHeaderTitleButton);
            mLoadingView.enqueueExpand();

            mTask = Title.getTitles(new SuccessCallback() {
                @Override
                public void onSuccess(Object data) {
                    replaceData((List<AbstractModel>) data);
                    mLoadingView.enqueueCollapse();
                }
            }, new ErrorCallback() {
                @Override
                public void onError(RalteVelException exception) {
                    mLoadingView.enqueueCollapse();
                    ErrorHandler.processError(exception, resString(R.string.browse_error_titles_failed));
                }
            });
        }
    }

    /**
     * Loads Locations and replaces the existing data
     */
    private void loadLocations() {
        if(mTask != null) {
            mTask.cancelApiRequest();
        }

        // Optimization - Only reload from API if the data doesn't exist or another list was
        // chosen since (its header is dimmed)
        if(mHeaderLocationButton.getAlpha() < 1.0f || mData.size() <= 0 || !mData.get(0).getWrappedClass().equals(Location.class)) {
            updateHeader(mHeaderLocationButton);
            mLoadingView.enqueueExpand();

            mTask = Location.getLocations(new SuccessCallback() {
                @Override
                public void onSuccess(Object data) {
                    replaceData((List<AbstractModel>) data);
                    mLoadingView.enqueueCollapse();
                }
            }, new ErrorCallback() {
                @Override
                public void onError(RalteVelException exception) {
                    mLoadingView.enqueueCollapse();
                    ErrorHandler.processError(exception, resString(R.string.browse_error_locations_failed));
                }
            });
        }
    }

    /**
     * Replaces the ListView data set and removes the empty state if it exists
     * @param data The new data set
     */
    private void replaceData(List data) {
        // Old rows are always dropped, so an empty result leaves the list empty as well as hidden.
        mData.clear();

        if(data.size() > 0) {
            boolean doScroll = true;

            // Optimization - Scroll to the top of the list unless the data classes are the same!
            if(mData.size() > 0 && mData.get(0).getWrappedClass().equals(data.get(0).getClass())) {
                doScroll = false;
            }

            mData.addAll(wrapData(data));
            // Must follow addAll so the list redraws with the new rows.
            mAdapter.notifyDataSetChanged();

            mBrowseList.setVisibility(View.VISIBLE);
            mEmptyButton.setVisibility(View.GONE);

            if(doScroll) {
                // Jumps to the first row of the new list.
                mBrowseList.setSelectionAfterHeaderView();
            }
        } else {
            // An empty result hides the list and shows the empty button, which starts a sync.
            mBrowseList.setVisibility(View.GONE);
            mEmptyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps a model list into a CountWrapper interface
     *
     * @param inputData The original AbstractModel
     * @return A list of CountWrapper objects encapsulating the inputData
     */
    private List<CountWrapper> wrapData(List<T> inputData) {
        List<CountWrapper> wrappedData = new ArrayList<>();

        for(T data : inputData) {
            // getWrappedClass on these wrappers is what the load methods compare to tell which
            // model type is showing.
            wrappedData.add(new CountWrapper(data));
        }

        return wrappedData;
    }

    /**
     * Highlights a specific button in the header
     * @param selectedButton The button to highlight
     */
    private void updateHeader(RalteVelButton selectedButton) {
        // Unselected buttons are drawn at half opacity. Any button other than the organization or
        // title button, including null, highlights location.
        float orgAlpha      = 0.5f;
        float titleAlpha    = 0.5f;
        float locationAlpha = 0.5f;

        // Highlight the currently selected button (set to 100% opacity)
        if(mHeaderOrgButton == selectedButton) {
            orgAlpha = 1.0f;
        } else if(mHeaderTitleButton == selectedButton) {
            titleAlpha = 1.0f;
        } else {
            locationAlpha = 1.0f;
        }

        mHeaderOrgButton.setAlpha(       orgAlpha);
        mHeaderTitleButton.setAlpha(     titleAlpha);
        mHeaderLocationButton.setAlpha(  locationAlpha);
    }
}
