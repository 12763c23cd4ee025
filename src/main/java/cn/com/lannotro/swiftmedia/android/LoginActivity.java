/*
 * Runs the login screen. The sign-in button is enabled only when both fields hold text. A login
 * runs on a plain background thread and reports back through a main-thread Handler. On success,
 * the account name and token are saved to default shared preferences, the ClientManager client is
 * refreshed, and MainActivity opens in a cleared task. The screen also launches the
 * forgot-password and sign-up screens, passing any typed number, and on creation starts LogService
 * and, unless suppressed by the launch intent, the splash screen.
 */
package cn.com.lannotro.swiftmedia.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lannotro.commons.http.HttpClientException;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.LogService;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.client.UserClient;
import cn.com.lannotro.swiftmedia.sdk.model.CustomerToken;

import ph.com.smart.viewstream.R;

/**
 * Login Screen
 */
public class LoginActivity extends FragmentActivity {
    /**
     * Same string as ForgotPasswordActivity.PHONE_NUMBER; it is read in setUI to prefill the
     * account field and written when opening sign-up.
     */
    public static final String PHONE_NUMBER = "phone_number";

    private static final String TAG = "LoginActivity";

    /**
     * The worker thread sends these as Message.what values to mMainHandler so the success and
     * failure handling run on the main thread.
     */
    private static final int LOGIN_SUCCESS = 0;
    private static final int LOGIN_FAILED = 1;

    private EditText mAccountNameEditText;
    private EditText mPasswordEditText;

    /**
     * Snapshots taken in doLogin before the worker thread starts, so the thread and the handler
     * use the values as they stood at submission.
     */
    private String mAccountName;
    private String mPassword;

    private Button mSignInButton;

    private ProgressDialog pDialog;

    /**
     * Written by the worker thread and read in the LOGIN_SUCCESS branch; success is only sent when
     * the token is non-null and non-empty.
     */
    private CustomerToken mCustomerToken;

    /**
     * Both fields must be non-empty to enable sign-in; for example, account "9171234567" with an
     * empty password keeps it disabled.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String accountName = mAccountNameEditText.getText().toString();
            if (TextUtils.isEmpty(accountName)) {
                mSignInButton.setEnabled(false);

            } else {
                String password = mPasswordEditText.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    mSignInButton.setEnabled(false);
                } else {
                    mSignInButton.setEnabled(true);
                }
            }
        }
    };

    /**
     * Login hides the keyboard before starting; forgot-password and sign-up forward the account
     * field's text only when it is non-empty.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_btn:
                    InputMethodManager in = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(mPasswordEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    doLogin();
                    break;
                case R.id.forgot_psw:
                    Intent forgotPswIntent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);

                    String phoneNum = mAccountNameEditText.getText().toString();
                    if (!TextUtils.isEmpty(phoneNum)) {
                        forgotPswIntent.putExtra(ForgotPasswordActivity.PHONE_NUMBER, phoneNum);
                    }

                    startActivity(forgotPswIntent);
                    break;
                case R.id.sign_up:
                    Intent signupIntent = new Intent(LoginActivity.this, SignupFirstActivity.class);

                    String signupPhoneNum = mAccountNameEditText.getText().toString();
                    if (!TextUtils.isEmpty(signupPhoneNum)) {
                        signupIntent.putExtra(PHONE_NUMBER, signupPhoneNum);
                    }

                    startActivity(signupIntent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, and this field is
     * initialized when the activity is constructed on the main thread, so handleMessage runs
     * there.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SUCCESS:

                    SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                    SharedPreferences.Editor ed = sf.edit();

                    ed.putString("account_name", mAccountName);
                    ed.putString("account_token", mCustomerToken.getToken());

                    // commit() writes synchronously, so the name and token are stored before the
                    // client refresh and the next screen start.
                    ed.commit();

                    // refresh client
                    ClientManager.getInstance().refreshClient();

                    Intent i = new Intent(LoginActivity.this, MainActivity.class);
                    i.putExtra("start_splash", 1);
                    // CLEAR_TASK only takes effect together with NEW_TASK; together they drop the
                    // login screen from the back stack, so Back from the main screen does not
                    // return here.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    break;
                case LOGIN_FAILED:
                    Toast toast = Toast.makeText(LoginActivity.this, R.string.msg_login_failed, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // A missing intent or a start_splash other than 1 launches the splash on top; the login
        // layout is still set up beneath it.
        if (intent == null || intent.getIntExtra("start_splash", 0) != 1) {
            startActivity(new Intent(this, SplashActivity.class));
        }

        setContentView(R.layout.login);

        Log.i(TAG, "==== Start LogService ====");
        Intent i = new Intent(this, LogService.class);
        startService(i);

        setUI();
    }

    /**
     * The watcher is attached before the prefill, so setText fires it; mSignInButton is assigned
     * first so the watcher can use it. The explicit disable afterwards matches what the watcher
     * computes, since the password starts empty.
     */
    public void setUI() {
        pDialog = new ProgressDialog(this);

        mSignInButton = (Button) findViewById(R.id.login_btn);

        mAccountNameEditText = (EditText) findViewById(R.id.account_name);
        mPasswordEditText = (EditText) findViewById(R.id.password);

        mAccountNameEditText.addTextChangedListener(mTextWatcher);
        mPasswordEditText.addTextChangedListener(mTextWatcher);

        Intent intent = getIntent();
        if (intent != null) {
            String startPhoneNum = intent.getStringExtra(PHONE_NUMBER);
            if (!TextUtils.isEmpty(startPhoneNum)) {
                mAccountNameEditText.setText(startPhoneNum);
            }
        }

        mSignInButton.setOnClickListener(mClickListener);
        mSignInButton.setEnabled(false);

        findViewById(R.id.sign_up).setOnClickListener(mClickListener);
        findViewById(R.id.forgot_psw).setOnClickListener(mClickListener);
    }

    /**
     * Does nothing here when Utils.checkNetwork fails. The first three branches cover the
     * empty-field combinations with toasts, and only when both fields are filled does a progress
     * dialog show while a worker thread logs in.
     */
    void doLogin() {
        if (Utils.checkNetwork(this)) {
            mAccountName = mAccountNameEditText.getText().toString();
            mPassword = mPasswordEditText.getText().toString();
            if (TextUtils.isEmpty(mAccountName) && TextUtils.isEmpty(mPassword)) {
                Toast toast = Toast.makeText(this, R.string.msg_login_empty_username_password, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (TextUtils.isEmpty(mAccountName) && !TextUtils.isEmpty(mPassword)) {
                Toast toast = Toast.makeText(this, R.string.invalid_user_name, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (!TextUtils.isEmpty(mAccountName) && TextUtils.isEmpty(mPassword)) {
                Toast toast = Toast.makeText(this, R.string.empty_pass_word, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                pDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ClientManager cm = ClientManager.getInstance();
                        if (cm == null)
                            return;

                        UserClient u = cm.getUserClient();
                        if (u == null) {
                            return;
                        }

                        try {
                            // Uses the same "63" prefix as the forgot-password check, so the
                            // stored account name stays without it.
                            mCustomerToken = u.login("63" + mAccountName, mPassword);

                            if (mCustomerToken == null || TextUtils.isEmpty(mCustomerToken.getToken())) {
                                LoginActivity.this.mMainHandler.sendEmptyMessage(LOGIN_FAILED);
                            } else {
                                Log.i(TAG, "LoginToken received");
                                LoginActivity.this.mMainHandler.sendEmptyMessage(LOGIN_SUCCESS);
                            }

                        } catch (HttpClientException e) {
                            // Failures through an exception send no handler message; the error is
                            // shown through Utils.toastErrorMessage instead of the login-failed
                            // toast.
                            Log.e(TAG, "login error:" + e.toString() + " error code:" + e.getStatusCode());
                            Utils.toastErrorMessage(LoginActivity.this, e);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            Utils.toastErrorMessage(LoginActivity.this, e);
                        } finally {
                            // The dialog is a UI object, so it is dismissed on the UI thread
                            // whether the login succeeded, was rejected or threw.
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pDialog.dismiss();
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }
}
