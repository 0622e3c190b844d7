package mobi.quadelia.sdk;

/**
 * Told when a game-center screen has closed and the game is in front again.
 */
public interface OnCenterBackground {
	void onCenterBackground();
}
