/*
 * Static entry points that report fixed outcomes through a stored VKLoginInterface. initSDK stores
 * the activity and interface and reports success at once, login only logs, and logout reports
 * success. logout needs initSDK to have run first.
 */
package com.renrovan.sdk.auth.vk;

import android.app.Activity;
import android.util.Log;

public class VKLogin {
    private static String TAG = "VKLogin";
    public static VKLoginInterface mInterface;
    private static Activity mUnityActivity;

    public static void initSDK(Activity activity, VKLoginInterface loginInterface) {
        mUnityActivity = activity;
        mInterface = loginInterface;
        // loginInterface must not be null, because it is called here without a check.
        mInterface.initCallback(VKResultCode.VKResultCodeSuccess, "success");
    }

    public static void login() {
        Log.d(TAG, "login: ");
    }

    public static void logout() {
        mInterface.logoutCallback(VKResultCode.VKResultCodeSuccess, "success");
    }


    /**
     * Values for the first callback argument; only the success code is sent in this class.
     */
    public interface VKResultCode {
        int VKResultCodeSuccess = 0;
        int VKResultCodeCancel = 1;
        int VKResultCodeUnKnowError = -1;
    }

}
