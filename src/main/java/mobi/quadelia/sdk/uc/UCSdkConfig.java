package mobi.quadelia.sdk.uc;

/**
 * Settings of the UC SDK.
 */
public class UCSdkConfig {
	// 是否连接UC的测试环境
	public static boolean debugMode = false;
}
