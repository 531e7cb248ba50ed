// Small working replacement for AnyLayer 2.x (per.goweii.anylayer): the stock content
// animators this app uses (zoom in/out, slide in/out from the right).
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public final class AnimatorHelper {
    private static final long DURATION = 250;

    private AnimatorHelper() {
    }

    public static Animator createZoomInAnim(View target) {
        return zoom(target, true);
    }

    public static Animator createZoomOutAnim(View target) {
        return zoom(target, false);
    }

    public static Animator createRightInAnim(View target) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, "translationX", width(target), 0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(DURATION);
        return anim;
    }

    public static Animator createRightOutAnim(View target) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, "translationX",
                target.getTranslationX(), width(target));
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(DURATION);
        return anim;
    }

    private static Animator zoom(View target, boolean in) {
        float fromScale = in ? 0f : target.getScaleX();
        float fromAlpha = in ? 0f : target.getAlpha();
        float to = in ? 1f : 0f;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", fromScale, to),
                ObjectAnimator.ofFloat(target, "scaleY", fromScale, to),
                ObjectAnimator.ofFloat(target, "alpha", fromAlpha, to));
        set.setInterpolator(in ? new DecelerateInterpolator() : new AccelerateInterpolator());
        set.setDuration(DURATION);
        return set;
    }

    /** The view's width, or the screen's before the view has been laid out. */
    private static float width(View target) {
        int w = target.getWidth();
        return w > 0 ? w : target.getResources().getDisplayMetrics().widthPixels;
    }
}
