package cn.evberel.teacher.activity;

import static cn.evberel.teacher.AppTestSupport.service;
import static cn.evberel.teacher.AppTestSupport.signIn;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.stub.StubService;
import cn.evberel.teacher.R;
import cn.evberel.teacher.event.EvtGetSendItemsData;

import com.easemob.chat.EMMessage;
import com.ypy.eventbus.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendLessonItemsActivityTest {
    /** Takes the send job's result, as the class tab does. */
    public static class ClassTab {
        EvtGetSendItemsData sent;

        public void onEventMainThread(EvtGetSendItemsData e) {
            sent = e;
        }
    }

    private final ClassTab tab = new ClassTab();

    /** Opens the class question screen from lesson 102's class tab. */
    private SendLessonItemsActivity open() throws Exception {
        signIn();
        EventBus.getDefault().register(tab);
        return Robolectric.buildActivity(SendLessonItemsActivity.class,
                SendItemsActivityTest.menuIntent(SendLessonItemsActivity.class, 1)).setup().get();
    }

    @After
    public void leaveTheTab() {
        EventBus.getDefault().unregister(tab);
    }

    @Test
    public void sendsA30SecondRaceToTheWholeClass() throws Exception {
        StubService service = service();
        SendLessonItemsActivity screen = open();
        ListView list = SendItemsActivityTest.questions(screen, 3);
        list.performItemClick(list.getChildAt(2), 2, 0);
        screen.findViewById(R.id.isselect).performClick();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("30");
        screen.findViewById(R.id.btn_ok).performClick();

        waitFor("the sent item", () -> tab.sent != null);
        ItemBase item = tab.sent.getItem();
        assertEquals("1 30 4", item.getAnswertype() + " " + item.getLimitsecond() + " " + item.getStustotal());
        EMMessage message = SendItemsActivityTest.chat("kt10");
        assertEquals("g1001 老师发课堂练习啦！限时30秒抢答，单选题", message.getTo() + " " + message.getBody().getMessage());
        assertEquals(item.toSendJsonString(), message.getStringAttribute("data", ""));
        JSONObject stored = service.find("items", "id", item.getId());
        assertEquals("102 21 5 [\"2001\",\"2002\",\"2003\",\"2004\"]", stored.getString("lessonId") + " "
                + stored.getString("unitdirId") + " " + stored.getString("qId") + " " + stored.get("uIds"));
    }

    @Test
    public void sendingWithNoneTickedGivesTheServicesError() throws Exception {
        open().findViewById(R.id.btn_ok).performClick();

        waitFor("the reply", () -> tab.sent != null);
        assertEquals("1 请选择题目", tab.sent.getResult_code() + " " + tab.sent.getResult_error());
    }
}
