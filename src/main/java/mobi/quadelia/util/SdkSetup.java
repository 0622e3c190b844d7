package mobi.quadelia.util;

/**
 * Where the game-center SDK finds its server, and the network set-up it needs.
 */
public final class SdkSetup {
	public static final String SERVER_URL = "http://sdk.example/";
	// 帐号接口, method 参数选择操作
	public static final String ACCOUNT_URL = SERVER_URL + "account.php?";
	// 支付接口
	public static final String PAY_URL = SERVER_URL + "pay.php?";

	static boolean networkConfigured = false;

	public static void init() {
		networkConfigured = false;
	}

	/**
	 * Applies the system's HTTP proxy, where the network has one (e.g. a WAP access point), to
	 * the SDK's requests.
	 */
	@SuppressWarnings("deprecation")
	public static void configureNetwork() {
		String host = android.net.Proxy.getDefaultHost();
		if (host != null) {
			System.setProperty("http.proxyHost", host);
			System.setProperty("http.proxyPort", String.valueOf(android.net.Proxy.getDefaultPort()));
		}
		networkConfigured = true;
	}
}
