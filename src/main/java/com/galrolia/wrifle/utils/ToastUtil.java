/*
 * Creates toasts pinned near the top of the screen, with the duration argument limited at compile
 * time to the two standard Toast lengths.
 */
package com.galrolia.wrifle.utils;

import android.content.Context;
import android.support.annotation.IntDef;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ToastUtil extends Toast {
    public ToastUtil(Context context) {
        super(context);
    }

    public static final Toast top(Context context, int resource, @Duration int duration) {
        Toast toast = Toast.makeText(context, resource, duration);
        // The 120 offset goes through Util.dp2px before use as the downward y offset from the top
        // edge.
        toast.setGravity(Gravity.TOP, 0, Util.dp2px(context, 120));
        return toast;
    }

    /**
     * SOURCE retention means only build-time tools check this constraint; it is absent at runtime.
     */
    @IntDef({
            LENGTH_SHORT,
            LENGTH_LONG
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {
    }
}
