/*
 * Cancel button of forceUpgrade's dialog: a forced upgrade reports ERROR_EXIT_GAME to the login
 * listener, and any other upgrade retries login through toLogin.
 */
package mobi.quadelia.sdk;

import android.content.DialogInterface;

// 强制更新时，取消按钮
final class UpgradeCancelListener implements DialogInterface.OnClickListener {
    final J7GameCenter gameCenter;

    UpgradeCancelListener(J7GameCenter gameCenter) {
        this.gameCenter = gameCenter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.gameCenter.upgradeForced) {
            // Calls the login listener without a null check, so one must have been set.
            this.gameCenter.loginListener.finishLoginProcess(J7ErrorCode.ERROR_EXIT_GAME, 0, null, null);
        } else {
            this.gameCenter.toLogin();
        }
    }
}
