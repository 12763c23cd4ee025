/*
 * Runs the second step of phone sign-up: it takes a phone number and password from the launching
 * intent, shows the number with a +63 prefix, and collects the SMS verification code. Tapping sign
 * up runs VerifyPhoneNumCodeTask with the number and code. When the server answers result 1,
 * RegisterUserTask registers the account, stores the account name and returned token in default
 * shared preferences, and opens MainActivity as a fresh task. ResendCodeTask asks for a new code
 * and keeps the resend link inactive while it runs.
 */
package cn.com.lannotro.swiftmedia.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lannotro.swiftmedia.android.manager.AccountService;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import org.json.JSONObject;

import ph.com.smart.viewstream.R;

public class SignupSecondActivity extends FragmentActivity {
    private static final String TAG = "SignupSecondActivity";
    /**
     * Intent extra keys that the launching screen must fill; onCreate closes the activity if
     * either value is missing or empty.
     */
    public static final String PHONE_NUMBER="phone_number";
    public static final String PASSWORD="password";
    /**
     * Value of the server's "result" field that means the code was accepted; registration also
     * returns it as its own success marker.
     */
    public static final int SUCCESS = 1;
    private String mPhoneNumber = null;
    private String mPassword = null;
    private Button mSignupButton = null;
    private TextView mResendTextView = null;
    private EditText mVerificationCodeView = null;
    /**
     * Each task field holds the last run so that a new one starts only after the previous run has
     * left the PENDING and RUNNING states; taps during a run are ignored.
     */
    private VerifyPhoneNumCodeTask mSignUpTask = null;
    private ResendCodeTask mResendCodeTask = null;
    private RegisterUserTask mRegisterUserTask = null;

    /**
     * One listener is shared by the back button, the resend link and the sign-up button and
     * dispatches on view id; resendCode temporarily detaches it from the resend link.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sign_up:
                    signup();
                    break;
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.resend_code:
                    resendCode();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The else branches matter: setContentView and setUI run only when both extras are
        // present, so after an early finish() the view fields stay null.
        if (null == intent) {
            finish();
        }else {
            mPhoneNumber = intent.getStringExtra(PHONE_NUMBER);
            mPassword = intent.getStringExtra(PASSWORD);
            if (TextUtils.isEmpty(mPhoneNumber)||TextUtils.isEmpty(mPassword)) {
                finish();
            }
            else {
                setContentView(R.layout.sign_up_1);
                setUI();
            }
        }
    }

    public void setUI() {
        TextView phoneNumberView = (TextView) findViewById(R.id.phone_number);
        StringBuilder phoneNumberBuilder = new StringBuilder();
        // Only the displayed text gets the "+63 " form; the requests send "63" plus the bare
        // number, so "9171234567" shows as "+63 9171234567" and is sent as "639171234567".
        phoneNumberBuilder.append("+")
                .append("63")
                .append(" ")
                .append(mPhoneNumber);
        phoneNumberView.setText(phoneNumberBuilder.toString());

        View backView = findViewById(R.id.back_btn);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(mClickListener);

        findViewById(R.id.title_logo).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.sign_up);

        mResendTextView = (TextView) findViewById(R.id.resend_code);
        mResendTextView.setOnClickListener(mClickListener);

        mSignupButton = (Button) findViewById(R.id.sign_up);
        mSignupButton.setOnClickListener(mClickListener);

        mVerificationCodeView = (EditText) findViewById(R.id.verification_code);
        mVerificationCodeView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The sign-up button follows the field's contents: any non-empty code enables it
                // and clearing the field disables it again.
                if (s.length() > 0) {
                    mSignupButton.setEnabled(true);
                } else {
                    mSignupButton.setEnabled(false);
                }
            }
        });
    }

    public void resendCode() {
        if (mResendCodeTask == null || (
                mResendCodeTask.getStatus() != AsyncTask.Status.PENDING &&
                mResendCodeTask.getStatus() != AsyncTask.Status.RUNNING)) {
            // The link text changes and its listener is removed before the request, so taps do
            // nothing until onPostExecute puts the original listener back after the request and
            // the wait in doInBackground.
            mResendCodeTask = new ResendCodeTask(SignupSecondActivity.this) {
                @Override
                protected void onPreExecute() {
                    mResendTextView.setText(R.string.wait_code);
                    mResendTextView.setOnClickListener(null);
                }

                @Override
                protected void onPostExecute(Void result) {
                    mResendTextView.setText(R.string.resend_code);
                    mResendTextView.setOnClickListener(mClickListener);
                }
            };
            mResendCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPhoneNumber);
        }

    }

    public void signup() {
        if (mSignUpTask == null ||
                (mSignUpTask.getStatus() != AsyncTask.Status.PENDING &&
                        mSignUpTask.getStatus() != AsyncTask.Status.RUNNING)) {
            // Chains the two server steps: super.onPostExecute shows the invalid-code toast for a
            // null or non-1 result, and only result 1 starts registration, guarded the same way
            // against a second concurrent run.
            mSignUpTask = new VerifyPhoneNumCodeTask(SignupSecondActivity.this) {
                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    if (null != result) {
                        switch (result) {
                            case SUCCESS:
                                if (null == mRegisterUserTask
                                        || (
                                        mRegisterUserTask.getStatus() != AsyncTask.Status.PENDING
                                                && mRegisterUserTask.getStatus() != AsyncTask.Status.RUNNING)) {
                                    mRegisterUserTask = new RegisterUserTask();
                                    mRegisterUserTask.execute();
                                }
                                break;
                        }
                    }
                }

            };
            // The code is read from the field when the tap happens, so edits made later do not
            // affect this request.
            mSignUpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPhoneNumber, mVerificationCodeView.getText().toString());
        }
    }

    private class RegisterUserTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // The button stays disabled during registration and onPostExecute re-enables it
            // whether registration failed or succeeded.
            mSignupButton.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer result = null;
            ClientManager clientMgr = ClientManager.getInstance();
            if (null != clientMgr) {
                AccountService as = clientMgr.getAccountService();
                try {
                    // Any failure in the request, the JSON parse or the missing keys below lands
                    // in the catch, leaving result null and so giving the failure toast.
                    String registerResult = as.registerUser("63" + mPhoneNumber, mPassword);
                    Log.i(TAG, "registerUser result received");
                    JSONObject json = new JSONObject(registerResult);
                    // The value is discarded, but getInt throws a JSONException when "user_id" is
                    // absent or not a number, so a reply without it counts as failure.
                    json.getInt("user_id");
                    String token = json.getString("token");
                    SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(SignupSecondActivity.this);
                    SharedPreferences.Editor editor = sf.edit();
                    // The account name is stored without the country prefix, unlike the value sent
                    // to registerUser; commit writes synchronously before the client is refreshed.
                    editor.putString("account_name", mPhoneNumber);
                    editor.putString("account_token", token);
                    editor.commit();
                    ClientManager.getInstance().refreshClient();
                    result = SUCCESS;
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.toastErrorMessage(SignupSecondActivity.this, e);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mSignupButton.setEnabled(true);
            if (null == result) {
                Toast.makeText(SignupSecondActivity.this, R.string.msg_register_failed, Toast.LENGTH_SHORT).show();
            } else {
                switch (result) {
                    case SUCCESS:
                        Intent intent = new Intent(SignupSecondActivity.this, MainActivity.class);
                        intent.putExtra("start_splash", 1);
                        // CLEAR_TASK with NEW_TASK discards the existing task, so MainActivity
                        // becomes its root and back navigation cannot return to the sign-up
                        // screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                }
            }
        }

    }

    /**
     * Static, so it holds no hidden reference to the activity; the activity passed in is used only
     * for error toasts. params[0] is the bare phone number.
     */
    public static class ResendCodeTask extends AsyncTask<String, Void, Void> {
        private Activity mActivity = null;

        public ResendCodeTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected Void doInBackground(String... params) {
            ClientManager clientMgr = ClientManager.getInstance();
            if (null != clientMgr) {
                AccountService as = clientMgr.getAccountService();
                try {
                    as.sendVerificationCode("63" + params[0]);
                    //keep resending disabled for 30 secs.
                    Thread.sleep(30 * 1000);
                }catch (Exception e) {
                    e.printStackTrace();
                    Utils.toastErrorMessage(mActivity, e);
                }
            }
            return null;
        }
    }

    /**
     * Expects params[0] as the bare phone number and params[1] as the entered code; it yields the
     * server's "result" value, or null when the client manager is missing or the call or parse
     * fails.
     */
    public static class VerifyPhoneNumCodeTask extends AsyncTask<String, Void, Integer> {
        private Activity mActivity = null;

        public VerifyPhoneNumCodeTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer result = null;
            ClientManager clientMgr = ClientManager.getInstance();
            if (null != clientMgr) {
                AccountService as = clientMgr.getAccountService();
                try {
                    String verifyResult = as.verifyPhoneNumAndCode("63" + params[0], params[1]);
                    Log.i(TAG, "verifyPhoneNumAndCode result:" + verifyResult);
                    JSONObject json = new JSONObject(verifyResult);
                    // getInt throws when "result" is missing or not numeric, which goes to the
                    // catch and leaves the result null.
                    result = json.getInt("result");
                    switch (result) {
                        case SUCCESS:
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.toastErrorMessage(mActivity, e);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A null result and any value other than 1 get the same invalid-code toast, so a
            // network or parse error looks like a wrong code to the user.
            if (null == result) {
                Toast.makeText(mActivity, R.string.invalid_verification, Toast.LENGTH_SHORT).show();
            } else {
                switch (result) {
                    case SUCCESS:
                        break;
                    default:
                        Toast.makeText(mActivity, R.string.invalid_verification, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }

    }

}
