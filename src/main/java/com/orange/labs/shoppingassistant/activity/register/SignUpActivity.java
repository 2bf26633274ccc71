/*
 * Runs the sign-up screen: it reads username, email, phone, password and confirmation fields, asks
 * a RegistrationViewModel to check each field when it loses focus, and sends a RegisterRequestBody
 * when the confirm button is tapped. The view model answers through observed streams. Per-field
 * results set or clear the error on the matching TextInputLayout. A typed error model sends a
 * submit-time error to a field or to a toast. A plain string error shows a snackbar. The
 * registration response either opens the login screen or shows a generic toast. The progress
 * overlay appears on submit, and the response and error observers hide it.
 */
package com.orange.labs.shoppingassistant.activity.register;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;
import com.orange.labs.shoppingassistant.ErrorTypes;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.activity.TermsOfUseAcceptance;
import com.orange.labs.shoppingassistant.activity.login.LoginActivity;
import com.orange.labs.shoppingassistant.cloud.RegisterRepositoryCalls;
import com.orange.labs.shoppingassistant.cloud.Retrofit;
import com.orange.labs.shoppingassistant.model.RegisterRequestBody;
import com.orange.labs.shoppingassistant.util.TextUtils;
import com.orange.labs.shoppingassistant.viewmodel.RegistrationViewModel;

import java.net.HttpURLConnection;
import java.util.Objects;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    CountryCodePicker mCodeCountryPicker;
    Button mButtonConfirmRegister;

    ScrollView mScrollViewRegister;

    RelativeLayout mRelativeLayoutSignupProgress;

    TextInputLayout mTextInputLayoutUsrnameValidate;

    TextInputLayout mTextInputLayoutEmailValidate;

    TextInputLayout mTextInputLayoutPhoneNumberValidate;

    TextInputLayout mTextInputLayoutPasswordValidate;

    TextInputLayout mTextInputLayoutConfirmPassword;

    EditText mEditTextEmail ;

    EditText mEditTextUsrName;

    EditText mEditTextPhoneNumber;

    EditText mEditTextPassword;

    EditText mEditTextConfirmPassword;

    CheckBox mCheckBoxAgree;

    TextView mTextViewAgreeOnCondations;

    TextView mTextViewLoginIn;

    /**
     * Assigned near the end of onCreate, after the focus listeners are registered; those listeners
     * read this field only when they fire, so they use the instance set there.
     */
    RegistrationViewModel registrationViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);

        mScrollViewRegister = findViewById(R.id.scroll_register);
        mRelativeLayoutSignupProgress = findViewById(R.id.signup_app_progress_bar);
        mTextInputLayoutUsrnameValidate = findViewById(R.id.user_signup_usrname_validate);
        mTextInputLayoutEmailValidate = findViewById(R.id.user_signup_email_validate);
        mTextInputLayoutPhoneNumberValidate = findViewById(R.id.user_signup_phone_validate);
        mTextInputLayoutPasswordValidate = findViewById(R.id.user_signup_password_validate);
        mTextInputLayoutConfirmPassword = findViewById(R.id.user_signup_confirm_password_validate);

        // Turning hints off keeps each TextInputLayout from drawing a floating hint; in this
        // screen the layouts are used only through setError and setErrorEnabled.
        mTextInputLayoutUsrnameValidate.setHintEnabled(false);
        mTextInputLayoutEmailValidate.setHintEnabled(false);
        mTextInputLayoutPhoneNumberValidate.setHintEnabled(false);
        mTextInputLayoutPasswordValidate.setHintEnabled(false);
        mTextInputLayoutConfirmPassword.setHintEnabled(false);

        mEditTextEmail = findViewById(R.id.et_user_email_signup);
        mEditTextUsrName = findViewById(R.id.et_usrname_signup);
        mEditTextPhoneNumber = findViewById(R.id.et_user_phone_signup);
        mEditTextPassword = findViewById(R.id.et_user_password_signup);
        mEditTextConfirmPassword = findViewById(R.id.et_user_confirm_password_signup);

        // The second lambda argument is the new focus state, so validation runs only when focus
        // leaves the field, on the trimmed text; a username of "  bob " is checked as "bob".
        mEditTextUsrName.setOnFocusChangeListener((view, b) -> {
            if (!b){
                registrationViewModel.validateUsrname(mEditTextUsrName.getText().toString().trim());
            }
        });

        mEditTextEmail.setOnFocusChangeListener((view, b) -> {
            if (!b){
                registrationViewModel.validateEmail(mEditTextEmail.getText().toString().trim());
            }
        });

        mEditTextPhoneNumber.setOnFocusChangeListener((view, b) -> {
            if (!b){
                registrationViewModel.validatePhoneNum(mEditTextPhoneNumber.getText().toString().trim());
            }
        });

        mEditTextPassword.setOnFocusChangeListener((view, b) -> {
            if (!b){
                registrationViewModel.validatePassword(mEditTextPassword.getText().toString().trim());
            }
        });

        // Both values are read at the moment the confirm field loses focus. If the password is
        // edited afterwards, this check does not run again until the confirm field gains and loses
        // focus once more.
        mEditTextConfirmPassword.setOnFocusChangeListener((view, b) -> {
            if (!b){
                registrationViewModel.validateConfirmPassword(mEditTextConfirmPassword.getText().toString().trim(),
                        mEditTextPassword.getText().toString().trim());
            }
        });

        mCheckBoxAgree = findViewById(R.id.chk_terms);
        mTextViewAgreeOnCondations = findViewById(R.id.terms_and_condations_agree);
        mTextViewLoginIn = findViewById(R.id.already_have_one_login);

        mButtonConfirmRegister = findViewById(R.id.btn_confirm_register);
        mButtonConfirmRegister.setOnClickListener(this);

        mCodeCountryPicker = findViewById(R.id.country_code_picker);
        // Links the phone field to the picker, so getFullNumber in onClick can combine the
        // selected country code with the number typed here.
        mCodeCountryPicker.registerCarrierNumberEditText(mEditTextPhoneNumber);

        clickableTermsAndCondtion();
        clickableLogin();

        // ViewModelProviders scopes the view model to this activity, so the same instance can come
        // back after the activity is recreated; setRepositoryCalls still runs on every onCreate
        // and gives it a new RegisterRepositoryCalls each time.
        registrationViewModel = ViewModelProviders.of(this).get(RegistrationViewModel.class);
        registrationViewModel.setRepositoryCalls(new RegisterRepositoryCalls(Retrofit.getInstance().getExploreService()));


        // Only HTTP_OK (200) counts as success. It opens LoginActivity and finishes this screen,
        // so Back does not return to the filled form. Any other status keeps the form and shows a
        // generic toast. A null response makes requireNonNull throw.
        registrationViewModel.getRequestBodySingleLiveEvent().observe(this, response -> {
            hideProgressBar();
            if (Objects.requireNonNull(response).
                    getCodeStatus() == HttpURLConnection.HTTP_OK) {
                Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(SignUpActivity.this,
                        R.string.some_thing_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });


        // A null value means the email passed: the error text is cleared before the error area is
        // disabled. A non-null value enables the error area first and then shows its message. The
        // next four observers follow the same pattern for their own fields.
        registrationViewModel.getEmailValidateSingleLiveEvent().observe(this, data -> {
            if (data == null) {
                mTextInputLayoutEmailValidate.setError(null);
                mTextInputLayoutEmailValidate.setErrorEnabled(false);

            } else {
                mTextInputLayoutEmailValidate.setErrorEnabled(true);
                mTextInputLayoutEmailValidate.setError(data.getMessage());
            }
        });

        registrationViewModel.getUsrnameValidateSingleLiveEvent().observe(this, data -> {
            if (data == null) {
                mTextInputLayoutUsrnameValidate.setError(null);
                mTextInputLayoutUsrnameValidate.setErrorEnabled(false);
            } else {
                mTextInputLayoutUsrnameValidate.setErrorEnabled(true);
                mTextInputLayoutUsrnameValidate.setError(data.getMessage());
            }
        });

        registrationViewModel.getPhoneNumValidateSingleLiveEvent().observe(this, data -> {
            if (data == null) {
                mTextInputLayoutPhoneNumberValidate.setError(null);
                mTextInputLayoutPhoneNumberValidate.setErrorEnabled(false);
            } else {
                mTextInputLayoutPhoneNumberValidate.setErrorEnabled(true);
                mTextInputLayoutPhoneNumberValidate.setError(data.getMessage());
            }
        });

        registrationViewModel.getPasswordValidateSingleLiveEvent().observe(this, data -> {
            if (data == null) {
                mTextInputLayoutPasswordValidate.setError(null);
                mTextInputLayoutPasswordValidate.setErrorEnabled(false);
            } else {
                mTextInputLayoutPasswordValidate.setErrorEnabled(true);
                mTextInputLayoutPasswordValidate.setError(data.getMessage());
            }
        });

        registrationViewModel.getConfirmPasswordValidateSingleLiveEvent().observe(this, data -> {
            if (data == null) {
                mTextInputLayoutConfirmPassword.setError(null);
                mTextInputLayoutConfirmPassword.setErrorEnabled(false);
            } else {
                mTextInputLayoutConfirmPassword.setErrorEnabled(true);
                mTextInputLayoutConfirmPassword.setError(data.getMessage());
            }
        });

        // Routes a submit-time error to the field named by its type, or to a long toast for an
        // unticked terms box. A type not listed here only hides the progress overlay. Errors set
        // here stay visible until the next submit disables them or a field's validator sends null.
        registrationViewModel.errorValidateData().observe(this, errorModel -> {
            hideProgressBar();
            if (Objects.requireNonNull(errorModel).getErrorType() == ErrorTypes.PASSWORD) {

                mTextInputLayoutPasswordValidate.setErrorEnabled(true);
                mTextInputLayoutPasswordValidate.setError(errorModel.getMessage());

            } else if (errorModel.getErrorType() == ErrorTypes.MAIL) {

                mTextInputLayoutEmailValidate.setErrorEnabled(true);
                mTextInputLayoutEmailValidate.setError(errorModel.getMessage());

            }else if (errorModel.getErrorType() == ErrorTypes.USRNAME) {

                mTextInputLayoutUsrnameValidate.setErrorEnabled(true);
                mTextInputLayoutUsrnameValidate.setError(errorModel.getMessage());

            }
            else if (errorModel.getErrorType() == ErrorTypes.PHONE) {

                mTextInputLayoutPhoneNumberValidate.setErrorEnabled(true);
                mTextInputLayoutPhoneNumberValidate.setError(errorModel.getMessage());

            } else if (errorModel.getErrorType() == ErrorTypes.CONFIRM_PASSWORD) {

                mTextInputLayoutConfirmPassword.setErrorEnabled(true);
                mTextInputLayoutConfirmPassword.setError(errorModel.getMessage());

            }else if (errorModel.getErrorType() == ErrorTypes.TERMS_AGREE) {

                Toast.makeText(this, errorModel.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // String errors are not tied to a field, so they go to a snackbar after the overlay is
        // hidden.
        registrationViewModel.errorSingleLiveEvent().observe(this, error -> {
            hideProgressBar();
            snackBarError(error);
        });
    }

    /**
     * Every error area is disabled before submitting, so errors from the previous attempt do not
     * linger. The overlay stays visible until one of the observers hides it. The username and both
     * passwords are sent untrimmed, while the email and raw phone text are trimmed. The phone goes
     * in twice: once as the picker's full number inside the body, and once as the raw field text
     * beside the checkbox state.
     */
    @Override
    public void onClick(View view) {
        int clickEvent = view.getId();
        if (clickEvent == R.id.btn_confirm_register) {
            mTextInputLayoutEmailValidate.setErrorEnabled(false);
            mTextInputLayoutUsrnameValidate.setErrorEnabled(false);
            mTextInputLayoutPhoneNumberValidate.setErrorEnabled(false);
            mTextInputLayoutPasswordValidate.setErrorEnabled(false);
            mTextInputLayoutConfirmPassword.setErrorEnabled(false);
            mRelativeLayoutSignupProgress.setVisibility(View.VISIBLE);

                registrationViewModel.userRegister(new RegisterRequestBody(
                        mEditTextUsrName.getText().toString(),
                        mEditTextEmail.getText().toString().trim(),
                        mCodeCountryPicker.getFullNumber(),
                        mEditTextPassword.getText().toString(),
                        mEditTextConfirmPassword.getText().toString())
                        , mEditTextPhoneNumber.getText().toString().trim()
                        , mCheckBoxAgree.isChecked());
        }
    }



    private void clickableTermsAndCondtion() {
        SpannableString span = makeLinkSpan(TextUtils.getString(R.string.terms_and_condition),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SignUpActivity.this, TermsOfUseAcceptance.class);
                        startActivity(intent);
                    }
                });
        mTextViewAgreeOnCondations.setText(TextUtils.getString(R.string.i_agree_to));
        mTextViewAgreeOnCondations.append(span);
        makeLinksFocusable(mTextViewAgreeOnCondations);
    }

    /**
     * The login link calls finish() instead of starting LoginActivity, so it shows whatever
     * activity sits under this one in the back stack.
     */
    private void clickableLogin() {
        SpannableString span = makeLinkSpan(TextUtils.getString(R.string.sign_in_already_have_one),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        mTextViewLoginIn.setText(TextUtils.getString(R.string.already_have_an_account));
        mTextViewLoginIn.append(span);
        makeLinksFocusable(mTextViewLoginIn);
    }


    /**
     * Both spans cover the whole text from index 0 to its length; for a 5-character label that is
     * indices 0 through 4. The clickable span is inclusive at the start, and the white colour span
     * is exclusive at both ends.
     */
    private SpannableString makeLinkSpan(CharSequence text, View.OnClickListener listener) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new ClickableString(listener), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        link.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return link;
    }

    /**
     * ClickableSpan taps reach their handler only when the TextView uses LinkMovementMethod. The
     * instance is installed only if a different method, or none, is set and the view allows
     * clickable links.
     */
    private void makeLinksFocusable(TextView tv) {
        MovementMethod m = tv.getMovementMethod();
        if ((m == null || !(m instanceof LinkMovementMethod))) {
            if (tv.getLinksClickable()) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }


    /**
     * Adapts a View.OnClickListener to ClickableSpan. Being static, it refers to the activity only
     * through the listener it wraps.
     */
    private static class ClickableString extends ClickableSpan {
        private View.OnClickListener mListener;

        public ClickableString(View.OnClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onClick(@NonNull View v) {
            // The view passed on is the TextView that holds the span; the listeners in this class
            // do not use it.
            mListener.onClick(v);
        }

    }


    /**
     * The snackbar is attached to the scroll view, which it uses to find a parent to show in.
     */
    public void snackBarError(String message) {
        Snackbar.make(mScrollViewRegister, message, Snackbar.LENGTH_SHORT).show();
        }
    /**
     * GONE takes the overlay out of the layout, not just out of sight; each response and error
     * observer calls this.
     */
    public void hideProgressBar(){
        mRelativeLayoutSignupProgress.setVisibility(View.GONE);
    }
}
