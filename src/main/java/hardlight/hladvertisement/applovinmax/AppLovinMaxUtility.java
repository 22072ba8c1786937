package hardlight.hladvertisement.applovinmax;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;

public final class AppLovinMaxUtility
{
	/**
	 * @return whether the error only says that the network could not be reached.
	 */
	public static boolean IsNetworkError(MaxError error)
	{
		final int code = error.getCode();
		return code == MaxErrorCode.NO_NETWORK || code == MaxErrorCode.NETWORK_TIMEOUT || code == MaxErrorCode.NETWORK_ERROR;
	}
}
