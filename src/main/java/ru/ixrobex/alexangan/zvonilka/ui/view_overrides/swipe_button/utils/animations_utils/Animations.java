package ru.ixrobex.alexangan.zvonilka.ui.view_overrides.swipe_button.utils.animations_utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Starts simple animations on a view. The listeners may be null.
 */
public class Animations {

    /**
     * The view is left at its own alpha when the animation ends.
     */
    public static void assignAlphaAnimation(View view, int duration, float fromAlpha, float toAlpha,
                                            Animation.AnimationListener listener) {
        Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Fades back and forth until the view's animation is cleared.
     */
    public static void assignAlphaAnimationInfinite(View view, int duration, float fromAlpha, float toAlpha,
                                                    Animation.AnimationListener listener) {
        Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Changes the view's scale properties, so the scale stays; a duration of 0 sets it at once.
     */
    public static void assignScaleAnimator(View view, float fromScale, float toScale, int duration,
                                           Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, fromScale, toScale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, fromScale, toScale));
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * Offsets in pixels from the view's place; the view stays at the end offset.
     */
    public static void assignTranslationYAnimation(View view, int duration, int fromY, int toY,
                                                   Animation.AnimationListener listener) {
        Animation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
