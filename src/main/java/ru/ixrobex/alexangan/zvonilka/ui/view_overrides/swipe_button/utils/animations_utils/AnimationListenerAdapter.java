package ru.ixrobex.alexangan.zvonilka.ui.view_overrides.swipe_button.utils.animations_utils;

import android.view.animation.Animation;

/**
 * Animation listener whose callbacks do nothing, so a subclass overrides only the ones it needs.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
