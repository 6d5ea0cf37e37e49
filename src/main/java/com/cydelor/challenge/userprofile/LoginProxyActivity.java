/*
 * Has no layout of its own. onCreate starts the login screen for a result, and onActivityResult
 * decides whether to go on to MatchActivity and then finishes in every case.
 */
package com.cydelor.challenge.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.vote.MatchActivity;

/**
 * Stands between the vote screen and sign-in: it opens the login screen and, once the user has
 * signed in, the vote screen again; a cancelled sign-in just closes it.
 */
public class LoginProxyActivity extends Activity {

    private static final int REQUEST_CODE_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the login screen is already running, so starting it again would stack a
        // second one.
        if (savedInstanceState == null) {
            SelfieRouterInterface.jumpToLoginActivity(this, REQUEST_CODE_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK alone is not enough; the stored account must also hold a uid and a token.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK
                && UserProfileEditHistory.getInstance().checkUserLoginStatus()) {
            startActivity(new Intent(this, MatchActivity.class));
        }
        finish();
    }
}
