/*
 * Builds an invitation poster on screen and turns it into a picture that can be saved or sent to
 * WeChat. Each time the screen comes back, onResume fills in the poster's name line and QR code
 * from the user fields the activity inherits. The buttons then finish the screen, save the poster
 * or share it. Saving and sharing both go through posterBitmap, which draws the poster view as it
 * looks at that moment, so what onResume put on it is what leaves the app.
 */
package com.android.abekj.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.WxUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zxing.decoding.CodeCreator;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Share poster of CenterShareActivity: the user's invitation QR code (the same share link the
 * share screen encodes) on a poster that can be saved as a picture or sent to WeChat.
 */
public class HbShareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The QR bitmap is made at this size in pixels, whatever the size of the view that shows it.
	 */
	private static final int QR_SIZE = 440;

	private IWXAPI msgApi;
	private View poster;
	private ImageView codeimg;
	private TextView tvname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hb_share);
		initBarUtils.setSystemBar(this, android.R.color.white);
		// The API object is created and registered with the same app id once, here; shareToWx
		// relies on this registration before it calls sendReq.
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		msgApi.registerApp("YOUR_WX_APP_ID");
		poster = findViewById(R.id.hbshare_poster);
		codeimg = (ImageView) findViewById(R.id.hbshare_code);
		tvname = (TextView) findViewById(R.id.hbshare_name);
		findViewById(R.id.hbshare_back).setOnClickListener(this);
		findViewById(R.id.hbshare_save).setOnClickListener(this);
		findViewById(R.id.hbshare_wx).setOnClickListener(this);
		findViewById(R.id.hbshare_wxpyq).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Stringutil.isEmptyString(username)) {
			tvname.setText(CommentUtil.hintphone(userphone) + " 邀请您加入");
		} else {
			tvname.setText(CommentUtil.hintname(username) + " 邀请您加入");
		}
		// The code encodes the share link with the user id as a query parameter and is made again
		// on every resume; if creation returns null, the previous image stays.
		Bitmap code = CodeCreator.createQRCode("https://share.example/VMS/share.html?p_uid=" + userid, QR_SIZE,
				QR_SIZE, null);
		if (code != null) {
			codeimg.setImageBitmap(code);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hbshare_back:
			finish();
			break;
		case R.id.hbshare_save:
			savePoster();
			break;
		case R.id.hbshare_wx:
			shareToWx(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.hbshare_wxpyq:
			shareToWx(SendMessageToWX.Req.WXSceneTimeline);
			break;
		default:
			break;
		}
	}


	/** The poster as drawn on screen. */
	private Bitmap posterBitmap() {
		// Before layout the view reports zero width and height, so a 720 x 1080 bitmap is used
		// instead; otherwise the bitmap matches the view pixel for pixel.
		int w = poster.getWidth() > 0 ? poster.getWidth() : 720;
		int h = poster.getHeight() > 0 ? poster.getHeight() : 1080;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		poster.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void savePoster() {
		// This is the app's own pictures folder on external storage; it is null when that storage
		// is unavailable, and then the internal files folder is used.
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = getFilesDir();
		}
		// The millisecond timestamp gives each save its own file name, so earlier posters are kept
		// and not overwritten.
		File file = new File(dir, "share_poster_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			// The result of mkdirs is ignored: if the folder cannot be made, opening the stream
			// throws and the failure toast is shown.
			dir.mkdirs();
			out = new FileOutputStream(file);
			posterBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			ToastUtil.showToast(this, "海报已保存至" + file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(this, "海报保存失败");
		} finally {
			// Closing in finally releases the file after a failed compress as well; an error on
			// close is only logged.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void shareToWx(int scene) {
		if (!msgApi.isWXAppInstalled()) {
			ToastUtil.showToast(this, "您还未安装微信客户端！");
			return;
		}
		Bitmap bmp = posterBitmap();
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
		// The thumbnail is 90 pixels wide and keeps the poster's aspect ratio: a 720 x 1080 poster
		// gives 90 * 1080 / 720 = 135 pixels high, with integer division rounding down.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, 90, 90 * bmp.getHeight() / bmp.getWidth(), true);
		msg.thumbData = WxUtil.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A timestamp-based transaction string tells this request apart from others the app sends.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		// WXSceneSession sends to a chat and WXSceneTimeline posts to Moments, as chosen by the
		// button in onClick.
		req.scene = scene;
		msgApi.sendReq(req);
	}
}
