/*
 * Provides the settings screen for the camera passed in the "deviceinfo" intent extra, where the
 * user can rename it, open network setup, toggle alarm monitoring and unbind it. On creation the
 * device's info manager is asked for TF cards, and only when one is found is the alarm state read
 * into the switch. The ishasTF flag set by that chain gates every later switch change. Unbinding
 * calls the server on a worker thread and, on success, deletes the device locally, clears the
 * user's stored data and closes the screen.
 */
package com.android.abekj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hmkj.camer.ErrHandler;
import com.android.hmkj.db.InfoDao;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.ShSwitchView;
import com.android.ibeierbuy.R;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CamerSetActivity extends BaseActivity implements OnClickListener{

	TextView devicename;	
	private ImageButton myshop_back;
	private InfoDao dao;
	Button btn_next;
	RelativeLayout myclay1,myclay2;
	private XmDevice device;
	private ShSwitchView mSlideSwitchView;
	IXmInfoManager infoManager;
	IXmSystem xmSystem;
	/**
	 * True only after the TF card query returned at least one card; any error in the TF or alarm
	 * query resets it, so alarms can be switched on only when a card was seen.
	 */
	private boolean ishasTF=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camerset_main);
		initBarUtils.setWindowImmersiveState(CamerSetActivity.this);
        dao = new InfoDao(CamerSetActivity.this);
        // Reset on every creation so a recreated screen does not reuse an earlier card result
        // before the new query answers.
        ishasTF=false;
		myshop_back=(ImageButton) findViewById(R.id.myshop_back);
        myshop_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CamerSetActivity.this.finish();
				
			}
		});
		
		btn_next=(Button) findViewById(R.id.next_btn);
		btn_next.setOnClickListener(this);
		myclay1=(RelativeLayout) findViewById(R.id.myclay1);
		myclay1.setOnClickListener(this);
		myclay2=(RelativeLayout) findViewById(R.id.myclay2);
		myclay2.setOnClickListener(this);
		devicename=(TextView) findViewById(R.id.tvdevicename);
		// May be null when the extra is missing; then infoManager stays null, no query runs and
		// ishasTF stays false, so the switch only ever shows the insert-card toast.
		device = (XmDevice) getIntent().getSerializableExtra("deviceinfo");
        mSlideSwitchView = (ShSwitchView) findViewById(R.id.mSlideSwitchView);
		xmSystem=XmSystem.getInstance();
		if (device != null) {
			infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
			devicename.setText(device.getmName());
			infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
				@Override
				public void onSuc(List<XmTFCard> tfCardList) {
					// A null or empty list counts as no card and forces the switch off in the else
					// branch.
					if (tfCardList != null && tfCardList.size() > 0) {
						ishasTF=true;
						infoManager.xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {
							@Override
							public void onSuc(XmAlarmInfo alarmInfo) {
								runOnUiThread(new Runnable() {
									public void run() {
										 // State 0 turns the switch off and 1 turns it on; any
										 // other value leaves the switch as it was. The update is
										 // posted to the UI thread because the result arrives in a
										 // callback.
										 if (alarmInfo.getState() == 0) {
											 CLog.e("----------告警功能关闭", "告警功能关闭");
												mSlideSwitchView.setOn(false);
				                        } else if (alarmInfo.getState() == 1) {
				                        	CLog.e("----------告警功能开启", "告警功能开启");
					                        mSlideSwitchView.setOn(true);
				                        }
									}
								});								
							}
							
							@Override
							public void onErr(XmErrInfo error) {
								mSlideSwitchView.setOn(false);
								ishasTF=false;
								ErrHandler.handleError(CamerSetActivity.this, error);
							}
						});
					}else{
						mSlideSwitchView.setOn(false);
						ishasTF=false;
					}	
					CLog.e("----------是否有TF卡", ishasTF);
				}
				@Override
				public void onErr(XmErrInfo error) {
					mSlideSwitchView.setOn(false);
					ishasTF=false;
					ErrHandler.handleError(CamerSetActivity.this, error);	
				}
			});
		}
        // With a card the new position is sent to the device as an alarm state; without one the
        // switch is reverted.
        mSlideSwitchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			
			@Override
			public void onSwitchStateChange(boolean isOn) {
				if (ishasTF) {
				// Final so the success callback can read which state was sent and pick the
				// matching toast.
				final XmAlarmInfo alarmInfo;
		        if (isOn) {
		        	// 1 requests alarms on and 0 off, the same values the alarm query above maps
		        	// onto the switch.
		        	alarmInfo = new XmAlarmInfo(1);
		        } else {
		        	alarmInfo = new XmAlarmInfo(0);
		        }
				
				infoManager.xmSetAlarmSwitchState(alarmInfo, new OnXmSimpleListener() {
	                @Override
	                public void onSuc() {
	                    runOnUiThread(new Runnable() {
	                        public void run() {
	                        	if (alarmInfo.getState()==1) {
	                        		ToastUtil.toastShort(CamerSetActivity.this, "告警开启");
								}else {
									ToastUtil.toastShort(CamerSetActivity.this, "告警关闭");
								}
	                        }
	                    });
	                }

	                @Override
	                public void onErr(XmErrInfo error) {
	                	ErrHandler.handleError(CamerSetActivity.this, error);
	                	
	                }
	            });
				}else{
					// Alarm monitoring needs a TF card: switch back off
					mSlideSwitchView.setOn(false,true);
					ToastUtil.toastShort(CamerSetActivity.this, "请插入TF卡后再开启告警监控");
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The first row opens the rename dialog, the second opens network setup under request code
		// 17, and the next button asks for confirmation before unbinding.
		case R.id.myclay1:
			ShowAlter();
			break;
		case R.id.myclay2:
			
			startActivityForResult(new Intent(CamerSetActivity.this, CamerNetActivity.class),17);
			break;
		case R.id.next_btn:			
			ShowAlter("", "当前摄像机将会被解除绑定,摄像机复位后可以再次添加，是否继续?", "取消", "确定", true, 0);
			break;	
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Network setup returning RESULT_OK closes this screen too; any other result or request
		// code leaves it open.
		if (requestCode==17&&resultCode==Activity.RESULT_OK) {
			finish();
		}
	}
	@Override
	public void Ontrueclik(int id) {
		super.Ontrueclik(id);
		Unbincamera(device.getmCameraId());
	}
	/**
	 * Keeps the network call off the UI thread; any exception from the request or from reading the
	 * reply, such as a missing "returncode" key, ends in a long connection-failed toast.
	 */
	private void Unbincamera(final int cameraid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					UnThread(cameraid);
				} catch (Exception e) {
					ToastUtil.toastLong(CamerSetActivity.this, "服务联接失败");
				}
			}
		}).start();
	}
	/**
	 * Posts customer_id, camera_id and status "0" to the unbind endpoint, where returncode "00"
	 * means success. Only then is the device deleted through XmSystem, and only when that delete
	 * succeeds is the user's stored data cleared and the screen closed.
	 */
	public void UnThread(int id) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_id", userid);
		map.put("camera_id", id+"");
		map.put("status", "0");

		JSONObject object = HttpUtil.Post("unBindCameraByCustomerId.do", map);
		String returncode = object.getString("returncode");
		String msg = object.getString("returnmsg");
		if (returncode.equals("00")) {
			xmSystem.xmDeleteDevice(device.getmCameraId(), device.getmUuid(), new OnXmSimpleListener() {
		          public void onSuc() {
		              dao.clearcar(userid);
		              ToastUtil.toastShort(CamerSetActivity.this, "删除成功");
		              CamerSetActivity.this.finish();
		          }
		 
		          public void onErr(XmErrInfo xmErrInfo) {
		             ErrHandler.handleError(CamerSetActivity.this, xmErrInfo);
		          }
		   });
			
		} else {
			// Shows the server's returnmsg, or a generic delete-failed text when it is empty.
			ToastUtil.toastShort(CamerSetActivity.this,Stringutil.isEmptyString(msg)?"删除失败":msg);
		}
	}
	/**
	 * Kept in a field so the rename success callback can show the entered text.
	 */
	private String newname;
	/**
	 * The rename dialog cannot be dismissed with back; cancel closes it without any change.
	 */
	public void ShowAlter() {
		 final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
         View view = LayoutInflater.from(this).inflate(R.layout.camerrenamedilog, null);
         final EditText tvcontent=(EditText) view.findViewById(com.od.R.id.content);
         Button yestrue=(Button) view.findViewById(R.id.yestrue);
         Button cancel=(Button)view.findViewById(R.id.cancel);
         dialog.setContentView(view);
         dialog.setCancelable(false);
         dialog.show();
         cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
         yestrue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				newname=tvcontent.getText().toString();
				// An empty name keeps the dialog open and shows a name-required toast; otherwise
				// the dialog closes first and the name goes through Stringutil.specielFilter
				// before it is sent.
				if (!Stringutil.isEmptyString(newname)) {
					dialog.dismiss();
					infoManager.xmModifyDeviceName(Stringutil.specielFilter(newname), new OnXmSimpleListener() {
						
						@Override
						public void onSuc() {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Posted to the UI thread because the success callback does
									// not guarantee which thread it runs on.
									devicename.setText(newname);											
								}
							});
							ToastUtil.toastShort(CamerSetActivity.this, "修改成功");								
						}
						
						@Override
						public void onErr(XmErrInfo error) {
							ErrHandler.handleError(CamerSetActivity.this, error);	
						}
					});
				}else{
					ToastUtil.toastShort(CamerSetActivity.this, "摄像机名称不能为空");
				}
			}
		});
	
	}
}
