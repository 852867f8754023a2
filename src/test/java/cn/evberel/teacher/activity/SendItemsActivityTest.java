/*
 * Tests the screen that sends lesson questions to chosen groups, and checks that every send and
 * group screen drops its event-bus registration once destroyed. Helpers build the menu intent,
 * wait for the question list, and wait for the last chat message with a given action; other test
 * classes reuse them. The end-to-end test starts at a lesson tab, ticks questions, picks a group,
 * and fills the date and time dialogs. It then submits and checks the chat message and the stored
 * items. Last, it hands the result back and checks the preview tab.
 */
package cn.evberel.teacher.activity;

import static cn.evberel.teacher.AppTestSupport.service;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.ListView;

import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.teacher.AppTestSupport;
import cn.evberel.teacher.R;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.ypy.eventbus.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendItemsActivityTest {

    /** The Intent lesson 102's menu sends from the tab of the index. */
    static Intent menuIntent(Class<?> screen, int index) {
        // A screen built from this intent sees the chat room, catalog, lesson 102, the given tab
        // index and the class, without being opened from the lesson's menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("chatroomId", "g1001");
        intent.putExtra("catalogId", "01010101");
        intent.putExtra("lessonId", "102");
        intent.putExtra("index", index);
        intent.putExtra("claszId", "C01");
        return intent;
    }

    /** The question list once its rows (after the header) show. */
    static ListView questions(Activity screen, int rows) throws Exception {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        // The count includes the header row, so three questions give a count of 4. More than two
        // children means the header and at least two question rows are laid out, enough for
        // callers to click children 1 and 2.
        waitFor("the questions", () -> list.getCount() == 1 + rows && list.getChildCount() > 2);
        return list;
    }

    /** The last chat message sent, once it has the action. */
    static EMMessage chat(String action) throws Exception {
        // Sending happens off the test thread, so the sent list is polled until its last entry
        // carries the action. The empty-string default means messages without an action never
        // match.
        waitFor("the " + action + " message", () -> {
            List<EMMessage> sent = EMChatManager.getInstance().getSentMessages();
            return !sent.isEmpty() && sent.get(sent.size() - 1).getStringAttribute("action", "").equals(action);
        });
        List<EMMessage> sent = EMChatManager.getInstance().getSentMessages();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void sendsTwoPreviewQuestionsToAGroupWithAnEndTimeAndThePreviewTabShowsThem() throws Exception {
        LessonActivity lesson = LessonActivityTest.open(2);
        lesson.findViewById(R.id.tab0).performClick();
        LessonActivityTest.menu(lesson, R.id.submitques);
        ShadowActivity.IntentForResult started = shadowOf(lesson).getNextStartedActivityForResult();
        SendItemsActivity screen = Robolectric.buildActivity(SendItemsActivity.class, started.intent).setup().get();
        ListView list = questions(screen, 3);
        // Child 0 is the header, so children 1 and 2 are the first two questions.
        list.getChildAt(1).findViewById(R.id.qId).performClick();
        list.getChildAt(2).findViewById(R.id.qId).performClick();
        SelectGroupsActivityTest.pickGroup(screen, 1);
        screen.findViewById(R.id.endtime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so 11 is expected back as month 12 in the stored end
        // time.
        date.updateDate(2026, 11, 20);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Confirming the date opens the time picker, which may appear only after the click
        // returns.
        waitFor("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minute 5 is expected back unpadded, as "18:5", in the stored end time.
        time.updateTime(18, 5);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // The lesson is moved off the preview tab before submitting, so the tab index 0 checked
        // later can only come from the reply.
        lesson.findViewById(R.id.tab1).performClick();
        screen.findViewById(R.id.btn_ok).performClick();

        EMMessage message = chat("yx00");
        assertEquals("g1001 102", message.getTo() + " " + message.getStringAttribute("lessonId", ""));
        StringBuilder items = new StringBuilder();
        // Only rows of unit 20 are collected, each as question id, student ids and end time
        // joined. Both ticked questions carry the same single student of the picked group and the
        // same end time.
        for (JSONObject item : service().where("items", "lessonId", "102")) {
            if (item.getString("unitdirId").equals("20")) items.append(item.getString("qId")).append(item.get("uIds"))
                    .append(item.getString("endtime")).append('|');
        }
        assertEquals("1[\"2002\"]2026-12-20 18:5|2[\"2002\"]2026-12-20 18:5|", items.toString());

        // The reply takes the lesson screen to the preview tab, which lists the group's student.
        shadowOf(lesson).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(0, lesson.getCurrentTabIndex());
        ListView preview = LessonActivityTest.tab(lesson, 0);
        // One header row plus the group's one student.
        assertEquals(1 + 1, preview.getCount());
        // The progress total of 2 matches the two questions sent, none answered yet.
        assertEquals("李四 进度：0/2", LessonActivityTest.text(preview, 1, R.id.name) + " "
                + LessonActivityTest.text(preview, 1, R.id.processlabel));
    }

    @Test
    public void aClosedSendOrGroupScreenNoLongerTakesEvents() throws Exception {
        AppTestSupport.signIn();
        for (Class<? extends Activity> screen : Arrays.asList(SendItemsActivity.class, SendLessonItemsActivity.class,
                SelectGroupsActivity.class, GroupSettingActivity.class)) {
            // Each screen is taken through its whole lifecycle to destroy; one still registered
            // after that would keep receiving events while closed.
            Activity closed = Robolectric.buildActivity(screen, menuIntent(screen, 1)).setup().pause().stop().destroy().get();
            // The simple class name is the failure message, so a failing assertion names the
            // screen.
            assertFalse(screen.getSimpleName(), EventBus.getDefault().isRegistered(closed));
        }
    }
}
