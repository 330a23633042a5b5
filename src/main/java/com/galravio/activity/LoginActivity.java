package com.galravio.activity;

import android.os.Bundle;

import com.galravio.vm.jiuyun.R;
import com.caldatix.widget.BaseActivity;
import com.quarevex.login.LoginFragment;

/**
 * The launcher: shows the login form (LoginFragment). Screens that log out open it again.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_login_container, new LoginFragment())
                    .commit();
        }
    }

    @Override
    protected void initWidget() {
    }

    @Override
    protected void initData() {
    }
}
