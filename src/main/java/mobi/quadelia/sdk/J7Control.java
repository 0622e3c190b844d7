/*
 * Reads SDK feature switches. Most methods compare a value from DeviceUtils.getConfig with "1", or
 * with "0", so a missing value counts as the non-matching case. is360 and isUC instead check
 * whether the app's batch id appears in a string-array resource. One shared instance is kept, and
 * getInstance replaces its context on each call, so the instance methods use the context of the
 * most recent caller.
 */
package mobi.quadelia.sdk;

import android.content.Context;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.util.DeviceUtils;

public class J7Control {
	private Context context;
	private static J7Control instance;

	public J7Control(Context context) {
		this.context = context;
	}

	public static J7Control getInstance(Context context) {
		if (instance == null) {
			instance = new J7Control(context);
		}
		// The context is overwritten even when the instance already exists.
		instance.setContext(context);
		return instance;
	}

	//短信计费渠道
	public static int getSmsFeeCustom() {
		return 2;
	}

	//是否获取用户名
	public static String isGetName(AccountManager accountManager) {
		// Returns the account's user name only when isGetName is "1", and null otherwise;
		// J7GameCenter passes this value to the game as the login name.
		return "1".equals(DeviceUtils.getConfig("isGetName")) ? accountManager.getUserName()
				: null;
	}

	//是否输出汇总日志
	public static boolean isOutPut() {
		return "1".equals(DeviceUtils.getConfig("isOutPut"));
	}

	//是否是测试
	public static boolean isTest() {
		return "1".equals(DeviceUtils.getConfig("isTest"));
	}

	//测试和正式环境更新地址
	public static boolean isUpdateTest() {
		return "1".equals(DeviceUtils.getConfig("isUpdateTest"));
	}

	// 跳转到91
	public boolean goTo91() {
		return "1".equals(DeviceUtils.getConfig("isCall91"));
	}

	// 是否360批次号
	public boolean is360() {
		String batchId = DeviceUtils.getBatchId(context);
		try {
			// A lookup or resource failure is caught and gives false. A null batch id matches no
			// entry, because id.equals(null) is false.
			String[] batch = context.getResources().getStringArray(
					DeviceUtils
							.getResourceId(context, "j7_360_batchId", "array"));
			for (String id : batch) {
				if (id.equals(batchId)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 是否改变横竖屏设置
	public boolean isOrientation() {
		return "1".equals(DeviceUtils.getConfig("isOrientation"));
	}

	// 支付逻辑(配置为1时不使用360支付)
	public boolean isPay360() {
		// Inverted: a missing value or any value other than "1" gives true.
		return !"1".equals(DeviceUtils.getConfig("isPay360"));
	}

	// 是否进行提示登到默认行为
	public boolean isPrompt() {
		// True unless promptId is exactly "0", so a missing value counts as prompting.
		return !"0".equals(DeviceUtils.getConfig("promptId"));
	}

	// 是否显示老用户自动登陆
	public boolean isShowOldUser() {
		return "1".equals(DeviceUtils.getConfig("isShowOldUser"));
	}

	// 是否UC批次号
	public boolean isUC() {
		String batchId = DeviceUtils.getBatchId(context);
		try {
			String[] batch = context.getResources().getStringArray(
					DeviceUtils
							.getResourceId(context, "j7_uc_batchId", "array"));
			for (String id : batch) {
				if (id.equals(batchId)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 设置context
	public void setContext(Context context) {
		// getInstance calls this on every request, so is360 and isUC read resources through
		// whichever context was passed last.
		this.context = context;
	}

}
