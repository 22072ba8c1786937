/*
 * Core module that stores itself as the static instance in onCreate. It then works out whether the
 * screen is tablet-sized and whether this is the first launch, using a marker in shared
 * preferences. The static bridge methods that read that instance (AlertWindow, the checksum, pixel
 * conversion and tablet query) need onCreate to have run first. The class also supplies locale
 * strings, dp-to-pixel conversion, a dismiss-only alert dialog and a CRC32 over every file under
 * the native library directory.
 */
package hardlight.hlcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * Hardlight core module for Unity games
 *
 * Initialise prefs and other core services
 */

public final class HLUnityCore extends ActivityModuleBase
{
	// Private types
	private static HLUnityCore m_instance = null;

	// Private variables
	private boolean m_firstRun = false;
	private boolean m_isTablet = false;

	// Unity Bridge functions
	public static void AlertWindow(final String title, final String message, final String btnText) {
		Activity activity = m_instance.GetActivity();
		// Dialogs must be built and shown on the UI thread, so the work is posted there from
		// whichever thread Unity calls on.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(btnText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * Walks depth-first in sorted order and feeds every file's bytes into one shared CRC. A null
	 * directory, or one that cannot be listed, adds nothing.
	 */
	private static void ApplicationChecksumAppendFilesRecursive(File parentDir, CRC32 crc) {
		if (parentDir == null) {
			return;
		}

		final File[] parentDirFiles = parentDir.listFiles();
		if (parentDirFiles == null) {
			return;
		}

		// Sorting, otherwise the order of enumerated files would be inconsistent
		Arrays.sort(parentDirFiles);

		for (final File currentFile : parentDirFiles) {
			if (currentFile.isDirectory()) {
				ApplicationChecksumAppendFilesRecursive(currentFile, crc);
			} else {
				try {
				    byte[] bytes = new byte[8192]; // 8 KiB buffer

					BufferedInputStream br = new BufferedInputStream(new FileInputStream(currentFile.getPath()));
					for (;;) {
						int numberOfBytesRead = br.read(bytes);
						// read returns -1 at end of stream, which ends the loop.
						if (numberOfBytesRead <= 0) {
							break;
						}
						crc.update(bytes, 0, numberOfBytesRead);
					}
					br.close();
                 } catch (Exception e) {
                    // Failed to generate checksum of this file for whatever reason, just log an error message.
                    HLOutput.LogError(String.format("Failed to read file %s with exception %s", currentFile.getPath(), e.getMessage()));
                    // Bytes read before the failure stay in the CRC, and the walk goes on to the
                    // next file.
                    e.printStackTrace();
                }
			}
		}
	}

	/**
	 * Converts pixels to inches using the per-axis dpi, then compares the squared diagonal with
	 * the squared threshold, so no square root is needed. For example, 1080x1920 at 420 dpi gives
	 * 2.57 and 4.57 inches. The squares sum to 27.5, below 42.25, so the screen is not treated as
	 * a tablet.
	 */
	private void CalcTabletDevice() {
		final float thresholdInches = 6.5f;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			GetActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			float screenWidthInches = (float) (dm.widthPixels / dm.xdpi);
			float screenHeightInches = (float) (dm.heightPixels / dm.ydpi);

			// Despite its name, this value holds the squared diagonal.
			final float diagonalInches = screenWidthInches * screenWidthInches + screenHeightInches * screenHeightInches;
			final float thresholdDiagonalInches = thresholdInches * thresholdInches;

			final boolean isTabletDevice = diagonalInches > thresholdDiagonalInches;
			m_isTablet = isTabletDevice;
		} catch (Exception e) {
			// If the metrics fail, m_isTablet keeps its earlier value, which is false by default.
			HLOutput.Log(HLUnityCoreTokenMap.CORE_LOG_TAG, "Error detecting screen metrics");
		}
		HLOutput.Log(HLUnityCoreTokenMap.CORE_LOG_TAG, "TABLET DEVICE = " + m_isTablet);
	}

	private static int CalculateApplicationChecksum(final Context applicationContext) {
		final File root = new File(applicationContext.getApplicationInfo().nativeLibraryDir);
		CRC32 crc = new CRC32();
		ApplicationChecksumAppendFilesRecursive(root, crc);
		// CRC32 gives an unsigned 32-bit value in a long. The cast keeps the low 32 bits, so
		// values above 2^31-1 come out negative.
		return (int)crc.getValue();
	}

	public static HLUnityCore Instance() {
		return m_instance;
	}

	public static int Unity_CalculateApplicationChecksum() {
		final Context applicationContext = Instance().GetActivity().getApplicationContext();
		return CalculateApplicationChecksum(applicationContext);
	}
	public static String Unity_GetISO2CountryCode() {
		// Starts as an empty string so that a failure returns "" rather than null.
		String country = "";
		Locale locale = Locale.getDefault();
		try {
			country = locale.getCountry();
		} catch(Exception e) {
			// Suppress exception as otherwise we'd have to return null
		}
		return country;
	}

	public static String Unity_GetLanguageCode() {
		String language = "";
		Locale locale = Locale.getDefault();
		try {
			language = locale.getLanguage();
		} catch(Exception e) {
			// Suppress exception as otherwise we'd have to return null
		}
		return language;
	}

	public static String Unity_GetLocaleString() {
		String locale = "";
		Locale localeObj = Locale.getDefault();
		try {
			locale = localeObj.toString();
		} catch(Exception e) {
			// Surpess exception
		}
		return locale;
	}

	public static int Unity_GetPixelsFromNativeUnitDistance(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative sizes. For
		// example, 10 dp at density 2.625 gives 26.25, and adding 0.5 then truncating gives 26.
		int pixels = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Instance().GetActivity().getApplicationContext().getResources().getDisplayMetrics()) + 0.5f);
		return pixels;
	}

	public static boolean Unity_IsTabletDevice() { return m_instance.IsTabletDevice(); }

	// Accessors
	public boolean IsFirstRun() { return m_firstRun; }
	public boolean IsTabletDevice() { return m_isTablet; }

	// Native methods
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after the superclass call and before anything else, so that the static bridges and
		// other modules can reach this module.
		m_instance = this;

		CalcTabletDevice();

		SharedPreferences prefs = GetPreferences();
		// Only whether the key exists matters; the stored false is never read. m_firstRun is true
		// just for the first launch's process.
		if (!prefs.contains("firstrun")) {
			m_firstRun = true;

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("firstrun", false);
			// apply writes in the background, so the marker is not yet on disk when onCreate
			// returns.
			editor.apply();
		}
	}
}
