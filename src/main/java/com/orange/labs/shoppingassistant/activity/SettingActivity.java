/*
 * A settings screen with one switch that mirrors the static flag Constant.FA_ENABLED. The switch
 * is set from the flag when the screen is created, and every toggle writes the new state straight
 * back to the flag. Because the flag is static, the change is seen by any code in the same process
 * that reads it. The up arrow is handled as back navigation.
 */
package com.orange.labs.shoppingassistant.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.orange.labs.shoppingassistant.Constant;
import com.orange.labs.shoppingassistant.R;

public class SettingActivity extends AppCompatActivity {
    Toolbar mToolbarSetting;
    SwitchCompat mSwitchCompatData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        mToolbarSetting = findViewById(R.id.setting_toolbar);
        setSupportActionBar(mToolbarSetting);
        getSupportActionBar().setTitle(R.string.settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mSwitchCompatData = findViewById(R.id.switchcompat_data);
        // The switch is given its starting state before the listener is attached below, so this
        // initial setChecked does not write back to the flag.
        if (Constant.FA_ENABLED) {
            mSwitchCompatData.setChecked(true);
        }else {
            mSwitchCompatData.setChecked(false);
        }
        mSwitchCompatData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag simply takes the switch's new state: checked sets it true and unchecked
                // sets it false.
                if (isChecked) {
                    Constant.FA_ENABLED = true;
                }else {
                    Constant.FA_ENABLED = false;
                }
            }
        });

    }

    /**
     * ACTION BAR BUTTON CONTROL IN ACTIVITY
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
            }
        }
        // Returning true consumes every menu item, including any item other than home.
        return true;
    }
}
