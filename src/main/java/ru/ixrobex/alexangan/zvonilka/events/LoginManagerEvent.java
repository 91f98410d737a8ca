/*
 * Carries a LoginManager.State to subscribers; the string constants name stages from server login
 * through SIP connection to SIP disconnection.
 */
package ru.ixrobex.alexangan.zvonilka.events;

import ru.ixrobex.alexangan.zvonilka.managers.LoginManager;

public class LoginManagerEvent {

    public static final String SERVER_LOGGING_IN = "org.zvonilka.org.zvonilka.LoginManagerEvent.SERVER_LOGGING_IN";
    public static final String SERVER_LOGGED_IN = "org.zvonilka.org.zvonilka.LoginManagerEvent.SERVER_LOGGED_IN";
    public static final String SIP_CONNECTING = "org.zvonilka.org.zvonilka.LoginManagerEvent.SIP_CONNECTING";
    public static final String SIP_CONNECTED = "org.zvonilka.org.zvonilka.LoginManagerEvent.SIP_CONNECTED";
    public static final String SIP_DISCONNECTED = "org.zvonilka.org.zvonilka.LoginManagerEvent.SIP_DISCONNECTED";

    /**
     * Set only by the constructor with no setter, so each state change needs a new event.
     */
    private LoginManager.State mState;

    public LoginManagerEvent(LoginManager.State state) {
        mState = state;
    }

    public LoginManager.State getState() {
        return mState;
    }
}
