/*
 * Checks the works tab. Each row carries a lesson and its unit, and the title puts the unit in
 * brackets first. A click opens the lesson on tab 0 for a before-class unit or on tab 2 for an
 * after-class one. A pull that fails ends with the idle header.
 */
package cn.evberel.teacher.fragment;

import static cn.evberel.teacher.AppTestSupport.drag;
import static cn.evberel.teacher.AppTestSupport.service;
import static cn.evberel.teacher.AppTestSupport.signIn;
import static cn.evberel.teacher.AppTestSupport.tabList;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.evberel.teacher.R;
import cn.evberel.teacher.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorksFragmentTest {

    @Test
    public void listsTheWorksAndOpensPreviewOrHomeworkByTheirUnit() throws Exception {
        MainActivity main = signIn();
        ListView list = tabList(main, 2);

        // Position 0 is the header, so items 1 and 2 are the first two works.
        JSONObject preview = (JSONObject) list.getAdapter().getItem(1);
        JSONObject homework = (JSONObject) list.getAdapter().getItem(2);
        assertEquals("101", preview.getString("lessonId"));
        assertEquals("课前", preview.getString("unitdir"));
        assertEquals("课后", homework.getString("unitdir"));
        TextView title = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.catalogtitle);
        assertEquals("[课后]第一单元 春", title.getText().toString());

        list.performItemClick(null, 1, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The before-class unit of row 1 selects tab 0; the after-class row 2 selects tab 2.
        assertEquals(0, opened.getIntExtra("tabIndex", -1));
        list.performItemClick(null, 2, 0);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra("tabIndex", -1));
        assertEquals("101", new JSONObject(opened.getStringExtra("lesson")).getString("lessonId"));

        // A pull that can't reach the service says so and ends.
        service().down = true;
        // A negative drag asks for the next page, which fails with the service down.
        drag(list, -200);
        waitFor("the failure", () -> main.getString(R.string.connect_failuer_toast).equals(ShadowToast.getTextOfLatestToast()));
        // The header's first line back at its idle prompt shows the refresh was ended after the
        // failure.
        assertEquals("下拉刷新，上拉加载更多", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString().split("\n")[0]);
    }
}
