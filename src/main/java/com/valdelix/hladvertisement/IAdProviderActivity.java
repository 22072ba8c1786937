package com.valdelix.hladvertisement;

import android.content.Intent;
import android.os.Bundle;

/**
 * An ad provider that HLAdvertisement hands the activity's lifecycle calls on to.
 */
public interface IAdProviderActivity
{
    void onCreate(Bundle savedInstanceState);
    void onStart();
    void onRestart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onBackPressed();
    /** @return true when the provider handled the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
