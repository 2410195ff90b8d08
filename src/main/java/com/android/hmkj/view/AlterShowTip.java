/*
 * Shows a centered tip dialog that the user cannot cancel. Its single button closes the dialog and
 * then notifies the listener given to setCallBack. onStart sizes and styles the window after
 * onCreateView has built the content, and showing goes through BaseFgmDialog.show. The listener
 * must be set before the user can tap, because the click handler calls it without checking for
 * null.
 */
package com.android.hmkj.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.ibeierbuy.R;
import com.blankj.utilcode.util.ScreenUtils;

public class AlterShowTip extends BaseFgmDialog {
    private TextView tv_cancel;

    public interface callBack {
        void sucssce();
    }

    private callBack callBack;

    public void setCallBack(AlterShowTip.callBack callBack) {
        this.callBack = callBack;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            // The width is 60% of the screen, truncated to int: on a 1080 px wide screen the
            // dialog is 648 px wide, and its height follows the content.
            window.setLayout((int) (ScreenUtils.getScreenWidth() * 0.6), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.alter_show_tip, null);
        tv_cancel = view.findViewById(com.kc.openset.R.id.tv_cancel);
        tv_cancel.setOnClickListener(view1 -> {
            dismiss();
            callBack.sucssce();
        });
        // Back presses and outside taps cannot close the dialog, so the button is the only way
        // out.
        setCancelable(false);
        Dialog dialog = getDialog();
        if (dialog != null) {
            //隐藏标题
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }
}
