/*
 * Runs the feedback screen, where the user types an optional email and a description, attaches
 * gallery images and submits. Text watchers, clicks and picker results update the widgets, then
 * call updateSubmitStatus to recompute whether submit is enabled. sumbit copies the fields into
 * the FeedbackInfo built at startup and hands it to FeedbackServer.upload. One Handler is shared
 * with ImageUploadView and FeedbackDialog, and messages posted to it drive image deletion, the
 * dialogs and the form reset after the success message. FeedbackInfo looks up a GL view in the
 * inflated layout, so it must be built after setContentView.
 */
package com.evvemex.facecam.setting.feedback;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.setting.SettingWebActivity;
import com.evvemex.facecam.setting.feedback.server.FeedbackServer;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.util.ToastUtil;
import com.cydelor.shop.util.NetworkUtil;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "FeedbackActivity";
    private ImageView mBack;

    private EditText mEmail,mDescription;
    private ImageView mEmailIcon;
    private View mEmailLine;

    private TextView mAttachImage,mSubmit;
    /**
     * Request code that onActivityResult matches to recognise the gallery pick started from the
     * attach button.
     */
    private static final int PHOTO_REQUEST_GALLERY = 100;

    /**
     * Device snapshot built in onCreate. It stays null if its constructor throws; submit then
     * uploads nothing but still shows the progress dialog and the success message.
     */
    private FeedbackInfo mFeedbackInfo;

    private ImageUploadView mImageUploadView;
    /**
     * Progress dialog shown during the fixed wait after submit.
     */
    private Dialog mDialog;
    private TextView mSafeInfo;

    /**
     * Message codes handled by mHandler. FeedbackDialog sends MSG_DELETE from its delete
     * confirmation and MSG_INIT when the success message is dismissed.
     */
    public static final int MSG_DELETE = 1;
    public static final int MSG_SHOW_DELETE_DIALOG = 2;
    public static final int MSG_SHOW_LESS_THAN_3MB_DIALOG = 3;
    public static final int MSG_INIT = 4;
    /**
     * Created while the activity is constructed on the main thread, so it uses that thread's
     * looper and each case can touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_DELETE:
                    // Removing an image may leave the form empty, so the submit state is
                    // recomputed right after.
                    mImageUploadView.deleteImage();
                    updateSubmitStatus();
                    break;
                case MSG_SHOW_DELETE_DIALOG:
                    mFeedbackDialog.showDeleteDialog();
                    break;
                case MSG_SHOW_LESS_THAN_3MB_DIALOG:
                    mFeedbackDialog.showConformDialog(getResources().getString(R.string.setting_feedback_less_than_3mb));
                    break;
                case MSG_INIT:
                    initStatus();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private FeedbackDialog mFeedbackDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's create time for Firebase Performance's app-start trace, keyed by
        // the fully qualified class name; onStart and onResume make matching calls.
        AppStartTrace.setLauncherActivityOnCreateTime("com.evvemex.facecam.setting.feedback.FeedbackActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        // Created after initView. The text watchers installed there call updateSubmitStatus, which
        // reads this field, but they only fire on later edits.
        mImageUploadView = new ImageUploadView(FeedbackActivity.this,mHandler);
        mFeedbackDialog = new FeedbackDialog(FeedbackActivity.this,mHandler);
        // Wrapped because FeedbackInfo's constructor declares Exception. A failure leaves
        // mFeedbackInfo null, and every later use checks for that.
        try {
            mFeedbackInfo = new FeedbackInfo(FeedbackActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mEmail = (EditText) findViewById(R.id.editText_email);

        mEmailIcon = (ImageView) findViewById(R.id.email_icon);

        mEmailLine = findViewById(R.id.email_line);

        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An empty email shows the default icon and the neutral line colour; any text
                // switches both to the highlighted look.
                if (charSequence.length() == 0) {
                    mEmailIcon.setImageResource(R.drawable.feedback_email_selector);
                    mEmailLine.setBackgroundColor(Color.parseColor("#cccccc"));
                } else {
                    mEmailIcon.setImageResource(R.drawable.feedback_email_pre);
                    mEmailLine.setBackgroundColor(Color.parseColor("#ff3c5e"));
                }
                updateSubmitStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mDescription = (EditText) findViewById(R.id.editText_description);
        mDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateSubmitStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mAttachImage = (TextView) findViewById(R.id.attach_image);
        mAttachImage.setOnClickListener(this);

        mSubmit= (TextView) findViewById(R.id.sumbit);
        mSubmit.setOnClickListener(this);

        // A progress panel in a dialog, built once and reused for every submit.
        mDialog = new Dialog(this,R.style.Theme_dialog);
        mDialog.setContentView(R.layout.camera_panel_progress);

        mSafeInfo = (TextView) findViewById(R.id.tv_safe_info);
        // The privacy string is parsed as HTML so its markup renders, and a tap anywhere on the
        // text opens the policy page.
        mSafeInfo.setText(Html.fromHtml(getResources().getString(R.string.setting_feedback_privacy_policy_redline)));
        mSafeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SettingWebActivity receives the page title under the extra "text" and the page
                // address under "http".
                Intent in = new Intent(getApplicationContext(), SettingWebActivity.class);
                in.putExtra("text", getResources().getString(R.string.about_privacy));
                in.putExtra("http", "http://res.vendor-site.example/aboutus/src/policy.html");
                startActivity(in);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.attach_image:
                // The picker opens only while checkThreeImages returns true; otherwise the
                // three-image message is shown instead.
                if (mImageUploadView.checkThreeImages()) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // If no app handles ACTION_PICK, the exception is only logged and the tap does
                    // nothing.
                    try {
                        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    mFeedbackDialog.showConformDialog(getResources().getString(R.string.setting_feedback__dialog_3_images_msg));
                }
                break;
            case R.id.sumbit:
                sumbit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick usually returns null data, so both data and its Uri are checked before
        // the image is added.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    mImageUploadView.addImage(uri);
                    updateSubmitStatus();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the network first, then requires a non-blank description, fills FeedbackInfo, starts
     * the upload and shows progress, then the success message.
     */
    private void sumbit() {
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            // Rejects an empty or whitespace-only description. For example, "   " trims to empty
            // and shows the describe-the-problem prompt, even though updateSubmitStatus had
            // enabled the button.
            if (TextUtils.isEmpty(mDescription.getText()) || TextUtils.isEmpty(mDescription.getText().toString().trim())) {
                mFeedbackDialog.showConformDialog(getResources().getString(R.string.setting_feedback_problem_description));
            } else {
                if (mFeedbackInfo != null) {
                    mFeedbackInfo.setEmail(mEmail.getText().toString());
                    mFeedbackInfo.setDescription(mDescription.getText().toString());
                    mFeedbackInfo.setImagePathList(mImageUploadView.getImagePathList());
                    FeedbackServer.upload(getApplicationContext(),mFeedbackInfo);
                }
                // The progress dialog and success message follow a fixed 3000 ms delay, not any
                // result from the upload call.
                mDialog.show();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may finish during the delay, and showing a dialog on a
                        // finishing activity can fail.
                        if (!isFinishing()) {
                            mDialog.dismiss();
                            // Dismissing this exact message makes FeedbackDialog send MSG_INIT,
                            // which clears the form.
                            mFeedbackDialog.showConformDialog(getResources().getString(R.string.setting_feedback_dialog_successfully_submitted));
                        }
                    }
                }, 3000);
            }
        } else {
            ToastUtil.showShortToast(this, R.string.sns_msg_network_unavailable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GLSurfaceView needs its host's pause and resume forwarded so its render thread stops and
        // restarts with the activity.
        if (mFeedbackInfo != null) {
            mFeedbackInfo.pauseGlSurfaceView();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.evvemex.facecam.setting.feedback.FeedbackActivity");
        super.onResume();
        if (mFeedbackInfo != null) {
            mFeedbackInfo.resumeGlSurfaceView();
        }
    }

    /**
     * Submit is disabled only when there are no images, no email and no description. Any one of
     * them enables it; for example, an email alone.
     */
    private void updateSubmitStatus() {
        if (mImageUploadView.getImageUriList().size() == 0 && TextUtils.isEmpty(mEmail.getText()) && TextUtils.isEmpty(mDescription.getText())) {
            mSubmit.setEnabled(false);
        } else {
            mSubmit.setEnabled(true);
        }
    }

    /**
     * Reset after a successful submit. Clearing the two fields fires their watchers, which
     * recompute the submit state.
     */
    private void initStatus() {
        mImageUploadView.clear();
        mEmail.setText("");
        mDescription.setText("");
    }

    @Override
    public void onBackPressed() {
        // FeedbackDialog consumes the press when it had a dialog to close; only otherwise does the
        // activity handle back.
        if (!mFeedbackDialog.onBackClick()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the progress window is not left attached to a destroyed activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.evvemex.facecam.setting.feedback.FeedbackActivity");
        super.onStart();
    }
}
