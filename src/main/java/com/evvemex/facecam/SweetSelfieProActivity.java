/*
 * Reads the link once in onCreate; the get button tries to open it and closes the page when it
 * can, while the close button always just closes it.
 */
package com.evvemex.facecam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * The pro app's page: the home screen's recommend button and the share page open it with the
 * store link of the pro app ("uri") when that app is not installed; its button opens the link.
 */
public class SweetSelfieProActivity extends BaseActivity {

    private String mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweetselfie_pro);
        mUri = getIntent().getStringExtra("uri");

        findViewById(R.id.pro_btn_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
            }
        });
        findViewById(R.id.pro_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void openStore() {
        // A missing or empty link leaves nothing to open, so the page just closes.
        if (TextUtils.isEmpty(mUri)) {
            finish();
            return;
        }
        try {
            // The extra is percent-decoded before parsing; finish runs only after startActivity
            // returns, so a failed launch keeps the page open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.decode(mUri))));
            finish();
        } catch (ActivityNotFoundException e) {
            // No app handles the link, as on a device without a store app; the page stays for
            // another try or the close button.
            Toast.makeText(this, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
        }
    }
}
