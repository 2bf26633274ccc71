/*
 * Login screen that checks the email and password fields as they lose focus and sends a login
 * request through LoginViewModel. On an HTTP 200 reply it opens the chat screen. onCreate binds
 * the views and builds the view model with a LoginRepositryCall backed by the Retrofit service and
 * a SharedPreferencesManager. It then observes LiveData streams for validation errors, per-field
 * validation results, login responses and repository errors. onClick shows the progress overlay
 * before calling userLogin, and the response, validation-error and repository-error observers hide
 * it again. The sign-up and forgot-password links open those screens on top of this one without
 * closing it.
 */
package com.orange.labs.shoppingassistant.activity.login;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.labs.shoppingassistant.ErrorModel;
import com.orange.labs.shoppingassistant.ErrorTypes;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.activity.ChatActivity;
import com.orange.labs.shoppingassistant.activity.forgotpassword.ForgotPasswordActivity;
import com.orange.labs.shoppingassistant.activity.register.SignUpActivity;
import com.orange.labs.shoppingassistant.cloud.LoginRepositryCall;
import com.orange.labs.shoppingassistant.cloud.Retrofit;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;
import com.orange.labs.shoppingassistant.model.LoginRequestBody;
import com.orange.labs.shoppingassistant.model.LoginResponsebody;
import com.orange.labs.shoppingassistant.viewmodel.LoginViewModel;

import java.net.HttpURLConnection;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText mEditTextEmail;
    private EditText mEditTextPassword;
    private TextView mTextViewForgotPassword;
    private TextView mTextViewDontHaveAnAccount;
    private Button mButtonConfirmLogin;
    private ScrollView mScrollViewLogin;
    private LoginViewModel loginViewModel;
    private TextInputLayout mTextInputLayoutEmailValidate;
    private TextInputLayout mTextInputLayoutPasswordValidate;
    /**
     * Progress overlay; here it is only shown or hidden and does not block touches on the window.
     */
    private RelativeLayout mRelativeLayoutLoginProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mRelativeLayoutLoginProgressBar = findViewById(R.id.login_app_progress_bar);
        mScrollViewLogin = findViewById(R.id.scroll_login);
        mTextInputLayoutEmailValidate = findViewById(R.id.user_login_email_validate);
        mTextInputLayoutPasswordValidate = findViewById(R.id.user_login_password_validate);

        mTextInputLayoutEmailValidate.setHintEnabled(false);
        mTextInputLayoutPasswordValidate.setHintEnabled(false);

        mEditTextEmail = findViewById(R.id.et_user_email_login);
        mEditTextPassword = findViewById(R.id.et_user_password_login);
        mTextViewForgotPassword = findViewById(R.id.tv_login_forgetpassword);
        // this::onClick behaves the same as passing this, which the login button below uses.
        mTextViewForgotPassword.setOnClickListener(this::onClick);

        mTextViewDontHaveAnAccount = findViewById(R.id.tv_no_account);
        mTextViewDontHaveAnAccount.setOnClickListener(this::onClick);
        mButtonConfirmLogin = findViewById(R.id.btn_confirm_login);
        mButtonConfirmLogin.setOnClickListener(this);

        // Validates each field when focus leaves it; the result comes back through the per-field
        // validation streams observed below.
        mEditTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    loginViewModel.validateEmail(mEditTextEmail.getText().toString());
                }
            }
        });

        mEditTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    loginViewModel.validatePassword(mEditTextPassword.getText().toString());
                }
            }
        });

        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        loginViewModel.setRepositoryCalls(new LoginRepositryCall(Retrofit.getInstance().getExploreService(),new SharedPreferencesManager(this)));
        //if error occures while validation

        loginViewModel.errorValidateData().observe(this, new Observer<ErrorModel>() {
            @Override
            public void onChanged(@Nullable ErrorModel errorModel) {
                hideProgressBar();

                if (errorModel.getErrorType() == ErrorTypes.MAIL){
                    mTextInputLayoutEmailValidate.setError(errorModel.getMessage());
                }
                if (errorModel.getErrorType() == ErrorTypes.PASSWORD){
                    mTextInputLayoutPasswordValidate.setError(errorModel.getMessage());
                }
            }
        });

        // A null value means the email is valid, so the error text is cleared and its space
        // removed. Otherwise error display is enabled before the message is set.
        loginViewModel.getEmailValidateSingleLiveEvent().observe(this, model -> {
            if (model == null){
                mTextInputLayoutEmailValidate.setError(null);
                mTextInputLayoutEmailValidate.setErrorEnabled(false);
            }else{
                mTextInputLayoutEmailValidate.setErrorEnabled(true);
                mTextInputLayoutEmailValidate.setError(model.getMessage());
            }
        });

        // Same null-means-valid handling as the email stream, applied to the password layout.
        loginViewModel.getPasswordValidateSingleLiveEvent().observe(this, model -> {
            if (model == null){
                mTextInputLayoutPasswordValidate.setError(null);
                mTextInputLayoutPasswordValidate.setErrorEnabled(false);
            }else{
                mTextInputLayoutPasswordValidate.setErrorEnabled(true);
                mTextInputLayoutPasswordValidate.setError(model.getMessage());
            }
        });

        //login response from the repository
        loginViewModel.getRequestBodySingleLiveEvent().observe(this, new Observer<LoginResponsebody>() {
            @Override
            public void onChanged(@Nullable LoginResponsebody responsebody) {
                hideProgressBar();
                // Only HTTP_OK (200) counts as success. Any other status shows the server's
                // message and leaves the user on this screen.
                if (responsebody.getCodeStatus() == HttpURLConnection.HTTP_OK){
                    Intent intent = new Intent(LoginActivity.this, ChatActivity.class);
                    // The returned user id is saved through SharedPreferencesManager before the
                    // chat screen starts.
                    SharedPreferencesManager.setUserID(LoginActivity.this,responsebody.getUser().getUserId());
                    startActivity(intent);
                    // finish removes login from the back stack, so back from chat does not return
                    // here.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, responsebody.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        //get erroe occure when calling repository
        loginViewModel.errorSingleLiveEvent().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                hideProgressBar();
                // Repository errors appear as a Snackbar attached to the login scroll view instead
                // of a toast.
                Snackbar.make(mScrollViewLogin,s,Snackbar.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_confirm_login:
                // Earlier field errors are cleared before a new attempt so stale messages do not
                // stay visible while the request runs.
                mTextInputLayoutEmailValidate.setErrorEnabled(false);
                mTextInputLayoutPasswordValidate.setErrorEnabled(false);
                mRelativeLayoutLoginProgressBar.setVisibility(View.VISIBLE);
                // The email is trimmed, but the password is sent exactly as typed.
                loginViewModel.userLogin(new LoginRequestBody(mEditTextEmail.getText().toString().trim(),mEditTextPassword.getText().toString()));
                break;
            case R.id.tv_no_account:
                Intent intent = new Intent(this, SignUpActivity.class);
                // This screen is not finished here, so pressing back from sign-up returns to
                // login.
                startActivity(intent);
                break;
            case R.id.tv_login_forgetpassword:
                Intent intent2 = new Intent(this, ForgotPasswordActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Hides the overlay only; unlike the forgot-password screen, no window flags need restoring.
     */
    public void hideProgressBar() {
        mRelativeLayoutLoginProgressBar.setVisibility(View.GONE);
    }
}
