/*
 * Names app-wide actions such as logout, login by link, balance, display-name and avatar updates,
 * and hang-up from the call notification; each event passes one of these strings to BaseEvent as
 * its action.
 */
package ru.ixrobex.alexangan.zvonilka.events;

public class AppEvent extends BaseEvent {

    public static final String LOGOUT = "org.zvonilka.org.zvonilka.AppEvent.LOGOUT";
    public static final String LOGGED_IN_BY_LINK = "org.zvonilka.org.zvonilka.AppEvent.LOGGED_IN_BY_LINK";
    public static final String BALANCE_UPDATED = "org.zvonilka.org.zvonilka.AppEvent.BALANCE_UPDATED";
    /**
     * Posted by CallNotificationBroadcastReceiver when the notification's hang-up action arrives.
     */
    public static final String HANG_UP_FROM_NOTIFICATION = "org.zvonilka.org.zvonilka.AppEvent.HANG_UP_FROM_NOTIFICATION";
    public static final String DISPLAY_NAME_UPDATED = "org.zvonilka.org.zvonilka.AppEvent.DISPLAY_NAME_UPDATED";
    public static final String AVATAR_UPDATED = "org.zvonilka.org.zvonilka.AppEvent.AVATAR_UPDATED";

    public AppEvent(String action) {
        super(action);
    }
}
