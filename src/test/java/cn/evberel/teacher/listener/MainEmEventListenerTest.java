/*
 * Feeds chat messages into the chat manager as if received, then checks what the app does with
 * them. A class answer updates the class tab counts and the open answer page. A plain text message
 * raises a notification. The answer helper builds the answer message from a student's stored
 * score.
 */
package cn.evberel.teacher.listener;

import static cn.evberel.teacher.AppTestSupport.service;
import static cn.evberel.teacher.AppTestSupport.signIn;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.evberel.teacher.R;
import cn.evberel.teacher.activity.LessonActivity;
import cn.evberel.teacher.activity.LessonActivityTest;
import cn.evberel.teacher.activity.LessonItemStuAnswersActivity;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainEmEventListenerTest {

    /** A student's answer to a class item, as the chat delivers it. */
    static void answer(String lessonId, String uId, String useranswer) throws Exception {
        // The loop keeps the last score row of the student for lesson 102, unit 21, whatever
        // lessonId is passed, so the message always names that score.
        JSONObject score = null;
        for (JSONObject s : service().where("scores", "uId", uId)) {
            score = s.getString("lessonId").equals("102") && s.getString("unitdirId").equals("21") ? s : score;
        }
        // The chat sender is the same whatever uId is passed; only the score id and data tie the
        // answer to a student.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT, "stu2");
        message.setAttribute("action", "kt11");
        // The listener reads the action and this JSON. The end time given here is the one the page
        // is expected to show for the student.
        message.setAttribute("data", new JSONObject().put("chatroomId", "g1001").put("lessonId", lessonId)
                .put("itemId", "21").put("scoreId", score.getString("id")).put("useranswer", useranswer)
                .put("correct", "1").put("endtime", "2026-12-16 08:12:00").toString());
        EMChatManager.getInstance().receiveMessage(message);
    }

    static String text(ViewGroup view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aStudentsAnswerUpdatesTheClassTabAndTheOpenAnswerPage() throws Exception {
        LessonActivity lesson = LessonActivityTest.open(2);
        ListView classTab = LessonActivityTest.tab(lesson, 1);
        classTab.performItemClick(null, 1, 0);
        LessonItemStuAnswersActivity page = Robolectric.buildActivity(LessonItemStuAnswersActivity.class,
                shadowOf(lesson).getNextStartedActivity()).setup().get();
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.item_container_stusanswer);
        // Answers are sent only once all four rows exist, so the page's update is checked against
        // a loaded list.
        waitFor("every student's answer", () -> rows.getChildCount() == 4);

        // This answer names lesson 101, and the count stays at 2 of 4, so it leaves lesson 102's
        // item unchanged.
        answer("101", "2002", "[\"A\"]");
        assertEquals("完成人数：2/4", LessonActivityTest.text(classTab, 1, R.id.count));

        // The same answer naming lesson 102 raises the count to 3 of 4.
        answer("102", "2002", "[\"A\"]");
        assertEquals("完成人数：3/4", LessonActivityTest.text(classTab, 1, R.id.count));
        // 67% matches two of three, rounded.
        assertEquals("正确率：67%", LessonActivityTest.text(classTab, 1, R.id.stucorrect));
        ViewGroup stat = (ViewGroup) page.findViewById(R.id.item_container_stat);
        assertEquals("参与：3/4", text(stat, R.id.item_count));
        // 李四 now shows, third by answer time, with the new answer and time.
        ViewGroup row = (ViewGroup) rows.getChildAt(2);
        assertEquals("李四 2026-12-16 08:12:00", text(row, R.id.name) + " " + text(row, R.id.endtime));
        // The answer array shows without its quotes.
        assertEquals("答：[A]", text((ViewGroup) row.findViewById(R.id.answer), R.id.item_text));
    }

    @Test
    public void aPlainMessageShowsANotification() throws Exception {
        signIn();
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT, "stu1");
        message.addBody(new TextMessageBody("老师，我有问题"));
        EMChatManager.getInstance().receiveMessage(message);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's text joins sender and message body with ": ".
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("stu1: 老师，我有问题", shadowOf(shown).getContentText().toString());
    }
}
