/*
 * Applies the same logging and timing to a DRM decryption exception that carries an integer error
 * code. The public constructor gets StartTimeStats through begin, the first private constructor
 * computes the enabled flag, and the second uses that flag to choose the message and decide
 * whether to store the code. getErrorCode checks again on each call and times a read of the field.
 */
package com.google.android.exoplayer2.drm;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class DecryptionException extends Exception {

  
  private int errorCode;

  private static boolean checkEnabled(String logMessage, String sig) {
    Logger.d(logMessage);
    return DexBridge.startMeasureIfSDKEnabled(sig);
  }

  private DecryptionException(int errorCode, String message, StartTimeStats m) {
    // The boolean is passed down because this(...) must come first in a constructor. The flag
    // therefore has to be computed in an argument, and both the message choice and the field
    // assignment use it.
    this(errorCode, message, m, checkEnabled("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/drm/DecryptionException;-><init>(ILjava/lang/String;)V", "com.google.android.exoplayer|Lcom/google/android/exoplayer2/drm/DecryptionException;-><init>(ILjava/lang/String;)V"));
  }

  private DecryptionException(int errorCode, String message, StartTimeStats m, boolean enabled) {
    super(enabled ? message : "SafeDK: SDK com.google.android.exoplayer has been disabled");
    // The error code stays 0 when the SDK has been disabled.
    if (enabled) {
      this.errorCode = errorCode;
    }
    m.stopMeasure("Lcom/google/android/exoplayer2/drm/DecryptionException;-><init>(ILjava/lang/String;)V");
  }

  private static StartTimeStats begin(String logMessage) {
    Logger.d(logMessage);
    return StartTimeStats.getInstance();
  }

  public DecryptionException(int errorCode, String message) {
    this(errorCode, message, begin("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/drm/DecryptionException;-><init>(ILjava/lang/String;)V"));
  }
  

 public int safedk_DecryptionException_getErrorCode_cecba74a6c111d38cacde79151cb46ee() {
        return errorCode;
    }
 public int getErrorCode() {
        Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/drm/DecryptionException;->getErrorCode()I");
        // Returns 0 without timing while the SDK is disabled, even if a real code was stored while
        // it was enabled.
        if (!DexBridge.isSDKEnabled("com.google.android.exoplayer"))
            return 0;
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/drm/DecryptionException;->getErrorCode()I");
        // Only this read falls between startMeasure and stopMeasure.
        int localsafedk_DecryptionException_getErrorCode_cecba74a6c111d38cacde79151cb46ee = safedk_DecryptionException_getErrorCode_cecba74a6c111d38cacde79151cb46ee();
        startTimeStats.stopMeasure("Lcom/google/android/exoplayer2/drm/DecryptionException;->getErrorCode()I");
        return localsafedk_DecryptionException_getErrorCode_cecba74a6c111d38cacde79151cb46ee;
    }
 }
