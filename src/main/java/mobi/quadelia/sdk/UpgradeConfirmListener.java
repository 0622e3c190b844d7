/*
 * Confirm button of forceUpgrade's dialog: opens AccountManager's upgrade URL with ACTION_VIEW
 * from the game center's stored context, then reports ERROR_EXIT_GAME.
 */
package mobi.quadelia.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// 强制更新时，确认按钮
final class UpgradeConfirmListener implements DialogInterface.OnClickListener {
    final J7GameCenter gameCenter;

    UpgradeConfirmListener(J7GameCenter gameCenter) {
        this.gameCenter = gameCenter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Uri uri = Uri.parse(this.gameCenter.accountManager.getUpgradeUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        this.gameCenter.context.startActivity(intent);
        // Reported whether or not the upgrade was forced; the login listener must be set.
        this.gameCenter.loginListener.finishLoginProcess(J7ErrorCode.ERROR_EXIT_GAME, 0, null, null);
    }
}
