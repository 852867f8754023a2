/*
 * Signs in through the start screen against the stub service, first with a wrong password and then
 * with the right one. It checks the error toast, that the tabs stay hidden and then appear, and
 * which courses the list holds.
 */
package cn.evberel.teacher.activity;

import static cn.evberel.teacher.AppTestSupport.start;
import static cn.evberel.teacher.AppTestSupport.typeSignIn;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.teacher.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void signInShowsTheTeachersCoursesAndAWrongPasswordShowsTheServiceError() throws Exception {
        final MainActivity start = start();

        // The service answers sign-in asynchronously, so every result is awaited and not asserted
        // at once.
        typeSignIn(start, "teacher", "wrong");
        waitFor("the error toast", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed sign-in keeps the tabs hidden.
        assertFalse(start.findViewById(R.id.main_tabs).isShown());

        typeSignIn(start, "teacher", "123456");
        waitFor("the main screen", () -> start.findViewById(R.id.main_tabs).isShown());
        PullToRefreshListView courses = (PullToRefreshListView) start.findViewById(R.id.main_container)
                .findViewById(R.id.pull_refresh_list);
        final ListView list = courses.getRefreshableView();
        // getAdapter stays null until the course request fills the list, so both conditions are
        // polled.
        waitFor("the courses", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 0 is the header; the teacher's two courses follow, the other teacher's is not there.
        assertEquals("语文", ((JSONObject) list.getAdapter().getItem(1)).getString("coursename"));
        assertEquals("英语", ((JSONObject) list.getAdapter().getItem(2)).getString("coursename"));
    }
}
