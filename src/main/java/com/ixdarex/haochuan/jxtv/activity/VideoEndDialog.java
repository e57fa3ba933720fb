package com.ixdarex.haochuan.jxtv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.ixdarex.haochuan.jxtv.R;

public class VideoEndDialog extends DialogFragment {

    // 播放结束弹出框
    private OnClickListener listener;
    private long lastBackTime = 0;
    FrameLayout continueButton;
    FrameLayout exitButton;

    /* 生命周期函数 */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnClickListener)) {
            throw new RuntimeException(activity.toString() + " must implement VideoEndDialog.OnClickListener");
        } else {
            listener = (OnClickListener) activity;
        }
    }

    /* 生命周期函数 */
    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        setCancelable(false);
    }

    /* 生命周期函数 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // set keyListener
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean retValue;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        retValue = false;
                        if (currentSeconds() - lastBackTime >= 2) {
                            dismiss();
                            retValue = true;
                        }
                        break;
                    default:
                        retValue = false;
                }
                return retValue;
            }
        });

        // inflate view layout
        View rootView = inflater.inflate(R.layout.video_end_dialog, container);
        continueButton = (FrameLayout)rootView.findViewById(R.id.continue_watch);
        exitButton = (FrameLayout)rootView.findViewById(R.id.exit);
        bindClickListeners();

        // set focus
        continueButton.requestFocus();

        return rootView;
    }

    /* 生命周期函数 */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        lastBackTime = 0;
        listener.onDialogDismissed();
    }

    /* 生命周期函数 */
    @Override
    public void onStart() {
        super.onStart();
        lastBackTime = currentSeconds();
    }

    /* 生命周期函数 */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
            super.show(manager, tag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 绑定点击事件 */
    private void bindClickListeners() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContinueClicked();
                dismiss();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onExitClicked();
                dismiss();
            }
        });
    }

    /* 获取开机以来的秒数 */
    private long currentSeconds() {
        return SystemClock.elapsedRealtime() / 1000;
    }

    public interface OnClickListener {
        void onContinueClicked();
        void onExitClicked();
        void onDialogDismissed();
    }
}
