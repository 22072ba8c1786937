/*
 * Forwards the Android lifecycle of a Unity player activity to a list of modules, called in the
 * order they were added. Modules must be added before onCreate runs, because only onCreate calls
 * Initialise to hand each module the activity and the application context. Most callbacks run the
 * superclass first and then the modules. onDestroy runs the modules first, and activity results go
 * to modules until one of them claims the result.
 */
package hardlight.hlcore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for Unity games
 *
 * Main activity for Unity version of HLCore which allows lifecycle callbacks
 */

public class ActivityCore extends UnityPlayerActivity
{
	// Internal type
	private List<ActivityModuleBase> m_activityModules = new ArrayList<ActivityModuleBase>();

	// Public methods
	protected void AddActivityModule(ActivityModuleBase module) {
		this.m_activityModules.add(module);
	}

	// Native methods
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean resultHandled = false;
		// Modules are asked in the order they were added, and the first one to return true ends
		// the loop. With three modules where the second claims the result, the third is never
		// asked.
		for(ActivityModuleBase module : this.m_activityModules) {
			resultHandled = module.onActivityResult(requestCode, resultCode, data);
			if(resultHandled) { break; }
		}
		// The superclass sees the result only when no module claimed it.
		if(!resultHandled) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		for(ActivityModuleBase module : this.m_activityModules) {
			module.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context applicationContext = this.getApplicationContext();
		for(ActivityModuleBase module : this.m_activityModules) {
			// Initialise must come before the module's onCreate, since module code reads
			// GetActivity, GetAppContext and GetPreferences from the fields it sets.
			module.Initialise(this, applicationContext);
			module.onCreate(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		// Modules tear down before the superclass onDestroy runs, which is the reverse of the
		// order used by the other callbacks.
		for(ActivityModuleBase module : this.m_activityModules) {
			module.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		for(ActivityModuleBase module : this.m_activityModules) {
			module.onPause();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for(ActivityModuleBase module : this.m_activityModules) {
			module.onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for(ActivityModuleBase module : this.m_activityModules) {
			module.onResume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for(ActivityModuleBase module : this.m_activityModules) {
			module.onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for(ActivityModuleBase module : this.m_activityModules) {
			module.onStop();
		}
	}
}
