// Stand-in for the store's payment frame (billing, not in this tree): names the security apps
// installed, of the ones it knows; it knows none.
package com.dornero.android.payment.frame;

import android.content.Context;

public class SecuritySoftwareDetector
{
    public String detect(Context context)
    {
        return "";
    }
}
