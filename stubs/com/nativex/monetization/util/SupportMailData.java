// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): its support mail.
package com.nativex.monetization.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SupportMailData {
    public void sendEmail(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@nativex.example"))
                .putExtra(Intent.EXTRA_SUBJECT, "Offerwall support").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
