package ru.ixrobex.alexangan.zvonilka;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import androidx.core.content.FileProvider;

import org.greenrobot.eventbus.EventBus;

import io.realm.Realm;
import ru.ixrobex.alexangan.zvonilka.managers.LoginManager;
import ru.ixrobex.alexangan.zvonilka.sockets.ChatSocketConnection;

/**
 * Robolectric uses this in place of ZvonilkaApplication (it looks for "Test" + the application's
 * name). Every test gets a new Application, but the sandbox keeps the app's static singletons; this
 * drops them first, so each test starts as a freshly started process would.
 */
public class TestZvonilkaApplication extends ZvonilkaApplication {

    private static final String[] SINGLETONS = {
            "model.UserStore", "services.CallsService", "sockets.ChatSocketConnection",
            "realm.MessagesRealm", "realm.ConversationsRealm", "realm.SyncedContactsRealm", "realm.ChatUsersRealm",
            "realm.MembersRealm", "realm.RecentCallsEntryRealm", "realm.ContactsRealm", "realm.dispatcher.RealmDispatcher",
            "api.httpurlconn.CookieManager", "managers.BadjesManager", "managers.UserReviewManager",
            "managers.ChatManager", "managers.InfoNotificationsManager", "managers.DownloadManager",
            "managers.UploadManager", "managers.VMNotificationsManager", "managers.ChatNotificationsManager",
            "managers.AcceptDeclineManager", "utils.bluetooth.BluetoothWrapper", "utils.PhoneFormatter",
            "utils.MwiReceiveManager", "utils.Ringer", "utils.ContactUtils"};

    @Override
    public void onCreate() {
        try {
            for (String name : SINGLETONS) {
                for (Field f : Class.forName("ru.ixrobex.alexangan.zvonilka." + name).getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        if (f.get(null) instanceof ChatSocketConnection) {
                            ((ChatSocketConnection) f.get(null)).disconnect();
                        }
                        f.set(null, null);
                    }
                }
            }
            // FileProvider keeps the roots it read per authority, but each test has a files dir of its own
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // LoginManager's own static instance registers on the bus dropped next, not beside the one made below.
            Class.forName(LoginManager.class.getName());
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            sStartedActivities = 0;
            // Every test gets new Realm data: a sync thread of the test before may still hold the old write lock
            for (Field map : new Field[] {Class.forName("io.realm.Store").getDeclaredField("STORES"),
                    Realm.class.getDeclaredField("INSTANCES")}) {
                map.setAccessible(true);
                ((Map<?, ?>) map.get(null)).clear();
            }
            super.onCreate();
            Constructor<LoginManager> c = LoginManager.class.getDeclaredConstructor();
            c.setAccessible(true);
            LoginManager.sInstance = c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
