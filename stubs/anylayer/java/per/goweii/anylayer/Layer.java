// Small working replacement for AnyLayer 2.x (per.goweii.anylayer): the base type handed to
// the app's callbacks, and the callback interfaces.
package per.goweii.anylayer;

import android.animation.Animator;
import android.view.View;

public abstract class Layer {

    /** Finds a view in the layer's content; works before show and after dismiss too. */
    public abstract <V extends View> V getView(int id);

    /** Removes the layer, after the out-animator when {@code withAnim}; twice is harmless. */
    public abstract void dismiss(boolean withAnim);

    public interface AnimatorCreator {
        Animator createInAnimator(View target);

        Animator createOutAnimator(View target);
    }

    public interface DataBinder {
        void bindData(Layer layer);
    }

    public interface OnDismissListener {
        void onDismissed(Layer layer);

        void onDismissing(Layer layer);
    }
}
