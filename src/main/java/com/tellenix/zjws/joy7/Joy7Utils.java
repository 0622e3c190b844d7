/*
 * Wraps the Joy7 game-center SDK and the game's HTTP backend for login, account switching, payment
 * and navigation. Login and account switching give the SDK a Joy7LoginListenerImpl, which later
 * calls authSessionId. Payment runs in order: makeOrder creates an order with a random UUID
 * serial, sendOrderInfo registers it with the backend, enterPay starts the SDK payment, and
 * Joy7PayListenerImpl asks chkPay whether the backend reports that serial as paid. Each HTTP
 * helper opens its own DefaultHttpClient and shuts it down in finally.
 */
package com.tellenix.zjws.joy7;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tellenix.zjws.IPlatformReturn;
import com.tellenix.zjws.SgActivity;

import java.util.UUID;

import mobi.quadelia.sdk.J7GameCenter;
import mobi.quadelia.sdk.J7Order;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Joy7Utils {
	public static void login(Activity activity, IPlatformReturn iReturn)
	{
		J7GameCenter.getInstance().login(
				activity,
				true,
				new Joy7LoginListenerImpl(activity, iReturn)
			);
	}

	public static void gotoBBS(Activity ctx)
	{
		SgActivity.s_Instance.startActivity(
				new Intent(
						Intent.ACTION_VIEW,   
		                Uri.parse("http://bbs.joy7.cn/forum-70-1.html")
		               ));
	}
	public static void gotoQA(Activity ctx)
	{
		
	}
	public static void gotoUC(Activity ctx)
	{
		J7GameCenter.getInstance().enterUserAccount(ctx, 0);
	}

	public static void exit(Activity activity)
	{
		J7GameCenter.getInstance().exit(activity);
	}

	/**
	 * Sends a blocking HTTP GET with the session id and uin as query parameters and builds account
	 * data from the JSON reply; network, parse and cast errors propagate to the caller.
	 */
	public static Bundle authSessionId(String uin, String sessionid,
			String nickname) throws Exception {
		StringBuffer sb = new StringBuffer("http://game-api.example/");
		sb.append("/").append( "zjws_api_a1" )
		.append("/php/joy7/auth.php?sessionid=").append( sessionid ).append("&uin=").append(uin);
    
		HttpClient httpclient = new DefaultHttpClient();
		// Prepare a request object
		HttpGet request = new HttpGet(sb.toString());
    
		if(nickname == null)
			nickname = "joy7_" + uin;
		// Execute the request
		try {
			HttpResponse response = httpclient.execute(request);
			HttpEntity responseEntity = response.getEntity();
			String responseSB = EntityUtils.toString(responseEntity);
			JSONTokener jsonParser;
			JSONObject jsonMsg = null;
    	
			try {
				jsonParser = new JSONTokener(responseSB);
    		
				jsonMsg = (JSONObject) jsonParser.nextValue();
			} catch (Exception e) {
    		
				throw e;
			}
    	
			Bundle data = null;
    	
			// A JSONException from a missing key is swallowed: with no "u" or "fl", data stays
			// null, but a missing "n" or "t" leaves a partly filled Bundle, because the Bundle is
			// created before those keys are read.
			try {
				JSONObject u = jsonMsg.getJSONObject("u");
				if (u != null) {
					String fl = u.getString("fl");
					data = new Bundle();
					// When "fl" is the string "true", only nickname and uin are returned; any
					// other value yields token, uin and name, with "n" stored as name.
					if ("true".equals(fl)) {
						String n = u.getString("n");
						data.putString("nickname", n);
						data.putString("uin", uin);
					} else {
						String tk = u.getString("t");
						String name = u.getString("n");
						data.putString("token", tk);
						data.putString("uin", uin);
						data.putString("name", name);
					}
				}
			} catch (JSONException e) {
			}
    	
			return data;
		} catch (Exception e) {
			throw e;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	public static void changeAccount(Activity ctx, IPlatformReturn iReturn)
	{
		J7GameCenter.getInstance().switchAccount(ctx, new Joy7LoginListenerImpl(ctx, iReturn));
	}
	
	/**
	 * The random UUID serial becomes the order id used by sendOrderInfo, enterPay and chkPay; the
	 * price comes from money.
	 */
	public static J7Order makeOrder(int money, int gold, String itemname)
	{
		J7Order order = new J7Order();
		String myorderId = UUID.randomUUID().toString();
		order.setSerial(myorderId);
		order.setProductId(2007);
		order.setProductName("真姬无双");
		order.setProductPrice(money);
		order.setDescription(itemname);
		
		return order;
	}
	
	/**
	 * Throws when the request or reading the reply fails, and pay then stops before the SDK
	 * payment.
	 */
	public static void sendOrderInfo(String token, String orderId, int money,
			int gold) throws Exception {
		StringBuffer sb = new StringBuffer("http://game-api.example/");
		sb.append("/").append( "zjws_api_a1" )
			.append("/php/joy7/start_order.php?t=").append( token )
			.append("&orderid=").append(orderId)
			.append("&price=").append(money)
			.append("&gold=").append(gold)
			;
    
		HttpClient httpclient = new DefaultHttpClient();
		// Prepare a request object
		HttpGet request = new HttpGet(sb.toString());
    
		// Execute the request
		try {
			HttpResponse response = httpclient.execute(request);
			HttpEntity responseEntity = response.getEntity();
			String responseSB = EntityUtils.toString(responseEntity);
			System.out.println(responseSB);
			JSONTokener jsonParser;
    	
			try {
				jsonParser = new JSONTokener(responseSB);
			} catch (Exception e) {
    		
				throw e;
			}
			return;
    	
		} catch (Exception e) {
			throw e;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	public static String pay(Activity activity, String token, int money, int gold,
			String itemname, IPlatformReturn iReturn) {
		// The serial is registered with the backend before the SDK payment starts; if that fails,
		// a toast is shown and an empty string is returned, so enterPay and the iReturn callbacks
		// are never reached.
		J7Order order = makeOrder(money, gold, itemname);
		try {
			sendOrderInfo(token, order.getSerial(), money, gold);
		}catch (Exception e) {
			Toast.makeText(activity, "生成订单失败", Toast.LENGTH_SHORT).show();
			return "";
		}
		
	    J7GameCenter.getInstance().enterPay
	    ( activity, 
	    	order, 
	    	new Joy7PayListenerImpl(activity, order.getSerial(), iReturn) 
	    );
	    return order.getSerial();
	}

	/**
	 * Returns true only when the JSON reply's "flag" string equals "1"; a missing flag throws
	 * JSONException, and network or parse errors propagate.
	 */
	public static Boolean chkPay(String orderId) throws Exception {
		StringBuffer sb = new StringBuffer("http://game-api.example/");
		sb.append("/").append( "zjws_api_a1" )
			.append("/php/joy7/chkpay.php?orderId=").append(orderId);
    
		System.out.println(sb);
    
		HttpClient httpclient = new DefaultHttpClient();
		// Prepare a request object
		HttpGet request = new HttpGet(sb.toString());
    
		// Execute the request
		try {
			HttpResponse response = httpclient.execute(request);
			HttpEntity responseEntity = response.getEntity();
			String responseSB = EntityUtils.toString(responseEntity);
			System.out.println(responseSB);
			JSONTokener jsonParser;
			JSONObject jsonMsg = null;
    	
			try {
				jsonParser = new JSONTokener(responseSB);
    		
				jsonMsg = (JSONObject) jsonParser.nextValue();
			} catch (Exception e) {
    		
				throw e;
			}
    	
			return "1".equals(jsonMsg.getString("flag"));
		} catch (Exception e) {
			throw e;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
