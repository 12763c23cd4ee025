package cn.com.lannotro.swiftmedia.android.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Screen of the settings fragment, opened from the personal tab's setting button.
 */
public class SmartSettingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restart the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SmartSettingFragmentFactory().newFragment())
                    .commit();
        }
    }
}
