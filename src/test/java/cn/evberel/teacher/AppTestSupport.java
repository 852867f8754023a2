package cn.evberel.teacher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.stub.StubService;
import cn.evberel.teacher.activity.MainActivity;

import com.ypy.eventbus.EventBus;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the service, waiting on the app's jobs, signing in. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Starts the app's start screen, the service's data as seeded, on a new event bus: Robolectric
     * drops the main looper's pending messages after a test, which can leave the old bus's
     * main-thread delivery waiting for ever, and the old bus still holds earlier tests' screens.
     */
    public static MainActivity start() throws Exception {
        service().reset();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The service, the app pointed at it. */
    public static StubService service() throws Exception {
        return StubService.shared();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Types the name and password into the start screen and taps the button. */
    public static void typeSignIn(Activity start, String name, String pwd) {
        ((EditText) start.findViewById(R.id.username)).setText(name);
        ((EditText) start.findViewById(R.id.password)).setText(pwd);
        start.findViewById(R.id.btn_login).performClick();
    }

    /** Starts the app and signs in as the seed teacher; returns once the main screen shows. */
    public static MainActivity signIn() throws Exception {
        final MainActivity main = start();
        typeSignIn(main, "teacher", "123456");
        waitFor("the main screen", () -> main.findViewById(R.id.main_tabs).isShown());
        return main;
    }

    /** The list of the main screen's tab (0 courses, 1 lessons, 2 works), once it has rows. */
    public static ListView tabList(MainActivity main, int tab) throws InterruptedException {
        main.findViewById(new int[] { R.id.tab_courses, R.id.tab_lessons, R.id.tab_works }[tab]).performClick();
        ViewGroup container = (ViewGroup) main.findViewById(R.id.main_container);
        final ListView list = ((PullToRefreshListView) container.getChildAt(tab).findViewById(R.id.pull_refresh_list))
                .getRefreshableView();
        waitFor("the rows of tab " + tab, () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    /** Drags a finger over the list, down (a positive distance) at its top or up at its end. */
    public static void drag(ListView list, float distance) {
        list.setSelection(distance > 0 ? 0 : list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y + distance, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
