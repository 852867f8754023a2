/*
 * Drives the group-settings screen under Robolectric against the test service, comparing the whole
 * list as one string after each action. open signs in, launches the screen with lesson 101's
 * extras and waits until the default grouping is listed. rows flattens the list into that string.
 * Each action in the test is followed by a wait on the rendered rows rather than an immediate
 * assertion, because the screen loads and saves through asynchronous work.
 */
package cn.evberel.teacher.activity;

import static cn.evberel.teacher.AppTestSupport.signIn;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evberel.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupSettingActivityTest {
    /**
     * Each group is written as its label, its member array and a closing bar, and the ungrouped
     * bucket comes last.
     */
    static final String DEFAULT_GROUPS = "第一组 :[\"张三\"]|第二组 :[\"李四\"]|未分组 :[\"王五\",\"赵六\"]|";

    /** Opens lesson 101's group settings as its lesson menu does, once the default groups show. */
    static GroupSettingActivity open() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class);
        intent.putExtra("catalogId", "01010101");
        intent.putExtra("lessonId", "101");
        intent.putExtra("grouptypeId", 0);
        intent.putExtra("claszId", "C01");
        GroupSettingActivity screen = Robolectric.buildActivity(GroupSettingActivity.class, intent).setup().get();
        // Returning earlier would let callers read a list that is still empty or left over from a
        // previous state.
        waitFor("the default groups", () -> rows(screen).equals(DEFAULT_GROUPS));
        return screen;
    }

    /** The rows as shown: "name :[members]|" each. */
    static String rows(GroupSettingActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.groupstu);
        StringBuilder shown = new StringBuilder();
        // The adapter null check lets waitFor poll before the list is filled; in that case the
        // method returns an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            // Each row view is built fresh from the adapter instead of being read from the list's
            // children, so rows that are not attached still count.
            android.view.View row = list.getAdapter().getView(i, null, list);
            shown.append(((TextView) row.findViewById(R.id.groupname)).getText())
                    .append(((TextView) row.findViewById(R.id.groupmembers)).getText()).append('|');
        }
        return shown.toString();
    }

    @Test
    public void listsSwitchesAddsAndDeletesGroups() throws Exception {
        final GroupSettingActivity screen = open();

        screen.findViewById(R.id.temgroup).performClick();
        // With no temporary groups, all four students sit in the ungrouped bucket.
        waitFor("no temporary groups", () -> rows(screen).equals("未分组 :[\"张三\",\"李四\",\"王五\",\"赵六\"]|"));
        screen.findViewById(R.id.defgroup).performClick();
        waitFor("the default groups again", () -> rows(screen).equals(DEFAULT_GROUPS));

        screen.findViewById(R.id.addgroup).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.groupname)).setText("第三组");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // replace splices the new, empty group in just ahead of the ungrouped bucket, where the
        // screen is expected to list it.
        waitFor("the new group", () -> rows(screen).equals(DEFAULT_GROUPS.replace("未分组", "第三组 :[]|未分组")));

        // Long-press 第一组 and choose delete from its menu: 张三 is ungrouped again.
        ListView list = (ListView) screen.findViewById(R.id.groupstu);
        list.showContextMenuForChild(list.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The deleted group's member is added back at the head of the ungrouped list, and the
        // added group keeps its place.
        waitFor("the group deleted", () -> rows(screen)
                .equals("第二组 :[\"李四\"]|第三组 :[]|未分组 :[\"张三\",\"王五\",\"赵六\"]|"));
    }
}
