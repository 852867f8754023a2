/*
 * Exercises the lesson screen's four tabs, its menu switches and its courseware upload under
 * Robolectric, with the stub service behind AppTestSupport as the data source. Helpers open a
 * lesson from the main screen's lessons tab, switch to a tab and wait for its list, read one text
 * from a row, and tap a popup-menu entry. The tests then check started intents, download requests,
 * toasts, sent chat messages and the stub's tables. Loading runs in background jobs, so checks on
 * loaded lists first wait on the list count or on the job queue draining. The shadow for
 * DownloadManager.Request is registered for the whole class through @Config.
 */
package cn.evberel.teacher.activity;

import static cn.evberel.teacher.AppTestSupport.drag;
import static cn.evberel.teacher.AppTestSupport.service;
import static cn.evberel.teacher.AppTestSupport.signIn;
import static cn.evberel.teacher.AppTestSupport.tabList;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LessonActivityTest.LegacyStorageRequest.class)
public class LessonActivityTest {

    /** A download into a folder of the app's own, as a device allows an app that targets SDK 22. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * Robolectric fills this with the real Request that the shadow wraps, so the overridden
         * method can return it for chaining.
         */
        @RealObject
        private DownloadManager.Request request;

        /**
         * Replaces the real method with one that does nothing and returns the same request, so the
         * caller's builder chain goes on without touching storage.
         */
        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            return request;
        }
    }

    /** Opens a lesson from the main screen's lessons tab (row 1: lesson 101, row 2: 102). */
    public static LessonActivity open(int row) throws Exception {
        MainActivity main = signIn();
        // The list header sits at position 0, so row 1 is the first lesson. The click starts
        // LessonActivity, and its intent is taken from the main activity's queue of started
        // activities.
        tabList(main, 1).performItemClick(null, row, 0);
        return Robolectric.buildActivity(LessonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Shows a tab and returns its list once it has rows. */
    public static ListView tab(LessonActivity lesson, int index) throws InterruptedException {
        // The tab buttons and the pages in tab_container share one index order, so index selects
        // both the button and the page.
        lesson.findViewById(new int[] { R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3 }[index]).performClick();
        ViewGroup tabs = (ViewGroup) lesson.findViewById(R.id.tab_container);
        ListView list = ((PullToRefreshListView) tabs.getChildAt(index).findViewById(R.id.pull_refresh_list))
                .getRefreshableView();
        // The count must be more than one because position 0 is the pull-to-refresh header; a list
        // with only the header counts as not yet loaded.
        waitFor("the rows of tab " + index, () -> list.getAdapter() != null && list.getCount() > 1);
        return list;
    }

    public static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Opens the lesson menu and taps one of its entries. */
    static void menu(LessonActivity lesson, int entry) {
        lesson.findViewById(R.id.btn_menu).performClick();
        // The menu is a PopupWindow, not a dialog, so the latest one is taken from the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
    }

    @Test
    public void previewTabListsTheStudentsProgressAndOpensAStudentsAnswers() throws Exception {
        LessonActivity lesson = open(1);
        assertEquals(1, lesson.getCurrentTabIndex());
        ListView list = tab(lesson, 0);
        // The count is the header plus four students.
        assertEquals(1 + 4, list.getCount());
        assertEquals("张三", text(list, 1, R.id.name));
        // The backreference \1 requires both numbers to be equal: 进度：8/8 passes, while 进度：7/8
        // fails.
        assertTrue(text(list, 1, R.id.processlabel), text(list, 1, R.id.processlabel).matches("进度：(\\d+)/\\1"));

        list.performItemClick(null, 1, 0);
        Intent opened = shadowOf(lesson).getNextStartedActivity();
        assertEquals(PreviewStuActivity.class.getName(), opened.getComponent().getClassName());
        // The student row travels in the intent as a JSON string, and its uId shows which student
        // was tapped.
        assertEquals("2001", new JSONObject(opened.getStringExtra("previewstu")).getString("uId"));
    }

    @Test
    public void homeworkTabListsTheStudentsAndOpensAStudentsAnswers() throws Exception {
        LessonActivity lesson = open(1);
        ListView list = tab(lesson, 2);
        // Position 2 is the second student, because the header takes position 0.
        assertEquals("李四", text(list, 2, R.id.name));
        list.performItemClick(null, 2, 0);
        Intent opened = shadowOf(lesson).getNextStartedActivity();
        assertEquals(AfterStuActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2002", new JSONObject(opened.getStringExtra("afterstu")).getString("uId"));
    }

    @Test
    public void homeworkTabPulledUpAfterAnEmptyFirstPageShowsTheStudentAndEndsTheRefresh() throws Exception {
        LessonActivity lesson = open(2);
        lesson.findViewById(R.id.tab2).performClick();
        // An empty job queue means the first page request has finished. If the score were inserted
        // earlier, it would show on the first page instead of through the pull.
        waitFor("the first pages", () -> MyApplication.getInstance().getJobManager().count() == 0);
        ListView list = ((PullToRefreshListView) ((ViewGroup) lesson.findViewById(R.id.tab_container)).getChildAt(2)
                .findViewById(R.id.pull_refresh_list)).getRefreshableView();

        // Adds a score row for student 2001 in lesson 102 straight into the stub table, where the
        // next page request will read it.
        service().table("scores").put(new JSONObject().put("id", 17).put("lessonId", "102").put("unitdirId", "22")
                .put("uId", "2001").put("status", 0).put("starttime", "2026-12-16 09:00:00").put("endtime", ""));
        drag(list, -200);
        // The count is the header plus the one new student.
        waitFor("the student", () -> list.getAdapter() != null && list.getCount() == 1 + 1);
        assertEquals("张三", text(list, 1, R.id.name));
        // The header row, which says 正在加载... while a refresh is under way.
        assertEquals("上拉加载更多", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString().split("\n")[0]);
    }

    @Test
    public void classTabListsTheItemsAndAnItemShowsEveryStudentsAnswer() throws Exception {
        LessonActivity lesson = open(2);
        ListView list = tab(lesson, 1);
        assertEquals("单选题", text(list, 1, R.id.typename));
        assertEquals("完成人数：2/4", text(list, 1, R.id.count));

        list.performItemClick(null, 1, 0);
        ActivityController<LessonItemStuAnswersActivity> screen = Robolectric.buildActivity(LessonItemStuAnswersActivity.class,
                shadowOf(lesson).getNextStartedActivity()).setup();
        // The job queue is drained first, so the recreation below happens only after the first
        // load has completed.
        waitFor("the answers", () -> MyApplication.getInstance().getJobManager().count() == 0);
        // Turned, the screen builds its page again.
        LessonItemStuAnswersActivity answers = screen.recreate().get();
        ViewGroup rows = (ViewGroup) answers.findViewById(R.id.item_container_stusanswer);
        // rows comes from the recreated instance and holds one child per student in the class,
        // four here.
        waitFor("every student's answer", () -> rows != null && rows.getChildCount() == 4);
        View stat = answers.findViewById(R.id.item_container_stat);
        // Participation counts the students who answered out of the class size, 2 of 4 here.
        assertEquals("参与：2/4", ((TextView) stat.findViewById(R.id.item_count)).getText().toString());
        assertEquals("正确率：50%", ((TextView) stat.findViewById(R.id.item_correct)).getText().toString());
        assertEquals("张三", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void coursewareTabOpensADocOnTheDeviceAndRequestsOneThatIsNot() throws Exception {
        LessonActivity lesson = open(1);
        ListView list = tab(lesson, 3);
        assertEquals("[课件]春.ppt", text(list, 1, R.id.title));
        // Creates an empty file where the second row's audio doc is looked for, so that row counts
        // as already on the device.
        File onDevice = new File(Environment.getExternalStoragePublicDirectory("/xer"), "春朗读.mp3");
        onDevice.getParentFile().mkdirs();
        new FileWriter(onDevice).close();

        // Row 2 has a local copy, so tapping it opens that file with ACTION_VIEW instead of
        // downloading it.
        list.performItemClick(null, 2, 0);
        Intent view = shadowOf(lesson).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(onDevice).getPath(), view.getData().getPath());

        // Row 1 has no local copy, so tapping it queues exactly one download, for the doc's path
        // under the service site.
        list.performItemClick(null, 1, 0);
        DownloadManager downloads = (DownloadManager) lesson.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse(SvcConst.URL_SITE + "/upload/docs/chun.ppt"),
                shadowOf(shadowOf(downloads).getRequest(0)).getUri());
    }

    @Test
    public void theSwitchesChangeTheLessonsStatusAndTheClassSwitchSendsTheNotices() throws Exception {
        LessonActivity lesson = open(2);
        // Messages sent before this point are counted, so the later checks only look at messages
        // this test caused.
        int sent = EMChatManager.getInstance().getSentMessages().size();

        menu(lesson, R.id.statusbar1);
        // The preview switch clears previewon in the stub's lesson row and sends no chat notice.
        waitFor("preview off", () -> "0".equals(lessonFlag("102", "previewon")));
        assertEquals(sent, EMChatManager.getInstance().getSentMessages().size());

        // The class switch is pressed twice, turning it off and then on, and each press sends one
        // notice.
        menu(lesson, R.id.statusbar2);
        waitFor("class off", () -> "0".equals(lessonFlag("102", "startingon")));
        menu(lesson, R.id.statusbar2);
        waitFor("class on", () -> "1".equals(lessonFlag("102", "startingon")));
        List<EMMessage> messages = EMChatManager.getInstance().getSentMessages();
        assertEquals(sent + 2, messages.size());
        // The notices arrive in press order: first the action from the off press, then the one
        // from the on press, which is addressed to g1001.
        assertEquals("kt01", messages.get(sent).getStringAttribute("action", null));
        assertEquals("kt00", messages.get(sent + 1).getStringAttribute("action", null));
        assertEquals("g1001", messages.get(sent + 1).getTo());
    }

    /**
     * Reads one field of a lesson row from the stub and wraps checked JSON failures, so the method
     * can be used inside a waitFor lambda.
     */
    static String lessonFlag(String lessonId, String flag) {
        try {
            return service().find("lessons", "lessonId", lessonId).getString(flag);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void anUploadedFileIsAddedToTheCourseware() throws Exception {
        LessonActivity lesson = open(1);
        ListView list = tab(lesson, 3);
        // A picked file that can't be read is not stored, so no doc is added for it.
        File gone = File.createTempFile("gone", ".doc");
        // Deleting the temp file leaves a Uri that points to a file that no longer exists.
        gone.delete();
        menu(lesson, R.id.submitques);
        // The menu entry starts a picker for a result, and answering that request with the missing
        // file hands it back as if it had been picked.
        shadowOf(lesson).receiveResult(shadowOf(lesson).getNextStartedActivityForResult().intent, LessonActivity.RESULT_OK,
                new Intent().setData(Uri.fromFile(gone)));
        // A failed read shows the connect-failure toast and adds no row.
        waitFor("the failed upload", () -> lesson.getString(R.string.connect_failuer_toast).equals(ShadowToast.getTextOfLatestToast()));
        File file = File.createTempFile("lesson-plan", ".doc");

        menu(lesson, R.id.submitques);
        Intent chooser = shadowOf(lesson).getNextStartedActivityForResult().intent;
        shadowOf(lesson).receiveResult(chooser, LessonActivity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The count is the header, the two existing docs and the uploaded file.
        waitFor("the new doc", () -> list.getCount() == 1 + 3);
        assertEquals("[课件]" + file.getName(), text(list, 3, R.id.title));

        // The system's document picker: a content Uri whose provider has no file path, only a name.
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        row.setResults(new Object[][] { { "教案.txt" } });
        // The cursor answers the screen's query for the picked Uri's display name, and the doc's
        // title is taken from that name.
        shadowOf(lesson.getContentResolver()).setCursor(picked, row);
        byte[] content = "春 教案".getBytes(UTF_8);
        // These are the bytes the screen gets when it reads the picked document to store it.
        shadowOf(lesson.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(content));
        menu(lesson, R.id.submitques);
        shadowOf(lesson).receiveResult(shadowOf(lesson).getNextStartedActivityForResult().intent, LessonActivity.RESULT_OK,
                new Intent().setData(picked));
        waitFor("the picked doc", () -> list.getCount() == 1 + 4);
        assertEquals("[课件]教案.txt", text(list, 4, R.id.title));
        // The stub saves the uploaded doc with a URL in filepath. The wait below fetches that URL
        // until its bytes match, because storing can finish after the row appears.
        String url = service().where("docs", "title", "教案.txt").get(0).getString("filepath");
        waitFor("the stored copy", () -> {
            try (InputStream in = new URL(url).openStream()) {
                return Arrays.equals(content, in.readAllBytes());
            } catch (IOException notYet) {
                return false;
            }
        });

        // The new doc has no local copy, so tapping it requests a download from the stored URL; it
        // is the first download request in this test, hence index 0.
        list.performItemClick(null, 4, 0);
        DownloadManager downloads = (DownloadManager) lesson.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(url), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        // No doc row exists for the file that could not be read.
        assertTrue(service().where("docs", "title", gone.getName()).isEmpty());
    }
}
