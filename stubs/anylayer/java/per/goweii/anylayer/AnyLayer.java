// Small working replacement for AnyLayer 2.x (per.goweii.anylayer), which no registry here
// serves: only the entry point this app calls.
package per.goweii.anylayer;

import android.content.Context;

public final class AnyLayer {

    private AnyLayer() {
    }

    /** A dialog layer over the activity that {@code context} is. */
    public static DialogLayer dialog(Context context) {
        return new DialogLayer(context);
    }
}
