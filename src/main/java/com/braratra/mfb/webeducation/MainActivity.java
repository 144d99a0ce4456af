/*
 * Shows activity_main, starts the common video view on the launching intent's data URI when one is
 * present, and wires the share button to a new ShareMenuDialog that reports back through this
 * activity's share callbacks.
 */
package com.braratra.mfb.webeducation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.braratra.mfb.webeducation.VideoPlay.CommonVideoView;
import com.braratra.mfb.webeducation.dialog.ShareMenuDialog;

/**
 * 主界面: plays the intent's video and opens the share menu.
 * The shareBy... callbacks are stand-ins for the WeChat and QQ share services, which can't be had
 * here: each only shows a Toast naming its target.
 */
public class MainActivity extends Activity implements ShareMenuDialog.OnShareListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Playback starts only when the intent carries a URI; without one the player stays idle
        // and only the share button does anything.
        if (getIntent().getData() != null) {
            ((CommonVideoView) findViewById(R.id.common_videoView)).start(getIntent().getDataString());
        }
        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on every click, so its listener must be set before
                // show() each time.
                ShareMenuDialog dialog = new ShareMenuDialog(MainActivity.this);
                dialog.setOnShareListener(MainActivity.this);
                dialog.show();
            }
        });
    }

    /**
     * Each share callback funnels into this helper, so the toast text is exactly the label each
     * callback passes in.
     */
    private void toast(String target) {
        Toast.makeText(this, target, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void shareByWechat() {
        toast("微信");
    }

    @Override
    public void shareByMoments() {
        toast("朋友圈");
    }

    @Override
    public void shareByQQ() {
        toast("QQ");
    }

    @Override
    public void shareByQZone() {
        toast("QQ空间");
    }
}
