/*
 * Shows the welcome screen with login and learn-more actions, and pops up a message passed in the
 * start intent, such as StartActivity's expired-link text. Learn more swaps the FAQ fragment into
 * the main holder, and back either leaves that fragment or closes the whole task. It finishes when
 * a logged-in-by-link event arrives.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.events.AppEvent;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.FAQFragment;
import ru.ixrobex.alexangan.zvonilka.utils.FragmentsOpenHelper;

public class T1WelcomeScreenActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t1_welcome_screen_activity);
        // Must be set before onLearnMoreClick can run, since that handler uses this helper to
        // place fragments in the main holder.
        mFragmentsOpenHelper = new FragmentsOpenHelper(getSupportFragmentManager(), R.id.twsa_main_holder);
        String messageOnStart = getIntent().getStringExtra(LoginActivity.MESSAGE_ON_START_KEY);
        if (!TextUtils.isEmpty(messageOnStart)) {
            new AlertDialog.Builder(this)
                    .setMessage(messageOnStart)
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
        }
    }

    public void onLoginClick(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void onLearnMoreClick(View view) {
        FAQFragment faqFragment = new FAQFragment();
        mFragmentsOpenHelper.replaceFragment(faqFragment, true, false, false, R.anim.slide_right,
              R.anim.slide_left);
    }

    /**
     * Closes the welcome screen once StartActivity has logged the user in from a link, so back
     * from MainActivity does not return here.
     */
    @Subscribe
    public void onEvent(AppEvent event) {
        if (event.getMessage().equals(AppEvent.LOGGED_IN_BY_LINK)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When the FAQ fragment, looked up by its class name as tag, is showing, the normal back
        // handling applies; otherwise finishAffinity closes this task's activities instead of
        // stepping back.
        Fragment faqFragment = getSupportFragmentManager().findFragmentByTag(FAQFragment.class.getName());
        if (faqFragment != null) {
            super.onBackPressed();
        } else {
            finishAffinity();
        }
    }
}
