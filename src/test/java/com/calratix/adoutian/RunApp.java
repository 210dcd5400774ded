package com.calratix.adoutian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app under Robolectric, as the README says: the manifest's launcher activity, against
 * the server named by -Dadoutian.server, and prints what each screen shows. -Dadoutian.taps drives
 * it: a comma-separated list of view id names to tap, name=text to type into a field, or name>
 * to swipe a pager to its next page. name#N takes the N-th view of that id (from 0), a tap goes to
 * the nearest view that handles clicks, views of a shown popup or dialog count too, a tap that
 * starts an activity moves on to that screen, and one that closes a screen goes back to the one
 * before. Surefire runs it only when asked (-Dtest=RunApp).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity activity = start(Class.forName(info.activityInfo.name), launch);
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        String taps = System.getProperty("adoutian.taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            String[] parts = tap.split("=", 2);
            if (parts[0].endsWith(">")) {
                ViewPager2 pager = activity.findViewById(id(activity, parts[0].substring(0, parts[0].length() - 1)));
                pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                System.out.println("> swiped " + parts[0]);
                settle();
                print(activity);
                continue;
            }
            View view = find(activity, parts[0]);
            if (parts.length == 2) {
                ((EditText) view).setText(parts[1]);
                System.out.println("> typed " + parts[1] + " into " + parts[0]);
                continue;
            }
            System.out.println("> tapped " + parts[0]);
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screens.push(current);
                current.pause().stop();
                activity = start(Class.forName(next.getComponent().getClassName()), next);
            } else if (activity.isFinishing() && !screens.isEmpty()) {
                current.pause().stop().destroy();
                current = screens.pop();
                activity = current.restart().resume().get();
                settle();
                print(activity);
            } else {
                print(activity);
                for (View window : windows()) {
                    System.out.println("== popup");
                    print(window, "");
                }
            }
        }
    }

    /** The views of the shown popup and dialog, if any. */
    private static List<View> windows() {
        List<View> windows = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            windows.add(popup.getContentView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            windows.add(dialog.getWindow().getDecorView());
        }
        return windows;
    }

    private static View find(Activity activity, String name) {
        String[] parts = name.split("#");
        List<View> found = new ArrayList<>();
        List<View> roots = windows();
        roots.add(0, activity.getWindow().getDecorView());
        for (View root : roots) {
            collect(root, id(activity, parts[0]), found);
        }
        return found.get(parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private ActivityController<? extends Activity> current;

    private Activity start(Class<?> cls, Intent intent) throws Exception {
        current = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
        Activity activity = current.get();
        settle();
        print(activity);
        return activity;
    }

    /** Lets the server's answers, which arrive on OkHttp's threads, reach the screen. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + Long.getLong("adoutian.wait", 1500);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        } else if (!id.isEmpty() && !(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
            }
        }
    }
}
