/*
 * Tests the lessons tab of the main screen. The first test signs in and reads the first page. It
 * opens the lesson marked as in class, then pulls up to be told there is nothing more. The second
 * empties the service's lesson table before sign-in, so the first page comes back empty. It then
 * puts back one lesson without its status fields and pulls down to load it.
 */
package cn.evberel.teacher.fragment;

import static cn.evberel.teacher.AppTestSupport.drag;
import static cn.evberel.teacher.AppTestSupport.service;
import static cn.evberel.teacher.AppTestSupport.signIn;
import static cn.evberel.teacher.AppTestSupport.start;
import static cn.evberel.teacher.AppTestSupport.tabList;
import static cn.evberel.teacher.AppTestSupport.typeSignIn;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.activity.LessonActivity;
import cn.evberel.teacher.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonsFragmentTest {

    @Test
    public void listsTheTeachersLessonsOpensOneOnTheClassTabAndSaysWhenThereAreNoMore() throws Exception {
        MainActivity main = signIn();
        ListView list = tabList(main, 1);

        // The first page ends with the whole of the teacher's second course: all 7 lessons, after the header row.
        assertEquals(1 + 7, list.getAdapter().getCount());
        // Position 2 is the second lesson after the header; its status reads as in class, and
        // opening it must land on tab index 1.
        JSONObject inClass = (JSONObject) list.getAdapter().getItem(2);
        assertEquals("102", inClass.getString("lessonId"));
        TextView status = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.startingon);
        assertEquals("正上课", status.getText().toString());

        list.performItemClick(null, 2, 0);
        // The opened intent carries the lesson as a JSON string plus the tab to show.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("102", new JSONObject(opened.getStringExtra("lesson")).getString("lessonId"));
        assertEquals(1, opened.getIntExtra("tabIndex", -1));

        // Earlier toasts are cleared so the wait below can only match one raised by this pull.
        ShadowToast.reset();
        // A negative drag pulls up past the last page; the count must stay at 8.
        drag(list, -200);
        waitFor("the no-more toast", () -> "没有更多数据.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1 + 7, list.getAdapter().getCount());
    }

    @Test
    public void aPullDownAfterAnEmptyFirstPageShowsALessonWithoutStatusFlagsAndEndsTheRefresh() throws Exception {
        MainActivity main = start();
        // The first lesson is kept aside before the table is emptied, so it can be put back after
        // sign-in.
        JSONArray lessons = service().table("lessons");
        JSONObject lesson = lessons.getJSONObject(0);
        // Each remove at index 0 shifts the rest down, so the loop ends with the array empty.
        while (lessons.length() > 0) {
            lessons.remove(0);
        }
        typeSignIn(main, "teacher", "123456");
        // Waiting for an empty job queue as well as the tabs makes sure the empty first page has
        // landed before the lesson is restored.
        waitFor("the first pages", () -> main.findViewById(R.id.main_tabs).isShown()
                && MyApplication.getInstance().getJobManager().count() == 0);
        main.findViewById(R.id.tab_lessons).performClick();
        // The lessons fragment's view is the container's second child.
        ListView list = ((PullToRefreshListView) ((ViewGroup) main.findViewById(R.id.main_container)).getChildAt(1)
                .findViewById(R.id.pull_refresh_list)).getRefreshableView();

        // With startingon and closed removed, the row's status label is expected to be empty.
        lesson.remove("startingon");
        lesson.remove("closed");
        lessons.put(lesson);
        // A positive drag pulls down, reloading from the first page.
        drag(list, 200);
        // The adapter may still be unset after the empty first page, hence the null check.
        waitFor("the lesson", () -> list.getAdapter() != null && list.getCount() == 1 + 1);
        assertEquals("", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.startingon)).getText().toString());
        // The header row, which says 正在加载... while a refresh is under way.
        assertEquals("下拉刷新，上拉加载更多", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString().split("\n")[0]);
    }
}
