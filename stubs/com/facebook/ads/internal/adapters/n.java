// Stand-in for Meta Audience Network (an ad service, not served): a loaded ad's adapter, whose state can be saved (an obfuscated internal; g() is the state).
package com.facebook.ads.internal.adapters;

import android.os.Bundle;

public abstract class n {
    public abstract Bundle g();
}
