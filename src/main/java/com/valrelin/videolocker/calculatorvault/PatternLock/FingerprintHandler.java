package com.valrelin.videolocker.calculatorvault.PatternLock;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/** Listens for a fingerprint and reports an accepted or a rejected finger. */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

	public interface FingerprintAuthCallback {
		void onAuthenticated();

		void onFailed();
	}

	private final Context context;
	public CancellationSignal cancellationSignal;
	private FingerprintAuthCallback callback;

	public FingerprintHandler(Context context) {
		this.context = context;
	}

	public void startListening(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject,
			FingerprintAuthCallback callback) {
		this.callback = callback;
		if (cancellationSignal == null || cancellationSignal.isCanceled()) {
			cancellationSignal = new CancellationSignal();
		}
		try {
			manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/** Stops listening; the signal stays set so that resetListening can start again. */
	public void stopListening() {
		cancellationSignal.cancel();
	}

	public void resetListening() {
		cancellationSignal = new CancellationSignal();
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		callback.onAuthenticated();
	}

	@Override
	public void onAuthenticationFailed() {
		callback.onFailed();
	}
}
