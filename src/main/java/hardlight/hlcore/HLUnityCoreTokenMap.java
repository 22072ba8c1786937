package hardlight.hlcore;

/**
 * HLUnity Core Token Map
 */

public class HLUnityCoreTokenMap
{
	// Constants
	public static final String CORE_LOG_TAG = "hlunitycore";
}
