package hardlight.hladvertisement.applovinmax;

import com.applovin.mediation.MaxError;

/**
 * A MAX error as a Throwable, so that it can be logged and reported with its ad unit.
 */
public final class AppLovinMaxError extends Exception
{
	public AppLovinMaxError(String adUnitId, MaxError error)
	{
		super(String.format("Ad unit %s: %s|%s", adUnitId, error.getCode(), error.getMessage()));
	}
}
