package com.lormetro.playground;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: the engine stand-in's log, the GL thread's calls, and what the screen shows. */
public final class Engine {
    private Engine() {
    }

    /** The lines the engine stand-in logged, oldest first. */
    public static List<String> log() {
        return log("PlaygroundEngine");
    }

    /** The lines logged under tag, oldest first. */
    public static List<String> log(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Runs the main looper and waits for the AsyncTasks queued so far, rounds times. */
    public static void settle(int rounds) throws InterruptedException {
        // Each round covers one hop. Work that queues more work, or posts to the main thread which
        // then queues a task, needs another round.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A latch queued on the serial executor runs only after every AsyncTask queued before
            // it, because that executor runs tasks one at a time in order.
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            // The result of the wait is ignored, so after five seconds the round goes on even if a
            // task is still running.
            done.await(5, TimeUnit.SECONDS);
            // Idle again so results the tasks posted back to the main thread are delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Delivers an ADM message to this app as ADM does, then runs the services started. */
    public static void push(Class<? extends IntentService> handler, String msg, String nid, String md5) {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", msg).putExtra("nid", nid).putExtra("adm_message_md5", md5));
        runServices(handler);
    }

    /** Runs the main looper, then each service started so far as an IntentService of that class. */
    public static void runServices(Class<? extends IntentService> service) {
        shadowOf(Looper.getMainLooper()).idle();
        // The queue is read again on each pass, so a service started by a handled intent is run by
        // the same loop. Every intent is handled by the given class, whatever component it names.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(service, i).create().handleIntent();
        }
    }

    /** The game's GL view. */
    public static PlaygroundView view(Activity activity) {
        // The game view must be the first child of the content frame, or the cast fails.
        return (PlaygroundView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The game object the engine calls, as the view holds it. */
    public static PlaygroundGame game(Activity activity) {
        return view(activity).mGame;
    }

    /** Calls the renderer as the GL thread does for a surface of that size and one frame. */
    public static void drawFirstFrame(Activity activity, int width, int height) {
        // The renderer is read from the view's field, so frames can be driven without a GL thread.
        // The GL arguments are null, which the renderer must tolerate.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view(activity), "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        renderer.onDrawFrame(null);
        // Idle so work the frame posted to the main thread, such as hiding the splash, runs before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the activity's views, the dialog on top and the engine's log. */
    public static void print(Activity activity) {
        System.out.println("== Screen of " + activity.getClass().getName());
        printView(activity.getWindow().getDecorView(), "  ");
        // Only the latest dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog on top");
            printView(dialog.getWindow().getDecorView(), "  ");
        }
        System.out.println("== Engine log");
        for (String line : log()) {
            System.out.println("  " + line);
        }
    }

    private static void printView(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
