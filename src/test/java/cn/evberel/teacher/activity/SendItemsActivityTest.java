package cn.evberel.teacher.activity;

import static cn.evberel.teacher.AppTestSupport.service;
import static cn.evberel.teacher.AppTestSupport.signIn;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.ListView;

import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.stub.StubService;
import cn.evberel.teacher.R;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendItemsActivityTest {

    /** The Intent lesson 102's menu sends from the tab of the index. */
    static Intent menuIntent(Class<?> screen, int index) {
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
        waitFor("the questions", () -> list.getCount() == 1 + rows && list.getChildCount() > 2);
        return list;
    }

    /** The last chat message sent, once it has the action. */
    static EMMessage chat(String action) throws Exception {
        waitFor("the " + action + " message", () -> {
            List<EMMessage> sent = EMChatManager.getInstance().getSentMessages();
            return !sent.isEmpty() && sent.get(sent.size() - 1).getStringAttribute("action", "").equals(action);
        });
        List<EMMessage> sent = EMChatManager.getInstance().getSentMessages();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void sendsTwoPreviewQuestionsToAGroupWithAnEndTime() throws Exception {
        signIn();
        StubService service = service();
        SendItemsActivity screen = Robolectric.buildActivity(SendItemsActivity.class, menuIntent(SendItemsActivity.class, 0))
                .setup().get();
        ListView list = questions(screen, 3);
        list.getChildAt(1).findViewById(R.id.qId).performClick();
        list.getChildAt(2).findViewById(R.id.qId).performClick();
        SelectGroupsActivityTest.pickGroup(screen, 1);
        screen.findViewById(R.id.endtime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 11, 20);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 5);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.btn_ok).performClick();

        EMMessage message = chat("yx00");
        assertEquals("g1001 102", message.getTo() + " " + message.getStringAttribute("lessonId", ""));
        StringBuilder items = new StringBuilder();
        for (JSONObject item : service.where("items", "lessonId", "102")) {
            if (item.getString("unitdirId").equals("20")) items.append(item.getString("unitdirId")).append(item.getString("qId")).append(item.get("uIds"))
                    .append(item.getString("endtime")).append('|');
        }
        assertEquals("201[\"2002\"]2026-12-20 18:5|202[\"2002\"]2026-12-20 18:5|", items.toString());
        StringBuilder scores = new StringBuilder();
        for (JSONObject score : service.where("scores", "lessonId", "102")) {
            if (score.getString("unitdirId").equals("20")) scores.append(score.getString("uId"));
        }
        assertEquals("2002", scores.toString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("0 20", shadowOf(screen).getResultIntent().getIntExtra("index", -1) + " "
                + shadowOf(screen).getResultIntent().getStringExtra("unitdirId"));
    }
}
