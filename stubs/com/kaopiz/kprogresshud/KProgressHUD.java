// Stand-in for com.kaopiz:kprogresshud (KProgressHUD): the original of the io.github.rupinderjeet fork; it drives the fork's stand-in.
package com.kaopiz.kprogresshud;

import android.content.Context;

/**
 * The same progress HUD dialog under the original package name.
 */
public class KProgressHUD {
    /**
     * Only the spinner style exists here; the library also offers determinate styles.
     */
    public enum Style {
        SPIN_INDETERMINATE
    }

    /**
     * Every call goes to this fork instance instead of a dialog of its own.
     */
    private final io.github.rupinderjeet.kprogresshud.KProgressHUD hud;

    private KProgressHUD(Context context) {
        this.hud = io.github.rupinderjeet.kprogresshud.KProgressHUD.create(context);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        hud.setStyle(io.github.rupinderjeet.kprogresshud.KProgressHUD.Style.valueOf(style.name()));
        return this;
    }

    public KProgressHUD setLabel(String label) {
        hud.setLabel(label);
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        hud.setDetailsLabel(detailsLabel);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        hud.setCancellable(cancellable);
        return this;
    }

    public KProgressHUD setAnimationSpeed(int speed) {
        hud.setAnimationSpeed(speed);
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        hud.setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD show() {
        hud.show();
        return this;
    }

    public void dismiss() {
        hud.dismiss();
    }
}
