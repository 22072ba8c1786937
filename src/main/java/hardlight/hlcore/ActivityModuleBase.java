package hardlight.hlcore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Base class for activity modules
 *
 * Mimics exposed portions of UnityPlayerActivity/Activity methods
 */

public abstract class ActivityModuleBase
{

	// Private variables
	private ActivityCore m_activity;
	/**
	 * Both fields stay null until Initialise is called; the accessors and preference helpers
	 * depend on that having happened.
	 */
	private Context m_appContext;

	// Property accessors
	public ActivityCore GetActivity() { return this.m_activity; }
	public Context GetAppContext() { return this.m_appContext; }

	// Protected methods to help out
	protected SharedPreferences GetPreferences() {
		// The store is named after the package, so every module calling this shares one private
		// preferences file.
		return m_activity.getSharedPreferences(m_appContext.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * The suffix is appended directly, e.g. package "a.b" with suffix "_x" gives file "a.b_x"; an
	 * empty suffix gives the shared file.
	 */
	protected SharedPreferences GetPreferences(String suffix) {
		return m_activity.getSharedPreferences(m_appContext.getPackageName() + suffix, Context.MODE_PRIVATE);
	}

	// Public methods
	public void Initialise(ActivityCore activity, Context appContext) {
		this.m_activity = activity;
		this.m_appContext = appContext;
	}

	/**
	 * Return true only when the result was consumed; true stops dispatch to later modules and the
	 * base activity.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void onBackPressed() {
		// Default Implementation NO-OP
	}

	public void onCreate(Bundle savedInstanceState) {
		// Default Implementation NO-OP
	}

	public void onDestroy() {
		// Default Implementation NO-OP
	}

	public void onPause() {
		// Default Implementation NO-OP
	}

	public void onRestart() {
		// Default Implementation NO-OP
	}

	public void onResume() {
		// Default Implementation NO-OP
	}

	public void onStart() {
		// Default Implementation NO-OP
	}

	public void onStop() {
		// Default Implementation NO-OP
	}
}
