/*
 * Static factories that load the floating action button's open, close and rotate animations from
 * resources. AnimationUtils inflates a new Animation on every call, so each caller gets its own
 * instance with its own timing state.
 */
package com.galnodex.datamobile.trade.common.helpers;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galnodex.datamobile.trade.R;

public class Animations {

    public static Animation FAB_OPEN(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.fab_qr_open);
    }

    public static Animation FAB_CLOSE(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.fab_qr_close);
    }

    public static Animation ROTATE_BACKWARD(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.rotate_fab_qr_backward);
    }

    public static Animation ROTATE_FORWARD(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.rotate_fab_qr_forward);
    }


}
