/*
 * Drives the app step by step. start opens the launch intent; then, for each action, perform acts
 * on the current screen, waits for background work, answers one new permission request and follows
 * any activities that were started, and show reports the resulting screen. The current screen
 * lives in controller, which open replaces whenever an in-package activity is started. The
 * answered and screenshots fields keep their state across steps.
 */
package com.mivorio.dev438479.app410123;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start, not a test: runs the app in Robolectric, its host here, as a device would. It starts
 * the launcher activity named by the manifest's MAIN/LAUNCHER filter, then takes the steps given
 * in -Dactions, comma-separated: "tap N" (the N-th thumbnail), "hold N" (long-press the N-th
 * thumbnail, choose Set as wallpaper), "swipe" (to the next photo), "wallpaper" (the photo
 * screen's Set as wallpaper), "up". After each step it prints what the screen shows and saves a
 * screenshot under target/. A permission the app asks for is granted, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter {
    /**
     * The screen being driven; open pauses and stops the previous screen but does not destroy it.
     */
    private ActivityController<? extends Activity> controller;
    private int screenshots = 0;
    /**
     * The last permission request already answered, compared by identity so that each request is
     * answered only once, even though it stays the activity's last request.
     */
    private ShadowActivity.PermissionsRequest answered;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStarter.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 0 only when the single test passed, after printing each failure's stack
        // trace.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = packageManager.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        show();
        String actions = System.getProperty("actions", "");
        for (String action : actions.split(",")) {
            String[] words = action.trim().split("\\s+");
            // An empty property splits into one empty entry, and blank entries, such as the one
            // after a trailing comma, are skipped.
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + action.trim());
            // For "tap 2" the words are [tap, 2] and the index is 2; a step with no number gets 0,
            // and a non-numeric one throws NumberFormatException.
            perform(words[0], words.length > 1 ? Integer.parseInt(words[1]) : 0);
            show();
        }
    }

    private void perform(String action, int index) throws Exception {
        Activity activity = controller.get();
        if (action.equals("tap")) {
            Screens.thumbnail(activity, index).performClick();
        } else if (action.equals("hold")) {
            // Chooses the context menu item at index 0 and prints its title.
            System.out.println("  menu: " + Screens.chooseFromContextMenu(activity, Screens.thumbnail(activity, index), 0).getTitle());
        } else if (action.equals("swipe")) {
            PhotoViewPager pager = activity.findViewById(R.id.pager);
            // Passing false jumps without the smooth scroll, so the new page is current at once.
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        } else if (action.equals("wallpaper")) {
            ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.set_as_wallpaper, 0);
        } else if (action.equals("up")) {
            // This goes through MivorioActivity.onOptionsItemSelected, which starts the parent
            // screen.
            shadowOf(activity).clickMenuItem(android.R.id.home);
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            System.out.println("  permission asked: " + Arrays.toString(request.requestedPermissions) + ", granted");
            // Only WRITE_EXTERNAL_STORAGE is granted, whatever was asked; the zero-filled results
            // array reads as PERMISSION_GRANTED, which is 0, for every permission.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            idle();
        }
        Intent next;
        // Drains every activity started during the step: in-package screens replace the current
        // one, and the system's permission dialog intent is skipped.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && activity.getPackageName().equals(next.getComponent().getPackageName())) {
                open(next);
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                Intent target = next.getParcelableExtra(Intent.EXTRA_INTENT);
                // For a chooser, EXTRA_INTENT holds the wrapped intent, whose action and data are
                // printed.
                System.out.println("  started " + next.getAction() + (target != null ? " for " + target.getAction() + " " + target.getData() : ""));
                File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lightning Backgrounds").listFiles();
                // listFiles returns null when the folder does not exist, which is read here as no
                // files.
                for (File file : saved != null ? saved : new File[0]) {
                    System.out.println("  saved " + file + " (" + file.length() + " bytes)");
                }
            }
        }
        // Prints the newest toast shown so far in the run.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void open(Intent intent) throws Exception {
        if (controller != null) {
            controller.pause().stop();
        }
        // The component's class must extend Activity, or asSubclass throws ClassCastException.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the new screen through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
    }

    private void idle() throws InterruptedException {
        // Thumbnails and photos are decoded on background threads and arrive through the main looper.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 50 ms give worker threads about a second to post their results, and
            // each idle then runs what was posted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void show() throws Exception {
        Activity activity = controller.get();
        // Every screen is expected to have the toolbar id; a screen without one fails with a
        // NullPointerException on the next line.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("screen " + activity.getClass().getSimpleName() + ": \"" + toolbar.getTitle() + "\""
                + (toolbar.getNavigationIcon() != null ? " with up arrow" : ""));
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        if (recycler != null) {
            // Only the rows the recycler has laid out are listed.
            for (int i = 0; i < recycler.getChildCount(); i++) {
                ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
                System.out.println("  thumbnail " + i + ": " + thumbnail.getWidth() + "x" + thumbnail.getHeight()
                        + " " + describe(thumbnail));
            }
        }
        PhotoViewPager pager = activity.findViewById(R.id.pager);
        if (pager != null) {
            View page = ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
            System.out.println("  photo " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount() + ": \""
                    + ((TextView) page.findViewById(R.id.title)).getText() + "\" "
                    + describe((ImageView) page.findViewById(R.id.photo)));
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screenshot));
        // Screenshots are numbered from 1 in each run, and target/ must already exist, or
        // FileOutputStream throws.
        File file = new File("target/screen-" + (++screenshots) + ".png");
        FileOutputStream out = new FileOutputStream(file);
        screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  screenshot " + file.getAbsolutePath());
    }

    private static String describe(ImageView view) {
        // A width of 0 means the view has not been laid out, so there is nothing to sample.
        if (view.getDrawable() == null || view.getWidth() == 0) {
            return "(empty)";
        }
        Bitmap pixels = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(pixels));
        // Samples the centre pixel and drops the alpha, so opaque green 0xFF00FF00 prints as
        // colour #00FF00.
        return String.format("colour #%06X", pixels.getPixel(view.getWidth() / 2, view.getHeight() / 2) & 0xFFFFFF);
    }
}
