/*
 * Stand-in for the 91 channel SDK: it records the product whose channel id was uploaded and
 * answers success.
 */
package com.nd.channel;

import android.content.Context;

public class NDChannel {
	public interface NdChannelCallbackListener {
		void callback(int resultCode);
	}

	public static int uploadedProductId = 0;

	public static void ndUploadChannelId(int productId, Context context,
			NdChannelCallbackListener listener) {
		uploadedProductId = productId;
		listener.callback(0);
	}
}
