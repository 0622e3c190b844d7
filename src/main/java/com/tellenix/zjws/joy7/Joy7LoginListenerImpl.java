package com.tellenix.zjws.joy7;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tellenix.zjws.IPlatformReturn;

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
		
		switch (status)
		{
		case -2: // login failed
			Toast.makeText(activity, "登录失败", Toast.LENGTH_LONG).show();
			iReturn.onReturnWithError("登录失败");
			break;
		case -1: // login canceled
			iReturn.onReturnWithCancel();
			break;
		case 0: // login succeeded
			Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG).show();
			try {
				Bundle data = Joy7Utils.authSessionId(String.valueOf(uid), sessionId, userName);
				iReturn.onReturnWithOk(data);
			}catch (Exception e) {
			}
			break;
		default:
			iReturn.onReturnWithError("登录失败");
			break;
		}
	}
}
