/*
 * Covers the course lessons screen: listing a course's lessons, adding one through a dialog with
 * catalog, date and time pickers, renaming, deleting, and showing a service error as a toast.
 * openCourse opens the first course from the main screen's courses tab. It hands the activity back
 * through a one-element array, since its return value is the list. row joins six label texts with
 * bars, so a whole row compares as one string. menu long-presses a row to reach its delete or edit
 * entry.
 */
package cn.evberel.teacher.activity;

import static cn.evberel.teacher.AppTestSupport.service;
import static cn.evberel.teacher.AppTestSupport.signIn;
import static cn.evberel.teacher.AppTestSupport.tabList;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.teacher.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonsActivityTest {

    /** Opens the first course from the main screen, once its lessons show. */
    static ListView openCourse(LessonsActivity[] screen) throws Exception {
        MainActivity main = signIn();
        tabList(main, 0).performItemClick(null, 1, 0);
        screen[0] = Robolectric.buildActivity(LessonsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        ListView list = ((PullToRefreshListView) screen[0].findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The count is the header plus the course's four lessons.
        waitFor("the lessons", () -> list.getAdapter() != null && list.getCount() == 1 + 4);
        return list;
    }

    /** A row's catalog, name, start time, status and counts, as shown. */
    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] { R.id.catalogtitle, R.id.starttime, R.id.startingon, R.id.attendelabel,
                R.id.prefinishedlabel, R.id.aftfinishedlabel }) {
            shown.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        return shown.toString();
    }

    /** Long-presses a row and picks a context-menu entry: 0 delete, 1 edit. */
    static void menu(ListView list, int position, int entry) {
        // setSelection followed by a looper idle scrolls the row into view, because
        // showContextMenuForChild needs an attached child. That child is found by subtracting the
        // first visible position: position 3 with first visible 1 gives child 2.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
    }

    @Test
    public void listsAddsEditsAndDeletesACoursesLessons() throws Exception {
        LessonsActivity[] screen = new LessonsActivity[1];
        ListView list = openCourse(screen);
        // The start time is shown without zero padding, so eight o'clock reads 8:0.
        assertEquals("第一单元 春    春(第二课时)|2026-12-16 8:0|正上课|出席：3/4|预习：0/4|作业：0/4|", row(list, 2));

        // Add: a name, the third catalog of the course and a start time.
        screen[0].findViewById(R.id.iv_new_lesson).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.lessonname)).setText("阿长与山海经");
        add.findViewById(R.id.catalogname).performClick();
        // Tapping the catalog field loads the course's catalogs before a choice dialog appears, so
        // the test waits until a newer dialog replaces the add dialog as the latest.
        waitFor("the catalogs", () -> ShadowAlertDialog.getLatestAlertDialog() != add);
        // Item 2 is the course's third catalog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        add.findViewById(R.id.starttime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 11 appears as 12 in the row checked below.
        date.updateDate(2026, 11, 28);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Confirming the date opens the time picker next, and it may not be the latest dialog at
        // once.
        waitFor("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the new lesson", () -> list.getCount() == 1 + 5);
        // A new lesson has an empty status label and zero counts, and 9:05 shows unpadded as 9:5.
        assertEquals("第三单元 从百草园到三味书屋    阿长与山海经|2026-12-28 9:5||出席：0/4|预习：0/4|作业：0/4|", row(list, 5));

        // Edit another lesson's name only: its catalog and time stay.
        menu(list, 2, 1);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.lessonname)).setText("春(复习)");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the new name", () -> row(list, 2).equals("第一单元 春    春(复习)|2026-12-16 8:0|正上课|出席：3/4|预习：0/4|作业：0/4|"));

        // Entry 0 is delete, so removing row 3 leaves four lessons.
        menu(list, 3, 0);
        waitFor("the lesson gone", () -> list.getCount() == 1 + 4);
        assertEquals("第三单元 从百草园到三味书屋    从百草园到三味书屋|2026-12-21 8:0||出席：0/4|预习：0/4|作业：0/4|", row(list, 3));

        // Deleting the course's last lesson empties the list.
        String last = ((JSONObject) list.getAdapter().getItem(1)).getString("lessonId");
        JSONArray lessons = service().table("lessons");
        // Walks backwards so that removing an entry does not shift the indexes still to be
        // checked.
        for (int i = lessons.length() - 1; i >= 0; i--) {
            if (lessons.getJSONObject(i).getString("courseId").equals("1") && !lessons.getJSONObject(i).getString("lessonId").equals(last)) {
                lessons.remove(i);
            }
        }
        menu(list, 1, 0);
        // Only the header remains.
        waitFor("an empty list", () -> list.getCount() == 1);
    }

    @Test
    public void aServiceErrorShowsItsText() throws Exception {
        LessonsActivity[] screen = new LessonsActivity[1];
        ListView list = openCourse(screen);
        // The stub's first lesson row is removed while the list still shows it, so deleting row 1
        // fails with the service's own message.
        service().table("lessons").remove(0);

        menu(list, 1, 0);
        waitFor("the service's text", () -> "课时不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
