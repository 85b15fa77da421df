/*
 * Runs a screen for viewing, adding and deleting triggers, each tied to an organization or a
 * domain, with a cap on how many can be added. onCreateView binds the views, puts an adapter over
 * mDataTriggers, starts loading triggers and wires the listeners. Text typed into the search field
 * drives type-ahead requests: results fill up to three AddRow rows, and an empty result shows a
 * domain field instead; either path can add a trigger that is inserted at the top of the list.
 * Swiping a row open shows a delete button that dismisses the row and deletes on the server. The
 * help button starts an overlay walkthrough whose steps advance on each touch; it may fill the
 * screen with mock data and removes the search watcher until it ends.
 */
package net.raltevel.intro.views.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.CountWrapper;
import net.raltevel.intro.models.Organization;
import net.raltevel.intro.models.Trigger;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.MockData;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.Validate;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.views.adapter.RalteVelAdapter;
import net.raltevel.intro.views.controls.AddRow;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelHeader;
import net.raltevel.intro.views.controls.RalteVelLoading;
import net.raltevel.intro.views.controls.RalteVelTextView;
import net.raltevel.intro.views.controls.RalteVelTextfield;
import net.raltevel.intro.views.controls.how_to.HowTo;
import net.raltevel.intro.views.controls.how_to.HowToBuilder;
import net.raltevel.intro.views.controls.how_to.HowToDrawer;
import net.raltevel.intro.views.controls.how_to.HowToEventListener;
import net.raltevel.intro.views.controls.how_to.HowToPathDrawer;
import net.raltevel.intro.views.controls.how_to.HowToTextDrawer;

/**
 * Protected views, mDataTriggers and the hooks customizeUi, setHeaderText, handleDone and
 * handleDoneBinding are the members a subclass can reuse or override.
 */
public class TriggerFragment extends AbstractFragment {

  /**
   * Must match the three AddRow views collected in onCreateView, because bindTypeAhead and
   * clearRows index mAddRows up to this value.
   */
  private int            NUM_ROWS = 3;
  /**
   * Checked by canAddTrigger against the triggers currently held in mDataTriggers, before any add
   * request is sent.
   */
  private int            MAX_TRIGGERS = 10;

  private Context        mContext;
  private LayoutInflater mInflater;
  private View           mTriggersView;
  private RalteVelHeader    mHeader;

  private RalteVelLoading       mLoading;

  protected View             mTopContainer;
  protected View             mCompaniesToAdd;
  protected RalteVelTextView    mLeftToAddLbl;
  protected RalteVelButton      mDoneBtn;

  private View               mTypeAheadView;
  private RalteVelTextfield     mSearchTxt;

  private SwipeListView      mList;
  private RalteVelTextView      mLblEmpty;
  protected RalteVelTextView    mLblSubheader;

  /**
   * Ordered top, middle, bottom, so result 0 of a type-ahead goes into the top row.
   */
  private ArrayList<AddRow>  mAddRows;
  private RalteVelTextView      mNotFoundLbl;
  private RalteVelTextfield     mDomainTxt;
  /**
   * One listener is shared by every row's delete button; it finds its trigger through the position
   * tag that onOpened sets.
   */
  private View.OnClickListener mDeleteOnClickListener;

  /**
   * The code changes this list in place (clear, addAll, add, remove) and then calls
   * notifyDataSetChanged.
   */
  protected List<CountWrapper>      mDataTriggers;
  /**
   * Holds the first NUM_ROWS or fewer type-ahead results; the walkthrough reads it to tell whether
   * the rows are filled.
   */
  private List<Organization>        mDataOrgs;
  private RalteVelAdapter              mAdapter;
  protected int              mDataAddedCount = 0;

  /**
   * Latest type-ahead request, kept so the next keystroke can cancel it.
   */
  private ServiceAsyncTask    mTask;
  /**
   * Built the first time help is tapped; null means the walkthrough has never started, which
   * onViewDisappeared checks.
   */
  private HowTo               mHowTo;
  /**
   * Created once and reused, so the overlay keeps a single listener across runs.
   */
  private HowToEventListener  mHowToEventListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The application context, not the hosting activity, is what the adapter and the walkthrough
    // builder receive.
    mContext = IntroApplication.getAppContext();
    mInflater = inflater;
    mTriggersView = mInflater.inflate(R.layout.fragment_trigger, container, false);

    mHeader = (RalteVelHeader) mTriggersView.findViewById(R.id.triggers_header);
    mLoading = (RalteVelLoading) mTriggersView.findViewById(R.id.triggers_loading);

    // sections
    mTopContainer = mTriggersView.findViewById(R.id.triggers_top_container);
    mCompaniesToAdd = mTriggersView.findViewById(R.id.triggers_companies_to_add_container);
    // These two are looked up inside mTopContainer, so the layout must nest them under that
    // container.
    mLeftToAddLbl = (RalteVelTextView) mTopContainer.findViewById(R.id.triggers_companies_to_add);
    mDoneBtn = (RalteVelButton) mTopContainer.findViewById(R.id.triggers_done_btn);

    mTypeAheadView = mTriggersView.findViewById(R.id.triggers_type_ahead_container);
    mSearchTxt = (RalteVelTextfield) mTriggersView.findViewById(R.id.triggers_search_txt);

    mList = (SwipeListView) mTriggersView.findViewById(R.id.triggers_list);
    mLblEmpty = (RalteVelTextView) mTriggersView.findViewById(R.id.triggers_empty_lbl);
    mLblSubheader = (RalteVelTextView) mTriggersView.findViewById(R.id.triggers_subheader_lbl);

    // type-ahead rows
    mAddRows = new ArrayList<>();

    mAddRows.add((AddRow) mTriggersView.findViewById(R.id.triggers_type_ahead_row_top));
    mAddRows.add((AddRow) mTriggersView.findViewById(R.id.triggers_type_ahead_row_middle));
    mAddRows.add((AddRow) mTriggersView.findViewById(R.id.triggers_type_ahead_row_bottom));

    // Each row is wired only once; the click reads the row's guid at click time, so later
    // rebinding of labels needs no rewiring.
    wireAddRow(mAddRows.get(0));
    wireAddRow(mAddRows.get(1));
    wireAddRow(mAddRows.get(2));

    mNotFoundLbl = (RalteVelTextView) mTriggersView.findViewById(R.id.triggers_not_found_lbl);
    mDomainTxt = (RalteVelTextfield) mTriggersView.findViewById(R.id.triggers_domain_txt);

    // customize view
    customizeUi();

    // set up list adapter
    mDataTriggers = new ArrayList<>();
    // The adapter is created over the empty list before loading begins, so the load callback fills
    // the same list the adapter shows.
    mAdapter = new RalteVelAdapter<>(mContext, R.layout.row_count, mDataTriggers);

    mDeleteOnClickListener = deleteOnClickListener();
    mAdapter.setOnActionClickListener(mDeleteOnClickListener);
    mList.setAdapter(mAdapter);

    // load up data
    loadTriggers(false);

    // wiring up actions
    wireHeader();
    wireDoneButton();
    wireSearchField();
    wireDomainField();
    wireList();

    return mTriggersView;
  }

  @Override
  protected String viewName() {
    // Used as the first argument of every Logging.logEvent call on this screen.
    return "Triggers";
  }

  @Override
  public void onViewDisappeared() {
    super.onViewDisappeared();

    // The walkthrough overlay is hidden whenever this screen goes away. A walkthrough left midway
    // starts again at its first step, and the search watcher it removed is added back.
    if (mHowTo != null) {
      mHowTo.hide();
      // With the id at 0, the next touch in the overlay increments it to 1, the search step.
      mHowTo.setHowToId(0);
      mSearchTxt.clearTextChangedListeners();
      wireSearchField();
    }
  }

  // ===========================================
  // ="Private" methods
  // ===========================================

  protected void customizeUi() {

    // find "Enter" text in the empty label and set its relative size from parent
    SpannableString emptyString = new SpannableString(resString(R.string.triggers_empty));
    // The string resource must contain "Enter": indexOf returns -1 otherwise, and setSpan rejects
    // a negative start. The text from "Enter" to the end is drawn at 80% size.
    emptyString.setSpan(new RelativeSizeSpan(0.8f), emptyString.toString().indexOf("Enter"), emptyString.length(), 0);
    mLblEmpty.setText(emptyString);

    // setting proper margins
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLblSubheader.getLayoutParams();
    // Adds the pxToDp(15) value to the existing top margin on the params object already attached
    // to the subheader.
    params.setMargins(params.leftMargin, params.topMargin+ViewUtility.pxToDp(15), params.rightMargin, params.bottomMargin);

    // hierarchy control
    mTypeAheadView.bringToFront();
    mLoading.bringToFront();
  }

  protected void setHeaderText(String text) {
    mHeader.setText(text);
  }

  // ====================
  // = Event Handling
  // ====================

  private void wireHeader() {

    mHeader.setLeftButtonOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Logging.logEvent(viewName(), "back", "click");
        ViewManager.back();
      }
    });

    mHeader.setRightButtonOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Logging.logEvent(viewName(), "help", "click");
        // Starts the walkthrough at step 0, the explainer text.
        drawHelpExplainer();
      }
    });
  }

  private void wireDoneButton() {

    mDoneBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Logging.logEvent(viewName(), "done", "click");
        handleDone();
      }
    });
  }

  private void wireSearchField() {
    mSearchTxt.addTextChangeWatcher(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change sends a type-ahead request; getTypeAhead cancels the one before it.
        String text = mSearchTxt.getText().toString();
        getTypeAhead(text);
      }
    });

    mSearchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;

        // Only ACTION_DOWN key events are handled. An IME action with no key event arrives with
        // event null, and the method returns false. Enter also hides the keyboard and drops focus;
        // any other key just refreshes the type-ahead.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
          if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String text = mSearchTxt.getText().toString();
            getTypeAhead(text);

            InputMethodManager imm = (InputMethodManager)IntroApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            textView.clearFocus();
          } else {
            String text = mSearchTxt.getText().toString();
            getTypeAhead(text);
          }

          handled = true;
        }

        return handled;
      }
    });
  }

  private void wireAddRow(AddRow row) {
    row.setButtonClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Logging.logEvent(viewName(), "row", "click");

        // The button sits two levels inside its AddRow, so this cast depends on that layout depth.
        AddRow row = (AddRow) v.getParent().getParent();
        addOrgTrigger(row.getGuid());
      }
    });
  }

  private void wireDomainField() {
    mDomainTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;

        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {

          if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            handled = true;

            String domain = mDomainTxt.getText();

            // A valid domain is sent as a trigger; an invalid one shows an error naming it. In
            // both cases the keyboard is hidden afterwards.
            if (Validate.domain(domain)) {
              Logging.logEvent(viewName(), "add valid domain", "enter");
              addDomainTrigger(domain);
            } else {
              Logging.logEvent(viewName(), "add invalid domain", "enter");
              NotificationManager.showError(resString(R.string.error_title_default),
                  resString(R.string.triggers_invalid_domain, domain));
            }

            InputMethodManager imm = (InputMethodManager)IntroApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            textView.clearFocus();
          }
        }

        return handled;
      }
    });
  }

  private void wireList() {

    mList.setSwipeListViewListener(new BaseSwipeListViewListener() {

      @Override
      public void onClickFrontView(int position) {
        super.onClickFrontView(position);

        Logging.logEvent(viewName(), "trigger list", "click");

        // The list position indexes mDataTriggers directly, and every wrapper's model is a Trigger
        // because wrapData and handleAddSuccess build them from Triggers.
        CountWrapper wrapper = mDataTriggers.get(position);
        Organization     o = ((Trigger)wrapper.getModel()).getOrganization();

        // Opens a search scoped by the query "company_id:" plus the organization guid, titled with
        // its name.
        SearchFragment fragment = SearchFragment.newInstance("company_id:" + o.getGuid(), o.getName());
        ViewManager.go(fragment);
      }

      @Override
      public void onClosed(int position, boolean fromRight) {
        super.onClosed(position, fromRight);

        Logging.logEvent(viewName(), "trigger list", "close");

        // getChildAt counts only the views on screen, so the adapter position is shifted: position
        // 7 with first visible 5 gives child 2.
        int selectedViewIndex = position - mList.getFirstVisiblePosition();
        RalteVelButton btn = (RalteVelButton) mList.getChildAt(selectedViewIndex).findViewById(R.id.row_delete_btn);

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(200);
        fadeOut.setFillAfter(true);
        // Fill-after keeps the button transparent once the 200 ms fade ends.
        btn.startAnimation(fadeOut);
      }

      @Override
      public void onOpened(int position, boolean toRight) {
        super.onOpened(position, toRight);

        Logging.logEvent(viewName(), "trigger list", "open");

        int selectedViewIndex = position - mList.getFirstVisiblePosition();
        RalteVelButton btn = (RalteVelButton) mList.getChildAt(selectedViewIndex).findViewById(R.id.row_delete_btn);

        // The tag records the position at the moment the row opened; deleteOnClickListener reads
        // it back.
        btn.setTag(new Integer(position));

        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);
        fadeIn.setFillAfter(true);
        btn.setAnimation(fadeIn);
        btn.startAnimation(fadeIn);
      }

      @Override
      public void onClickBackView(int position) {
        super.onClickBackView(position);
      }

      @Override
      public void onDismiss(int[] reverseSortedPositions) {

        // Positions arrive highest first, so each removal leaves the lower indexes valid: for [4,
        // 1], index 4 is removed, then index 1.
        for (int position : reverseSortedPositions) {
          mDataTriggers.remove(position);
        }

        mAdapter.notifyDataSetChanged();

        Logging.logEvent(viewName(), "trigger list", "delete");

        // When the last row is removed, the empty label replaces the list.
        if (mDataTriggers.size() == 0) {
          showEmpty();
        }
      }
    });
  }

  private View.OnClickListener deleteOnClickListener() {
    return new View.OnClickListener() {
      public void onClick(View v) {
        // The trigger is read before dismiss, because onDismiss removes its wrapper from
        // mDataTriggers.
        int position = (Integer) v.getTag();
        Trigger trigger = (Trigger) mDataTriggers.get(position).getModel();

        // The row leaves the list before the server call. A failed delete only shows an error and
        // does not put the row back.
        mList.dismiss(position);
        deleteTrigger(trigger.getGuid());
      }
    };
  }

  // ====================
  // = Data Calls
  // ====================

  private void loadTriggers(final boolean cacheOnly) {

    // The loading indicator is expanded only for a non-cache load; both callbacks collapse it.
    if (!cacheOnly)
      mLoading.enqueueExpand();

    Trigger.getTriggers(cacheOnly,
      new SuccessCallback() {
        @SuppressWarnings("unchecked")
        public void onSuccess(Object object) {
          // Unchecked cast: the success object is expected to be a List of Trigger, whose contents
          // replace the list through bindTriggers.
          bindTriggers((List<Trigger>)object);
          mLoading.enqueueCollapse();
        }},
      new ErrorCallback() {
        public void onError(RalteVelException exception) {
          ErrorHandler.processError(exception, resString(R.string.triggers_error_get_triggers));
          mLoading.enqueueCollapse();
      }});
  }

  private void addOrgTrigger(String orgId) {
    // check against the triggers max
    if (canAddTrigger()) {
      mLoading.enqueueExpand();

      Trigger.addOrgTrigger(orgId,
        new SuccessCallback() {
          public void onSuccess(Object object) {
            handleAddSuccess((Trigger)object);
          }},
        new ErrorCallback() {
          public void onError(RalteVelException exception) {
          handleAddError(exception);
        }});
    } else {
      showTriggerLimitReached();
    }
  }

  private void addDomainTrigger(String domain) {
    // check against the triggers max
    if (canAddTrigger()) {
      mLoading.enqueueExpand();

      Trigger.addDomainTrigger(domain,
        new SuccessCallback() {
          public void onSuccess(Object object) {
            handleAddSuccess((Trigger)object);
          }},
        new ErrorCallback() {
          public void onError(RalteVelException exception) {
            handleAddError(exception);
          }});
    } else {
      showTriggerLimitReached();
    }
  }

  /**
   * With 10 triggers held, 10 < 10 is false and adding is blocked; with 9, the tenth add is
   * allowed.
   */
  private boolean canAddTrigger() {
    return mDataTriggers.size() < MAX_TRIGGERS;
  }

  private void showTriggerLimitReached() {
    NotificationManager.showError(resString(R.string.error_title_default),
      resString(R.string.triggers_error_limit_reached));
  }

  private void handleAddSuccess(Trigger trigger) {
    // The new trigger goes to the top, wrapped with its match count in the same way wrapData does
    // it.
    mDataTriggers.add(0, new CountWrapper(trigger, trigger.getMatches()));
    mAdapter.notifyDataSetChanged();

    // Brings back the list if the empty state had hidden it.
    handleDoneBinding();
    mLoading.enqueueCollapse();
    NotificationManager.showSuccess(resString(R.string.success_title_default),
        resString(R.string.triggers_success_add));
    // Resets the add area after success: hides all rows, hides the domain fields and empties both
    // text fields.
    clearRows(0);
    showDomainFields(false);
    mSearchTxt.setText(null);
    mDomainTxt.setText(null);
  }

  private void handleAddError(RalteVelException exception) {
    ErrorHandler.processError(exception, resString(R.string.triggers_error_add));
    mLoading.enqueueCollapse();
  }

  private void bindTriggers(List<Trigger> triggers) {
    // Clearing and refilling keeps the same list object that the adapter and the listeners read.
    mDataTriggers.clear();
    mDataTriggers.addAll(wrapData(triggers));
    mAdapter.notifyDataSetChanged();

    handleDoneBinding();

    if (mDataTriggers.size() > 0) {
      showTriggers();
    } else {
      showEmpty();
    }
  }

  private void deleteTrigger(String triggerId) {

    // Shown for the delete request; both callbacks collapse it.
    mLoading.enqueueExpand();

    Trigger.deleteTrigger(triggerId,
        new SuccessCallback() {
          @Override
          public void onSuccess(Object result) {
            mLoading.enqueueCollapse();
            NotificationManager.showSuccess(resString(R.string.success_title_default),
                resString(R.string.triggers_success_delete));
        }
      },
      new ErrorCallback() {
        @Override
        public void onError(RalteVelException e) {
          mLoading.enqueueCollapse();
          ErrorHandler.processError(e, resString(R.string.triggers_error_delete));
        }
      });
  }

  private void getTypeAhead(String text) {

    // The pending request is cancelled first, even for empty text, so only the latest query is in
    // flight.
    if (mTask != null)
      mTask.cancelApiRequest();

    // Empty text hides every row and the domain fields without sending a request.
    if (text == null || text.isEmpty()) {
      clearRows(0);
      showDomainFields(false);
    } else {

      mTask = Organization.getOrgTypeAhead(text,
        new SuccessCallback() {
          @SuppressWarnings("unchecked")
          public void onSuccess(Object object) {
            List<Organization> orgs = (List<Organization>) object;

            // Matches fill the rows; no matches clear them and offer domain entry. An error leaves
            // the rows as they were.
            if (orgs.size() > 0) {
              showDomainFields(false);
              bindTypeAhead(orgs);
            } else {
              showDomainFields(true);
              clearRows(0);
            }
          }},
        new ErrorCallback() {
          public void onError(RalteVelException exception) {
            ErrorHandler.processError(exception, resString(R.string.triggers_error_type_ahead));
          }});
    }
  }

  private void bindTypeAhead(List<Organization> orgs) {

    int upperbound;

    // upperbound is the smaller of the result count and NUM_ROWS: 5 results fill 3 rows, and 2
    // results fill rows 0 and 1 and then clearRows(2) hides the bottom row.
    if(orgs.size() >= NUM_ROWS) {
      upperbound = NUM_ROWS;
    } else {
      upperbound = orgs.size();
    }

    // subList returns a view backed by orgs, not a copy.
    mDataOrgs = orgs.subList(0, upperbound);
    int index = 0;

    for (Organization org : mDataOrgs) {
      AddRow row = mAddRows.get(index);

      row.setLabel(org.getLabel());
      row.setGuid(org.getGuid());
      row.setVisibility(View.VISIBLE);
      index++;
    }

    clearRows(index);
  }

  private void clearRows(int startPosition) {
    // Hides and empties the rows from startPosition up to NUM_ROWS: 0 hides every row, and
    // NUM_ROWS hides none.
    for(int j=startPosition; j < NUM_ROWS; j++) {
      AddRow row = mAddRows.get(j);

      row.setLabel(null);
      row.setGuid(null);
      row.setVisibility(View.GONE);
    }
  }

  private void showDomainFields(boolean isVisible) {
    int visibility = isVisible ? View.VISIBLE : View.GONE;

    // Visibility is set only when it changes.
    if (mNotFoundLbl.getVisibility() != visibility)
      mNotFoundLbl.setVisibility(visibility);

    if (mDomainTxt.getVisibility() != visibility)
      mDomainTxt.setVisibility(visibility);
  }

  // ===========================================
  // = Display logic
  // ===========================================

  protected void handleDone() {
    // The default behaviour goes back; subclasses can override it.
    ViewManager.back();
  }

  protected void handleDoneBinding() {
    // Can only reveal the list, never hide it; the empty state is set by bindTriggers and
    // onDismiss.
    if (mDataTriggers.size() > 0 && mList.getVisibility() != View.VISIBLE)
      showTriggers();
  }

  private void showTriggers() {
    mList.setVisibility(View.VISIBLE);
    mLblEmpty.setVisibility(View.GONE);
  }

  private void showEmpty() {
    mList.setVisibility(View.GONE);
    mLblEmpty.setVisibility(View.VISIBLE);
  }

  /**
   * Pairs each trigger with its match count for the row_count layout; empty input gives an empty
   * list.
   */
  private List<CountWrapper> wrapData(List<Trigger> data) {
    List<CountWrapper> wrappers = new ArrayList<>();
    for (Trigger trigger : data) {
      wrappers.add(new CountWrapper(trigger, trigger.getMatches()));
    }

    return wrappers;
  }

  // ===========================================
  // = HowTo methods
  // ===========================================

  private void initHowTo() {
    // Built only once; later runs reuse the same overlay and just show it again.
    if (mHowTo == null)
        mHowTo = HowToBuilder.howToBuilder(mContext)
          .setHowToEventListener(getEventListener())
          .build();

    if (mHowTo.getVisibility() != View.VISIBLE)
      mHowTo.show();

    // Removes the search watchers, so walkthrough steps that call setText on the search field do
    // not send type-ahead requests.
    mSearchTxt.clearTextChangedListeners();
  }

  private HowToEventListener getEventListener() {

    if (mHowToEventListener == null) {

      mHowToEventListener = new HowToEventListener() {

        @Override
        public void onHowToTouchUp(HowTo howTo) {

          // Each touch moves the step forward: 1 search, 2 add, 3 domain, 4 trigger list, and any
          // higher value ends the walkthrough.
          howTo.setHowToId(howTo.getHowToId()+1);

          switch(howTo.getHowToId()) {
            case 1:
              drawHelpSearch();
              break;

            case 2:
              setupHelpAdd();
              break;

            case 3:
              drawHelpDomain();
              break;

            case 4:
              drawHelpTriggerList();
              break;

            // Ends the walkthrough and undoes the mock state: clears the rows and their data,
            // hides the domain fields, and rebinds the cached then the fetched triggers so mock
            // triggers are replaced (adds and deletes leave the cache as it was).
            default:
              clearRows(0);
              mDataOrgs.clear();
              showDomainFields(false);
              loadTriggers(false);

              mSearchTxt.setText(null);
              howTo.setHowToId(0);
              // The watcher is added back only after the search text is cleared, so the clearing
              // sends no request.
              wireSearchField();
              mHowTo.hide();
          }
        }
      };
    }

    return mHowToEventListener;
  }

  private void drawHelpExplainer() {
    initHowTo();

    RootActivity root = IntroApplication.getRootActivity();
    // The text box starts at 20% of the decor height, inset by padding on the left, with a width
    // of w - 2·padding: with w = 1080 and padding = 64, it is 952 wide.
    int w = root.getWindow().getDecorView().getWidth();
    int h = root.getWindow().getDecorView().getHeight();
    int padding = (int)mRes.getDimension(R.dimen.x_padding) * 2;

    HowToTextDrawer textDrawer = new HowToTextDrawer(mContext, padding, (int)(h * 0.2), w - padding*2);
    textDrawer.setText(resString(R.string.triggers_help_explainer));

    mHowTo.setDrawer(textDrawer);
    mHowTo.invalidate();
  }


  private void drawHelpSearch() {

    RootActivity root = IntroApplication.getRootActivity();
    int w = root.getWindow().getDecorView().getWidth();
    int padding = (int)mRes.getDimension(R.dimen.x_padding) * 2;

    // Outlines the search field with a pxToDp(3) stroke and places the text pxToDp(30) below its
    // bottom edge.
    Rect rect = ViewUtility.getRect(mSearchTxt);
    HowToDrawer searchDrawer = new HowToPathDrawer(rect, ViewUtility.pxToDp(3));
    HowToTextDrawer textDrawer = new HowToTextDrawer(mContext, padding, rect.bottom + ViewUtility.pxToDp(30), w - padding*2);
    textDrawer.setText(resString(R.string.triggers_help_search));

    mHowTo.setDrawer(searchDrawer);
    mHowTo.addDrawer(textDrawer);
    mHowTo.invalidate();
  }


  private void setupHelpAdd() {
    // When no real type-ahead results are bound, mock organizations are used so that step 2 has
    // rows to point at.
    if (mDataOrgs == null || mDataOrgs.size() == 0)
      bindMockOrganizations();

    drawHelpAdd();
  }


  private void drawHelpAdd() {
    // retry after a short delay until type-ahead organizations are bound
    new Handler().postDelayed(new Runnable() {

      @Override
      public void run() {
        if (mDataOrgs == null || mDataOrgs.size() <= 0) {
          drawHelpAdd();
        } else {
          RootActivity root = IntroApplication.getRootActivity();
          int w = root.getWindow().getDecorView().getWidth();
          int padding = (int)mRes.getDimension(R.dimen.x_padding) * 2;

          Rect rect = ViewUtility.getRect(mTypeAheadView);
          HowToDrawer drawer = new HowToPathDrawer(rect, ViewUtility.pxToDp(3));
          HowToTextDrawer textDrawer = new HowToTextDrawer(mContext, padding, rect.bottom + ViewUtility.pxToDp(30), w - padding*2);
          textDrawer.setText(resString(R.string.triggers_help_search_add, mDataOrgs.get(0).getName()));

          mHowTo.setDrawer(drawer);
          mHowTo.addDrawer(textDrawer);
          mHowTo.invalidate();
        }

      }}, 20);
  }

  private void bindMockOrganizations() {
    List<Organization> orgs = MockData.mockOrganizations();
    Organization       org  = orgs.get(0);

    // The walkthrough has already removed the watchers, so this setText sends no request.
    mSearchTxt.setText(org.getName());
    bindTypeAhead(orgs);
  }


  private void drawHelpDomain() {
    // Shows the domain fields first; the 100 ms delay gives them a layout pass before the panel's
    // rectangle is measured.
    clearRows(0);
    showDomainFields(true);

    new Handler().postDelayed(new Runnable() {

      @Override
      public void run() {
        RootActivity root = IntroApplication.getRootActivity();
        int w = root.getWindow().getDecorView().getWidth();
        int padding = (int)mRes.getDimension(R.dimen.x_padding) * 2;

        Rect rect = ViewUtility.getRect(mTypeAheadView);
        HowToDrawer drawer = new HowToPathDrawer(rect, ViewUtility.pxToDp(3));

        mDomainTxt.setText(resString(R.string.triggers_help_domain_example));
        mSearchTxt.setText(resString(R.string.triggers_help_domain_search));

        HowToTextDrawer textDrawer = new HowToTextDrawer(mContext, padding, rect.bottom + ViewUtility.pxToDp(30), w - padding*2);
        textDrawer.setText(resString(R.string.triggers_help_domain));

        mHowTo.setDrawer(drawer);
        mHowTo.addDrawer(textDrawer);
        mHowTo.invalidate();
      }}, 100);
  }

  private void drawHelpTriggerList() {
    // Drops the previous step's drawings before the list is shown and measured.
    mHowTo.clearDrawers();
    mHowTo.invalidate();
    clearRows(0);
    showDomainFields(false);
    showTriggers();

    // Mock triggers fill an empty list; the final step replaces them by calling loadTriggers.
    if (mDataTriggers == null || mDataTriggers.size() == 0)
      bindTriggers(MockData.mockTriggers());

    new Handler().postDelayed(new Runnable() {

      @Override
      public void run() {
        RootActivity root = IntroApplication.getRootActivity();
        int w = root.getWindow().getDecorView().getWidth();
        int padding = (int)mRes.getDimension(R.dimen.x_padding) * 2;

        Rect rect = ViewUtility.getRect(mList);
        // Only the first row is highlighted: the rectangle is cut to one row_count_height, and the
        // text sits pxToDp(80) above the list's top.
        rect.bottom = rect.top + (int)mRes.getDimension(R.dimen.row_count_height);
        HowToDrawer drawer = new HowToPathDrawer(rect);

        HowToTextDrawer textDrawer = new HowToTextDrawer(mContext, padding, rect.top - ViewUtility.pxToDp(80), w - padding*2);
        textDrawer.setText(resString(R.string.triggers_help_list));

        mHowTo.setDrawer(drawer);
        mHowTo.addDrawer(textDrawer);
        mHowTo.invalidate();
      }}, 100);
  }
}
