/*
 * Centered dialog that shows a title, a jf value and a close text. setContent must run before the
 * view is created, because onCreateView copies both strings into the text views only once.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.ibeierbuy.R;
import com.blankj.utilcode.util.ScreenUtils;

public class QdSuccessDialog extends BaseFgmDialog {

    private String title;
    private String jf;

    private TextView tv_title;
    private TextView tv_jf;
    private TextView tv_cancel;

    /**
     * A transparent window background lets the layout's own background show. Width is 70% of the
     * screen, for example 756 px on a 1080 px screen, and height wraps the content.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            int width = (int) (ScreenUtils.getScreenWidth() * 0.7);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(width, height);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_tip_success, null);
        tv_title=view.findViewById(com.iBookStar.R.id.tv_title);
        tv_jf=view.findViewById(R.id.tv_jf);
        tv_cancel=view.findViewById(com.kc.openset.R.id.tv_cancel);
        tv_cancel.setOnClickListener(v -> dismiss());

        tv_title.setText(title);
        tv_jf.setText(jf);

        // Back presses and outside taps don't close the dialog; the close text is the way out.
        setCancelable(false);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Removes the window title bar so that only the inflated layout is shown.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    public void setContent(String title,String jf) {
        this.title = title;
        this.jf = jf;
    }
}
