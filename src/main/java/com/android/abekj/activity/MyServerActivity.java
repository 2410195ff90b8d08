/*
 * Help-center screen with a back button, the app version, and links to the agreement and privacy
 * pages, the help screen and a phone support line. The two web pages open in X5WebAct, with the
 * link and title passed as extras. The support line dials a fixed number once CALL_PHONE is
 * granted under request code 1.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

/**
 * 帮助中心
 */
public class MyServerActivity extends BaseActivity implements OnClickListener {
    private RelativeLayout tomes_rel, toxiey_rel, usercall_rel, userxy_rel, userhelp_rel;
    private LinearLayout rl_kfdh;
    private TextView version;
    private String versionName;
    private ImageButton server_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_server);
        initBarUtils.setWindowImmersiveState(this);
        onResume();
        intiviews();
    }

    private void intiviews() {
        server_back = findViewById(R.id.server_back);
        server_back.setOnClickListener(this);
        toxiey_rel = findViewById(R.id.toxiey_rel);
        userhelp_rel = findViewById(R.id.userhelp_rel);
        usercall_rel = findViewById(R.id.usercall_rel);
        userxy_rel = findViewById(R.id.userxy_rel);
        usercall_rel.setOnClickListener(this);
        userxy_rel.setOnClickListener(this);
        tomes_rel = findViewById(R.id.tomes_rel);
        tomes_rel.setOnClickListener(this);
        rl_kfdh = findViewById(R.id.rl_kfdh);
        rl_kfdh.setOnClickListener(this);
        // This row uses its own listener instead of the shared onClick switch, and opens the
        // agreement page in the in-app web view.
        toxiey_rel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent();
                intent2.setClass(MyServerActivity.this, X5WebAct.class);
                intent2.putExtra("linkurl", "https://api.shop.example/docs/agreement.html");
                intent2.putExtra("titlename", "示例购协议");
                startActivity(intent2);
            }
        });
        userhelp_rel.setOnClickListener(this);
        version = (TextView) findViewById(R.id.about_version);
        final Context context = this;
        // The label shows the installed package's versionName.
        versionName = getVersionName(context);
        version.setText("版本号：" + versionName);
    }

    /**
     * Looks up this app's own package with no extra flags. Returns null when the package manager
     * cannot find it.
     */
    public String getVersionName(Context context) {//获取版本号
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.server_back:
                finish();
                break;
            case R.id.usercall_rel:
                // Request code 1 must match the case in permissionSuccess, which does the dial.
                requestPermission(new String[]{Manifest.permission.CALL_PHONE}, 1);
                break;
            case R.id.userhelp_rel:
                Intent intent5 = new Intent(MyServerActivity.this,
                        KFHelpActivity.class);
                startActivity(intent5);
                break;
            case R.id.userxy_rel:
                Intent intent2 = new Intent();
                intent2.setClass(MyServerActivity.this, X5WebAct.class);
                intent2.putExtra("linkurl", "https://api.shop.example/docs/ios/index.html");
                intent2.putExtra("titlename", "隐私协议");
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 1:
                // ACTION_DIAL only opens the dialer with the fixed service number filled in, and
                // the user places the call.
                Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"));
                startActivity(intentPhone);
                break;
        }
    }
}
