package hardlight.hlcore;

import java.io.Serializable;

/**
 * Small helpers shared by the modules.
 */
public final class CoreUtilities
{
	public static boolean IsNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * A key and value that can travel in a Bundle.
	 */
	public static final class StringPair implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private final String m_key;
		private final String m_value;

		public StringPair(String key, String value) {
			m_key = key;
			m_value = value;
		}

		public String getKey() { return m_key; }
		public String getValue() { return m_value; }
	}
}
