/*
 * Starts a game client inside a Cordova WebView. onCreate shows a fullscreen splash, sets the
 * shared Constant paths under the app's files directory, and checks for a mobile or Wi-Fi
 * connection. With no connection, a dialog closes the activity. Otherwise it refreshes index.html
 * and ver.ini, then fetches a version string on a worker thread and compares it with "1.1.21" on
 * the UI thread. A mismatch shows an update dialog; a match starts Joy7Utils login, whose success
 * callback initialises the WebView, exposes an NdValue to page script as "nd" and loads the
 * bundled page, after which m_bIsInGame lets onStop pause audio.
 */
package com.tellenix.zjws;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.magic.sg.AES;
import com.tellenix.zjws.joy7.Joy7Utils;

import java.io.File;
import java.util.List;

import mobi.quadelia.R;

import org.apache.cordova.AudioHandler;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.DroidGap;

public class SgActivity extends DroidGap {
	/**
	 * Set in onCreate to the latest instance; static so code outside this activity can reach it.
	 */
	public static  SgActivity s_Instance = null;
	
	/**
	 * Flipped by pushVideoActivity and popVideoActivity, so a second push or a pop without a push
	 * does nothing.
	 */
	private Boolean  m_bPlayingVideo = false;
	private Handler handler;
	/**
	 * Cleared by onStop when no process of this package is foreground, and set back in onResume.
	 */
	private boolean isAppForeground = true;
	/**
	 * Only read here; passed into each NdValue, whose muteMusic() gives it to the page as text.
	 */
	private Boolean m_bMuteMusic = false;
	/**
	 * Set only by joy7InGame; until then onStop and onResume return early.
	 */
	private Boolean m_bIsInGame = false;

	/**
	 * Bundle keys read from the login result in joy7InGame.
	 */
	public static final String INDEX_PARAM_TOKEN = "token";
	public static final String INDEX_PARAM_NICK_NAME = "nickname";
	public static final String INDEX_PARAM_UIN  = "uin";
	public static final String INDEX_PARAM_NAME = "name";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
		s_Instance = this;
		
              
		// 设置全屏
		setFullscreen(R.layout.splash);

		Constant.ROOT_UPDATE=getFilesDir().getPath()+"/";// 自定义路径
		Constant.DIR_INDEX="file://"+Constant.ROOT_UPDATE;
		Constant.PATH_LOCAL_TEMP = Constant.ROOT_UPDATE+"update_tmp/";

		// 检查网络
		if (!checkNetwork()) {
			// The dialog cannot be cancelled, so its only button finishes the activity; the copy
			// and version check are skipped.
			final SgActivity activity = this;
			
			new AlertDialog.Builder(this).setCancelable(false).setTitle("错误提示")
			.setMessage("请检查网络是否正常！").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							activity.finish();
						}
					}).show();
		} else {
			// 释放内置文件
			copyAssetFile();
			// 检查版本
			ChkVersion();
		}
	}

	/**
	 * Builds the ".../version/ver.txt" URL and fetches it with a 5000 timeout on a new thread,
	 * because Android rejects network calls on the main thread; dialogs and login need the UI
	 * thread, hence runOnUiThread.
	 */
	public void ChkVersion() {
		StringBuffer sb = new StringBuffer("http://game.example/version");
		sb.append("/ver.txt");
		final Download download = new Download();
		final String url = sb.toString();
		// 在后台线程取版本, 结果回到界面线程处理
		new Thread(new Runnable() {
			public void run() {
				final String ver = download.getHttpString(url,
						5000);
				runOnUiThread(new Runnable() {
					public void run() {
						// A null result is treated as server maintenance, and the dialog's only
						// button closes the activity.
						if (ver == null) {
							final SgActivity activity = SgActivity.this;
							new AlertDialog.Builder(SgActivity.this).setCancelable(false).setTitle("维护提示")
									.setMessage("服务器正在维护！").setPositiveButton("下载", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									activity.finish();
								}
							}).show();
						} else {
							// Exact text match: any answer other than "1.1.21", including extra
							// whitespace, shows the update dialog.
							if (!"1.1.21".equals(ver)) {
								final SgActivity activity = SgActivity.this;
								AlertDialog.Builder builder = new AlertDialog.Builder(
										SgActivity.this)
										.setCancelable(false)
										.setTitle("更新提示")
										.setItems(
												new String[] {
														"最新版本：" + ver,
														"当前版本：1.1.21",
														"请检查网络是否正常，或者重新进入游戏。如发现当前版本号低于最新版本，请下载最新客户端。",
														"下载地址：client.example" }, null)
										.setPositiveButton("下载",
												new DialogInterface.OnClickListener() {

													public void onClick(DialogInterface dialog,
															int whichButton) {
														dialog.dismiss();
														// Opens the client download page in a viewer, then
														// closes this activity.
														activity.startActivity(new Intent(
																Intent.ACTION_VIEW,
																Uri.parse("http://client.example")));
														activity.finish();
													}
												}).setNegativeButton("重试",
												new DialogInterface.OnClickListener() {

													public void onClick(DialogInterface dialog,
															int whichButton) {
														dialog.dismiss();
														// Retry clears the WebView cache and history and
														// starts the package's launch intent with
														// FLAG_ACTIVITY_CLEAR_TOP, so the version check runs
														// again.
														activity.clearCache();
														activity.clearHistory();
														Intent in = getBaseContext()
																.getPackageManager()
																.getLaunchIntentForPackage(
																		getBaseContext()
																				.getPackageName());
														in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												        activity.startActivity(in);
													}
												});
								builder.show();
							} else {
								// Versions match, so go on to login.
								loginjoy7();
							}
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Same WebView setup as joy7InGame, but it exposes no "nd" object and leaves m_bIsInGame
	 * false, so onStop never pauses audio.
	 */
	public void normalInGame()
	{
		super.init(new WebView(this), new SgWebViewClient(this),
				new CordovaChromeClient(this));
		
		loadGame();
	}
	
	public void loginjoy7() {
		// Records platform 1 in the static PlatformModel before login begins.
		PlatformModel.m_nPlatform = 1;
		
		// Success passes the login Bundle to joy7InGame; cancel or error shows a toast and
		// finishes the activity.
		Joy7Utils.login(this, new IPlatformReturn() {
			@Override
			public void onReturnWithOk(Bundle bundle) {
				joy7InGame(bundle);
			}
			
			@Override
			public void onReturnWithCancel() {
				Toast.makeText(SgActivity.this, "取消登录", Toast.LENGTH_LONG).show();
				
				SgActivity.this.finish();
			}
			
			@Override
			public void onReturnWithError(String error) {
				Toast.makeText(SgActivity.this, "登录错误", Toast.LENGTH_LONG).show();
				
				SgActivity.this.finish();
			}
		});
	}
	
	public void joy7InGame(Bundle args) {
		// init sets up appView with this WebView and these clients, so it runs before appView is
		// used below.
		super.init(new WebView(this), new SgWebViewClient(this),
				new CordovaChromeClient(this));

		if (args != null) {
			// A token takes precedence: NdValue then gets token, uin and name, with no nickname.
			// Failing that, a nickname gives nickname and uin, with null token and name. With args
			// null or neither key present, no "nd" object is added, but the game still loads.
			if(args.getString(INDEX_PARAM_TOKEN) != null)
			{
				String token = args.getString(INDEX_PARAM_TOKEN);
				String uin = args.getString(INDEX_PARAM_UIN);
				String name = args.getString(INDEX_PARAM_NAME);

				final NdValue nd = new NdValue("joy7", token, null, uin, name, m_bMuteMusic);
				appView.addJavascriptInterface(nd, "nd");	
			}
			else if(args.getString(INDEX_PARAM_NICK_NAME) != null)
			{
				String nickname = args.getString(INDEX_PARAM_NICK_NAME);
				String uin = args.getString(INDEX_PARAM_UIN);
				final NdValue nd = new NdValue("joy7", null, nickname, uin, null, m_bMuteMusic);
				appView.addJavascriptInterface(nd, "nd");	
			}
		}

		// From here on, onStop pauses audio when the app leaves the foreground.
		m_bIsInGame = true;
		
		loadGame();
	}


	private void loadGame() {
		loadLocalUrl();
	}

	private void loadLocalUrl() {
		String path = "file:///android_asset/www/index.html";
		super.loadUrl(path, 5000);
	}

	/**
	 * Reads the index.html copied into ROOT_UPDATE, decrypts it with AES.aesDecrypt, and loads the
	 * HTML with the asset URL as its address. Any exception ends in a toast holding its message.
	 */
	private void loadEncryptUrl() {
		try {
			String path = "file:///android_asset/www/index.html";

			String filePath = Constant.ROOT_UPDATE + "index.html";
			String htmlCode = Utils.readFileData(filePath);
			htmlCode = AES.aesDecrypt(htmlCode);

			super.loadUrlWithString(path, htmlCode);
		} catch (Exception e) {
			Toast.makeText(this, "载入游戏程序错误" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	public void copyAssetFile() {
		String fullName = Constant.ROOT_UPDATE + "ver.ini";
		String dataVer = Utils.readFileData(fullName);

		// ver.ini acts as a marker: if it reads exactly "1.0.16", nothing is copied. If it is
		// missing (null) or differs, index.html and ver.ini are copied again from the "www" assets
		// into ROOT_UPDATE.
		if (dataVer != null && dataVer.equals("1.0.16")) {
			;
		} else {
			Utils.copyBaseFile(this, Constant.ROOT_UPDATE, "www",
					"index.html");
			Utils.copyBaseFile(this, Constant.ROOT_UPDATE, "www",
					"ver.ini");
		}
	}

	public void setFullscreen(int i) {
		// 设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(i);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void pushVideoActivity(Bundle arg)
	{
		if(!m_bPlayingVideo)
		{
			m_bPlayingVideo = true;

			Log.i(TAG, "url:" + arg.getString("url"));
			Intent intent = new Intent();
			intent.setClass(SgActivity.this, VideoActivity.class);
			intent.putExtra("url", arg.getString("url"));
			Log.i(TAG, "url:" + arg.getString("url"));
			startActivity(intent);
			// Passing 0 for both animations switches activities without a transition.
			overridePendingTransition(0, 0);
		}
	}
	
	public void popVideoActivity()
	{
		if(m_bPlayingVideo)
		{
			Log.i(TAG, "popVideoActivity Called");
			Intent intent = new Intent();
			intent.setClass(SgActivity.this, VideoActivity.class);
			// Starts the same VideoActivity class with "stop" as the url extra instead of a video
			// address.
			intent.putExtra("url", "stop");
			startActivity(intent);
			overridePendingTransition(0, 0);
			m_bPlayingVideo = false;
		}
	}
	
	private void addShortcutIcon() {// 增加程序图标
		// Asks the launcher, by broadcast, to add a shortcut named after the app that starts this
		// activity class with ACTION_MAIN.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// 增加快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// 快捷图标
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));

		Intent intent = new Intent(this, getClass());
		intent.setAction(Intent.ACTION_MAIN);
		// 设置点击快捷方式要请求的Intent
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// 发送广播通知系统添加快捷方式
		sendBroadcast(shortcut);
	}

	/**
	 * Looks up the app's label and queries the launcher favorites provider for rows with that
	 * title; one or more rows gives true. SDK levels below 8 use the launcher authority, later
	 * ones launcher2. The cursor is closed before returning.
	 */
	public static boolean hasShortcutIcon(Context cx) {// 判断图标是否存在
		boolean result = false;
		String title = null;
		try {
			final PackageManager pm = cx.getPackageManager();

			title = pm.getApplicationLabel(
					pm.getApplicationInfo(
							cx.getPackageName(),
							PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String uriStr;
		if (android.os.Build.VERSION.SDK_INT < 8) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}

		final Uri CONTENT_URI = Uri.parse(uriStr);
		final Cursor c = cx.getContentResolver().query(CONTENT_URI, null,  
				"title=?", new String[]{title}, null);
		if (c != null && c.getCount() > 0) {
			result = true;
		}  
		if (c != null) {
			c.close();
		}
		return result;
	}

	/**
	 * True when the mobile or Wi-Fi network info exists and its state is CONNECTED or CONNECTING,
	 * so a link still being set up passes. Both absent, or in any other state, gives false.
	 */
	private boolean checkNetwork() {
		boolean ret = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		State mobile = null;
		if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			Log.i("sgcards", mobile.toString());
		} 

		State wifi = null;
		if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			Log.i("sgcards", wifi.toString());
		} 

		if (mobile != null && (mobile ==  State.CONNECTED || mobile == State.CONNECTING)) {
			ret = true;
		} 

		if (ret == false) {
			if (wifi != null && (wifi ==  State.CONNECTED || wifi == State.CONNECTING)) {
				ret =  true;
			}
		}

		return ret;
	}


	/**
	 * With external storage mounted, it creates an sgcards folder there if needed and loads
	 * sgcards/www/index.html from it. Otherwise it only logs whether sgcards exists under the data
	 * directory and loads nothing.
	 */
	private void loadSdCardUrl() {
		String dir, path;

		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File sd = Environment.getExternalStorageDirectory();
			Log.v("sdcard", sd.getPath());
			dir = sd.getPath()+"/sgcards";
			File file = new File(dir);
			if(!file.exists()) {
				file.mkdir();
			}
			path = "file://"+dir+"/www/index.html";

			super.loadUrl(path, 5000);
		}
		else
		{
			File file = Environment.getDataDirectory();
			dir = file.getPath()+"/sgcards";
			File file1 = new File(dir);
			if(!file1.exists()) {
				Log.i("sgcards", dir+" not exist!");
			} else {
				Log.i("sgcards", dir+" exist!");
			}
		}
	}

	/**
	 * Scans the running processes for one named after the package with IMPORTANCE_FOREGROUND; a
	 * null list counts as background.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the device
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if(!m_bIsInGame)
			return ;

		boolean onForeground = isAppOnForeground();
		if (!onForeground) {
			// Audio is paused through the shared AudioHandler instance only when the package's
			// process is not foreground; a stop while it still is leaves audio playing.
			AudioHandler.s_Instance.pauseAllPlayingAudio();
			isAppForeground = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!m_bIsInGame)
			return;

		// Only the flag is restored; audio paused in onStop is not resumed here.
		if (!isAppForeground) {
			isAppForeground = true;
		}
	}

	

	/**
	 * The neutral button opens Wi-Fi settings and the negative button opens wireless settings,
	 * both with request code 1; any other button does nothing.
	 */
	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {
			switch (whichButton)
			{
			case DialogInterface.BUTTON_NEUTRAL:
				startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 1);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 1);
				break;
			}
		}
	};

	/**
	 * Holds the login values passed in at construction plus three public feature flags, read by
	 * page script through the "nd" interface; every getter returns a String.
	 */
	static class NdValue
	{
		private final String source;
		private final String token;
		private final String uin;
		private final String name;
		private final String nickname;
		private final Boolean muteMusic;

	    /**
	     * Flags start false and are reported by isOpen.
	     */
	    public Boolean m_bUseBBS = false;
	    public Boolean m_bUseUCenter = false;
	    public Boolean m_bUseChgUsr = false;
	    
	    /**
	     * Fixed API path and server base returned to the page.
	     */
	    public String apiPath() {
	    	return "zjws_api_a1";
	    }
	    public String serverIP() {
	    	return "http://game.example/";
	    }

	    public NdValue(
	    		String otherGameSource, 
	    		String otherGameToken, 
	    		String otherGameNickName, 
	    		String otherGameAccount, 
	    		String otherGameName,
	    		Boolean otherGameMuteMusic)
	    {
	    	source = otherGameSource;
	    	token = otherGameToken;
	    	nickname = otherGameNickName;
	    	uin = otherGameAccount;
	    	name = otherGameName;
	    	muteMusic = otherGameMuteMusic;
	    }

	    public String source()
	    {
	    	return source;
	    }

	    public String token()
	    {
	    	return token;
	    }
	    
	    public String nickname()
	    {
	    	return nickname;
	    }

	    public String uin()
	    {
	    	return uin;
	    }
	    public String name()
	    {
	    	return name;
	    }
	    public String muteMusic()
	    {
	    	// The Boolean becomes the text "true" or "false" for the page.
	    	return muteMusic?"true":"false";
	    }
	    
	    public String isOpen(String func)
	    {
	    	// Compares func exactly with "bbs" and the two other names and returns the matching
	    	// flag as text; any other name returns "false".
	    	if(func.equals("bbs"))
		    	return m_bUseBBS?"true":"false";
	    	else if(func.equals("用户中心"))
		    	return m_bUseUCenter?"true":"false";
	    	else if(func.equals("帐号切换"))
		    	return m_bUseChgUsr?"true":"false";
	    	
	    	return "false";
	    }
	}
}
