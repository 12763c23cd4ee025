/*
 * Walks a user through password recovery by phone number. A shared text watcher keeps the two
 * buttons' enabled state in step with the number and code fields. "Get code" first asks the server
 * about the number through VerifyPhoneNumberTask and, on result 3, requests a new code through
 * SignupSecondActivity.ResendCodeTask. "Set password" runs the same check, then verifies the typed
 * code through VerifyPhoneNumCodeTask and, on result 1, opens ResetPasswordActivity with the
 * number and code. mPhoneNumber is the shared input read by every task, and each task field is
 * used to refuse a new start while the previous task is pending or running.
 */
package cn.com.lannotro.swiftmedia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class ForgotPasswordActivity extends FragmentActivity {
    /**
     * Intent extra key for a number to prefill; LoginActivity passes the typed account name under
     * it.
     */
    public static final String PHONE_NUMBER = "phone_number";

    private EditText mMobileNumberEdit;
    private EditText mVerificationEdit;

    private Button mGetCodeButton;
    private Button mSetNewPswButton;

    /**
     * Taken from the launch intent, then overwritten by the watcher whenever the number field is
     * non-empty; an emptied field leaves the last non-empty value here.
     */
    private String mPhoneNumber;

    /**
     * Task references are kept only so the start methods can check getStatus() and skip a second
     * start while one is PENDING or RUNNING.
     */
    private SignupSecondActivity.ResendCodeTask mResendCodeTask = null;
    private SignupSecondActivity.VerifyPhoneNumCodeTask mVerifyPhoneNumCodeTask = null;
    /**
     * Shared by both number checks, so while the check from one button is in flight, a click on
     * the other button starts nothing.
     */
    private VerifyPhoneNumberTask mVerifyPhoneNumberTask = null;

    /**
     * Attached to both fields, and it recomputes both buttons from both fields whatever changed.
     * For example, number "9171234567" with an empty code enables get-code and disables
     * set-password; an empty number disables both regardless of the code.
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
            String num = mMobileNumberEdit.getText().toString();
            if (TextUtils.isEmpty(num)) {
                mGetCodeButton.setEnabled(false);
                mSetNewPswButton.setEnabled(false);
            } else {
                mGetCodeButton.setEnabled(true);
                mPhoneNumber = num;

                String code = mVerificationEdit.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    mSetNewPswButton.setEnabled(true);
                } else {
                    mSetNewPswButton.setEnabled(false);
                }

            }
        }
    };

    /**
     * One listener serves the back, get-code and set-password views and dispatches on the view id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.set_password:
                    checkPhoneNumberBeforeSetPSW();
                    break;
                case R.id.get_code:
                    checkPhoneNumberBeforeResendCode();
                    break;
                case R.id.back_btn:
                    ForgotPasswordActivity.this.finish();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        setUI();
    }

    /**
     * Order matters here: the number is prefilled before any watcher is attached, because the
     * watcher reads mVerificationEdit and mSetNewPswButton, which are not assigned until further
     * down and would be null if it fired during setText.
     */
    public void setUI() {
        View backView = findViewById(R.id.back_btn);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(mClickListener);

        View logo = findViewById(R.id.title_logo);
        logo.setVisibility(View.INVISIBLE);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.forgot_psw_title);
        mMobileNumberEdit = (EditText) findViewById(R.id.mobile_number);
        mGetCodeButton = (Button) findViewById(R.id.get_code);
        mGetCodeButton.setOnClickListener(mClickListener);

        Intent intent = getIntent();
        if (intent != null) {
            mPhoneNumber = intent.getStringExtra(PHONE_NUMBER);
            if (TextUtils.isEmpty(mPhoneNumber)) {
                mGetCodeButton.setEnabled(false);
            } else {
                mMobileNumberEdit.setText(mPhoneNumber);
                mGetCodeButton.setEnabled(true);
            }
        }
        mMobileNumberEdit.addTextChangedListener(mTextWatcher);

        mVerificationEdit = (EditText) findViewById(R.id.verification_code);
        mVerificationEdit.addTextChangedListener(mTextWatcher);

        mSetNewPswButton = (Button) findViewById(R.id.set_password);
        mSetNewPswButton.setOnClickListener(mClickListener);
        // Set-password always starts disabled, even with a prefilled number, since the code field
        // starts empty.
        mSetNewPswButton.setEnabled(false);

    }

    /**
     * Sends a new code to mPhoneNumber on the thread-pool executor, disabling get-code until the
     * task finishes; a click while a previous resend is still pending or running does nothing.
     */
    public void resendCode() {
        if (mResendCodeTask == null ||
                (mResendCodeTask.getStatus() != AsyncTask.Status.PENDING &&
                        mResendCodeTask.getStatus() != AsyncTask.Status.RUNNING)) {

            mResendCodeTask = new SignupSecondActivity.ResendCodeTask(ForgotPasswordActivity.this) {
                @Override
                protected void onPreExecute() {
                    mGetCodeButton.setEnabled(false);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    mGetCodeButton.setEnabled(true);
                }
            };
            mResendCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPhoneNumber);

        }
    }

    /**
     * Verifies the number before resending. The result is mapped as null to an invalid-user toast,
     * 1 to an unregistered-number toast, 3 to resendCode(), and anything else, including -1, to
     * the invalid-user toast.
     */
    public void checkPhoneNumberBeforeResendCode() {
        if (mVerifyPhoneNumberTask == null ||
                (mVerifyPhoneNumberTask.getStatus() != AsyncTask.Status.PENDING &&
                        mVerifyPhoneNumberTask.getStatus() != AsyncTask.Status.RUNNING)) {
            mVerifyPhoneNumberTask = new VerifyPhoneNumberTask(ForgotPasswordActivity.this) {
                @Override
                protected void onPreExecute() {
                    mGetCodeButton.setEnabled(false);
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    // Re-enabled first; on result 3, resendCode() disables the button again in its
                    // own onPreExecute until the resend completes.
                    mGetCodeButton.setEnabled(true);

                     /*
                    * -1 --> error
                    *  1 --> number unregistered
                    *  3 --> number registered with password
                    * */
                    if (integer == null) {
                        Toast.makeText(ForgotPasswordActivity.this, R.string.invalid_user_name, Toast.LENGTH_SHORT).show();
                    } else {
                        switch (integer) {
                            case 1:
                                Toast.makeText(ForgotPasswordActivity.this, R.string.unresiger_phone_num, Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                resendCode();
                                break;
                            default:
                                Toast.makeText(ForgotPasswordActivity.this, R.string.invalid_user_name, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
            mVerifyPhoneNumberTask.execute(mPhoneNumber);
        }
    }

    /**
     * Same server check as the get-code path, but it toggles set-password and, on result 3,
     * proceeds to gotoSetNewPsw() to verify the code.
     */
    public void checkPhoneNumberBeforeSetPSW() {
        if (mVerifyPhoneNumberTask == null ||
                (mVerifyPhoneNumberTask.getStatus() != AsyncTask.Status.PENDING &&
                        mVerifyPhoneNumberTask.getStatus() != AsyncTask.Status.RUNNING)) {
            mVerifyPhoneNumberTask = new VerifyPhoneNumberTask(ForgotPasswordActivity.this) {
                @Override
                protected void onPreExecute() {
                    mSetNewPswButton.setEnabled(false);
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    mSetNewPswButton.setEnabled(true);
                     /*
                    * -1 --> error
                    *  1 --> number unregistered
                    *  3 --> number registered with password
                    * */
                    if (integer == null) {
                        Toast.makeText(ForgotPasswordActivity.this, R.string.invalid_user_name, Toast.LENGTH_SHORT).show();
                    } else {
                        switch (integer) {
                            case 1:
                                Toast.makeText(ForgotPasswordActivity.this, R.string.unresiger_phone_num, Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                gotoSetNewPsw();
                                break;
                            default:
                                Toast.makeText(ForgotPasswordActivity.this, R.string.invalid_user_name, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
            mVerifyPhoneNumberTask.execute(mPhoneNumber);
        }
    }

    /**
     * Sends the number and the code field's current text for verification. Only result 1 opens
     * ResetPasswordActivity; null or any other result does nothing here beyond
     * super.onPostExecute.
     */
    public void gotoSetNewPsw() {
        if (mVerifyPhoneNumCodeTask == null ||
                (mVerifyPhoneNumCodeTask.getStatus() != AsyncTask.Status.PENDING &&
                        mVerifyPhoneNumCodeTask.getStatus() != AsyncTask.Status.RUNNING)) {

            mVerifyPhoneNumCodeTask = new SignupSecondActivity.VerifyPhoneNumCodeTask(ForgotPasswordActivity.this) {
                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    if (integer != null) {
                        switch (integer) {
                            case 1:
                                Intent intent = new Intent(ForgotPasswordActivity.this, ResetPasswordActivity.class);
                                intent.putExtra("phone_number", mPhoneNumber);
                                // The code is read from the field again when the result arrives,
                                // so the value forwarded is whatever the field holds at that
                                // moment.
                                intent.putExtra("verification_code", mVerificationEdit.getText().toString());
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };

            mVerifyPhoneNumCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPhoneNumber, mVerificationEdit.getText().toString());
        }
    }

    /**
     * Static, so it holds no implicit reference to an enclosing screen; the activity it is given
     * is used only for error toasts. It returns -1 when there is no ClientManager, the server's
     * "result" integer on success, and null on any exception.
     */
    public static class VerifyPhoneNumberTask extends AsyncTask<String, Void, Integer> {
        private final static String TAG = "VerifyPhoneNumberTask";
        private Activity mActivity = null;

        public VerifyPhoneNumberTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            ClientManager clientManager = ClientManager.getInstance();
            if (clientManager == null) {
                return -1;
            }

            AccountService service = clientManager.getAccountService();
            try {
                // "63" is prepended to the first argument, so "9171234567" is sent as
                // "639171234567"; LoginActivity applies the same prefix when logging in.
                String checkResult = service.checkMobileNumberPrefix("63" + strings[0]);
                Log.i(TAG, "checkResult:" + checkResult);
                JSONObject jsonObject = new JSONObject(checkResult);
                // getInt throws if "result" is missing or not numeric, which lands in the catch
                // and yields null.
                return jsonObject.getInt("result");
            } catch (Exception e) {
                e.printStackTrace();
                Utils.toastErrorMessage(mActivity, e);
                return null;

            }
        }
    }
}
