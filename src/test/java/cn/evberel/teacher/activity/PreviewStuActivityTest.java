/*
 * Checks the student-answer screens opened from a lesson's student lists, mainly the preview
 * screen. stuRow builds the JSON row that a student list passes as an intent extra, taking the
 * names from the stub's users table. pages turns a ViewPager one page at a time and collects text
 * by walking the view tree. find locates an EditText by its hint, and answer looks up a student's
 * stored answer to an item. The tests cover the rendered items, audio playback, recreation, the
 * no-data toast, and sending an audit as a picture or as text.
 */
package cn.evberel.teacher.activity;

import static cn.evberel.teacher.AppTestSupport.service;
import static cn.evberel.teacher.AppTestSupport.signIn;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.evberel.stub.StubService;
import cn.evberel.teacher.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreviewStuActivityTest {

    /** The student row of teaPreviewStus/teaAfterStus that opens the screen. */
    static Intent stuRow(StubService service, Class<? extends Activity> screen, String extra, String lessonId, String uId)
            throws Exception {
        JSONObject user = service.find("users", "id", uId);
        // Only the names come from the user row; the counts and rates are fixed values.
        JSONObject row = new JSONObject().put("uId", uId).put("lessonId", lessonId).put("username", user.getString("name"))
                .put("usertruename", user.getString("truename")).put("starttime", "2026-12-14 7:00:00")
                .put("lessonitemtotal", "8").put("lessonitemStutotal", "8").put("stucorrect1", 0.6).put("stucorrect2", 0.8);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, row.toString());
    }

    /** Waits for the pages, turns to each one and returns the text of all pages seen, checked buttons as [x]. */
    static String pages(final ViewPager pager) throws Exception {
        waitFor("the items", () -> pager.getAdapter() != null);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Selecting each page and running the looper briefly lets the adapter build that page
            // before its text is read.
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Text is read from the whole pager, so neighbouring pages the pager keeps are read
            // again on later turns. The result may repeat text but contains every page.
            text(pager, all);
        }
        return all.toString();
    }

    static void text(View v, StringBuilder all) {
        // The checked mark is written before the text, so a checked option reads as [x] followed
        // by its label.
        if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) {
            all.append("[x]");
        }
        if (v instanceof TextView) {
            all.append(((TextView) v).getText()).append('\n');
        }
        // Recurses depth-first in child order; the loop condition also serves as the ViewGroup
        // type check.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            text(((ViewGroup) v).getChildAt(i), all);
        }
    }

    static View find(View v, String hint) {
        // String.valueOf turns a missing hint into the text "null", so equals never receives null.
        if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        // Returns null when no EditText in the subtree has that hint.
        return null;
    }

    /**
     * Returns the answer to itemId whose scoreId matches, or null when none does. JSON errors are
     * rethrown unchecked so the method can run inside waitFor lambdas.
     */
    static JSONObject answer(StubService service, String itemId, int scoreId) {
        try {
            for (JSONObject a : service.where("answers", "itemId", itemId)) {
                if (a.getInt("scoreId") == scoreId) {
                    return a;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    @Test
    public void previewShowsEachItemWithTheStudentsAnswerAndTheRightAnswerAndTheDialogReplays() throws Exception {
        signIn();
        StubService service = service();
        PreviewStuActivity a = Robolectric.buildActivity(PreviewStuActivity.class,
                stuRow(service, PreviewStuActivity.class, "previewstu", "101", "2001")).setup().get();

        String all = pages(a.mPager);
        // Student 2001 has eight items in lesson 101, one page each.
        assertEquals(8, a.mPager.getAdapter().getCount());
        for (String s : new String[] { "张三 预习", "[x]朱自清", "[B]", "[x]确定", "《春》描绘了哪几幅春景图？", "春草图、春花图、春风图、春雨图\n",
                "春草图、春花图、春风图、春雨图、迎春图", "87.0 分", "甲：盼望着，盼望着，东风来了。", "第2题. “东风”指什么？", "表达急切的心情",
                "强调盼春的急切心情", "《春》的作者是___，字佩弦。", "[x]春草", "[A, B, D]", "第1题. 小草偷偷地从土里___出来。", "[钻]", "[绿绿]" }) {
            // Each expected string may appear either in the pages or as the whole title.
            assertTrue(s, all.contains(s) || a.tv_title.getText().toString().equals(s));
        }

        final int[] written = new int[1];
        // Adds up the bytes the screen writes to AudioTrack, so the end of playback can be
        // detected.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written[0] += data.length);
        // Page 2 holds the dialog item with its speech and play buttons.
        a.mPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        a.mPager.findViewById(R.id.dialog_single_tts).performClick();
        a.mPager.findViewById(R.id.dialog_single_player).performClick();
        // 张三's recording, fetched from the service's site.
        int size = StubService.class.getResourceAsStream("/upload/audio/reading.pcm").readAllBytes().length;
        waitFor("the recording to play", () -> written[0] == size);
    }

    @Test
    public void aTurnedScreenShowsTheItemsAgain() throws Exception {
        signIn();
        ActivityController<PreviewStuActivity> screen = Robolectric.buildActivity(PreviewStuActivity.class,
                stuRow(service(), PreviewStuActivity.class, "previewstu", "101", "2001")).setup();
        waitFor("the pages", () -> screen.get().mPager.getAdapter() != null);
        // recreate rebuilds the activity as a rotation would, and the new instance must load its
        // pages again.
        screen.recreate();
        assertTrue(pages(screen.get().mPager).contains("《春》描绘了哪几幅春景图？"));
    }

    @Test
    public void aStudentWithNoItemsGetsNoDataMessage() throws Exception {
        signIn();
        // This student has no items in lesson 102.
        Robolectric.buildActivity(PreviewStuActivity.class, stuRow(service(), PreviewStuActivity.class, "previewstu", "102", "2001")).setup();
        waitFor("the message", () -> "没有数据.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAuditAsTextOrPictureReachesTheServiceAndShowsOnReopening() throws Exception {
        signIn();
        final StubService service = service();
        Intent row = stuRow(service, PreviewStuActivity.class, "previewstu", "101", "2001");
        PreviewStuActivity a = Robolectric.buildActivity(PreviewStuActivity.class, row).setup().get();
        waitFor("the pages", () -> a.mPager.getAdapter() != null);
        // The short idle lets the pager build the neighbouring page that holds the input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Page 1, the subjective item, is built beside page 0.
        ViewGroup input = (ViewGroup) find(a.mPager, "输入批复意见").getParent();
        // The buttons sit in the last child of the input's parent: child 0 submits text and child
        // 2 picks a picture.
        ViewGroup buttons = (ViewGroup) input.getChildAt(input.getChildCount() - 1);

        // A picked picture whose provider gives no file path, then a crop that gives no picture back.
        buttons.getChildAt(2).performClick(); // 图片
        ShadowActivity sa = shadowOf(a);
        Uri picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/9");
        RoboCursor noPath = new RoboCursor();
        noPath.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        noPath.setResults(new Object[][] { { "spring.jpg" } });
        shadowOf(a.getContentResolver()).setCursor(picked, noPath);
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked Uri has no file path, so the screen shows the cant_find_pictures toast.
        assertEquals(a.getString(R.string.cant_find_pictures), ShadowToast.getTextOfLatestToast());
        // The crop that starts anyway returns no data extra, so no audit is sent from this
        // attempt.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());

        buttons.getChildAt(2).performClick(); // 图片
        // A file Uri has a path, so the screen goes on to a crop whose result carries the bitmap
        // in the data extra.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/spring.jpg")));
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // The uploaded picture is stored in the audit as JSON whose img field starts with http:.
        waitFor("the picture audit", () -> answer(service, "401", 1).optString("audit").contains("\"img\":\"http:"));

        ((EditText) find(input, "输入批复意见")).setText("写得很好");
        buttons.getChildAt(0).performClick(); // 提交
        // The text audit replaces the picture audit, and the stored JSON holds only a text field.
        waitFor("the text audit", () -> "{\"text\":\"写得很好\"}".equals(answer(service, "401", 1).optString("audit")));
        // The auditor recorded is the signed-in teacher's name.
        assertEquals("王老师", answer(service, "401", 1).getString("auditor"));

        // A fresh screen built from the same intent reads the audit back from the service.
        PreviewStuActivity again = Robolectric.buildActivity(PreviewStuActivity.class, row).setup().get();
        assertTrue(pages(again.mPager).contains("批复意见\n写得很好"));
    }
}
