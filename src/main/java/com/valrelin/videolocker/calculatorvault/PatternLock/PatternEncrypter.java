package com.valrelin.videolocker.calculatorvault.PatternLock;

import android.content.Context;

import java.util.List;

/**
 * Turns a pattern into the stored form and back. LockPatternActivity loads an implementation (public
 * no-argument constructor) by class name when one is configured; otherwise PatternCodec's plain form
 * is stored.
 */
public interface PatternEncrypter {

    char[] encrypt(Context context, List<LockPatternView.Cell> pattern);

    List<LockPatternView.Cell> decrypt(Context context, char[] encryptedPattern);
}
