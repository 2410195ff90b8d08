/*
 * Turns an SDK error code into a short toast for the user and reports whether the code was one it
 * recognises. The progress dialog is closed first, then a switch picks the message. Every listed
 * code returns true. Unlisted codes get a generic message and false, so callers can tell the two
 * cases apart.
 */
package com.android.hmkj.camer;

import android.content.Context;

import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.ToastUtil;
import com.nordaren.core.model.XmErrInfo;

/*
 * 错误信息处理类
 */
public class ErrHandler {
	public static boolean handleError(Context ctx, XmErrInfo errInfo) {
		// Runs before the switch, so the dialog closes on every path, including the silent and
		// unknown ones.
		ShowDialog.stopProgressDialog();
		// 错误提示可根据接口返回码来获取
		switch ((int) errInfo.errCode) {
		case 102:	//设备不存在
			ToastUtil.toastShort(ctx, "设备不存在");
			return true;
		case 104:	//密码错误！
			ToastUtil.toastShort(ctx, "密码错误！");
			return true;
		case 1201:	//该账户已在其他设备上登陆！
			ToastUtil.toastShort(ctx, "该账户已在其他设备上登陆！");
			return true;
		case 11507://登陆服务器连接失败
			ToastUtil.toastShort(ctx, "登陆服务器连接失败");
			return true;
		case 12005: //设备不在线
			ToastUtil.toastShort(ctx, "设备不在线");
			return true;
		case 15000: //操作超时
			ToastUtil.toastShort(ctx, "操作超时");
			return true;
		case 30001: //解析登录服务器IP失败，检查是否初始化传入的countryCode有误
			ToastUtil.toastShort(ctx, "解析登录服务器IP失败，检查是否初始化传入的countryCode有误");
			return true;
		case 600010: //手机内存不足
			ToastUtil.toastShort(ctx, "手机内存不足");
			return true;
		case 14000: //非法参数
			ToastUtil.toastShort(ctx, "非法参数");
			return true;
		case 12000://socket创建失败
			ToastUtil.toastShort(ctx, "socket创建失败");
			return true;
		case 12001://socket连接失败
			ToastUtil.toastShort(ctx, "socket连接失败");
			return true;
		case 12002://socket绑定失败
			ToastUtil.toastShort(ctx, "socket绑定失败");
			return true;
		case 12003://socket发送失败
			ToastUtil.toastShort(ctx, "socket发送失败");
			return true;
		case 11501:
			ToastUtil.toastShort(ctx, "mgr服务器未连接上");
			return true;
		case 11502:
			ToastUtil.toastShort(ctx, "视频未连接上");
			return true;
		case 11503:
			ToastUtil.toastShort(ctx, "设备未连接上");
			return true;
		case 11504:
			ToastUtil.toastShort(ctx, "登陆服务器未连接上");
			return true;
		case 40002://权限不够
			ToastUtil.toastShort(ctx, "权限不够");
			return true;
		case 40003://设备没有该功能
			ToastUtil.toastShort(ctx, "设备没有该功能");
			return true;
		case 500004://没有该设备
			ToastUtil.toastShort(ctx, "没有该设备");
			return true;
		case 500001:   //任务已经在执行了，该函数只能同时调用一次
			ToastUtil.toastShort(ctx, "任务已经在执行了，该函数只能同时调用一次");
			return true;
		case 500002:
			ToastUtil.toastShort(ctx, "未进行sdk初始化");
			return true;
		case 500003:
			ToastUtil.toastShort(ctx, "请传入不同的serverCode,该错误出现在切换服务器的接口中");
			return true;
		case 500005:
			ToastUtil.toastShort(ctx, "没有在AndroidMenifest.xml中指定SDK meta-values");
			return true;
		case 416://不能将设备分享给自己
			ToastUtil.toastShort(ctx, "不能将设备分享给自己！");
			return true;
		case 418://你没有该设备
			ToastUtil.toastShort(ctx, "你没有该设备");
			return true;
		case 417://分享数量达到上限
			ToastUtil.toastShort(ctx, "分享数量达到上限");
			return true;
		case 800:
			ToastUtil.toastShort(ctx, "验证码发送失败！");
			return true;
		case 801:
			ToastUtil.toastShort(ctx, "验证码不存在！");
			return true;
		case 802:
			ToastUtil.toastShort(ctx, "验证码错误！");
			return true;
		// This seven-digit code differs from 500010 below; it is the only case that returns true
		// without a toast.
		case 5000010:
			// 不弹出提示
			return true;
		case 500006:	//还在验证码发送限制时间之内
			ToastUtil.toastShort(ctx, "还在验证码发送限制时间之内（发送间隔９０秒）");
			return true;
		case 500007: //传入的拼接路径有问题
			ToastUtil.toastShort(ctx, "传入的拼接路径有问题");
			return true;
		case 500008: //拼接图片失败
			ToastUtil.toastShort(ctx, "拼接图片失败");
			return true;
		case 500009: //拼接正在进行了
			ToastUtil.toastShort(ctx, "拼接正在进行了");
			return true;
		case 500010:
			ToastUtil.toastShort(ctx, "设备不属于该厂家生产，不能用此ＡＰＰ绑定");
			return true;
		case 500000:
			ToastUtil.toastShort(ctx, "非法状态");
			return true;
		// An unknown code, say 999, still shows "操作出错了", but falls through to return false.
		default:
			ToastUtil.toastShort(ctx, "操作出错了");
			break;
		}
		return false;
	}
}
