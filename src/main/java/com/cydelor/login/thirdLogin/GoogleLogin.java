/*
 * Implements the Google provider for BaseLogin on top of a GoogleApiClient with the sign-in API.
 * init builds the client from sign-in options. login starts the client connecting and launches the
 * sign-in intent with LoginHelper.REQUEST_CODE_GOOGLE_LOGIN. The host activity must forward the
 * result to onActivityResult, which either builds a UserInfoFromThirdPart for
 * LoginHelper.onLoginSuccess or reports onLoginFail. The client is created only in init, so init
 * must run before login, isConnected or logout.
 */
package com.cydelor.login.thirdLogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.login.LoginHelper;

public class GoogleLogin extends BaseLogin {
	private GoogleApiClient mGoogleSignInClient;
	@Override
	public void init(Activity activity) {
		this.activity = activity;
		//设置scopes参数
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
				.requestEmail().requestId().requestProfile()
				.build();
		// The options request the user's ID, email and basic profile plus the Drive appdata scope;
		// the client is built here but not connected.
		mGoogleSignInClient = new GoogleApiClient.Builder(activity).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
		LogUtils.d("UfotoLogin","init google login");
	}

	@Override
	public void login() {
		// connect() returns before the connection completes. Only a client already connected by an
		// earlier call has its default account cleared, so the account chooser is shown again.
		mGoogleSignInClient.connect();
		if (mGoogleSignInClient.isConnected()){
            mGoogleSignInClient.clearDefaultAccountAndReconnect();
        }
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleSignInClient);
		activity.startActivityForResult(signInIntent, LoginHelper.REQUEST_CODE_GOOGLE_LOGIN);
		Log.d("UfotoLogin","login google start");
	}

	@Override
	public boolean isConnected() {
	    return mGoogleSignInClient.isConnected();
    }

	/**
	 * Returns false and reports nothing when account is null. Otherwise it copies each non-null
	 * account value into a new UserInfoFromThirdPart, leaves the rest at their empty defaults, and
	 * reports success.
	 */
	private boolean updateUI(GoogleSignInAccount account) {
		boolean isLoginSuccess = false;
		if (account != null) {
			isLoginSuccess = true;
			UserInfoFromThirdPart userInfoModel = new UserInfoFromThirdPart(UserInfoFromThirdPart.USER_TYPE_GOOGLE);
			if(account.getEmail() != null){
				userInfoModel.email = account.getEmail();
			}
			if(account.getFamilyName() != null){
				userInfoModel.firstName = account.getFamilyName();
			}
			if(account.getGivenName() != null){
				userInfoModel.middleName = account.getGivenName();
			}
			if(account.getDisplayName() != null){
				userInfoModel.username = account.getDisplayName();
			}
			if(account.getPhotoUrl() != null){
				userInfoModel.photoUrl = account.getPhotoUrl().toString();
			}
			if(account.getId() != null){
				userInfoModel.userId = account.getId();
			}
			if(account.getIdToken() != null) {
				userInfoModel.thirdPartToken = account.getIdToken();
			}
			if(account.getAccount().name != null) {
				userInfoModel.account = account.getAccount().name;
			}
			if (LoginHelper.getInstance() != null) {
				LoginHelper.getInstance().onLoginSuccess(userInfoModel);
			}
		}
		return isLoginSuccess;
	}

	@Override
	public void logout() {
		// Only disconnects the client; the static logoutGoogle signs the account out through the
		// sign-in client.
		mGoogleSignInClient.disconnect();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored, so the host can forward every result here.
		if (requestCode == LoginHelper.REQUEST_CODE_GOOGLE_LOGIN) {
		    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

			LogUtils.d("UfotoLogin","google Login callBack");
			if (result != null && result.isSuccess()) {
				updateUI(result.getSignInAccount());
			} else {
				LogUtils.d("UfotoLogin","google Login result  error : " + resultCode);
				if (LoginHelper.getInstance() != null) {
					// A failed result is reported as ERROR_CODE__NO_GOOGLE_PLAY when Play services
					// are not usable (any status other than 0, ConnectionResult.SUCCESS).
					// Otherwise it is reported as a third-party error whose message carries the
					// activity resultCode.
					int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
					if(code != 0){
						LoginHelper.getInstance().onLoginFail(LoginCallback.ERROR_CODE__NO_GOOGLE_PLAY, "google play service is not available");
						return ;
					}
					LoginHelper.getInstance().onLoginFail(LoginCallback.ERROR_CODE_THIRD_PART_ERROR, "google error code " + resultCode);
				}
			}
		}
	}

	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			LogUtils.d("UfotoLogin","google Login callBack");
			updateUI(account);
		} catch (ApiException e) {
			LogUtils.d("UfotoLogin","google Login result  error : " + e.getMessage());
			if (LoginHelper.getInstance() != null) {
				LoginHelper.getInstance().onLoginFail(LoginCallback.ERROR_CODE_THIRD_PART_ERROR, e.getMessage());
			}
		}
	}
	
	/**
	 * logout Google
	 */
	public static void logoutGoogle(Activity activity) {
		//设置scopes参数
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
				.requestEmail().requestId().requestProfile()
				.build();
		// Signing out through the sign-in client ends the existing session.
		GoogleSignIn.getClient(activity, gso).signOut();
	}
}
