// Small working replacement for AnyLayer 2.x (per.goweii.anylayer): a dialog drawn as a
// full-screen FrameLayout added over the activity's content view.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DialogLayer extends Layer {
    private final Context context;
    private int layoutId;
    private int backgroundColor;
    private int gravity = Gravity.CENTER;
    private AnimatorCreator animatorCreator;
    private boolean cancelableOnTouchOutside = true;
    private boolean cancelableOnClickKeyBack = true;
    private DataBinder dataBinder;
    private OnDismissListener onDismissListener;

    private FrameLayout container;
    private View content;
    private Animator inAnimator;
    private boolean dismissed;

    public DialogLayer(Context context) {
        this.context = context;
    }

    public DialogLayer contentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public DialogLayer backgroundColorInt(int color) {
        this.backgroundColor = color;
        return this;
    }

    public DialogLayer gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DialogLayer contentAnimator(AnimatorCreator creator) {
        this.animatorCreator = creator;
        return this;
    }

    public DialogLayer cancelableOnTouchOutside(boolean cancelable) {
        this.cancelableOnTouchOutside = cancelable;
        return this;
    }

    public DialogLayer cancelableOnClickKeyBack(boolean cancelable) {
        this.cancelableOnClickKeyBack = cancelable;
        return this;
    }

    public DialogLayer bindData(DataBinder binder) {
        this.dataBinder = binder;
        return this;
    }

    public DialogLayer onDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    /** Adds the layer over the activity, binds the data, then runs the in-animator. */
    public void show() {
        if (container != null) {
            return;
        }
        ViewGroup parent = ((Activity) context).findViewById(android.R.id.content);
        container = new FrameLayout(context) {
            // Sees the back key even when a view in the content (an EditText) has the focus.
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                    return super.dispatchKeyEvent(event);
                }
                if (event.getAction() == KeyEvent.ACTION_UP && cancelableOnClickKeyBack) {
                    dismiss(true);
                }
                return true;
            }
        };
        container.setBackgroundColor(backgroundColor);
        content = LayoutInflater.from(context).inflate(layoutId, container, false);
        ((FrameLayout.LayoutParams) content.getLayoutParams()).gravity = gravity;
        container.addView(content);

        // Takes every touch the content leaves, so nothing below the layer gets it.
        container.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && cancelableOnTouchOutside
                    && !isOnContent(event)) {
                dismiss(true);
            }
            return true;
        });
        container.setFocusableInTouchMode(true);

        parent.addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.requestFocus();
        if (dataBinder != null) {
            dataBinder.bindData(this);
        }
        if (animatorCreator != null) {
            inAnimator = animatorCreator.createInAnimator(content);
            if (inAnimator != null) {
                inAnimator.start();
            }
        }
    }

    private boolean isOnContent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return x >= content.getLeft() && x < content.getRight()
                && y >= content.getTop() && y < content.getBottom();
    }

    @Override
    public <V extends View> V getView(int id) {
        return content == null ? null : content.findViewById(id);
    }

    @Override
    public void dismiss(boolean withAnim) {
        if (container == null || dismissed) {
            return;
        }
        dismissed = true;
        if (inAnimator != null) {
            inAnimator.cancel();
        }
        if (onDismissListener != null) {
            onDismissListener.onDismissing(this);
        }
        Animator out = withAnim && animatorCreator != null
                ? animatorCreator.createOutAnimator(content) : null;
        if (out == null) {
            remove();
            return;
        }
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                remove();
            }
        });
        out.start();
    }

    private void remove() {
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
            parent.removeView(container);
        }
        if (onDismissListener != null) {
            onDismissListener.onDismissed(this);
        }
    }
}
