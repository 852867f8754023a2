/*
 * Tests the screen that sends a question to the whole class during lesson 102. One test sends a
 * 30-second race and checks that it is stored, announced over chat, and shown on the class tab and
 * its answer page. Another sends with nothing ticked and expects the service's error as a toast. A
 * third pulls up while the service cannot be reached. Each test opens the lesson on its class tab
 * first, then opens this screen from the lesson menu.
 */
package cn.evberel.teacher.activity;

import static cn.evberel.teacher.AppTestSupport.drag;
import static cn.evberel.teacher.AppTestSupport.service;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;

import com.easemob.chat.EMMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendLessonItemsActivityTest {

    /** Opens the class question screen from lesson 102's menu on its class tab. */
    private static SendLessonItemsActivity open(LessonActivity lesson) {
        LessonActivityTest.menu(lesson, R.id.submitques);
        // This screen is started without asking for a result, so the plain next started activity
        // is taken rather than one for result.
        return Robolectric.buildActivity(SendLessonItemsActivity.class, shadowOf(lesson).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void sendsA30SecondRaceToTheWholeClass() throws Exception {
        LessonActivity lesson = LessonActivityTest.open(2);
        ListView classTab = LessonActivityTest.tab(lesson, 1);
        SendLessonItemsActivity screen = open(lesson);
        ListView list = SendItemsActivityTest.questions(screen, 3);
        // Position 0 is the header, so position 2 is the second question.
        list.performItemClick(list.getChildAt(2), 2, 0);
        screen.findViewById(R.id.isselect).performClick();
        screen.findViewById(R.id.audit2).performClick();
        screen.findViewById(R.id.audit1).performClick();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("30");
        // The 30 typed above comes back as the item's limit in seconds and in the chat text.
        screen.findViewById(R.id.btn_ok).performClick();

        // One new item row joins the existing one under the header, giving a count of 3.
        waitFor("the question at the top of the class tab", () -> classTab.getCount() == 1 + 2);
        ItemBase item = (ItemBase) classTab.getAdapter().getItem(1);
        // A student total of 4 matches the four student ids stored for the item below, that is,
        // the whole class.
        assertEquals("1 30 4", item.getAnswertype() + " " + item.getLimitsecond() + " " + item.getStustotal());
        EMMessage message = SendItemsActivityTest.chat("kt10");
        assertEquals("g1001 老师发课堂练习啦！限时30秒抢答，单选题", message.getTo() + " " + message.getBody().getMessage());
        // The chat data must equal the item's send JSON exactly, so the knowledge checked next is
        // read from that same payload.
        assertEquals(item.toSendJsonString(), message.getStringAttribute("data", ""));
        JSONObject knowledge = new JSONObject(message.getStringAttribute("data", "")).getJSONArray("knowledges").getJSONObject(0);
        assertEquals("k7 古诗词积累", knowledge.getString("id") + " " + knowledge.getString("content"));
        JSONObject stored = service().find("items", "id", item.getId());
        // The stored row ties lesson 102, unit 21 and question 5 to all four students.
        assertEquals("102 21 5 [\"2001\",\"2002\",\"2003\",\"2004\"] 0", stored.getString("lessonId") + " "
                + stored.getString("unitdirId") + " " + stored.getString("qId") + " " + stored.get("uIds") + " " + stored.get("audittype"));

        // Its answer page shows it as a 30-second race.
        classTab.performItemClick(null, 1, 0);
        LessonItemStuAnswersActivity answers = Robolectric.buildActivity(LessonItemStuAnswersActivity.class,
                shadowOf(lesson).getNextStartedActivity()).setup().get();
        TextView title = (TextView) answers.findViewById(R.id.item_container_head).findViewById(R.id.item_title);
        assertEquals("限时30秒抢答，单选题", title.getText().toString());
        ViewGroup rows = (ViewGroup) answers.findViewById(R.id.item_container_stusanswer);
        // One answer row per student of the class, so four in all.
        waitFor("its students", () -> rows.getChildCount() == 4);
    }

    @Test
    public void sendingWithNoneTickedShowsTheServicesErrorOnTheClassTab() throws Exception {
        LessonActivity lesson = LessonActivityTest.open(2);
        LessonActivityTest.tab(lesson, 1);
        // With nothing ticked, the toast expected is the service's own text.
        open(lesson).findViewById(R.id.btn_ok).performClick();

        waitFor("the service's text", () -> "请选择题目".equals(ShadowToast.getTextOfLatestToast()));
        // The lesson's other tabs are still loading; their replies must not outlive the test.
        waitFor("the loads", () -> MyApplication.getInstance().getJobManager().count() == 0);
    }

    @Test
    public void aPullUpThatCannotReachTheServiceSaysSoAndEndsTheRefresh() throws Exception {
        LessonActivity lesson = LessonActivityTest.open(2);
        LessonActivityTest.tab(lesson, 1);
        SendLessonItemsActivity screen = open(lesson);
        ListView list = SendItemsActivityTest.questions(screen, 3);
        // Waiting until the job queue is empty keeps the lesson's own loads from meeting the
        // downed service.
        waitFor("the lesson's loads", () -> MyApplication.getInstance().getJobManager().count() == 0);
        // From here every request fails, so the pull-up takes the failure path.
        service().down = true;
        // A negative drag pulls the list up, asking for the next page.
        drag(list, -200);
        waitFor("the failure", () -> screen.getString(R.string.connect_failuer_toast).equals(ShadowToast.getTextOfLatestToast()));
        // The header's first line is back to its idle pull-up text, which shows the refresh was
        // ended after the failure.
        assertEquals("上拉加载更多", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString().split("\n")[0]);
    }
}
