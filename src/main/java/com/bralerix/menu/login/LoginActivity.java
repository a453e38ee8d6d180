package com.bralerix.menu.login;

import android.app.Activity;
import android.os.Bundle;

/**
 * Signs the user in; the extra LOGIN_TYPE 0 asks for a Google account. The sign-in service is not
 * rebuilt here (see README), so every attempt is refused: the activity closes at once, canceled.
 */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
