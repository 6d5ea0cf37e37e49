/*
 * onCreate reads the photo path and the campaign, shows the photo with Glide, and wires the back
 * and submit views to onClick. Submit runs upload, which sends the work once with the user's id,
 * token and last location. mUploading and the disabled button block a second send until an answer
 * arrives. Success finishes with RESULT_OK; any failure goes through onUploadFailed, which
 * re-enables the button and shows why the send failed.
 */
package com.melmemex.beautycontest;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvemex.facecam.BaseLoginActivity;
import com.evvemex.facecam.R;
import com.melmemex.beautycontest.v2model.ApiManagerV2;
import com.melmemex.beautycontest.v2model.infos.CampaignInfo;
import com.melmemex.beautycontest.v2model.resp.ImplResponse;
import com.melmemex.login.LoginManager;
import com.melmemex.util.ToastUtil;
import com.cydelor.login.UserInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Enters a cropped photo (extra "img_path") into the campaign (extra "intent_key_campaigninfo",
 * campaign 1 when absent) for the logged-in user; ends with RESULT_OK once the server took it.
 */
public class JoinActivity extends BaseLoginActivity implements View.OnClickListener {

    private String mImgPath;
    private CampaignInfo mCampaignInfo;
    private TextView mTvSubmit;
    private boolean mUploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is already in place while the base class's onCreate
        // runs.
        mBooleanAlwaysLTRLayout = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_join);
        mImgPath = getIntent().getStringExtra("img_path");
        mCampaignInfo = (CampaignInfo) getIntent().getSerializableExtra("intent_key_campaigninfo");
        // Without a photo path the screen closes without setting a result, so the caller sees
        // RESULT_CANCELED.
        if (TextUtils.isEmpty(mImgPath)) {
            finish();
            return;
        }
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText(R.string.text_bct_submit);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mTvSubmit = (TextView) findViewById(R.id.tv_join_submit);
        mTvSubmit.setOnClickListener(this);
        ImageView photo = (ImageView) findViewById(R.id.iv_join_photo);
        Glide.with(this).load(mImgPath).into(photo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_join_submit:
                upload();
                break;
        }
    }

    private void upload() {
        UserInfo userInfo = LoginManager.getIntance().getUserInfo(this);
        // A user who is not logged in gets no message and the tap is ignored, as is any tap while
        // a send is running.
        if (userInfo == null || mUploading) {
            return;
        }
        mUploading = true;
        mTvSubmit.setEnabled(false);
        double latitude = 0, longitude = 0;
        // With no location manager or no fix, 0 and 0 are sent.
        Location location = mConfig.mLocationManager == null ? null : mConfig.mLocationManager.getCurrentLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        // Without a campaign extra the work goes to campaign 1.
        int acId = mCampaignInfo == null ? 1 : mCampaignInfo.getId();
        ApiManagerV2.getInstance().uploadWork(acId, userInfo.uid, userInfo.token, mImgPath, latitude, longitude,
                new Callback<ImplResponse.StringResponse>() {
                    @Override
                    public void onResponse(Call<ImplResponse.StringResponse> call, Response<ImplResponse.StringResponse> response) {
                        // Retrofit gives no body for an error status, so those answers count as
                        // failed.
                        ImplResponse.StringResponse body = response == null ? null : response.body();
                        if (body != null && body.isConnectSuccessful()) {
                            ToastUtil.showShortToast(JoinActivity.this, R.string.text_bct_join_success);
                            setResult(Activity.RESULT_OK);
                            finish();
                            return;
                        }
                        // A refused token gets its own message; every other failure, including a
                        // null body, shows the network error.
                        onUploadFailed(body != null && body.isTokenInvalid()
                                ? R.string.str_login_tokeninvalid : R.string.common_network_error);
                    }

                    @Override
                    public void onFailure(Call<ImplResponse.StringResponse> call, Throwable t) {
                        onUploadFailed(R.string.common_network_error);
                    }
                });
    }

    private void onUploadFailed(int messageId) {
        // Clearing both the flag and the button lets the user try again.
        mUploading = false;
        mTvSubmit.setEnabled(true);
        ToastUtil.showShortToast(this, messageId);
    }
}
