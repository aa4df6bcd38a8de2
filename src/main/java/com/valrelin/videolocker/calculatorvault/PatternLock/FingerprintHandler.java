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

	/** Non-null once listening started; stopListening cancels it but keeps it set. */
	public CancellationSignal cancellationSignal;
	private FingerprintAuthCallback callback;

	public FingerprintHandler(Context context) {
	}

	/** Listens with a fresh signal; a rejected finger calls onFailed, errors (e.g. cancel) call nothing. */
	public void startListening(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject,
			FingerprintAuthCallback callback) {
		this.callback = callback;
		resetListening();
		try {
			manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void stopListening() {
		cancellationSignal.cancel();
	}

	/** Ends a listening still going on and readies a fresh signal. */
	public void resetListening() {
		if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
			cancellationSignal.cancel();
		}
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
