/*
 * Wraps each constructor of an abstract audio decoder exception in debug logging and timing. A
 * public constructor logs a message and gets the shared StartTimeStats through begin. It then
 * passes that object to a private constructor, whose super call runs checkEnabled and whose body
 * stops the measurement once the superclass is built.
 */
package com.google.android.exoplayer2.audio;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public abstract class AudioDecoderException extends Exception {

  private AudioDecoderException(String message, StartTimeStats m) {
    super(checkEnabled(message, "ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/audio/AudioDecoderException;-><init>(Ljava/lang/String;)V", "com.google.android.exoplayer|Lcom/google/android/exoplayer2/audio/AudioDecoderException;-><init>(Ljava/lang/String;)V"));
    m.stopMeasure("Lcom/google/android/exoplayer2/audio/AudioDecoderException;-><init>(Ljava/lang/String;)V");
  }

  // Replaces the message with a notice when the SDK has been disabled.
  private static String checkEnabled(String message, String logMessage, String sig) {
    Logger.d(logMessage);
    // startMeasureIfSDKEnabled both reports whether the SDK is enabled and starts the timing. When
    // the SDK is disabled no measurement is started, yet the caller still calls stopMeasure.
    if(!DexBridge.startMeasureIfSDKEnabled(sig)) {
      return "SafeDK: SDK com.google.android.exoplayer has been disabled";
    }
    return message;
  }

  private AudioDecoderException(String message, Throwable cause, StartTimeStats m) {
    super(checkEnabled(message, "ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/audio/AudioDecoderException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V", "com.google.android.exoplayer|Lcom/google/android/exoplayer2/audio/AudioDecoderException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"), cause);
    m.stopMeasure("Lcom/google/android/exoplayer2/audio/AudioDecoderException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
  }

  /**
   * This is static so it can run inside the this(...) argument list, where instance members are
   * not yet usable. As a result, the log is written before the superclass constructor runs.
   */
  private static StartTimeStats begin(String logMessage) {
    Logger.d(logMessage);
    return StartTimeStats.getInstance();
  }

  public AudioDecoderException(String message) {
    this(message, begin("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/audio/AudioDecoderException;-><init>(Ljava/lang/String;)V"));
  }
  public AudioDecoderException(String message, Throwable cause) {
    this(message, cause, begin("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/audio/AudioDecoderException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
  }
}
