/*
 * A single shared object that routes the game's login, switch-account, center, user-account,
 * charge, pay and game-introduce requests. Builds flagged by J7Control as is360 or isUC go to the
 * QihooUtils or UCUtils helpers. Other builds set currentApi (0 login, 1 switch, 2 center, 3 user,
 * 4 charge, 5 pay, 8 game info), mark busy and start DummyActivity, which posts currentApi to its
 * handler. If login is needed first, the target is parked in nextApi, and the login callback moves
 * it into currentApi and calls doingApiCall again. Results reach the game through the stored
 * OnLoginProcessListener and OnPayProcessListener. The context and activity fields keep whatever
 * the last caller supplied.
 */
package mobi.quadelia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.widget.Toast;

import com.nd.channel.NDChannel;

import mobi.quadelia.AccountBindActivity;
import mobi.quadelia.AccountHomeActivity;
import mobi.quadelia.AccountPayByCardActivity;
import mobi.quadelia.ActivityRecommendsList;
import mobi.quadelia.CheckStandActivity;
import mobi.quadelia.GameInfoActivity;
import mobi.quadelia.account.AccountBindListener;
import mobi.quadelia.account.AccountManager;
import mobi.quadelia.account.LoginListener;
import mobi.quadelia.account.MiddlewareListener;
import mobi.quadelia.account.PayListener;
import mobi.quadelia.util.DeviceUtils;
import mobi.quadelia.util.SdkSetup;
import mobi.quadelia.sdk.qihoo.QihooUtils;
import mobi.quadelia.sdk.uc.UCUtils;

/**
 * 游戏中心
 * 
 */
public final class J7GameCenter implements MiddlewareListener, AccountBindListener, PayListener, LoginListener {
	private boolean loginMode = true;
    // 登录resultlistener
    OnLoginProcessListener loginListener;
	// 支付回调
    private OnPayProcessListener payListener;
    private ProgressDialog progressDialog = null;
    /**
     * Set by forceUpgrade and read by UpgradeCancelListener to choose between exiting and retrying
     * login.
     */
    boolean upgradeForced = false;

    // 控制业务流程的属性
    // 当前api
    private int currentApi = -1;
    // 当前订单
    private J7Order order;
    // 活动上下文
    private Activity activity;
    // 当前服务是否正忙
    private boolean busy = false;
    /**
     * Created lazily by getInstance; every entry point, DummyActivity and the upgrade listeners
     * share the state held here.
     */
    private static J7GameCenter instance = null;
    // 当前应用游戏ID
    private int gameId = 0;
    // 当前应用游戏名
    private String gameName = null;

    // 控制业务流程的变量
    // 等待执行的Api
    private int nextApi = -1;

    // 是否登录过
    private boolean logined = false;
    // 登录完成后是否进行支付
    private boolean loginToPay = false;

    /**
     * Replaced by most entry points with AccountManager.getInstance. switchAccount, forceUpgrade,
     * the callbacks and UpgradeConfirmListener use it as left by an earlier call.
     */
    AccountManager accountManager;

    /**
     * Package-visible so UpgradeConfirmListener can start the upgrade browser from it.
     * closeDialog, isNet and forceUpgrade also read it.
     */
    Context context;

    private OnCenterBackground centerBackgroundListener;

    private J7GameCenter() {
        // Runs once per process, because only getInstance calls this constructor and it does so
        // only while instance is null.
        SdkSetup.init();
    }

    /**
     * Opens the screen matching currentApi. Cases 0 and 1 both open AccountHomeActivity flagged as
     * SDK login, while 3 opens it without the flag. Any number with no case, such as -1, opens
     * nothing.
     */
    private void startCurrentApi(Context context) {
        // 初始化代码
		SharedPreferences preferences = context.getSharedPreferences("egame_preference",
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Cancel", false);
        // commit writes synchronously. The Cancel flag is therefore false before the screen
        // starts, and background only sees a cancel that this run wrote.
        editor.commit();

        Intent intent = null;
        switch (currentApi) {
        // 登录
        case 0:
        	 // 登录中间件
            intent = new Intent(context, AccountHomeActivity.class);
			intent.putExtra("SDKLogin", true);// 是否是SDK新用户登录
        	context.startActivity(intent);
            break;
            // 切换帐号
        case 1:
        	 // 登录中间件
            intent = new Intent(context, AccountHomeActivity.class);
			intent.putExtra("SDKLogin", true);// 是否是SDK新用户登录
        	context.startActivity(intent);
            break;
            // 活动中心
        case 2:
           context.startActivity(new Intent(context, ActivityRecommendsList.class));
            break;
            // 个人中心
        case 3:
        	context.startActivity(new Intent(context, AccountHomeActivity.class));
            break;
            // 充值中心
        case 4:
        	context.startActivity(new Intent(context, AccountPayByCardActivity.class));
            break;
            // 支付
        case 5:
        	// 支付中间件
        	intent = new Intent(context, CheckStandActivity.class);
            // API 5 needs an order; enterPay stores it before choosing API 5.
            J7Order order = getOrder();
            intent.putExtra("productId", order.getProductId());
            intent.putExtra("orderSerial", order.getSerial());
            intent.putExtra("productName", order.getProductName());
            intent.putExtra("productDesc", order.getDescription());
            intent.putExtra("productPrice", order.getProductPrice());
        	context.startActivity(intent);
            break;
            // 中间件游戏介绍页
        case 8:
        	intent = new Intent(context, GameInfoActivity.class);
        	// gameId and gameName come from the last enterGameIntroduce call.
        	intent.putExtra("id", gameId);
        	intent.putExtra("name", gameName);
        	intent.putExtra("showMore", true);
        	context.startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * busy gates every enter* entry point; background, forceUpgrade, the login callback and the
     * no-network branch of doLogin clear it.
     */
    private synchronized void setBusy(boolean b) {
        this.busy = b;
    }

    private static void startDummyActivity(Context context) {
        Intent intent = new Intent(context, DummyActivity.class);
        context.startActivity(intent);
    }

    public static J7GameCenter getInstance() {
        if (instance == null) {
            instance = new J7GameCenter();
        }
        return instance;
    }

    @Override
	public final void accountBind(boolean binded, String msg, boolean showConfirm) {
    	this.closeDialog();
		if (binded) {
			logined = true;
            if (loginListener != null) {
                loginListener.finishLoginProcess(J7ErrorCode.SUCCESS,
                		accountManager.getUserId(), J7Control.isGetName(accountManager), 
                		accountManager.getToken());
            }
            if (loginToPay) {
                QihooUtils.getInstance(context).payTo360(order, payListener);
            }
            // Reset so a later bind does not repeat the payment.
            loginToPay = false;
		} else {
			accountManager.removeBindListener(this);
			if (showConfirm) {
				Intent intent = new Intent(context, AccountBindActivity.class);
				context.startActivity(intent);
			} else {
	            if (loginListener != null) {
	                loginListener.finishLoginProcess(J7ErrorCode.ERROR_NET_INVALID, 0, null, null);
	            }
			}
		}
	}

    @Override
	public final void alipay(String tradeNo, String subject, String body, String price) {
	}

    /**
     * Called by DummyActivity when the launched screen returns. It reports a login or pay cancel,
     * detaches every listener this object added and clears busy so the next enter* call can
     * proceed.
     */
    public final void background(Context context) {
    	// Example: login (API 0) with Cancel true sends ERROR_CANCEL to the login listener. Center
    	// (API 2) with Cancel true reports nothing, but still clears busy.
    	accountManager = AccountManager.getInstance(context.getApplicationContext());
		SharedPreferences cpreferences = context.getSharedPreferences(
				"egame_preference", Context.MODE_PRIVATE);
		boolean isCancel = cpreferences.getBoolean("Cancel", false);
		// A cancel goes to the login listener for login and switch account (APIs 0 and 1), and to
		// the pay listener for pay (API 5).
		if (isCancel && (currentApi == 0 || currentApi == 1)) {
			if (loginListener != null) {
				loginListener.finishLoginProcess(J7ErrorCode.ERROR_CANCEL, 0, null, null);
			}
		} else if (isCancel && currentApi == 5) {
			if (payListener != null) {
				payListener.finishPayProcess(J7ErrorCode.ERROR_CANCEL);
			}
		}
		accountManager.removeLoginListener(this);
		accountManager.removePayListener(this);
    	accountManager.removeMiddlewareListener(this);
        // Without this, every later enter* call would keep returning ERROR_IN_PROCESS.
        setBusy(false);
        
        if (centerBackgroundListener != null) {
        	centerBackgroundListener.onCenterBackground();
        }
    }

	@Override
	public final void balanceGot(boolean success, int balance) {
	}

	@Override
	public final void chargeResult(boolean charged, int balance, String msg) {
	}
    
    public final void checkPaySuccess(String orderNo, Context context, J7CallbackListener listener) {
    }

	/**
	 * 关闭360对话框
	 */
    public final void closeDialog() {
		// Uses the context field, so a context must have been stored by an earlier call.
		QihooUtils.getInstance(context).closeDialog();
	}

	/**
	 * 进入登陆绑定页面调用
	 */
    public final void doBindLogin(Activity activity) {
    	// Reports success only when a login listener is set, but the stored activity is finished
    	// in either case, so setActivity or doLogin must have run first.
    	if (loginListener != null) {
			logined = true;
			loginListener.finishLoginProcess(J7ErrorCode.SUCCESS,
					accountManager.getUserId(), J7Control.isGetName(accountManager),
					accountManager.getToken());
			if (loginToPay) {
				QihooUtils.getInstance(context).payTo360(order, payListener);
			}
			loginToPay = false;
		}
        this.activity.finish();
    }

	public final void doEnterCenter(Activity context, int api) {
		// Reads this.context rather than the argument, so an earlier call must have stored a
		// context. When not logged in, doLogin runs, and the login callback later replays api from
		// nextApi.
		accountManager = AccountManager.getInstance(this.context.getApplicationContext());
        // 判断是否登录
        if (!accountManager.isLoggedIn()) {
            // 没有登录则先登录
            nextApi = api;
            doLogin(context);
        } else {
        	startCurrentApi(context);
        }
    }

    public final void doEnterGameIntroduce(Activity activity) {
    	accountManager = AccountManager.getInstance(this.context.getApplicationContext());
        if (!accountManager.isLoggedIn()) {
            // Queues the game-info screen; the login callback replays it through DummyActivity.
            nextApi = 8;
            // 没有登录则先登录
            doLogin(activity);
        } else {
        	startCurrentApi(activity);
        }
    }

    public final void doEnterPay(Activity context) {
    	accountManager = AccountManager.getInstance(this.context.getApplicationContext());
    	// 判断是否登录
        if (!accountManager.isLoggedIn()) {
            // Unlike the logged-in branch, this branch registers no pay listener before login.
            // After login the replay comes back through DummyActivity.doingApiCall with API 5.
            nextApi = 5;
            // 没有登录则先登录
            doLogin(context);
        } else {
        	// Registering here lets AccountManager's pay result reach payResult, which forwards it
        	// to the game's pay listener.
        	accountManager.addPayListener(this);
        	startCurrentApi(context);
		}
    }
	
	/**
	 * 发起登录动作
	 * 
	 */
	public final void doLogin(Activity context) {
		this.context = context;
    	// The login callbacks later cast this activity to DummyActivity and call doingApiCall on
    	// it, so it must be the DummyActivity hosting the flow.
    	this.activity = context;
    	accountManager = AccountManager.getInstance(this.context.getApplicationContext());
    	accountManager.addLoginListener(this);
		accountManager.addMiddlewareListener(this);
		
		// 判断网络状况
		if (DeviceUtils.isNetworkAvailable(this.context)) {
			// 有网络
			if (!DeviceUtils.isNetworkConfigured(this.context)) {
				SdkSetup.configureNetwork();
			}
			// The progress dialog is DummyActivity's, so the activity is expected to be a
			// DummyActivity.
			this.activity.showDialog(DummyActivity.PROGRESS_ID);
			// The answer arrives in versionChecked, which starts login when the account is not
			// logged in.
			accountManager.checkVersion();
		} else {
			// 无网络
			Toast.makeText(
							this.activity.getApplicationContext(),
							this.context.getResources().getString(
									DeviceUtils.getResourceId(this.context,
											"j7_network_error",
											"string")), Toast.LENGTH_LONG)
					.show();
            if (loginListener != null) {
                loginListener.finishLoginProcess(J7ErrorCode.ERROR_NET_INVALID,
                        0, null, null);
            }
			// 还原过程标志位
			setBusy(false);
			// With no network, the host activity is closed at once and busy is cleared, so the
			// game can retry.
			this.activity.finish();
		}
	}

	public final void doLogout(Context context) {
		this.accountManager = AccountManager.getInstance(context.getApplicationContext());
		// Changes neither currentApi nor nextApi and registers no listener.
		this.accountManager.logout();
	}


	public final void doSwitchAccount(Context context) {
    	accountManager = AccountManager.getInstance(context.getApplicationContext());
		accountManager.addLoginListener(this);
		// When logged in, it logs out and parks API 1, so logout(boolean) reopens the account
		// screen through DummyActivity. Otherwise it opens currentApi's screen directly.
		if (accountManager.isLoggedIn()) {
			// 注销后重登
			accountManager.logout();
			nextApi = 1;
		} else {
			startCurrentApi(context);
		}
	}

    /**
     * 进入充值界面
     * 
     */
    public final int enterAccountCharge(Context context, int chargeType, String smsType) {
        // Returns ERROR_IN_PROCESS on is360 or isUC builds and while busy. Otherwise it queues API
        // 4 and returns SUCCESS. Example: with busy true, the result is -8 and nothing starts.
        int errCode = J7ErrorCode.ERROR_IN_PROCESS;
        if ((!J7Control.getInstance(context).is360()) && (!J7Control.getInstance(context).isUC())) {
            // 判断是处于业务处理状态
            if (busy) {
                return errCode;
            }
            // 否则设置忙状态
            setBusy(true);
            this.context = context;
            currentApi = 4;
            nextApi = -1;
            startDummyActivity(context);
            errCode = J7ErrorCode.SUCCESS;
        }
        return errCode;
    }

    /**
     * 进入游戏中心界面
     * 
     */
    public final int enterCenter(Context context, int chargeType) {
        // Same pattern as enterAccountCharge, with API 2.
        int errCode = J7ErrorCode.ERROR_IN_PROCESS;
        if ((!J7Control.getInstance(context).is360()) && (!J7Control.getInstance(context).isUC())) {
            // 判断是处于业务处理状态
            if (busy) {
                return errCode;
            }
            // 否则设置忙状态
            setBusy(true);
            this.context = context;
            currentApi = 2;
            nextApi = -1;
            startDummyActivity(context);
            errCode = J7ErrorCode.SUCCESS;
        }
        return errCode;
    }

    /**
     * 进入游戏中心游戏介绍界面
     * 
     */
    public final int enterGameIntroduce(Context context, int gameId, String gameName, int payment) {
        // Same pattern, with API 8; the game id and name are kept for startCurrentApi's case 8.
        int errCode = J7ErrorCode.ERROR_IN_PROCESS;
        if ((!J7Control.getInstance(context).is360()) && (!J7Control.getInstance(context).isUC())) {
            if (busy) {
                return errCode;
            }
            setBusy(true);
            this.context = context;
            currentApi = 8;
            this.gameId = gameId;
            this.gameName = gameName;
            nextApi = -1;
            startDummyActivity(context);
            errCode = J7ErrorCode.SUCCESS;
        }
        return errCode;
    }

	/**
	 * 进入支付界面
	 * 
	 */
	public final int enterPay(Context context, J7Order order,
			OnPayProcessListener payProcess) {
		// 进入支付界面
		int errCode = J7ErrorCode.ERROR_PAY_PRICE_INVALID;

		// Example: a price of 0 sends ERROR_PAY_PRICE_INVALID to payProcess and returns -9, with
		// no state changed.
		if (order.getProductPrice() <= 0) {
			if (payProcess != null) {
				payProcess.finishPayProcess(J7ErrorCode.ERROR_PAY_PRICE_INVALID);
			}
		} else {
			errCode = J7ErrorCode.SUCCESS;
			accountManager = AccountManager.getInstance(context.getApplicationContext());
			this.context = context;
			this.order = order;
			this.payListener = payProcess;

			// Takes this branch only when isPay360 holds (the config is not "1") and the batch id
			// is in the 360 array.
			if (J7Control.getInstance(context).isPay360() && J7Control.getInstance(context).is360()) {
				if (isLogined(context)) {
					// 是否已经登陆过
					QihooUtils.getInstance(context).payTo360(order, payProcess);
				} else {
					// Not logged in yet: loginToPay makes accountBind pay the stored order once
					// the bind succeeds.
					accountManager.checkVersion();
					accountManager.addBindListener(this);
					loginToPay = true;
					QihooUtils.getInstance(context).login360();
				}
			} else if (J7Control.getInstance(context).isUC()) {
				// SUCCESS is returned here and on the branch above before any payment result; the
				// outcome reaches payProcess later.
				UCUtils.getInstance(context).payToUC(order, payProcess);
			} else {
				// 判断是处于业务处理状态
				if (busy) {
					errCode = J7ErrorCode.ERROR_IN_PROCESS;
					return errCode;
				}
				// 否则设置忙状态
				setBusy(true);
				// context was already stored above, so startCurrentApi's case 5 can read order
				// through getOrder.
				currentApi = 5;
				nextApi = -1;
				startDummyActivity(context);
			}
		}
		return errCode;
	}

    /**
     * 进入用户中心界面
     * 
     */
    public final int enterUserAccount(Context context, int chargeType) {
        // Same pattern as enterAccountCharge, with API 3.
        int errCode = J7ErrorCode.ERROR_IN_PROCESS;
        if ((!J7Control.getInstance(context).is360()) && (!J7Control.getInstance(context).isUC())) {
            // 判断是处于业务处理状态
            if (busy) {
                return errCode;
            }
            // 否则设置忙状态
            setBusy(true);
            this.context = context;
            currentApi = 3;
            nextApi = -1;
            startDummyActivity(context);
            errCode = J7ErrorCode.SUCCESS;
        }
        return errCode;
    }

	/**
	 * 退出游戏
	 */
    public final void exit(Context context) {
        this.context = context;
    	accountManager = AccountManager.getInstance(context.getApplicationContext());
    	// Logs out on every build; only isUC builds that are not is360 also call the UC exit.
    	accountManager.logout();
        if (!J7Control.getInstance(context).is360()) {
        	if (J7Control.getInstance(context).isUC()) {
        		UCUtils.getInstance(context).ucSdkExit();
        	}
        }
    }

	/**
	 * 强制更新弹窗
	 */
	public final void forceUpgrade(boolean forceUpgrade) {
		// Stored before the dialog opens, so UpgradeCancelListener sees the value for this dialog.
		// The builder uses the context field, which must be an Activity for the dialog to show.
		upgradeForced = forceUpgrade;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(accountManager.getUpgradeMessage());
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new UpgradeConfirmListener(this));
        builder.setNegativeButton("取消", new UpgradeCancelListener(this));
        builder.create().show();
        // 还原过程标志位
        setBusy(false);
	}

	// 仅仅检测版本号, 无登录操作.
    public final void forceVersionCheck(Context context) {
    	accountManager = AccountManager.getInstance(context.getApplicationContext());
    	accountManager.checkVersion();
    }

	/**
	 * 获取游戏id
	 * 
	 */
	public final int getAppId() {
		// Integer.parseInt throws NumberFormatException when appId is missing or not numeric.
		return Integer.parseInt(DeviceUtils.getConfig("appId"));
	}

	// 获取游戏应用名
	public final String getAppName() {
		return DeviceUtils.getConfig("appName");
	}

	// 获取批次号, 第二个参数为是否显示到toast测试用途
	public final String getBatchId(Context context, boolean isShowToast) {
		if (isShowToast) {
			Toast.makeText(context, DeviceUtils.getBatchId(context), Toast.LENGTH_LONG).show();
		}
		// The toast and the return value come from two separate getBatchId calls.
		return DeviceUtils.getBatchId(context);
	}

	/**
	 * 返回当前调用的方法
	 * 
	 */
	public final int getCurrentApi() {
		return currentApi;
	}

	/**
	 * 获取当前支付使用的订单
	 * 
	 */
	public final J7Order getOrder() {
		return order;
	}

    public final String getPlatformName(Context context) {
    	String name = "joy7";
        // is360 is checked first, so a batch id listed in both arrays reports "qihoo".
        if (J7Control.getInstance(context).is360()) {
            name = "qihoo";
        } else if (J7Control.getInstance(context).isUC()) {
        	name = "uc";
        }
        return name;
    }

    /**
     * 判断是否有下一步动作
     * 
     */
    public final boolean hasNextApi() {
        // 0 is never queued by the code here, so login itself is never replayed.
        return nextApi != -1;
    }

	/**
	 * 是否已经登录
	 * 
	 */
	public final boolean isLogined(Context context) {
		// Reads the in-memory flag set by login callbacks, not AccountManager.isLoggedIn, so it is
		// false in a new process until a login callback runs.
		return logined;
	}

	/**
	 * 检查是否有网络
	 * 
	 */
	public final boolean isNet() {
		// Uses the context field. Without a network it shows a toast, reports ERROR_NET_INVALID to
		// the login listener and returns false.
		if (DeviceUtils.isNetworkAvailable(this.context)) {
			if (!DeviceUtils.isNetworkConfigured(this.context)) {
				SdkSetup.configureNetwork();
			}
		} else {
			// 无网络
			Toast.makeText(
							this.context,
							this.context.getResources()
									.getString(
											DeviceUtils
													.getResourceId(this.context,
															"j7_network_error",
															"string")),
							Toast.LENGTH_LONG).show();

            if (loginListener != null) {
                loginListener.finishLoginProcess(J7ErrorCode.ERROR_NET_INVALID,
                        0, null, null);
            }
			return false;
		}
		return true;
	}

    public final void login(Context context, boolean smsFlag, OnLoginProcessListener loginListener) {
    	toClick(context);
        accountManager = AccountManager.getInstance(context.getApplicationContext());
        this.context = context;
        this.loginListener = loginListener;
        // Removed here and re-added by toLogin's isUC branch; the other branches register through
        // doLogin or as a middleware listener instead.
        accountManager.removeLoginListener(this);
        
        // 登录到游戏分包
        toLogin();
    }

	/**
	 * 登录核心SDK提供的面板完成后的回调
	 */
	@Override
	public final void login(boolean success, String userId) {
		if (success) {
			if (loginMode) {
				logined = true;
				// Example: doEnterPay while logged out parks 5. On success, currentApi becomes 5
				// and DummyActivity posts 5, which opens checkout.
				if (nextApi > 0) {
					currentApi = nextApi;
					nextApi = -1;
					if (currentApi == 5) {
						((DummyActivity) activity).doingApiCall();
					} else if (currentApi == 8) {
						((DummyActivity) activity).doingApiCall();
					} else {
						((DummyActivity) activity).doingApiCall();
					}
				} else {
					// With nothing queued, the login ends here: greet unless is360, report
					// success, and close the host activity.
					if (!J7Control.getInstance(context).is360()) {
                        Toast.makeText(
                                        activity.getApplicationContext(),
                                        accountManager.getNickName() + "("
                                                + accountManager.getUserName()
                                                + ") 欢迎回来!",
                                        Toast.LENGTH_LONG).show();
                    }
                    if (loginListener != null) {
                        loginListener.finishLoginProcess(
                        		J7ErrorCode.SUCCESS,
                        		accountManager.getUserId(), 
                                J7Control.isGetName(accountManager), 
                                accountManager.getToken());
                    }
                    activity.finish();
                }
			}else {
				logined = true;
				if (nextApi > 0) {
					currentApi = nextApi;
					nextApi = -1;
					if (currentApi == 5) {
						((DummyActivity) activity).doingApiCall();
					} else if (currentApi == 8) {
						((DummyActivity) activity).doingApiCall();
					} else {
						((DummyActivity) activity).doingApiCall();
					}
				} else {
					if (!J7Control.getInstance(context).is360()) {
	        			Toast.makeText(
	        					activity.getApplicationContext(),
	        					accountManager.getNickName() + "(" + accountManager.getUserName() + ") 欢迎回来!",
	        					Toast.LENGTH_LONG).show();
	        		}
					if (loginListener != null) {
						loginListener.finishLoginProcess(
								J7ErrorCode.SUCCESS,
								accountManager.getUserId(),
								J7Control.isGetName(accountManager),
								accountManager.getToken());
					}
					activity.finish();
				}
			}			
		} else {
            // A failed login reopens the account screen as API 1 instead of ending the flow.
            nextApi = -1;
            currentApi = 1;
            ((DummyActivity) activity).doingApiCall();
        }
        // Reached on both success and failure.
        setBusy(false);
    }

	/**
	 * 注销
	 * 
	 */
	public final void logout(Context context) {
		this.context = context;
		currentApi = 6;
		nextApi = -1;
		// Cleared immediately, before any logout result arrives.
		logined = false;
		startDummyActivity(context);
	}

	/**
	 * 注销
	 */
	@Override
	public final void logout(boolean success) {
		logined = false;
		// Acts only when something was queued. API 1, queued by doSwitchAccount, reruns the
		// account screen, and any other queued API closes the activity.
		if (nextApi > 0) {
			currentApi = nextApi;
			nextApi = -1;
			if (currentApi == 1) {
				currentApi = 1;
				((DummyActivity) activity).doingApiCall();
			} else {
	            activity.finish();
			}
		}
	}

	/**
	 * 手动绑定帐号
	 */
	@Override
	public final void manualAccountBind(boolean binded, String msg) {
	}

    /**
     * 中间件登录完成后的回调, 将结果返回给游戏
     */
	@Override
	public final void middlewareLogin(boolean binded, String msg) {
		// Reports only to the game; it neither changes busy nor finishes the activity.
		if (binded) {
            if (loginListener != null) {
                loginListener.finishLoginProcess(J7ErrorCode.SUCCESS, accountManager.getUserId(),
                		J7Control.isGetName(accountManager),
                        accountManager.getToken());
            }
		} else {
            if (loginListener != null) {
                loginListener.finishLoginProcess(J7ErrorCode.ERROR_NET_INVALID, 0, null, null);
            }
		}
	}

    @Override
	public final void payResult(boolean success, int payType, String msg) {
    	// Maps success to SUCCESS and failure to ERROR_PAY_FAIL; payType and msg are not
    	// forwarded.
    	int errCode = J7ErrorCode.SUCCESS;
    	if (!success) {
    		errCode = J7ErrorCode.ERROR_PAY_FAIL;
    	}
		// 回调
		if (payListener != null) {
			payListener.finishPayProcess(errCode);
		}
	}

	/**
	 * 设置上下文
	 * 
	 */
	public final void setActivity(Activity activity) {
		this.activity = activity;
		// Keeps context and activity the same object, as doLogin does.
		this.context = activity;
	}

	/**
	 * 设置登录完成后是否进行支付
	 * 
	 */
	public final void setLoginToPay(boolean loginToPay) {
		this.loginToPay = loginToPay;
	}

    public final void setOnCenterBackground(OnCenterBackground listener) {
    	// Invoked at the end of background, after busy is cleared.
    	centerBackgroundListener = listener;
    }

	/**
	 * 切换帐号
	 * 
	 */
	public final void switchAccount(Context context,
			OnLoginProcessListener loginListener) {
		// On is360 builds nothing happens and no callback is made.
		if (!J7Control.getInstance(context).is360()) {
			this.context = context;
			this.loginListener = loginListener;
			if (J7Control.getInstance(context).isUC()) {
				// Uses accountManager as left by an earlier call, since this method does not fetch
				// it.
				accountManager.checkVersion();
	  			accountManager.removeLoginListener(this);
	  	    	// Registered before the UC logout, so the following login and logout callbacks
	  	    	// reach this object.
	  	    	accountManager.addLoginListener(this);
        		UCUtils.getInstance(context).ucSdkLogout();
        	} else {
	      		// A busy center is reported to the new listener as ERROR_IN_PROCESS, not ignored.
	      		if (busy) {
	      			if (loginListener != null) {
	      				loginListener.finishLoginProcess(
	      						J7ErrorCode.ERROR_IN_PROCESS, 0,
	      						null, null);
	      			}
					return;
				}
	      		setBusy(true);
	      		currentApi = 1;
	      		nextApi = -1;
	    		startDummyActivity(context);
			}
		}
	}
	
    public final void toClick(Context context) {
    	if (J7Control.getInstance(context).goTo91()) {
			// Runs only when the isCall91 config is "1"; the callback gets this object.
			NDChannel.ndUploadChannelId(1106, context, new GameCenterChannelCallback(this));
		}
	}
    
	/**
	 * 360 hands off to its SDK after a version check. UC, after one, runs API 0, whose DummyActivity
	 * hands off to the UC SDK. Otherwise it runs API 0. Without prompting, only a version check
	 * runs, and versionChecked then starts login.
	 */
	public final void toLogin() {
		if (J7Control.getInstance(context).is360()) {
			accountManager.checkVersion();
			accountManager.addBindListener(this);
			QihooUtils.getInstance(context).login360();
		} else if (J7Control.getInstance(context).isUC()) {
			accountManager.checkVersion();
			accountManager.addLoginListener(this);
			// DummyActivity hosts the UC login, so the login callback finishes it, not the game.
			currentApi = 0;
			nextApi = -1;
			startDummyActivity(context);
		} else {
			// 有登录界面
    		currentApi = 0;
    		nextApi = -1;
			// Without prompting, no screen opens and busy is not set; a logged-out user goes
			// through checkVersion, and versionChecked starts login.
			if (!J7Control.getInstance(context).isPrompt()) {
				accountManager = AccountManager.getInstance(context.getApplicationContext());
	    		accountManager.addMiddlewareListener(this);
				if (!accountManager.isLoggedIn()) {
					accountManager.checkVersion();
				}
			} else {
				// 根据配置强制用户登录
	      		if (busy) {
	      			if (loginListener != null) {
		      			loginListener.finishLoginProcess(
		      					J7ErrorCode.ERROR_IN_PROCESS, 0, null, null);
		      		}
					return;
				}
	      		// Already logged in: success is reported without opening a screen. With no
	      		// listener set, the code falls through and opens the login screen anyway.
	      		if (isLogined(context)) {
	      			if (loginListener != null) {
		      			loginListener.finishLoginProcess(J7ErrorCode.SUCCESS, 
		      					accountManager.getUserId(), 
		      					J7Control.isGetName(accountManager), 
		      					accountManager.getToken());
		      			return;
	      			}
	      		}
	      		setBusy(true);
	    		startDummyActivity(context);
			}
		}
	}
	
    @Override
	public final void versionChecked(String needUpgrade, String message, String url, String forceUpgrade) {
		// Logs the check result only; none of the upgrade values is used here.
		Log.e("versionChecked", "version: " + needUpgrade + " build: " + message + " apkUrl: " 
				+ url + " desc: " + forceUpgrade);
	    if (!accountManager.isLoggedIn()) {
	    	accountManager.startLogin();
	    }
	}
}
