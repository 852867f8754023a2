/*
 * Checks the homework-answer screen opened on one student's row. Its pager should hold eight pages
 * whose text shows the chosen options, the written answer and the score. Closing the screen should
 * leave no scheduled task on the main looper. Both tests sign in first, so the screen's requests
 * run as the seed teacher.
 */
package cn.evberel.teacher.activity;

import static cn.evberel.teacher.AppTestSupport.service;
import static cn.evberel.teacher.AppTestSupport.signIn;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AfterStuActivityTest {

    @Test
    public void homeworkShowsTheStudentsAnswersOfTheHomeworkItems() throws Exception {
        signIn();
        AfterStuActivity a = Robolectric.buildActivity(AfterStuActivity.class,
                PreviewStuActivityTest.stuRow(service(), AfterStuActivity.class, "afterstu", "101", "2002")).setup().get();

        String all = PreviewStuActivityTest.pages(a.mPager);
        assertEquals(8, a.mPager.getAdapter().getCount());
        assertEquals("李四 作业", a.tv_title.getText().toString());
        // Each expected piece of text must appear somewhere in the pages' combined text; their
        // order does not matter.
        for (String s : new String[] { "[x]拟人", "[C]", "写了春天的景色", "70.0 分", "[x]比喻", "[x]夸张", "[A, B, D]", "[娃娃]" }) {
            assertTrue(s, all.contains(s));
        }
    }

    @Test
    public void theClockStopsWhenTheScreenCloses() throws Exception {
        signIn();
        ActivityController<AfterStuActivity> screen = Robolectric.buildActivity(AfterStuActivity.class,
                PreviewStuActivityTest.stuRow(service(), AfterStuActivity.class, "afterstu", "101", "2002")).setup();
        waitFor("the pages", () -> screen.get().mPager.getAdapter() != null);
        // Drives the full shutdown sequence so the screen's own teardown runs, then idles the
        // looper to flush any work that was posted.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is left to run: the clock's ticker is gone.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
