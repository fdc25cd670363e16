/*
 * Drives the app under Robolectric by turning what the app asks the shadow application to start or
 * stop into real lifecycle calls on activity and service controllers. Every run method is a loop
 * over step, which advances the main looper's clock by 100 ms, drains the started activities, then
 * the started and stopped services, and then settles finished activities. The activities list, the
 * state map and resumed must stay in agreement, and the waiting entries hold positions in that
 * list. Intents for components outside the app's package are only recorded in otherApps.
 */
package net.dradelio.android.start;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The host's part of running the app under Robolectric: it creates the activities and services the
 * app starts (an activity starting another pauses it; finished ones are destroyed; of several started
 * at once, those under the last are created when they come on top), keeps the intents meant for other
 * apps (settings, browser, installer), and runs the main looper with its clock.
 */
public final class AppHost {
    /**
     * The application of the current test; launch and every shadowOf(app) queue read go through
     * it, so an instance serves one test.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Intents with no component or another package's component, in the order they were reached;
     * nothing is created for them.
     */
    public final List<Intent> otherApps = new ArrayList<>();
    /**
     * Every service intent handled, including repeats to a service already running.
     */
    public final List<Intent> startedServices = new ArrayList<>();
    /**
     * Controllers in creation order, never removed: destroyed ones stay so that positions stored
     * in waiting keep their meaning, and top skips them by isFinishing.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * One of created, resumed, paused, stopped or destroyed per controller; settleActivities picks
     * the pause, stop and restart calls from it.
     */
    private final Map<ActivityController<? extends Activity>, String> state = new HashMap<>();
    /**
     * Null after the resumed activity finished, or when a new one finished inside onCreate; a null
     * here makes settleActivities bring another activity forward.
     */
    private ActivityController<? extends Activity> resumed;
    /** Activities started under another one: the position in activities above which each waits, and its intent. */
    private final List<Object[]> waiting = new ArrayList<>();
    /**
     * Keyed by class name, so a second start reuses the controller and only gets another
     * startCommand.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    public AppHost() {
        // Each test is a new process of the app, but FileProvider keeps the first one's directories in a static cache.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Goes through app.startActivity so the launch takes the same path as starts made by the app;
     * if the new activity starts another within that step, the later one is returned.
     */
    public Activity launch(Class<? extends Activity> activity) {
        app.startActivity(new Intent(app, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        step();
        return top();
    }

    /** The screen on top: the last created activity that is not finishing. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public <T extends Service> T service(Class<T> service) {
        ServiceController<? extends Service> controller = services.get(service.getName());
        return controller == null ? null : service.cast(controller.get());
    }

    /** Runs the app until the condition holds (30 s at most). */
    public void runUntil(String what, Callable<Boolean> condition) {
        // The 30 s limit is wall-clock time; each round also advances the looper clock by 100 ms.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting: " + what + "; on top: " + top());
                }
                step();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // fail throws an AssertionError, which is not an Exception, so a timeout passes
            // through unwrapped; only errors from the condition or the sleep get wrapped.
            throw new AssertionError(what, e);
        }
    }

    /** Runs the app until nothing new has been started and the screen on top has stayed for 2 s. */
    public Activity runUntilIdle() {
        // Ends after 2 s of real time without a change, or after 60 s regardless, returning what
        // was shown last.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60000;
        Activity shown = top();
        while (System.currentTimeMillis() - quietSince < 2000 && System.currentTimeMillis() < end) {
            // step runs first; when it reports no start, a different activity on top still resets
            // the quiet period.
            if (step() || shown != top()) {
                shown = top();
                quietSince = System.currentTimeMillis();
            }
            sleep();
        }
        return shown;
    }

    /** Runs the app for the given time of its clock. */
    public void runFor(Duration time) {
        // One step per 100 ms, rounding up: 1500 ms gives 15 steps, 1050 ms gives 11.
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            step();
            sleep();
        }
    }

    /** One round: 100 ms of the main looper's clock, then the activities and services started meanwhile. */
    private boolean step() {
        // The clock moves first so that posts due within these 100 ms run before the start queues
        // are read.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
        boolean changed = false;
        // Repeats because creating an activity can start another one, so one step follows such a
        // chain to its end.
        for (List<Intent> started = startedActivities(); !started.isEmpty(); started = startedActivities()) {
            changed = true;
            // Of activities started together, only the last is created; those under it wait to come on top.
            for (int i = 0; i < started.size(); i++) {
                // Each waiting entry keeps the size of activities at that moment, which is the
                // index the batch's last activity will get; entries are pushed in start order, so
                // the one just below the last comes on top first.
                if (i < started.size() - 1 && ours(started.get(i))) {
                    waiting.add(new Object[]{activities.size(), started.get(i)});
                } else {
                    startActivity(started.get(i));
                }
            }
        }
        Intent intent;
        // Services are drained after activities, so a service started from an onCreate in this
        // step is handled in the same step.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            startService(intent);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        // Settling comes after the services, so an activity finished by a service command ends in
        // the same step.
        settleActivities();
        // The keys are copied because entries are removed while iterating.
        for (String name : new ArrayList<>(services.keySet())) {
            // A service that stopped itself never appears in the stopped-service queue, so it is
            // found here.
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        return changed;
    }

    /** The activities started since the last call, in the order they were started. */
    private List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Each intent goes to the front, so the list is the reverse of the order the queue
            // yields them.
            started.add(0, intent);
        }
        return started;
    }

    private boolean ours(Intent intent) {
        // An intent without an explicit component counts as another app's.
        return intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName());
    }

    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (!ours(intent)) {
            otherApps.add(intent);
            return;
        }
        // The covered activity is paused before the new one's onCreate.
        ActivityController<? extends Activity> below = resumed;
        if (below != null) {
            below.pause();
            state.put(below, "paused");
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(classOf(component), intent).create();
        activities.add(controller);
        state.put(controller, "created");
        // If the new activity finishes inside onCreate it is never started or resumed, and the
        // covered one stays paused until settleActivities brings it back.
        resumed = null;
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
            state.put(controller, "resumed");
            resumed = controller;
            // The covered activity is stopped only once the new one shows, and not if it finished
            // meanwhile.
            if (below != null && !below.get().isFinishing()) {
                below.stop();
                state.put(below, "stopped");
            }
        }
    }

    /** Ends the finished activities and resumes the one on top when the resumed one has gone. */
    private void settleActivities() {
        for (ActivityController<? extends Activity> controller : activities) {
            String now = state.get(controller);
            // Each finishing activity gets only the calls its recorded state still needs: resumed
            // ones pause, stop and destroy; paused ones stop and destroy; created or stopped ones
            // only destroy.
            if (controller.get().isFinishing() && !now.equals("destroyed")) {
                if (now.equals("resumed")) {
                    controller.pause();
                }
                if (now.equals("resumed") || now.equals("paused")) {
                    controller.stop();
                }
                controller.destroy();
                state.put(controller, "destroyed");
                if (controller == resumed) {
                    resumed = null;
                }
            }
        }
        Activity top = top();
        Object[] next = waiting.isEmpty() ? null : waiting.get(waiting.size() - 1);
        // A waiting activity starts once nothing is resumed and top lies below its stored
        // position: an entry saved with 3 starts when the activity at index 3 and all later ones
        // have finished, leaving top at index 2 or none.
        if (resumed == null && next != null && (top == null || activities.indexOf(controllerOf(top)) < (int) next[0])) {
            waiting.remove(next);
            startActivity((Intent) next[1]);
        } else if (resumed == null && top != null) {
            // Otherwise the newest unfinished activity comes back, restarted first if it was
            // stopped.
            resumed = controllerOf(top);
            if (state.get(resumed).equals("stopped")) {
                resumed.restart();
            }
            resumed.resume();
            state.put(resumed, "resumed");
        }
    }

    private void startService(Intent intent) {
        startedServices.add(intent);
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An implicit intent is resolved to the service the package manager matches, and the
            // key becomes that service's class name.
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        if (controller == null) {
            controller = Robolectric.buildService(classOf(component), intent).create();
            services.put(component.getClassName(), controller);
        }
        // Every start passes its own intent and a fresh start id counting up from 1; the flags are
        // always 0.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(ComponentName component) {
        try {
            // A class missing from the test classpath fails the test here.
            return (Class<T>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller; the loops still run until their own
            // time limits.
            Thread.currentThread().interrupt();
        }
    }
}
