/*
 * An activity that only logs its creation and any result delivered to it. It sets no content, does
 * not finish itself and passes no data on.
 */
package com.renrovan.sdk.auth.vk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class TgsVKLoginActivity extends Activity {
    static String TAG = "TgsVKLoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code, result code and data are ignored.
        Log.d(TAG, "onActivityResult: -----");
    }

}
