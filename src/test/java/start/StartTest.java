package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import jp.co.quaroro.scout.activity.SplashActivity;
import stubserver.StubApiServer;

/**
 * The start command (mvn -q -Pstart test, README): starts the stub API server, launches the
 * manifest's launcher activity as the OS does, follows each activity that is started, prints each
 * screen's class and texts (and those of a dialog it shows), and saves a PNG of the last screen
 * under target/. With -Duri=... the launcher gets a VIEW intent for that deep link instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Activities started and not yet followed, in start order. */
    private static final ArrayDeque<Intent> STARTED = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        // Started before the first screen so the app's requests find it. The finally stops it even
        // when a screen fails, which frees its port for the next run.
        StubApiServer server = StubApiServer.start();
        try {
            // The OS always holds a sticky battery broadcast; the splash reads it.
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
            Activity activity = launch(launchIntent(System.getProperty("uri")));
            // The splash decides in a background task: wait for it longer than for the others.
            for (int screens = 0, wait = 100; screens < 10; screens++, wait = 30) {
                // wait counts tenths of a second: about 10 s for the splash, then 3 s for each
                // later screen. At most ten screens are followed, so a loop of redirects still
                // ends.
                Intent next = nextStarted(wait);
                if (next == null) {
                    break;
                }
                activity = launch(next);
            }
            save(activity, new File(System.getProperty("buildDir", "target"), "start.png"));
        } finally {
            server.stop();
        }
    }

    private static Intent launchIntent(String uri) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // found.get(0) throws when this package has no launcher activity; with several, the first
        // one returned is used.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        ComponentName launcher = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        if (uri == null || uri.isEmpty()) {
            return main.setComponent(launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setComponent(launcher);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // The splash keeps its content from drawing (each draw is cancelled) until it stops; with
        // Robolectric's simulated vsync those frames never end, so it is run without a window.
        Activity activity = type == SplashActivity.class
                ? controller.create().start().postCreate(null).resume().postResume().get()
                : controller.setup().get();
        // Runs what creation posted to the main looper, so the printed texts are the ones the
        // screen ends up showing.
        settle();
        System.out.println("== screen: " + type.getName() + " " + intent.toUri(0));
        print(activity.getWindow().getDecorView());
        Dialog dialog = dialogOf(activity);
        if (dialog != null) {
            System.out.println("== dialog:");
            print(dialog.getWindow().getDecorView());
        }
        return activity;
    }

    /** The dialog the activity shows, if any. */
    private static Dialog dialogOf(Activity activity) {
        // getLatestDialog spans the whole run; the owner and isShowing checks keep an earlier
        // screen's dialog from being printed again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity ? dialog : null;
    }

    /** Lets background work (the splash's session task) finish and posts run, for up to wait tenths of a second. */
    private static Intent nextStarted(int wait) throws InterruptedException {
        // Stops early once something was started; each empty round idles the main looper, then
        // sleeps 100 ms.
        for (int i = 0; i < wait && STARTED.isEmpty(); i++) {
            settle();
            // Robolectric hands out the most recent start first: keep them in start order.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Example: starting A then B comes out here as B, A; addFirst leaves A first.
                STARTED.addFirst(next);
            }
            if (STARTED.isEmpty()) {
                Thread.sleep(100);
            }
        }
        // null when nothing was started; further starts stay queued for the next call.
        return STARTED.pollFirst();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view hides its children too, so the whole branch is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            // The page's text is not made of views, so the last loaded URL is printed instead.
            texts.add("[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen, and the dialog it shows (centred) over it. */
    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the sizes are 0; 480 x 800 is used then.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog dialog = dialogOf(activity);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Alpha 0x80, about half, dims the screen under the dialog.
            canvas.drawColor(0x80000000);
            // Example: a 400 px wide dialog on a 480 px screen is shifted 40 px right.
            canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // Creates the output folder when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file);
    }
}
