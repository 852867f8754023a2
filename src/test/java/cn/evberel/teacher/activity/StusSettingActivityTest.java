/*
 * Edits a group's members from the group settings screen. The ungrouped row opens nothing, and the
 * first group opens the student screen. That screen's ticks and new name are saved, then shown
 * back on the group list.
 */
package cn.evberel.teacher.activity;

import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.evberel.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StusSettingActivityTest {

    @Test
    public void aGroupTakesTheTickedStudentsAndItsNewName() throws Exception {
        final GroupSettingActivity groups = GroupSettingActivityTest.open();
        ListView list = (ListView) groups.findViewById(R.id.groupstu);
        // Row 2 is the ungrouped row; clicking it must start no activity.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertNull("the ungrouped row opens nothing", shadowOf(groups).getNextStartedActivity());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(groups).getNextStartedActivity();
        StusSettingActivity screen = Robolectric.buildActivity(StusSettingActivity.class, intent).setup().get();
        // Rows: 张三 (in the group, ticked), then the ungrouped 王五 and 赵六. Untick 张三, tick the others.
        ListView stus = (ListView) screen.findViewById(R.id.listview);
        // Each click flips one tick, so the group's one member is removed and the two ungrouped
        // students are added.
        for (int i = 0; i < 3; i++) {
            stus.getChildAt(i).findViewById(R.id.uId).performClick();
        }
        ((EditText) screen.findViewById(R.id.name)).setText("甲组");
        screen.findViewById(R.id.btn_ok).performClick();

        // The expected string joins each group's name and students with "|", so it also checks
        // that the removed member ends up in the ungrouped row.
        waitFor("the group's new students", () -> GroupSettingActivityTest.rows(groups)
                .equals("甲组 :[\"王五\",\"赵六\"]|第二组 :[\"李四\"]|未分组 :[\"张三\"]|"));
    }
}
