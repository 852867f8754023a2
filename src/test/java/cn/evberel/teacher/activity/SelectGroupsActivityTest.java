/*
 * Drives the group picker that a send screen opens for a result. A tap on select starts the
 * picker. A default group is ticked and submitted. The picker's result is then handed back to the
 * sender as a finished result. The returned JSON lists each group with its students' ids,
 * alongside the group ids as a string. The send-items test reuses this helper.
 */
package cn.evberel.teacher.activity;

import static cn.evberel.teacher.AppTestSupport.signIn;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.evberel.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectGroupsActivityTest {

    /** Taps the send screen's "select", ticks a default group, submits and hands the result back. */
    static Intent pickGroup(Activity sender, int position) throws Exception {
        sender.findViewById(R.id.select).performClick();
        // The picker is not started on its own under Robolectric, so the started intent is taken
        // from the sender's shadow and the picker is built with it.
        ShadowActivity.IntentForResult started = shadowOf(sender).getNextStartedActivityForResult();
        SelectGroupsActivity picker = Robolectric.buildActivity(SelectGroupsActivity.class, started.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.groupstu);
        // Rows load off the main flow, so the click waits for all three default groups; clicking
        // earlier would find no child at that position.
        waitFor("the default groups", () -> list.getChildCount() == 3);
        list.getChildAt(position).findViewById(R.id.groupId).performClick();
        picker.findViewById(R.id.btn_submit).performClick();
        // Passing the picker's code and intent back makes the sender run its result handling with
        // the chosen group, as the send test relies on.
        shadowOf(sender).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void returnsTheTickedGroupWithItsStudents() throws Exception {
        signIn();
        SendItemsActivity sender = Robolectric.buildActivity(SendItemsActivity.class,
                SendItemsActivityTest.menuIntent(SendItemsActivity.class, 0)).setup().get();

        Intent result = pickGroup(sender, 0);
        assertEquals("[{\"groupId\":\"1\",\"uIds\":[\"2001\"]}]", result.getStringExtra("groups"));
        assertEquals("1", result.getStringExtra("objectusers"));
    }
}
