/*
 * Reports battery charge and the network bytes received and sent since Start, as a comma-separated
 * string. Start must run before GetHealthData, because it stores the battery intent and the byte
 * baselines that GetHealthData reads.
 */
package hardlight.hlcore;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.BatteryManager;

public final class HLHealthMonitor {

	// Private types
	private static long s_initWifiRX = 0;
	private static long s_initWifiTX = 0;

	private static Intent s_batteryStatus = null;

	// Public methods
	public static String GetHealthData() {
		int batteryLevel = s_batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int batteryScale = s_batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		float batteryPercentage = 0.0f;
		// A scale of -1 (missing) or 0 leaves the percentage at 0 instead of dividing by it. For
		// example, level 45 with scale 50 gives 0.9, which is reported as 90.
		if (batteryScale > 0) {
			batteryPercentage = ((float) batteryLevel / (float) batteryScale);
		}

		// The counts are deltas from the device-wide byte totals captured in Start.
		long wifiRX = TrafficStats.getTotalRxBytes() - s_initWifiRX;
		long wifiTX = TrafficStats.getTotalTxBytes() - s_initWifiTX;

		return String.format("%d,%d,%d",
					(int)(batteryPercentage * 100.0f),
					wifiRX,
					wifiTX);
	}

	public static void Start() {
		// Get current level of device battery

		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver only returns the current sticky battery intent, so later
		// battery changes do not update it.
		s_batteryStatus = HLUnityCore.Instance().GetAppContext().registerReceiver(null, batteryFilter);

		s_initWifiRX = TrafficStats.getTotalRxBytes();
		s_initWifiTX = TrafficStats.getTotalTxBytes();
	}

	public static void Stop() {

	}
}
