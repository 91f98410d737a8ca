package ru.ixrobex.alexangan.zvonilka.ui.activities;

import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.events.LoginManagerEvent;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

/**
 * Screens of a logged-in user. They count toward the app being in the foreground, which drives
 * LoginManager, and hear its state changes (the EventBus registration is BaseActivity's).
 */
public abstract class BaseListenLoginStateActivity extends BaseCountingActivity {

    private static final String TAG = BaseListenLoginStateActivity.class.getSimpleName();

    @Subscribe
    public void onLoginManagerEvent(LoginManagerEvent event) {
        Logger.d(TAG, getClass().getSimpleName() + " login state = " + event.getState());
    }
}
