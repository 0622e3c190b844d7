/*
 * Maps the SDK payment result to an IPlatformReturn callback and shows a toast for failure and
 * cancel. A success status is confirmed by passing the order id stored at construction to
 * Joy7Utils.chkPay, and only a positive server answer leads to onReturnWithOk(null).
 */
package com.tellenix.zjws.joy7;

import android.app.Activity;
import android.widget.Toast;

import com.tellenix.zjws.IPlatformReturn;

import mobi.quadelia.sdk.J7ErrorCode;
import mobi.quadelia.sdk.OnPayProcessListener;

public class Joy7PayListenerImpl implements OnPayProcessListener {
	Activity activity;
	String orderId;
	IPlatformReturn iReturn;
	
	Joy7PayListenerImpl(Activity ctx, String orderId, IPlatformReturn iret)
	{
		activity = ctx;
		this.orderId = orderId;
		iReturn = iret;
	}
	
	@Override
	public void finishPayProcess(int status) {
		switch (status)
		{
		case J7ErrorCode.ERROR_PAY_FAIL:
			Toast.makeText(activity, "购买失败", Toast.LENGTH_SHORT).show();
			iReturn.onReturnWithError("购买失败");
			break;
		case J7ErrorCode.SUCCESS: // verify the order with the server
			// chkPay blocks on an HTTP request in the calling thread; a false answer becomes an
			// order-verification error.
			try {
				if (Joy7Utils.chkPay(orderId))
				{
					iReturn.onReturnWithOk(null);
				}
				else
				{					
					iReturn.onReturnWithError("订单验证失败");
				}
			} catch (Exception e) {
				Toast.makeText(activity, "验证订单失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case J7ErrorCode.ERROR_CANCEL:
			Toast.makeText(activity, "取消购买", Toast.LENGTH_SHORT).show();
			iReturn.onReturnWithCancel();
			break;
		default:
			Toast.makeText(activity, "购买失败", Toast.LENGTH_SHORT).show();
			iReturn.onReturnWithError("购买失败");
			break;
		}
	}
}
