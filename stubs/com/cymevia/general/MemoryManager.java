// Stand-in for the ad SDK's (cymevia) memory hooks: what the SDK drops when an activity ends or a session starts.
package com.cymevia.general;

import android.app.Activity;

public interface MemoryManager {
    void onActivityDestroyed(Activity activity);
    void resetSession();
}
