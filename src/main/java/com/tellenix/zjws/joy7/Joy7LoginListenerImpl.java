/*
 * Receives the result of the SDK login or account-switch flow and turns it into one
 * IPlatformReturn callback: cancel, error, or, on success, ok with the Bundle built by
 * Joy7Utils.authSessionId. On success that network check runs on a new thread, and its outcome is
 * posted back through activity.runOnUiThread, so the callback arrives on the UI thread.
 */
package com.tellenix.zjws.joy7;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tellenix.zjws.IPlatformReturn;

import mobi.quadelia.sdk.J7ErrorCode;
import mobi.quadelia.sdk.OnLoginProcessListener;

public class Joy7LoginListenerImpl implements OnLoginProcessListener {
	Activity activity;
	IPlatformReturn iReturn;
	
	Joy7LoginListenerImpl(Activity ctx, IPlatformReturn iret)
	{
		activity = ctx;
		iReturn = iret;
	}
	
	@Override
	public void finishLoginProcess(int status, int uid, String userName, String sessionId) {
		Log.e("joy7demo", "User: " + userName + " status: " +  status);
		
		// Any status other than the three handled codes is reported as an error, with no toast.
		switch (status)
		{
		case J7ErrorCode.ERROR_LOGIN_FAIL:
			Toast.makeText(activity, "登录失败", Toast.LENGTH_LONG).show();
			iReturn.onReturnWithError("登录失败");
			break;
		case J7ErrorCode.ERROR_CANCEL:
			iReturn.onReturnWithCancel();
			break;
		case J7ErrorCode.SUCCESS:
			Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG).show();
			// 会话验证走网络, 在后台线程做, 结果回到界面线程
			new Thread(new Runnable() {
				public void run() {
					try {
						final Bundle data = Joy7Utils.authSessionId(String.valueOf(uid), sessionId, userName);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								iReturn.onReturnWithOk(data);
							}
						});
					}catch (Exception e) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								iReturn.onReturnWithError("登录失败");
							}
						});
					}
				}
			}).start();
			break;
		default:
			iReturn.onReturnWithError("登录失败");
			break;
		}
	}
}
