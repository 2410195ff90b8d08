/*
 * Shows a centered dialog card for one shared product: the sharer's phone (passed through
 * CommentUtil.phoneend), the price, the name and a QR code of the product's registration URL.
 * newInstance puts the CPinfo into the arguments, and onCreate reads it back. onCreateView sizes
 * the dialog window, and onResume fills the views.
 */
package com.android.hmkj.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hmkj.dialog.BaseDialogFragment;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.ibeierbuy.R;
import com.zxing.decoding.CodeCreator;

public class ShowFragment extends BaseDialogFragment {
	private View rootView; // 根布局
	private CPinfo cPinfo;
	private TextView tv_share_ueser ,tv_good_price, tv_good_name;
	private ImageView codeimg;
	/**
	 * The "cpinfo" key must match the one read in onCreate; arguments are kept when the system
	 * recreates the fragment.
	 */
	public static ShowFragment newInstance(CPinfo pinfo) {
		ShowFragment fragment = new ShowFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("cpinfo", pinfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set here in onCreate, before the dialog is built.
		setStyle(STYLE_NO_TITLE, R.style.FullHeightDialog);
		if (getArguments() != null) {
			cPinfo = (CPinfo) getArguments().getSerializable("cpinfo");

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.code_frg, container, false);
		Window window = getDialog().getWindow();
		getDialog().setCanceledOnTouchOutside(true);// 外部点击取消
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		window.setBackgroundDrawableResource(android.R.color.transparent);//DialogFragment默认有一个背景，默认背景有一个固定的padding值，会使dialog在水平方向尺寸上有点“缩进”，这里使用透明背景
		window.getDecorView().setPadding(0, 0, 0, 0); //消除边距
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// For example, a 1080 px wide screen gives a dialog 864 px wide.
		lp.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.8);  //宽度为屏幕宽度的80%
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// initView runs on every resume, so the views are refilled and the QR bitmap is rebuilt
		// each time; it needs cPinfo, so the fragment should come from newInstance.
		initView();
	}

	private void initView() {
		tv_share_ueser = rootView.findViewById(R.id.tv_share_ueser);
		tv_good_price = rootView.findViewById(R.id.tv_good_price);
		tv_good_name = rootView.findViewById(R.id.tv_good_name);
		codeimg = rootView.findViewById(R.id.codeimg);

		tv_share_ueser.setText("分享人: " + CommentUtil.phoneend(cPinfo.getUserphone()));
		tv_good_price.setText("￥" + cPinfo.getGoodsMPrice() );
		tv_good_name.setText(cPinfo.GoodsName);

		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.table);
		// The QR code encodes getReg_url() at 440×440 px, with the decoded drawable passed in as
		// its icon.
		Bitmap bmp = CodeCreator.createQRCode(cPinfo.getReg_url(), 440, 440, icon);

		codeimg.setImageBitmap(bmp);
	}
}
