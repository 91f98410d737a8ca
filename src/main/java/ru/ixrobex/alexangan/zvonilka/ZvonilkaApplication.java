package ru.ixrobex.alexangan.zvonilka;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.Picasso;

import io.realm.Realm;

import ru.ixrobex.alexangan.zvonilka.managers.BadjesManager;
import ru.ixrobex.alexangan.zvonilka.managers.ChatManager;
import ru.ixrobex.alexangan.zvonilka.managers.LoginManager;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;
import ru.ixrobex.alexangan.zvonilka.ui.activities.BaseCountingActivity;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;
import ru.ixrobex.alexangan.zvonilka.utils.files_log.AvoFilesLogger;

/**
 * Holds the process-wide context and main-thread handler, and counts started activities: the
 * first one started logs in, the last one stopped logs out.
 */
public class ZvonilkaApplication extends Application implements BaseCountingActivity.ActivityStartStopListener {

    private static final String TAG = ZvonilkaApplication.class.getSimpleName();

    public static Context sApplicationContext;
    public static Handler sApplicationHandler;
    public static BaseCountingActivity.ActivityStartStopListener sStartStopListener;

    /**
     * Activities of BaseCountingActivity that are started and not yet stopped.
     */
    public static int sStartedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplicationContext = getApplicationContext();
        sApplicationHandler = new Handler(Looper.getMainLooper());
        sStartStopListener = this;

        Realm.init(this);
        RealmDispatcher.sharedRealm = RealmDispatcher.getRealmInstance();
        AvoFilesLogger.init(this);
        // Library manifests are not merged, so Picasso's own initialising provider never runs. A
        // second Application in one process (as in tests) finds the instance already set.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException e) {
            Logger.d(TAG, "Picasso instance already set");
        }

        // Created now so they hear the chat socket and Realm from the first event on.
        ChatManager.getInstance();
        BadjesManager.getInstance();
    }

    @Override
    public void onActivityStarted() {
        sStartedActivities++;
        if (sStartedActivities == 1 && UserStore.getInstance().isLoggedIn()) {
            LoginManager.sInstance.inForeground();
        }
    }

    @Override
    public void onActivityStopped() {
        sStartedActivities--;
        if (sStartedActivities == 0) {
            LoginManager.sInstance.inBackground();
        }
    }
}
