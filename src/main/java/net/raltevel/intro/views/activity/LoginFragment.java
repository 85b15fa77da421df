/*
 * Builds and runs the login screen: it inflates the form, prefills the stored username and wires
 * the login, register, help and focus listeners. A login attempt first hides old errors and checks
 * the form locally. A valid form is sent through Contact.login with a device description. The
 * result then leads to home, the sync intro, an unverified prompt, or error handling that counts
 * failures. Password reset and validation email resends follow the same pattern: expand the
 * loading view, call Contact, then collapse it in whichever callback runs. The failed-login
 * counter is the only state kept between attempts, and the notification boxes reset it.
 */
package net.raltevel.intro.views.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.NotVerifiedException;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.Session;
import net.raltevel.intro.utility.AppState;
import net.raltevel.intro.utility.DeviceInfo;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.InternetUtility;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.utility.Validate;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelContainer;
import net.raltevel.intro.views.controls.RalteVelLoading;
import net.raltevel.intro.views.controls.RalteVelModal;
import net.raltevel.intro.views.controls.RalteVelTextfield;

/**
 * RalteVel Login View
 * <p/>
 * Provide the necessary fields and actions to fully use the application after
 * registration and validation of account information.
 * <p/>
 */
public class LoginFragment extends AbstractFragment {

    /** UI Elements **/
    private RalteVelTextfield mUsernameText;
    private RalteVelTextfield mPasswordText;
    private RalteVelContainer mFormContainer;
    private RalteVelButton mLoginButton;
    private RalteVelButton mRegisterButton;
    private RalteVelButton mHelpButton;
    private RalteVelLoading mLoadingView;
    private View mLoginView;
    /**
     * Counts failed login attempts that were not caused by an unverified account;
     * handleInvalidLogins reads it and either cancel button sets it back to zero.
     */
    private int mInvalidLoginCount = 0;

    /**
     * The two text fields are looked up inside mFormContainer and the buttons and loading view in
     * the root layout; every field must be assigned before customizeUi and the wire methods run,
     * since they dereference them.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        mLoginView = inflater.inflate( R.layout.fragment_login, container, false );
        mFormContainer = (RalteVelContainer) mLoginView.findViewById( R.id.login_form_container );
        mUsernameText = (RalteVelTextfield) mFormContainer.findViewById( R.id.txtUsername );
        mUsernameText.setTextfieldType( RalteVelTextfield.TextfieldType.TEXTFIELD_TYPE_EMAIL );
        mPasswordText = (RalteVelTextfield) mFormContainer.findViewById( R.id.txtPassword );
        mPasswordText.setTextfieldType( RalteVelTextfield.TextfieldType.TEXTFIELD_TYPE_PASSWORD );
        mLoginButton = (RalteVelButton) mLoginView.findViewById( R.id.btnLogin );
        mRegisterButton = (RalteVelButton) mLoginView.findViewById( R.id.btnRegister );
        mHelpButton = (RalteVelButton) mLoginView.findViewById( R.id.btnHelp );
        mLoadingView = (RalteVelLoading) mLoginView.findViewById( R.id.login_loading );

        customizeUi();

        // Prefill the username if one is already stored
        String username = UserState.getUsername();
        // A null or empty stored username leaves the field as inflated from the layout.
        if ( username != null && !username.isEmpty() ) {
            mUsernameText.setText( username );
        }

        // Listener wiring happens after the prefill, so the programmatic setText runs before any
        // focus listener is attached.
        wireLogin();
        wireRegister();
        wireHelp();
        wireTextfieldFocus();

        return mLoginView;
    }

    @Override
    protected String viewName() {
        // Used as the first argument of every Logging.logEvent call in this fragment, so all
        // events from this screen share one category.
        return "Login";
    }

    /**
     * The span indexes come from the button's current text, while the span itself is set on the
     * string resource; both are expected to hold the same text.
     */
    private void customizeUi() {
        // Underline the register text from its last 'S' to the end
        SpannableString registerSpanString = new SpannableString( resString(R.string.login_register) );
        String registerText = mRegisterButton.getText().toString();
        // Example: for a 10-character text whose last 'S' is at index 6, the underline covers
        // indices 6 to 9, i.e. from that 'S' to the end.
        registerSpanString.setSpan( new UnderlineSpan(), registerText.lastIndexOf( 'S' ), registerText.length(), 0 );
        mRegisterButton.setText( registerSpanString );
    }

    private void wireLogin() {
        mLoginButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Logging.logEvent(viewName(), "login", "click");
                login();
            }
        } );
        // Lets the Enter key on the password field submit the form, as the login button does.
        mPasswordText.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only ACTION_UP is matched, so one key press triggers one login rather than one
                // for the down event and one for the up event.
                if ( keyCode == KeyEvent.KEYCODE_ENTER &&
                        event != null &&
                        event.getAction() == KeyEvent.ACTION_UP ) {
                    Logging.logEvent(viewName(), "login", "enter");
                    login();

                    // Hide keyboard and clear focus
                    InputMethodManager in = ( InputMethodManager ) IntroApplication
                            .getAppContext().getSystemService( Context.INPUT_METHOD_SERVICE );
                    in.hideSoftInputFromWindow( v.getWindowToken(), 0 );
                    v.clearFocus();
                }
                // Returning false leaves the key event unconsumed, so the field's default handling
                // still runs after the login is started.
                return false;
            }
        } );
    }

    private void wireRegister() {
        mRegisterButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Logging.logEvent(viewName(), "register", "click");
                ViewManager.register();
            }
        } );
    }

    private void wireHelp() {
        mHelpButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Logging.logEvent(viewName(), "help", "show");

                // The order of these five entries defines the row indexes handled in onRowClicked
                // below; reordering them requires changing the switch cases to match.
                ArrayList<String> helpOptions = new ArrayList<>();
                helpOptions.add( resString(R.string.login_help_reset_password ) );
                helpOptions.add( resString(R.string.login_help_faq ) );
                helpOptions.add( resString(R.string.login_help_support ) );
                helpOptions.add( resString(R.string.login_help_terms_and_privacy ) );
                helpOptions.add( resString(R.string.login_help_tour ) );
                final RalteVelModal helpModal = RalteVelModal.newInstance(
                        resString(R.string.login_help_title), helpOptions, R.color.raltevel_blue_color );
                helpModal
                        .setModalClickListener( new RalteVelModal.RalteVelModalClickListener() {
                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onActionClick() {
                            }

                            @Override
                            public void onRowClicked(int rowIndex) {
                                // Indexes 0 to 4 follow the order of helpOptions; any other index
                                // does nothing.
                                switch ( rowIndex ) {
                                    case 0: // Reset Password
                                        Logging.logEvent(viewName(), "help actions", "reset password");
                                        // Reset uses whatever is currently in the username field,
                                        // so the user must have typed a valid email there first.
                                        sendResetPassword();
                                        break;
                                    case 1: // FAQ
                                        Logging.logEvent(viewName(), "help actions", "show faq");
                                        FaqFragment faqFragment = FaqFragment.newInstance();
                                        ViewManager.go( faqFragment );
                                        break;
                                    case 2: // Support
                                        Logging.logEvent(viewName(), "help actions", "show support");
                                        InternetUtility.goToSupport();
                                        break;
                                    case 3: // Legal
                                        Logging.logEvent(viewName(), "help actions", "show legal");
                                        LegalFragment legalFragment = LegalFragment.newInstance();
                                        ViewManager.go( legalFragment );
                                        break;
                                    case 4: // Intro Tour
                                        Logging.logEvent(viewName(), "help actions", "show intro tour");
                                        IntroTourFragment introTourFragment = new IntroTourFragment();
                                        ViewManager.go( introTourFragment );
                                        break;
                                }
                            }

                            @Override
                            public void onClose() {
                                Logging.logEvent(viewName(), "help actions", "close");
                            }
                        } );
                ViewManager.displayModal(helpModal);
            }
        } );
    }

    private void wireTextfieldFocus() {
        View.OnFocusChangeListener loseFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange( View v, boolean hasFocus ) {
                // Only losing focus is handled; gaining focus leaves any error shown.
                if ( !hasFocus ) {
                    // The cast holds because this listener is only attached to the two
                    // RalteVelTextfield fields below.
                    textfieldLoseFocus( (RalteVelTextfield) v );
                }
            }
        };
        mUsernameText.setOnFocusChangeListener( loseFocusListener );
        mPasswordText.setOnFocusChangeListener( loseFocusListener );
    }

    private void textfieldLoseFocus( RalteVelTextfield textfield ) {
        // An error is cleared only when the field has text; an empty field that lost focus keeps
        // its error, e.g. a "required" message stays until something is typed.
        if ( textfield.isErrorVisible() && textfield.getText().length() > 0 ) {
            // The error of the field that lost focus is cleared.
            Animator animation = textfield.getHideErrorAnimation();
            animation.start();
            // The message is cleared in addition to running the hide animation, so a later
            // showErrors, which checks hasError, will not show this field's error again.
            textfield.setErrorMessage(null);
            // invalidate and requestLayout make the field redraw and re-measure, since removing
            // the error can change its height.
            textfield.invalidate();
            textfield.requestLayout();
        }
    }

    private void login() {
        // Errors from the previous attempt are animated away before validation sets new messages.
        hideErrors();
        if ( isLoginFormValid() ) {
            Logging.logEvent( viewName(), "login", "valid" );
            // Device description sent with the credentials; values come from DeviceInfo, AppState
            // and UserState.
            HashMap<String, Object> device = new HashMap<>();
            device.put( "type", "android" );
            device.put( "label", "android phone" );
            device.put( "version", DeviceInfo.getOsVersion() );
            device.put( "application_version", DeviceInfo.getAppVersionName() );
            device.put( "application", AppState.getAppName() );
            device.put( "uuid", UserState.getUuid() );

            // Begin loading state and submit login query
            mLoadingView.enqueueExpand();
            Contact.login(
                    mUsernameText.getText(), mPasswordText.getText(), device,
                    new SuccessCallback() {
                        @Override
                        public void onSuccess( Object object ) {
                            Logging.logEvent( viewName(), "login", "success" );
                            mLoadingView.enqueueCollapse();
                            // The success payload is cast to Session; Contact.login is expected to
                            // deliver a Session object here.
                            handleLogin( (Session) object );
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError( RalteVelException e ) {
                            Logging.logEvent( viewName(), "login", "error" );
                            mLoadingView.enqueueCollapse();
                            // An unverified account gets the resend prompt instead of counting as
                            // a failed login, so it never moves mInvalidLoginCount toward the box
                            // shown on the third failure.
                            if ( e instanceof NotVerifiedException ) {
                                showNotVerified();
                            } else {
                                ErrorHandler.processError( e,
                                         resString(R.string.login_error_failed) );
                                handleInvalidLogins();
                            }
                        }
                    } );
        } else {
            // Show errors
            showErrors();
            Logging.logEvent( viewName(), "login", "invalid" );
        }
    }

    /**
     * Implement the allowed method of logging into the application after
     * validating. New validation, intro, and home navigation paths are
     * available here depending on current user state.
     */
    private void handleLogin( Session session ) {

        // User is verified and has already seen the app
        if ( session.isVerified() && UserState.hasSeenApp() ) {
            // Order matters: the verified-and-seen case must be tested first, because the next
            // branch matches any verified session.
            ViewManager.home();
            return;
        }

        // User is verified but has not seen the app yet
        else if ( session.isVerified() ) {
            SyncIntroFragment syncIntroFragment = new SyncIntroFragment();
            ViewManager.go( syncIntroFragment );
            return;
        }

        // User is unverified
        showNotVerified();
    }

    /**
     * Both fields are checked independently, so one attempt can flag both at once; for each field
     * an empty value takes priority over an invalid one. Example: empty username and a password
     * that fails isValid set "required" on the first and "invalid" on the second, and the method
     * returns false.
     */
    public boolean isLoginFormValid() {
        boolean validated = true;

        // Clearing both messages first keeps errors from an earlier attempt from surviving once
        // the field is valid.
        mUsernameText.setErrorMessage( null );
        mPasswordText.setErrorMessage( null );

        if ( mUsernameText.isEmpty() ) {
            validated = false;
            mUsernameText.setErrorMessage(resString(R.string.error_form_required));
        }

        else if ( !mUsernameText.isValid() ) {
            validated = false;
            mUsernameText.setErrorMessage(resString(R.string.error_credentials_invalid));
        }

        if ( mPasswordText.isEmpty() ){
            validated = false;
            mPasswordText.setErrorMessage(resString(R.string.error_form_required));
        }

        else if ( !mPasswordText.isValid() ){
            validated = false;
            mPasswordText.setErrorMessage(resString(R.string.error_credentials_invalid));
        }

        return validated;
    }

    private void showErrors() {
        AnimatorSet errorSet = new AnimatorSet();
        List<Animator> errors = new ArrayList<>();

        // hasError checks the message set by validation, whereas hideErrors checks isErrorVisible,
        // i.e. what is currently displayed.
        if ( mUsernameText.hasError() ) {
            errors.add( mUsernameText.getShowErrorAnimation() );
        }
        if ( mPasswordText.hasError() ) {
            errors.add( mPasswordText.getShowErrorAnimation() );
        }
        // All selected error animations play at once; the list may hold zero, one or two
        // animators.
        errorSet.playTogether( errors );
        errorSet.start();

        // The container is re-laid out because showing or hiding errors changes the fields'
        // heights.
        mFormContainer.invalidate();
        mFormContainer.requestLayout();
    }

    private void hideErrors() {
        AnimatorSet errorSet = new AnimatorSet();
        List<Animator> errors = new ArrayList<>();

        if ( mUsernameText.isErrorVisible() ) {
            errors.add( mUsernameText.getHideErrorAnimation() );
        }
        if ( mPasswordText.isErrorVisible() ) {
            errors.add( mPasswordText.getHideErrorAnimation() );
        }
        errorSet.playTogether( errors );
        errorSet.start();

        mFormContainer.invalidate();
        mFormContainer.requestLayout();
    }

    private void handleInvalidLogins() {
        mInvalidLoginCount++;
        // The box appears only when the count equals exactly 3. Example: failures 1 and 2 show
        // nothing and failure 3 shows the box. Failures 4 and later show nothing unless the cancel
        // button has reset the count to 0, in which case three more failures are needed.
        if ( mInvalidLoginCount == 3 ) {
            NotificationManager.showActionBox(
                    resString( R.string.login_notification_bad_login_title ),
                    resString( R.string.login_notification_bad_login_message ),
                    R.color.raltevel_blue_color,
                    resString( R.string.login_notification_bad_login_cancel ),
                    resString( R.string.login_notification_bad_login_action ),
                    new RalteVelModal.RalteVelModalClickListener() {
                        @Override
                        public void onCancelClick() {
                            mInvalidLoginCount = 0;
                        }

                        @Override
                        public void onActionClick() {
                            // Choosing reset does not reset the counter, unlike cancel.
                            sendResetPassword();
                        }

                        @Override
                        public void onRowClicked(int rowIndex) {
                        }

                        @Override
                        public void onClose() {
                        }
                    } );
        }
    }

    private void sendResetPassword() {
        // Reset requires the username to pass Validate.email, which is a separate check from the
        // field's own isValid used by login.
        if ( isResetPasswordValid() ) {
            // Held in a final local so the success message names the address the request was sent
            // for, even if the field is edited meanwhile.
            final String username = mUsernameText.getText();

            // Request password reset
            mLoadingView.enqueueExpand();
            Contact.resetPassword(
                    username, new SuccessCallback() {
                        @Override
                        public void onSuccess( Object object ) {
                            mLoadingView.enqueueCollapse();
                            NotificationManager.showSuccess(
                                    resString( R.string.success_title_default ),
                                    resString( R.string.login_reset_success, username ) );
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError( RalteVelException e ) {
                            mLoadingView.enqueueCollapse();
                            ErrorHandler
                                    .processError(
                                            e, resString( R.string.login_reset_error ) );
                        }
                    } );
        } else if ( !mUsernameText.isValid() ){
            mUsernameText.setErrorMessage( resString( R.string.error_email_invalid) );
            showErrors();
        }
    }

    private boolean isResetPasswordValid() {
        String email = mUsernameText.getText();
        return Validate.email( email );
    }

    private void showNotVerified() {
        // The message and the resend request both use the username stored in UserState, not the
        // current text of the username field.
        NotificationManager.showActionBox(
                resString( R.string.login_validation_title ),
                resString( R.string.login_validation_message, UserState.getUsername() ),
                R.color.raltevel_blue_color,
                resString( R.string.login_validation_cancel ),
                resString( R.string.login_validation_action ),
                new RalteVelModal.RalteVelModalClickListener() {
                    @Override
                    public void onCancelClick() {
                        // Dismissing this prompt also clears the failed-login count, as the cancel
                        // in handleInvalidLogins does.
                        mInvalidLoginCount = 0;
                    }

                    @Override
                    public void onActionClick() {
                        sendValidationEmail();
                    }

                    @Override
                    public void onRowClicked(int rowIndex) {
                    }

                    @Override
                    public void onClose() {
                    }
                } );
    }

    private void sendValidationEmail() {
        // Like login, the loading view is expanded before the request and collapsed in both the
        // success and error callbacks.
        mLoadingView.enqueueExpand();
        Contact.resendValidationEmail(
                UserState.getUsername(), new SuccessCallback() {
                    @Override
                    public void onSuccess( Object object ) {
                        mLoadingView.enqueueCollapse();
                        NotificationManager.showSuccess(
                                resString( R.string.success_title_default ),
                                resString( R.string.login_validation_success,
                                        UserState.getUsername() ) );
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError( RalteVelException e ) {
                        mLoadingView.enqueueCollapse();
                        ErrorHandler.processError(
                                e, resString( R.string.login_validation_error ) );
                    }
                } );
    }
}
