package com.tellenix.zjws;

import android.os.Bundle;

/**
 * What a platform route (login, pay) reports back to the game.
 */
public interface IPlatformReturn {
	void onReturnWithOk(Bundle bundle);

	void onReturnWithCancel();

	void onReturnWithError(String error);
}
