/*
 * Shows a full-screen splash ad and then opens MainActivity once the ad is done. The ad is shown
 * in onStart into the container that onCreate finds, and the listener's error and close callbacks
 * open MainActivity and finish. Clicking the ad sets isClick, and onPause turns that into
 * isOnPause. A close that happens while the app is away is then ignored, and onResume makes the
 * jump when the user comes back.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.android.ibeierbuy.R;
import com.kc.openset.OSETListener;
import com.kc.openset.OSETSplash;

public class AdvActivity extends BaseActivity {

    /**
     * Set only in onPause after an ad click, and decides whether onClose or onResume opens
     * MainActivity.
     */
    private boolean isOnPause = false;
    private boolean isClick = false;
    private FrameLayout fl;

    @Override
    protected void onStart() {
        super.onStart();
        OSETSplash.getInstance().show(this, fl, "YOUR_SPLASH_AD_ID", new OSETListener(){

            @Override
            public void onError(String s, String s1) {
                Log.e("openseterror", "onError" + "——————"+ "code:" + s + "----message:" + s1);
                startActivity(new Intent(AdvActivity.this,MainActivity.class));
                AdvActivity.this.finish();
            }

            @Override
            public void onClick() {
                isClick = true;
                Log.e("openseterror", "onClick");
            }

            @Override
            public void onItemError(String s, String s1) {

            }

            @Override
            public void onClose() {
                Log.e("aaaaaaa", "onclose");
                // After a click has taken the app to the background, onResume makes the jump
                // instead, so skipping it here avoids opening MainActivity twice.
                if(!isOnPause){
                    startActivity(new Intent(AdvActivity.this,MainActivity.class));
                    AdvActivity.this.finish();
                }
            }

            @Override
            public void onShow() {
                Log.e("openseterror", "onShow");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isOnPause){
            // 点击广告后返回时直接跳转主界面
            startActivity(new Intent(this,MainActivity.class));
            AdvActivity.this.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isClick){ //保证只有是在点击情况下才进行跳转到主界面
            isOnPause = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adv_main);
        fl = findViewById(R.id.fl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing Back keeps the user on the splash until the ad reports close or error.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
