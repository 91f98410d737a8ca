/*
 * Reports each start and stop of its subclasses to the application-wide listener, after
 * BaseActivity's own onStart permission check and onStop handling have run.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;

public abstract class BaseCountingActivity extends BaseActivity {

    @Override
    protected void onStart() {
        super.onStart();
        ZvonilkaApplication.sStartStopListener.onActivityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ZvonilkaApplication.sStartStopListener.onActivityStopped();
    }

    public interface ActivityStartStopListener {
        void onActivityStarted();

        void onActivityStopped();
    }
}
