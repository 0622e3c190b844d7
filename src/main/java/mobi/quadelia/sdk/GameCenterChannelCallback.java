/*
 * Receives a channel SDK result code and only logs it under the J7GameCenter tag, treating zero as
 * success and any other code as failure.
 */
package mobi.quadelia.sdk;

import android.util.Log;

import com.nd.channel.NDChannel;

final class GameCenterChannelCallback implements NDChannel.NdChannelCallbackListener {

	final J7GameCenter gameCenter;

	GameCenterChannelCallback(J7GameCenter gameCenter) {
		this.gameCenter = gameCenter;
	}

	@Override
	public final void callback(int resultCode) {
		if (resultCode == 0) {
			Log.e("J7GameCenter", "sucess");
		} else {
			Log.e("J7GameCenter", "fail");
		}
	}
}
