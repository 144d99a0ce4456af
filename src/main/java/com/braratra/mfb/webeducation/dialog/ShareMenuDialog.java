/*
 * A share menu dialog that slides up from the bottom and offers four share targets. The
 * constructor sets the content without a title, makes the window background transparent, lets
 * outside touches cancel it and wires each button to onClick. onClick forwards the tap to the
 * matching OnShareListener method when a listener is set, and dismisses the dialog in every case.
 */
package com.braratra.mfb.webeducation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.braratra.mfb.webeducation.R;

/**
 * 分享选择对话框
 */

public class ShareMenuDialog extends Dialog implements View.OnClickListener {

    private Context context;
    // 监听
    private OnShareListener listener;

    public ShareMenuDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.init();
    }

    private void init() {
        this.initView();
        this.setListener();
    }

    private void initView() {
        // 去掉对话框标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.share_menu_dialog);

        //设置透明背景
        this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        //点击外部是否可以点掉
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        //从底部弹出的动画
        this.getWindow().setWindowAnimations(R.style.DialogSlideBottomAnimation);
    }

    private void setListener() {
        int[] resIds = {R.id.share_menu_btn_wechat, R.id.share_menu_btn_moments,
                R.id.share_menu_btn_qq, R.id.share_menu_btn_qzone};
        for (int id : resIds) {
            // Each of these ids must exist in share_menu_dialog, since findViewById is used
            // without a null check.
            this.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_menu_btn_wechat:
                if (this.listener != null) {
                    this.listener.shareByWechat();
                }
                break;
            case R.id.share_menu_btn_moments:
                if (this.listener != null) {
                    this.listener.shareByMoments();
                }
                break;
            case R.id.share_menu_btn_qq:
                if (this.listener != null) {
                    this.listener.shareByQQ();
                }
                break;
            case R.id.share_menu_btn_qzone:
                if (this.listener != null) {
                    this.listener.shareByQZone();
                }
                break;
            default:
                break;
        }

        // Dismisses even when no listener is set, so any tap on a share button closes the menu.
        this.dismiss();
    }

    public void setOnShareListener(OnShareListener listener) {
        // Can be set after construction; while it is null, taps only close the dialog.
        this.listener = listener;
    }

//---面板监听接口---

    public interface OnShareListener {
        // 微信
        void shareByWechat();

        // 朋友圈
        void shareByMoments();

        // QQ
        void shareByQQ();

        // QQ空间
        void shareByQZone();

    }
}
