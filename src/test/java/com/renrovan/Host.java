/*
 * Static helpers that make Robolectric's single application act like a device for the SDK. They
 * build activities, and they register a service binder, a browser activity and meta-data through
 * Robolectric's shadows. They also read back the intents the code starts. Started intents pile up
 * in the shadow application and nextStarted consumes the newest, so callers must take them in the
 * order the code under test starts them. Nothing runs on the paused main looper until idleUntil
 * idles it.
 */
package com.renrovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.renrovan.sdk.chat.ChatWebSocketService;

import net.openid.appauth.AuthorizationManagementActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

/**
 * The host's part, which the game's activity and Android play on a device: the Activity, what
 * Android registers (the chat service's binder, a browser, the app's meta-data), the activities it starts, and the main
 * looper, which Robolectric keeps paused.
 */
public final class Host {

    public static Activity activity() {
        // setup runs create, start, resume and visible, so each call gives a new resumed Activity.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs what is posted to the main looper until done holds, for 10 s at most. */
    public static boolean idleUntil(BooleanSupplier done) {
        // The deadline is wall-clock time. done is checked after each idle, so work the looper has
        // just run counts. Example: a callback posted after 300 ms is seen about 15 sleeps of 20
        // ms in.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The pause lets background threads deliver before the next idle. An interrupt
                // ends the wait as a failure, just like the timeout.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Android creates the bound service and hands its binder to bindService. */
    public static ChatWebSocketService registerChatService() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate. The binder from onBind(null) is
        // then what any bindService call for this component receives.
        ChatWebSocketService service = Robolectric.setupService(ChatWebSocketService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ChatWebSocketService.class), service.onBind(null));
        return service;
    }

    /** A device has a browser for http and https, which AppAuth picks. */
    public static void registerBrowser() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        packages.addActivityIfNotPresent(browser);
        packages.getInternalMutablePackageInfo(browser.getPackageName()).signatures = new Signature[] {new Signature("00")};
        // After this, a VIEW intent in the BROWSABLE category for an http or https URL resolves to
        // this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
    }

    /** A meta-data entry of the host app, as its manifest would declare it. */
    public static void putMetaData(String name, String value) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // A new Bundle is made each time, so a second call drops the entry the first one put.
        info.metaData = new Bundle();
        info.metaData.putString(name, value);
    }

    /** The newest intent that an activity was started with. */
    public static Intent nextStarted() {
        // Robolectric removes the intent it returns, so a second call yields the one started
        // before it, or null when none remain.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Android starts AppAuth's activity, which opens the browser; the browser covers it. */
    public static ActivityController<AuthorizationManagementActivity> openAuthorization() {
        // Takes the intent that Login started. setup runs AppAuth's activity, which starts the
        // browser intent that the caller reads next with nextStarted.
        ActivityController<AuthorizationManagementActivity> authorization =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, nextStarted()).setup();
        // Pausing leaves AppAuth's activity behind the browser, ready to be resumed.
        return authorization.pause();
    }

    /**
     * The browser goes to the redirect, or, with null, the user closes it. Android hands the
     * redirect to the app's activity for its scheme, which hands it to AppAuth's activity, whose
     * result starts the activity that the SDK named.
     */
    public static void returnFromBrowser(ActivityController<AuthorizationManagementActivity> authorization,
                                         String redirect) throws Exception {
        if (redirect != null) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).addCategory(Intent.CATEGORY_BROWSABLE);
            // Resolved against the app's own registered activities; if none takes the redirect's
            // scheme, receiver is null and the next line throws.
            ResolveInfo receiver = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
            create(view.setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
            // The intent that the receiving activity started is delivered to AppAuth's activity as
            // a new intent before it resumes.
            authorization.newIntent(nextStarted());
        }
        // The resume comes after any new intent, so AppAuth's activity has the redirect by then;
        // with null it resumes with none.
        authorization.resume();
        // Creating the activity that this resume started is what delivers the outcome to the SDK.
        create(nextStarted());
    }

    private static void create(Intent intent) throws ClassNotFoundException {
        // The intent must name its component. A class that is not an Activity fails in asSubclass
        // with ClassCastException, and only onCreate runs.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(type, intent).create();
    }
}
