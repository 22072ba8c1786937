/*
 * Receives transaction server results as a flag plus a possibly null Bundle.
 */
package com.solvefen.lib.propeller;

import android.os.Bundle;

public interface FuelTransactionAPIListener {
	public void fuelTransactionAPICallback(boolean success, Bundle result);
}
