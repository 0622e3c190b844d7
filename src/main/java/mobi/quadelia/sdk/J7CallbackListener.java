package mobi.quadelia.sdk;

/**
 * The game's listener for J7GameCenter.checkPaySuccess.
 */
public interface J7CallbackListener {
}
