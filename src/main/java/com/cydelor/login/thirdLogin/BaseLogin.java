/*
 * Abstract third-party login provider; subclasses set activity and create their client in init,
 * which must run before the other calls.
 */
package com.cydelor.login.thirdLogin;

import android.app.Activity;
import android.content.Intent;

abstract public class BaseLogin {
	Activity activity;
	abstract public void init(Activity activity);

	abstract public void login();

	abstract public void logout();

	abstract public boolean isConnected();

	abstract public void onActivityResult(int requestCode, int resultCode, Intent data);
}
