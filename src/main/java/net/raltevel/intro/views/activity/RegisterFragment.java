/*
 * Runs a sign-up screen that collects an email username, first and last name and a password,
 * checks them locally, then sends them with a description of the device to the server through
 * Contact.register. onCreateView looks up every view first and only then customizes and wires
 * listeners, because each wiring method uses those fields. isRegisterFormValid sets or clears an
 * error message on each field, and showErrors animates every field that has one. Losing focus
 * clears a visible error once a field has text, and leaving a valid username starts a remote
 * freemail check. The loading view is expanded before each network call and collapsed in both the
 * success and the error callback.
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
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.Email;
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

public class RegisterFragment extends AbstractFragment {

    /**
     * Root of the inflated layout; every other view field is looked up from it, so they all stay
     * null until onCreateView has run.
     */
    private View mRegisterView;
    private RalteVelContainer mFormContainer;
    private RalteVelLoading mRalteVelLoadingView;
    private RalteVelButton mTermsButton, mRegisterButton, mHelpButton, mLoginButton;
    private RalteVelTextfield mTxtFirstName, mTxtLastName, mTxtUsername, mTxtPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRegisterView = inflater.inflate(R.layout.fragment_register, container, false);

        mFormContainer = (RalteVelContainer)mRegisterView.findViewById(R.id.register_form_container);
        mRalteVelLoadingView = (RalteVelLoading)mRegisterView.findViewById(R.id.register_loading);
        mTermsButton = (RalteVelButton)mRegisterView.findViewById(R.id.btnTerms);
        mRegisterButton = (RalteVelButton)mRegisterView.findViewById(R.id.btnRegister);
        mHelpButton = (RalteVelButton)mRegisterView.findViewById(R.id.btnHelp);
        mLoginButton = (RalteVelButton)mRegisterView.findViewById(R.id.btnLogin);

        mTxtFirstName = (RalteVelTextfield)mRegisterView.findViewById(R.id.txtFirstName);
        mTxtLastName = (RalteVelTextfield)mRegisterView.findViewById(R.id.txtLastName);
        mTxtUsername = (RalteVelTextfield)mRegisterView.findViewById(R.id.txtUsername);
        mTxtPassword = (RalteVelTextfield)mRegisterView.findViewById(R.id.txtPassword);

        // Customization and wiring come after all the lookups because these methods dereference
        // the fields assigned above.
        customizeUi();

        wireTerms();
        wireRegister();
        wireLogin();
        wireHelp();
        wireTextfieldFocus();
        wirePassword();

        return mRegisterView;
    }

    @Override
    protected String viewName() {
        // Used as the screen name in every Logging.logEvent call made by this fragment.
        return "Register";
    }

    private void customizeUi() {
        // The span indices come from the button's current text but are applied to the resource
        // string, so the two texts are expected to match.
        SpannableString termsSpanString = new SpannableString(resString(R.string.register_terms));
        String termsText = mTermsButton.getText().toString();
        // Underlines from the last capital T to the end, e.g. "Accept Terms" gives lastIndexOf 7
        // and length 12, so "Terms" is underlined; with no T the start is -1 and setSpan throws.
        termsSpanString.setSpan(new UnderlineSpan(), termsText.lastIndexOf('T'), termsText.length(), 0);
        mTermsButton.setText(termsSpanString);

        mTxtUsername.setTextfieldType(RalteVelTextfield.TextfieldType.TEXTFIELD_TYPE_EMAIL);
        mTxtPassword.setTextfieldType(RalteVelTextfield.TextfieldType.TEXTFIELD_TYPE_PASSWORD);
    }

    private void wireTerms() {
        mTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "terms", "click");
                LegalFragment legalFragment = LegalFragment.newInstance();
                ViewManager.go(legalFragment);
            }
        });
    }

    private void wireRegister() {
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "register", "click");
                register();
            }
        });
    }

    private void wireHelp() {
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "show help", "click");
                // Order matters: onRowClicked maps index 0 to FAQ, 1 to support, 2 to terms and
                // privacy and 3 to the tour, so the switch must change whenever this list does.
                ArrayList<String> helpOptions = new ArrayList<String>();
                helpOptions.add(resString(R.string.register_help_faq));
                helpOptions.add(resString(R.string.register_help_support));
                helpOptions.add(resString(R.string.register_help_terms_and_privacy));
                helpOptions.add(resString(R.string.register_help_tour));

                RalteVelModal helpModal = RalteVelModal.newInstance(resString(R.string.login_help_title), helpOptions, R.color.raltevel_blue_color);
                helpModal.setModalClickListener(new RalteVelModal.RalteVelModalClickListener() {
                    @Override
                    public void onRowClicked(int clickedIndex) {

                        // An index outside 0 to 3 matches no case, and the click does nothing.
                        switch(clickedIndex) {
                            case 0:
                                Logging.logEvent(viewName(), "help actions", "show faq");
                                FaqFragment faqFragment = FaqFragment.newInstance();
                                ViewManager.go(faqFragment);
                                break;
                            case 1:
                                Logging.logEvent(viewName(), "help actions", "show support");
                                InternetUtility.goToSupport();
                                break;
                            case 2:
                                Logging.logEvent(viewName(), "help actions", "show legal");
                                LegalFragment legalFragment = LegalFragment.newInstance();
                                ViewManager.go(legalFragment);
                                break;
                            case 3:
                                Logging.logEvent(viewName(), "help actions", "show intro tour");
                                IntroTourFragment tourFragment = new IntroTourFragment();
                                ViewManager.go(tourFragment);
                                break;
                        }
                    }

                    @Override
                    public void onActionClick() {

                    }

                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onClose() {
                        Logging.logEvent(viewName(), "help actions", "close");
                    }
                });

                ViewManager.displayModal(helpModal);
            }
        });
    }

    private void wireLogin() {
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "login", "click");
                ViewManager.login();
            }
        });
    }

    private void wireTextfieldFocus() {
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gainedFocus) {
                // Gaining focus does nothing. On focus loss, every field except the username only
                // has its error cleared; the username is handled only when it has text, so an
                // empty username keeps its error and no freemail check runs.
                if(!gainedFocus && view != mTxtUsername) {
                    textfieldLoseFocus((RalteVelTextfield) view);
                } else if(!gainedFocus && mTxtUsername.getText().length() > 0) {
                    usernameLoseFocus();
                }
            }
        };

        mTxtUsername.setOnFocusChangeListener(focusChangeListener);
        mTxtFirstName.setOnFocusChangeListener(focusChangeListener);
        mTxtLastName.setOnFocusChangeListener(focusChangeListener);
        mTxtPassword.setOnFocusChangeListener(focusChangeListener);
    }

    private void usernameLoseFocus() {
        // The local error is cleared first, so the remote result below can replace it with its own
        // message.
        textfieldLoseFocus(mTxtUsername);

        // The freemail request is sent only for a well-formed address, which avoids a server call
        // for text that fails local validation.
        if(mTxtUsername.isValid()) {

            // The check is asynchronous; the callback can arrive after the user has moved on, and
            // it only sets a message, never clears one.
            Email.isEmailFreemail(mTxtUsername.getText(), new SuccessCallback() {
                @Override
                public void onSuccess(Object body) {
                    // The response body is expected to be a Boolean; a null body would throw when
                    // it is unboxed in the if below.
                    Boolean isFreemail = (Boolean)body;
                    if(isFreemail) {
                        // A freemail address gets a preference message rather than a block:
                        // isRegisterFormValid later resets this field's message from its own
                        // checks.
                        mTxtUsername.setErrorMessage(resString(R.string.error_email_business_email_preferred));
                        mTxtUsername.getShowErrorAnimation();
                        mTxtUsername.invalidate();
                        mTxtUsername.requestLayout();
                    }
                }
            }, new ErrorCallback() {
                @Override
                public void onError(RalteVelException e) {
                    // A failed check is only logged, so the user sees no error from it.
                    Logging.log(e);
                }
            });
        }
    }

    private void textfieldLoseFocus(final RalteVelTextfield textfield) {

        // Only a field that shows an error and now has text is reset; an empty field keeps its
        // "required" message until the next validation.
        if(textfield.isErrorVisible() && textfield.getText().length() > 0) {
            textfield.getHideErrorAnimation();
            textfield.setErrorMessage(null);
            textfield.invalidate();
            textfield.requestLayout();
        }
    }

    private void wirePassword() {
        mTxtPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter arrives as both ACTION_DOWN and ACTION_UP, and acting only on ACTION_UP
                // submits the form once per press; the null check guards the event before
                // getAction is called.
                if(keyCode == KeyEvent.KEYCODE_ENTER && keyEvent != null) {
                    if(keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        Logging.logEvent(viewName(), "register", "enter");
                        register();

                        // After submitting, the soft keyboard is hidden and the password field
                        // loses focus, so the error animations and the loading view are not hidden
                        // behind the keyboard.
                        InputMethodManager imm = (InputMethodManager) IntroApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        view.clearFocus();
                    }
                }
                // Returning false leaves the key event unconsumed, so the field's default key
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Returns true only when every field passes. Every field is checked
     * without short-circuiting, so all messages are set in one pass and valid fields have theirs
     * cleared.
     */
    public boolean isRegisterFormValid() {
        boolean validated = true;

        // Empty and badly formed usernames get different messages; only the first failing check
        // sets a message, so a field never carries two.
        if (mTxtUsername.isEmpty()) {
            validated = false;
            mTxtUsername.setErrorMessage(resString(R.string.error_email_required));
        } else if (!mTxtUsername.isValid()) { // Validate email format
            validated = false;
            mTxtUsername.setErrorMessage(resString(R.string.error_email_invalid));
        } else {
            mTxtUsername.setErrorMessage(null);
        }

        if (mTxtFirstName.isEmpty()) {
            validated = false;
            mTxtFirstName.setErrorMessage(resString(R.string.error_first_name_required));
        } else {
            mTxtFirstName.setErrorMessage(null);
        }

        if (mTxtLastName.isEmpty()) {
            validated = false;
            mTxtLastName.setErrorMessage(resString(R.string.error_last_name_required));
        } else {
            mTxtLastName.setErrorMessage(null);
        }

        if (mTxtPassword.isEmpty()) {
            validated = false;
            mTxtPassword.setErrorMessage(resString(R.string.error_password_required));
        } else if(!mTxtPassword.isValid()) {
            validated = false;
            mTxtPassword.setErrorMessage(resString(R.string.error_password_invalid));
        } else {
            mTxtPassword.setErrorMessage(null);
        }

        return validated;

    }

    private void showErrors() {
        // Only fields whose hasError is true contribute an animator, and all of them play together
        // rather than one after another.
        AnimatorSet errorAnimatorSet = new AnimatorSet();

        List<Animator> errorAnimators = new ArrayList<Animator>();
        if(mTxtUsername.hasError() == true) {
            errorAnimators.add(mTxtUsername.getShowErrorAnimation());
        }

        if (mTxtFirstName.hasError() == true) {
            errorAnimators.add(mTxtFirstName.getShowErrorAnimation());
        }

        if (mTxtLastName.hasError() == true) {
            errorAnimators.add(mTxtLastName.getShowErrorAnimation());
        }

        if (mTxtPassword.hasError() == true) {
            errorAnimators.add(mTxtPassword.getShowErrorAnimation());
        }

        errorAnimatorSet.playTogether(errorAnimators);
        errorAnimatorSet.start();

        // The container is re-laid out because showing error messages changes the height of the
        // fields.
        mFormContainer.invalidate();
        mFormContainer.requestLayout();
    }

    private void register() {
        // If validation fails, nothing is sent; showErrors animates the messages that
        // isRegisterFormValid has just set.
        if(isRegisterFormValid()) {
            // Device description sent with the registration: a fixed type and label plus OS
            // version, app version, app name and the stored user UUID.
            HashMap<String, String> device = new HashMap<String, String>();
            device.put("type", "android");
            device.put("label", "android phone");
            device.put("version", DeviceInfo.getOsVersion());
            device.put("application_version", DeviceInfo.getAppVersionName());
            device.put("application", AppState.getAppName());
            device.put("uuid", UserState.getUuid());

            // Expanded before the request; each callback below collapses it again, so it never
            // stays up after a response.
            mRalteVelLoadingView.enqueueExpand();

            Contact.register(mTxtUsername.getText(), mTxtFirstName.getText(), mTxtLastName.getText(), mTxtPassword.getText(), device, new SuccessCallback() {
                @Override
                public void onSuccess(Object body) {
                    mRalteVelLoadingView.enqueueCollapse();
                    // A successful sign-up goes to the login screen and does not store a session
                    // here, so the user still signs in with the new credentials.
                    ViewManager.login();

                    NotificationManager.showSuccess(resString(R.string.success_title_default), resString(R.string.register_success_register));
                }
            }, new ErrorCallback() {
                @Override
                public void onError(RalteVelException e) {
                    mRalteVelLoadingView.enqueueCollapse();
                    // The error handler receives the exception together with a
                    // registration-specific fallback message.
                    ErrorHandler.processError(e, resString(R.string.register_error_failed));
                }
            });
        } else {
            showErrors();
        }
    }

    private void sendResetPassword() {
        if(isResetPasswordValid()) {
            // The username is copied into a final local so that the success message shows the
            // address as it was when the request was sent.
            final String username = mTxtUsername.getText();

            mRalteVelLoadingView.enqueueExpand();

            Contact.resetPassword(username, new SuccessCallback() {
                @Override
                public void onSuccess(Object body) {
                    mRalteVelLoadingView.enqueueCollapse();
                    // The success text is formatted with the username, filling the placeholder in
                    // login_reset_success.
                    NotificationManager.showSuccess(resString(R.string.success_title_default), resString(R.string.login_reset_success, username));
                }
            }, new ErrorCallback() {
                @Override
                public void onError(RalteVelException e) {
                    mRalteVelLoadingView.enqueueCollapse();
                    ErrorHandler.processError(e, resString(R.string.login_reset_error));
                }
            });
        } else if(!mTxtUsername.isValid()) {
            mTxtPassword.setErrorMessage(resString(R.string.error_email_invalid));
            showErrors();
        }
    }

    private boolean isResetPasswordValid() {
        // Uses the shared Validate.email rule on the raw text, not the text field's own isValid,
        // to decide whether a reset may be sent.
        String email = mTxtUsername.getText();
        return (Validate.email(email));
    }

}
