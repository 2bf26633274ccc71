/*
 * Lets a user ask for a password-recovery mail and, when the screen is opened with a data URI, set
 * a new password. onCreate binds the views and builds the view model with a
 * ForgotPasswordRepositryCall backed by the Retrofit service. It then observes LiveData streams
 * that route validation errors to the matching input layout and route server replies and
 * repository errors to toasts. onClick shows the touch-blocking progress overlay before each
 * request, and every observer hides it again. If the intent carries data, at creation or through
 * onNewIntent, the mail form is swapped for the reset form, and that data string is sent with the
 * reset request.
 */
package com.orange.labs.shoppingassistant.activity.forgotpassword;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.labs.shoppingassistant.ErrorTypes;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.activity.login.LoginActivity;
import com.orange.labs.shoppingassistant.cloud.ForgotPasswordRepositryCall;
import com.orange.labs.shoppingassistant.cloud.Retrofit;
import com.orange.labs.shoppingassistant.model.ForgotPasswordRequestBody;
import com.orange.labs.shoppingassistant.model.ForgotResetPasswordResponseBody;
import com.orange.labs.shoppingassistant.model.ResetPasswordRequestBody;
import com.orange.labs.shoppingassistant.viewmodel.ForgotPasswordViewModel;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener{

    private ForgotPasswordViewModel forgotPasswordViewModel;
    private EditText mEditTextForgotPasswordMail;
    private Button mButtonGetBackMail ;
    private Button mButtonConfirmResetPass ;
    private EditText mEditTextResetPassword;
    private EditText mEditTextResetPasswordConfirm;
    private TextInputLayout mTextInputLayoutForgotMailValidate;
    private TextInputLayout mTextInputLayoutResetPasswordValidate;
    private TextInputLayout mTextInputLayoutResetPasswordConfirm;
    private TextView mTextViewBackToLogin;
    /**
     * Overlay shown while a request is running; showProgressBar and hideProgressBar also block and
     * restore touch input on the whole window with it.
     */
    private RelativeLayout mProgressBar;
    /**
     * Help text above the form; bringResetPassView replaces it with the reset-password wording.
     */
    private TextView mTextViewHintMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mProgressBar = findViewById(R.id.progress_bar);
        mTextViewHintMsg = findViewById(R.id.textView2);
        mTextInputLayoutForgotMailValidate = findViewById(R.id.user_forgot_password_mail_validate);
        mEditTextForgotPasswordMail = findViewById(R.id.et_user_forgot_pass_mail);
        mButtonGetBackMail = findViewById(R.id.btn_confirm_forgot_password);
        mTextViewBackToLogin = findViewById(R.id.tv_back_to_login_forgetpassword);

        mTextInputLayoutResetPasswordValidate = findViewById(R.id.user_reset_password_validate);
        mEditTextResetPassword = findViewById(R.id.et_user_password_reset);
        mTextInputLayoutResetPasswordConfirm = findViewById(R.id.reset_pass_confirm_password_validate);
        mEditTextResetPasswordConfirm = findViewById(R.id.et_user_confirm_password);
        mButtonConfirmResetPass = findViewById(R.id.btn_confirm_reset_password);


        mTextInputLayoutForgotMailValidate.setHintEnabled(false);

        // Only the mail button and the back link are wired here; the reset button gets its
        // listener in bringResetPassView, so it stays inert until the reset form is shown.
        mTextViewBackToLogin.setOnClickListener(this);
        mButtonGetBackMail.setOnClickListener(this);


        // Checks the new password when the field loses focus. The listener reads
        // forgotPasswordViewModel, which is assigned a few lines below; it is set by the time
        // focus can leave the field.
        mEditTextResetPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    forgotPasswordViewModel.validatePassword(mEditTextResetPassword.getText().toString());
                }
            }
        });

        // ViewModelProviders returns the same view model across activity recreation, so the
        // repository call object is replaced on each onCreate while the view model's state is
        // kept.
        forgotPasswordViewModel = ViewModelProviders.of(this).get(ForgotPasswordViewModel.class);
        forgotPasswordViewModel.setRepositoryCalls(new ForgotPasswordRepositryCall(Retrofit.getInstance().getExploreService()));

        //if error occures while validation
        forgotPasswordViewModel.errorValidateData().observe(this, model -> {
            hideProgressBar();

            // Routes each error to the field it concerns, for example a PASSWORD error shows under
            // the new-password layout and a CONFIRM_PASSWORD error under the confirmation layout.
            // Any other type falls back to a generic toast.
            if (model.getErrorType() == ErrorTypes.MAIL) {
                mTextInputLayoutForgotMailValidate.setError(model.getMessage());
            }
            else if (model.getErrorType() == ErrorTypes.PASSWORD){
                    mTextInputLayoutResetPasswordValidate.setError(model.getMessage());
            }
            else if (model.getErrorType() == ErrorTypes.CONFIRM_PASSWORD){
                mTextInputLayoutResetPasswordConfirm.setError(model.getMessage());
            }else{
                Toast.makeText(this,R.string.some_thing_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });

        // A successful recovery-mail request only shows the server message; the screen stays open
        // so the user can follow the mail link.
        forgotPasswordViewModel.getForgotPasswordResponse().observe(this,responseBody -> {
            hideProgressBar();
                Toast.makeText(this, responseBody.getMessage(), Toast.LENGTH_SHORT).show();
        });

        //get erroe occure when calling repository
        forgotPasswordViewModel.errorSingleLiveEvent().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                hideProgressBar();
                Toast.makeText(ForgotPasswordActivity.this,message, Toast.LENGTH_SHORT).show();
            }
        });

        // The reset success and failure streams are handled by the two methods below; success
        // closes the screen and failure leaves it open for another try.
        forgotPasswordViewModel.getResetPasswordResponse().observe(this,this::onResetPasswordSuccses);
        forgotPasswordViewModel.getResetPasswordErrorSingleLiveEvent().observe(this,this::onResetPasswordFailed);

        Intent intent = getIntent();

        // A data URI means the screen was opened from a reset link, so the reset form is shown
        // instead of the mail form.
        if (intent.getData() != null){
            bringResetPassView();
        }

    }

    private void onResetPasswordFailed(String message) {
        hideProgressBar();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void onResetPasswordSuccses(ForgotResetPasswordResponseBody body) {
        hideProgressBar();
        Toast.makeText(this, body.getMessage(), Toast.LENGTH_LONG).show();
        // Closing after a successful reset returns the user to whatever screen is beneath this
        // one.
        finish();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls, such as the one in onClick, see the newest
        // link's data instead of the link that first opened the screen.
        setIntent(intent);

        if (intent.getData() != null){
            bringResetPassView();
        }

    }


    /**
     * Hides every mail-request control and shows the two password fields with their confirm
     * button. The layouts' floating hints are turned off as they appear.
     */
    private void bringResetPassView() {

        mTextInputLayoutForgotMailValidate.setVisibility(View.GONE);
        mButtonGetBackMail.setVisibility(View.GONE);
        mTextViewBackToLogin.setVisibility(View.GONE);


        mTextInputLayoutResetPasswordValidate.setVisibility(View.VISIBLE);
        mEditTextResetPassword.setVisibility(View.VISIBLE);
        mTextInputLayoutResetPasswordConfirm.setVisibility(View.VISIBLE);
        mEditTextResetPasswordConfirm.setVisibility(View.VISIBLE);
        mButtonConfirmResetPass.setVisibility(View.VISIBLE);

        mTextInputLayoutResetPasswordValidate.setHintEnabled(false);
        mTextInputLayoutResetPasswordConfirm.setHintEnabled(false);


        mButtonConfirmResetPass.setOnClickListener(this);
        mTextViewHintMsg.setText(getString(R.string.sally_help_to_recover_Reset_Pass));
    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_confirm_forgot_password){


            showProgressBar();
            // The mail is trimmed of surrounding whitespace before it is sent.
            forgotPasswordViewModel.userRegisterForgotPassword(new ForgotPasswordRequestBody(mEditTextForgotPasswordMail.getText().toString().trim()));
        }
        else if(view.getId() == R.id.tv_back_to_login_forgetpassword){
            startActivity(new Intent(this,LoginActivity.class));
            // finish removes this screen so that pressing back from login does not return here.
            finish();
        }else if(view.getId() == R.id.btn_confirm_reset_password){
            showProgressBar();
            // Passes the link's data string as the first argument, followed by both password
            // fields exactly as typed, without trimming, so the view model can compare them.
            forgotPasswordViewModel.resetPassword(getIntent().getData().toString(),new ResetPasswordRequestBody(mEditTextResetPassword.getText().toString(),mEditTextResetPasswordConfirm.getText().toString()));
        }

    }


    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
        // Clearing FLAG_NOT_TOUCHABLE makes the window accept touches again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        // The mask argument limits the change to FLAG_NOT_TOUCHABLE, so the other window flags are
        // left as they were.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
