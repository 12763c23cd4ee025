/*
 * Handles the final step of a password reset for a phone number that has already received a
 * verification code. The number and the code come in as Intent extras, and the button is enabled
 * only while both password fields are non-empty. On click, resetPsw checks that the two entries
 * match and that the password fits the required pattern, then starts a ResetPasswordTask unless
 * one is still pending or running. The task sends the reset request, saves the returned token and
 * the number in default shared preferences, and refreshes the client. On success it opens
 * MainActivity in a fresh task.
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
import cn.com.lannotro.swiftmedia.android.view.PureDialog;

import org.json.JSONObject;

import ph.com.smart.viewstream.R;

public class ResetPasswordActivity extends FragmentActivity {
    private static final String TAG = "ResetPasswordActivity";
    
    /**
     * Extra keys read in setUI. PHONE_NUMBER is also reused when the task passes the number on to
     * MainActivity.
     */
    public static final String PHONE_NUMBER = "phone_number";
    public static final String VERIFICATION_CODE = "verification_code";
    
    /**
     * Returned by doInBackground only after a non-empty token has been stored; every other outcome
     * returns null.
     */
    public static final int SUCCESS = 1;
    
    /**
     * Filled from the Intent extras in setUI. They stay null if an extra is absent, and are then
     * handed to the task unchanged.
     */
    private String mPhoneNumber = null;
    private String mVerificationCode = null;
    
    private EditText mNewPasswordEdit = null;
    private EditText mConfirmPswEdit = null;
    private Button   mResetPswButton = null;
    
    /**
     * Kept so resetPsw can refuse to start a second request while this one is pending or running.
     */
    private ResetPasswordTask mResetPasswordTask = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.reset_password);

        // Must run after setContentView, because setUI looks up views in the inflated layout.
        setUI();
    }
    
    public void setUI()
    {
        View backView = findViewById(R.id.back_btn);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(mClickListener);
      
        findViewById(R.id.title_logo).setVisibility(View.INVISIBLE);        
        
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.set_password);
        
        Intent intent = getIntent();
        if(intent != null)
        {
            mPhoneNumber = intent.getStringExtra(PHONE_NUMBER);
            mVerificationCode = intent.getStringExtra(VERIFICATION_CODE);
        }
        
        mNewPasswordEdit = (EditText)findViewById(R.id.password);
        mConfirmPswEdit = (EditText)findViewById(R.id.confirm_password);
        
        // Both fields share one watcher, so the button state is recomputed from both fields
        // whenever either one changes.
        mNewPasswordEdit.addTextChangedListener(mTextWatcher);
        mConfirmPswEdit.addTextChangedListener(mTextWatcher);
        
        mResetPswButton = (Button)findViewById(R.id.set_password);
        mResetPswButton.setOnClickListener(mClickListener);
        
    }
    
    /**
     * Checks only that both fields are non-empty, not that they match. For example, "abc" with ""
     * disables the button and "abc" with "xyz" enables it; resetPsw checks the match later.
     */
    private TextWatcher mTextWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable arg0)
        {   
            String newPsw = mNewPasswordEdit.getText().toString();
            if(TextUtils.isEmpty(newPsw))
            {
                mResetPswButton.setEnabled(false);
                return ;
            }
            else
            {
                String confirmPsw = mConfirmPswEdit.getText().toString();
                if(TextUtils.isEmpty(confirmPsw))
                {
                    mResetPswButton.setEnabled(false);
                    return ;
                }               
            }
            
            mResetPswButton.setEnabled(true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    };
    
    private View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.set_password:
                resetPsw();
                break;

            case R.id.back_btn:
                finish();
                break;
            default :
                break;
            }
        }
    };
    
    /**
     * Checks run in this order: mismatch toast, then pattern dialog, then the busy check.
     * Validation feedback therefore still appears while a request is running.
     */
    public void resetPsw()
    {
        String strPsw = mNewPasswordEdit.getText().toString();
        String confirmPsw = mConfirmPswEdit.getText().toString();
    	
        if (!strPsw.equals(confirmPsw)) {

            // two password not the same
            Toast.makeText(this, R.string.not_same_password, Toast.LENGTH_SHORT).show();
            return;
        }
        
		if (!Utils.validatePassword(strPsw)) {
			PureDialog.Builder builder = new PureDialog.Builder(this);
			builder.setTitle(R.string.login_hint_password).setMessage(R.string.password_pattern).setOnCancelListener(null)
					.setPositiveButton(android.R.string.ok, null);
			builder.create().show();
			return;
		}

        // A task that has FINISHED is not blocking, so it is simply replaced by a new one.
        if(null != mResetPasswordTask)
        {
            if(mResetPasswordTask.getStatus() == AsyncTask.Status.PENDING || mResetPasswordTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                return;
            }
        }
    
        mResetPasswordTask = new ResetPasswordTask(ResetPasswordActivity.this);
        // The order matters: doInBackground reads params[0] as the number, params[1] as the new
        // password and params[2] as the code.
        mResetPasswordTask.execute(new String[] { mPhoneNumber, strPsw, mVerificationCode });
    }
    
    /**
     * Static nested class that holds the activity through its own field rather than the enclosing
     * instance.
     */
    public static class ResetPasswordTask extends AsyncTask<String, Void, Integer>
    {
        private Activity mActivity = null;
        private String mPhoneNumber = null;
        
        public ResetPasswordTask(Activity activity)
        {
            mActivity = activity;
        }

        @Override
        protected Integer doInBackground(String ... params)
        {
            ClientManager clientManager = ClientManager.getInstance();
            if(null == clientManager)
            {
                // A null result makes onPostExecute do nothing, so the user stays on this screen.
                return null;
            }
            
            mPhoneNumber = params[0];
            AccountService accountService = clientManager.getAccountService();
            
            String resetResult = null;
            String token = null;
            try
            {
                // The fixed prefix "63" is added only for the service call; account_name below
                // stores the number without it.
                resetResult = accountService.resetPassword("63" + params[0], params[1], params[2]);
                
                JSONObject authResult = new JSONObject(resetResult);
                
                // getString throws if "token" is missing, which leads to the catch block, an error
                // toast and a null result. A token that is present but empty returns null without
                // a toast.
                token = authResult.getString("token");
                if(!TextUtils.isEmpty(token))
                {
                    Log.i(TAG, "resetPassword result: success");
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("account_name", params[0]);
                    editor.putString("account_token", token);
                    
                    // commit writes synchronously on this background thread, so the values are
                    // stored before the client is refreshed.
                    editor.commit();
                    
                    ClientManager.getInstance().refreshClient();
                    return SUCCESS;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Utils.toastErrorMessage(mActivity, e);
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // Only SUCCESS is handled; any other result leaves the activity open.
            if (result != null && mActivity != null)
            {
                switch (result)
                {
                case SUCCESS:
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    intent.putExtra(ResetPasswordActivity.PHONE_NUMBER, mPhoneNumber);
                    intent.putExtra("start_splash", 1);
                    // CLEAR_TASK takes effect only together with NEW_TASK. The existing task is
                    // cleared, so Back from MainActivity does not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intent);
                    break;
                }
            }
        }        
    }
}
