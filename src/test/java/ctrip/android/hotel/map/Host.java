package ctrip.android.hotel.map;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.MapsInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterRoot;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.core.util.CheckDoubleClick;

/** The host's part in tests: runs the main looper and the request threads, starts what the module starts. */
public final class Host {

    /**
     * Every activity started here, so destroyAll can end them. This list is static and is emptied
     * there.
     */
    private static final ArrayList<ActivityController<?>> STARTED = new ArrayList<>();

    static {
        // this host has no network: the AMap SDK is kept from trying its own hosts
        MapsInitializer.setNetworkEnable(false);
    }

    private Host() {
    }

    /** Runs the main looper until it is idle and no request or worker thread of the app is running. */
    public static void settle() {
        // 400 rounds of 10 ms cap the wait near 4 s. After that, settle returns without failing.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Only live threads named "request-…" count, and never the caller's own thread.
                busy |= t.isAlive() && t != Thread.currentThread() && t.getName().startsWith("request-");
            }
            // Both conditions are checked after idling, since a finishing thread may post back to
            // the main looper.
            if (!busy && Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                return;
            }
        }
    }

    /** Starts an activity as Android would, through create, start and resume, then settles. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // a user taps: the window is in touch mode, so lists keep no key selection across new data
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        // setup runs create, start, resume and makes the window visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        STARTED.add(controller);
        settle();
        return controller.get();
    }

    /** Starts the activity that {@code from} asked for last, or returns null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // The asked-for intent is passed on, so its extras reach the new activity. An unknown
            // class fails the test.
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens each file:///android_asset/ image named in {@code text} as the page's WebView would; their names, by commas. */
    public static String assets(String text) {
        StringJoiner names = new StringJoiner(",");
        // Names may hold only word characters and dots, so paths with subdirectories are not
        // matched.
        Matcher m = Pattern.compile("file:///android_asset/([\\w.]+)").matcher(text);
        while (m.find()) {
            try {
                // A missing asset throws IOException. The stream is closed at once.
                RuntimeEnvironment.getApplication().getAssets().open(m.group(1)).close();
            } catch (IOException e) {
                throw new AssertionError("no asset " + m.group(1), e);
            }
            names.add(m.group(1));
        }
        return names.toString();
    }

    /** Destroys every activity started here (ends the map SDK's timers); call in @After. */
    public static void destroyAll() {
        for (ActivityController<?> controller : STARTED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the test
            }
        }
        STARTED.clear();
    }

    /** Forgets the static state that carries over between tests: the cached fix, address and country, the last click
     *  and the cities' filter options. */
    public static void resetStatics() {
        for (String name : new String[]{"sCoordinate", "sAddress", "sCountryType"}) {
            ReflectionHelpers.setStaticField(CTLocationUtil.class, name, null);
        }
        // Half of Long.MIN_VALUE keeps the last click far in the past while a subtraction from the
        // current time stays in range.
        ReflectionHelpers.setStaticField(CheckDoubleClick.class, "sLastClickTime", Long.MIN_VALUE / 2);
        // The map is emptied in place; the field keeps the same instance.
        ReflectionHelpers.<Map<?, ?>>getStaticField(HotelAdvancedFilterRoot.class, "sCityFilters").clear();
    }

    /** The first view under {@code root} (depth first) that is a TextView showing {@code text}, or null. */
    public static View byText(View root, String text) {
        // contentEquals compares any CharSequence, so styled text matches by its characters.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // A view that is not a ViewGroup ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = byText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
