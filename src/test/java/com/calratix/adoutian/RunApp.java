package com.calratix.adoutian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.scale.AWTUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Starts the app under Robolectric, as the README says: the manifest's launcher activity, against
 * the server named by -Dadoutian.server, and prints what each screen shows. -Dadoutian.taps drives
 * it: a comma-separated list of view id names to tap, name=text to type into a field, or name>
 * to swipe a pager to its next page. name#N takes the N-th view of that id (from 0), a tap goes to
 * the nearest view that handles clicks, views of a shown popup or dialog count too, a tap that
 * starts an activity moves on to that screen, and one that closes a screen goes back to the one
 * before, with its result if the one before asked for one. -Dadoutian.gallery=FILE[,FILE...]
 * names the files of the device's gallery, which answers the app's picks. Surefire runs it only
 * when asked (-Dtest=RunApp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunApp.ScalingRetriever.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity activity = start(Class.forName(info.activityInfo.name), launch);
        Deque<Screen> screens = new ArrayDeque<>();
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
            IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && answerFromGallery(activity, next)) {
                settle();
                next = shadowOf(activity).getNextStartedActivityForResult();
            }
            if (next != null && next.intent.getComponent() != null) {
                current.pause().stop();
                if (activity.isFinishing()) {
                    current.destroy();
                } else {
                    screens.push(new Screen(current, next));
                }
                activity = start(Class.forName(next.intent.getComponent().getClassName()), next.intent);
            } else if (activity.isFinishing() && !screens.isEmpty()) {
                // As on a device, the screen before gets the result of a screen it started for one.
                int resultCode = shadowOf(activity).getResultCode();
                Intent data = shadowOf(activity).getResultIntent();
                current.pause().stop().destroy();
                Screen before = screens.pop();
                current = before.controller();
                activity = current.restart().get();
                if (before.request().requestCode >= 0) {
                    shadowOf(activity).receiveResult(before.request().intent, resultCode, data);
                }
                current.resume();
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

    /** A screen under the one on top, and the request that started the one above it. */
    private record Screen(ActivityController<? extends Activity> controller, IntentForResult request) {
    }

    /** The device's gallery: the files that -Dadoutian.gallery names. */
    private static final List<File> GALLERY = new ArrayList<>();

    static {
        for (String path : System.getProperty("adoutian.gallery", "").split(",")) {
            if (!path.isEmpty()) {
                GALLERY.add(new File(path).getAbsoluteFile());
            }
        }
    }

    /**
     * Answers a pick from the gallery, if there is one, as the device does: ACTION_PICK gets the
     * first file, and PictureSelector's screen gets the files of the kind it asks for (images or
     * videos, as many as it allows) through the selector's own result listener.
     */
    private static boolean answerFromGallery(Activity activity, IntentForResult next) throws Exception {
        if (GALLERY.isEmpty()) {
            return false;
        }
        if (Intent.ACTION_PICK.equals(next.intent.getAction())) {
            System.out.println("> picked " + GALLERY.get(0));
            shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(GALLERY.get(0))));
            return true;
        }
        if (next.intent.getComponent() == null
                || !next.intent.getComponent().getClassName().equals(PictureSelectorSupporterActivity.class.getName())) {
            return false;
        }
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        String kind = config.chooseMode == SelectMimeType.ofVideo() ? "video/" : "image/";
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (File file : GALLERY) {
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            if (mimeType != null && mimeType.startsWith(kind) && picked.size() < config.maxSelectNum) {
                System.out.println("> picked " + file);
                picked.add(media(file, mimeType));
            }
        }
        if (picked.isEmpty()) {
            return false;
        }
        config.onResultCallListener.onResult(picked);
        SelectorProviders.getInstance().destroy();
        return true;
    }

    /**
     * What the device's media store knows of a file: its size and, for a video, its length. Its
     * decoder also gives the video's middle frame, which ThumbnailUtils asks for; Robolectric has
     * no video decoder, so JCodec reads the video.
     */
    private static LocalMedia media(File file, String mimeType) throws Exception {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setMimeType(mimeType);
        BufferedImage image;
        if (mimeType.startsWith("image/")) {
            image = ImageIO.read(file);
        } else {
            FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(file));
            long millis = Math.round(grab.getVideoTrack().getMeta().getTotalDuration() * 1000);
            image = AWTUtil.toBufferedImage(grab.seekToSecondPrecise(millis / 2000.0).getNativeFrame());
            media.setDuration(millis);
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(image.getWidth()));
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(image.getHeight()));
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
            ShadowMediaMetadataRetriever.addFrame(file.getPath(), millis * 1000 / 2, Bitmap.createBitmap(
                    image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()),
                    image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888));
        }
        media.setWidth(image.getWidth());
        media.setHeight(image.getHeight());
        return media;
    }

    /** A device's decoder also scales a frame down to a size asked for; Robolectric's gives only whole frames. */
    @Implements(MediaMetadataRetriever.class)
    public static class ScalingRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height, MediaMetadataRetriever.BitmapParams params) {
            Bitmap frame = getFrameAtTime(timeUs, option, params);
            if (frame == null) {
                return null;
            }
            float scale = Math.min((float) width / frame.getWidth(), (float) height / frame.getHeight());
            return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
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

    /** The app's view id of the name, else Android's (button1 is a dialog's OK). */
    private static int id(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id != 0 ? id : activity.getResources().getIdentifier(name, "id", "android");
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
