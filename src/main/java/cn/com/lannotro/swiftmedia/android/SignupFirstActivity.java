/*
 * Handles the first sign-up step: the user enters a mobile number and a password twice and accepts
 * the terms. Next is enabled only when all three fields are non-empty and the checkbox is ticked.
 * Two listeners apply this same rule, one fired by text edits and one by the checkbox. After the
 * match and pattern checks, SignUpTask asks the account service whether the number's prefix is
 * accepted. If so, it requests a verification code and opens SignupSecondActivity with the number
 * and password; otherwise the result code picks a toast.
 */
package cn.com.lannotro.swiftmedia.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class SignupFirstActivity extends FragmentActivity {
    private static final String TAG = "SignupFirstActivity";
    
    /**
     * Extra key read to prefill the number field, and also used to pass the number on to
     * SignupSecondActivity.
     */
    public static final String PHONE_NUMBER = "phone_number";
    
    /**
     * Local outcome codes. The server reports an accepted prefix as 1, which is remapped to
     * SUCCESS (0); any other server result, including 2 and 3, is passed through unchanged.
     */
    private static final int SUCCESS = 0;
    private static final int INVALID_PREFIX = 2;
    private static final int ALREADY_EXIST = 3;

    private CheckBox  mCheckBox = null;
    private EditText mMobileNumberEdit = null;
    private EditText mPasswordEdit = null;
    private EditText mConfirmPasswordEdit = null;
    private Button mNextButton = null;
    
    /**
     * Kept so signup can refuse to start a new request while one is pending or running.
     */
    private SignUpTask mSignUpTask = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sign_up_0);

        setUI();
    }
    
    public void setUI()
    {
        View backView = findViewById(R.id.back_btn);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(mClickListener);
        
        findViewById(R.id.title_logo).setVisibility(View.INVISIBLE);
                
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.sign_up);
        
        TextView termsConditionView = (TextView) findViewById(R.id.terms_conditions);
        // Html.fromHtml lets markup in the string resource render as styled text; a click opens
        // TermsConditionActivity.
        termsConditionView.setText(Html.fromHtml(getResources().getString(R.string.terms_conditions)));
        termsConditionView.setOnClickListener(mClickListener);
        
        mNextButton = (Button) findViewById(R.id.next_button);
        mNextButton.setOnClickListener(mClickListener);         
        
        mMobileNumberEdit = (EditText)findViewById(R.id.mobile_number);
        Intent intent = getIntent();
        if(intent != null)
        {
            String strPhoneNumber = intent.getStringExtra(PHONE_NUMBER);
            
            if(!TextUtils.isEmpty(strPhoneNumber))
            {
                // The prefill happens before the watcher is attached at 336, so it does not
                // trigger the watcher.
                mMobileNumberEdit.setText(strPhoneNumber);
            }
        }
        
        mPasswordEdit = (EditText)findViewById(R.id.password);
        mConfirmPasswordEdit = (EditText)findViewById(R.id.confirm_password);
        
        mMobileNumberEdit.addTextChangedListener(mTextWatcher);
        mPasswordEdit.addTextChangedListener(mTextWatcher);
        mConfirmPasswordEdit.addTextChangedListener(mTextWatcher);
        
        mCheckBox = (CheckBox)findViewById(R.id.check_box);
        // Ticking the box fires no text event, so this listener re-checks the three fields itself.
        // For example, with all fields filled, unticking disables Next and ticking enables it
        // again.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(!isChecked)
                {
                    mNextButton.setEnabled(false);
                    return ;                    
                }
                
                String strMobileNumber = mMobileNumberEdit.getText().toString();
                if(TextUtils.isEmpty(strMobileNumber))
                {
                    mNextButton.setEnabled(false);
                    return ;
                }
                else
                {
                    String strPsw = mPasswordEdit.getText().toString();
                    if(TextUtils.isEmpty(strPsw))
                    {
                        mNextButton.setEnabled(false);
                        return ;
                    }
                    
                    String strConfirmPsw = mConfirmPasswordEdit.getText().toString();
                    if(TextUtils.isEmpty(strConfirmPsw))
                    {
                        mNextButton.setEnabled(false);
                        return ;
                    }
                }
                
                mNextButton.setEnabled(true);
            }
        });
    }
    
    /**
     * Applies the same rule as the checkbox listener, with the checkbox state as the last check.
     * The two listeners must stay in agreement, or the button state would depend on which control
     * changed last.
     */
    private TextWatcher mTextWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable arg0)
        {   
            String strMobileNumber = mMobileNumberEdit.getText().toString();
            if(TextUtils.isEmpty(strMobileNumber))
            {
                mNextButton.setEnabled(false);
                return ;
            }
            else
            {
                String strPsw = mPasswordEdit.getText().toString();
                if(TextUtils.isEmpty(strPsw))
                {
                    mNextButton.setEnabled(false);
                    return ;
                }
                
                String strConfirmPsw = mConfirmPasswordEdit.getText().toString();
                if(TextUtils.isEmpty(strConfirmPsw))
                {
                    mNextButton.setEnabled(false);
                    return ;
                }
            }
            
            if(!mCheckBox.isChecked())
            {
                mNextButton.setEnabled(false);
                return ;
            }
          
            mNextButton.setEnabled(true);            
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
            case R.id.next_button:
                signup();
                break;

            case R.id.back_btn:
                finish();
                break;
                
            case R.id.terms_conditions:
                Intent intent = new Intent(SignupFirstActivity.this,TermsConditionActivity.class);
                SignupFirstActivity.this.startActivity(intent);
                break;

            default :
                break;
            }
        }
    };
  
    /**
     * Checks run in this order: mismatch toast, then pattern dialog, then the busy check, so
     * invalid input is reported even while a request is running.
     */
    private void signup()
    {        
        String strPsw = mPasswordEdit.getText().toString();
        String confirmPsw = mConfirmPasswordEdit.getText().toString();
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

        // A FINISHED task does not block; it is replaced by a new one.
        if(null != mSignUpTask)
        {
            if(mSignUpTask.getStatus() == AsyncTask.Status.PENDING || mSignUpTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                return;
            }
        }
             
        mSignUpTask = new SignUpTask();
        // params[0] is the number exactly as typed, without the prefix; params[1] is the password.
        mSignUpTask.execute(new String[] { mMobileNumberEdit.getText().toString(), strPsw });
    }
    
    /**
     * Inner, non-static class, so it can reach mNextButton and the activity directly.
     */
    private class SignUpTask extends AsyncTask<String, Void, Integer>
    {
        private String mPhoneNumber = null;
        private String mPassword = null;
        
        @Override
        protected void onPreExecute()
        {
            // Disabled to prevent repeat taps during the request. onPostExecute re-enables it
            // whatever the outcome.
            mNextButton.setEnabled(false);
        }
        
        @Override
        protected Integer doInBackground(String ... params)
        {
            mPhoneNumber = params[0];
            mPassword = params[1];
            
            ClientManager clientManager = ClientManager.getInstance();
            if(null == clientManager)
            {
                // -1 matches no case in onPostExecute, so only the button is re-enabled.
                return -1;
            }
            AccountService accountService = clientManager.getAccountService();
            
            String checkResult = null;
            try
            {
                // The fixed prefix "63" is sent to the service, while mPhoneNumber keeps the
                // unprefixed number for the next screen.
                checkResult = accountService.checkMobileNumberPrefix("63" + mPhoneNumber);
                Log.i(TAG, "checkResult:"+ checkResult);
                // getInt throws if "result" is missing or not numeric, which ends in the catch
                // block and a null result.
                int result = new JSONObject(checkResult).getInt("result");
                if(result == 1)
                {
                    // The code is requested only after result 1, and the call's return value is
                    // ignored. If it throws, the catch returns null and the next screen is not
                    // opened.
                    accountService.sendVerificationCode("63" + mPhoneNumber);
                    return SUCCESS;
                }
                else
                {
                    return result; 
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();               
                Utils.toastErrorMessage(SignupFirstActivity.this, e);
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
            mNextButton.setEnabled(true);
            
            // Null comes from any exception in doInBackground, so this toast shows in addition to
            // the one raised by Utils.toastErrorMessage.
            if(null == result)
            {
                Toast.makeText(SignupFirstActivity.this, R.string.invalid_mobile_number, Toast.LENGTH_SHORT).show(); 
            }
            else
            {
                switch (result)
                {
                case SUCCESS:
                    // The number and password travel as extras under PHONE_NUMBER and "password".
                    Intent intent = new Intent(SignupFirstActivity.this, SignupSecondActivity.class);
                    intent.putExtra(SignupFirstActivity.PHONE_NUMBER, mPhoneNumber);
                    intent.putExtra("password", mPassword);
                    SignupFirstActivity.this.startActivity(intent);
                    break;

                case INVALID_PREFIX:
                    Toast.makeText(SignupFirstActivity.this, R.string.invalid_mobile_number, Toast.LENGTH_SHORT).show();       
                    break;
                case ALREADY_EXIST:
                    Toast.makeText(SignupFirstActivity.this, R.string.mobile_number_exist, Toast.LENGTH_SHORT).show();                 
                    break;
                // Any other value, such as -1 or an unknown server result, shows nothing.
                default :
                    break;
                }
            }
        }
    }
}
