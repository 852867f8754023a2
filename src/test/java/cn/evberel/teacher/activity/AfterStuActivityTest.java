package cn.evberel.teacher.activity;

import static cn.evberel.teacher.AppTestSupport.service;
import static cn.evberel.teacher.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        for (String s : new String[] { "[x]拟人", "[C]", "写了春天的景色", "70.0 分", "[x]比喻", "[x]夸张", "[A, B, D]", "[娃娃]" }) {
            assertTrue(s, all.contains(s));
        }
    }
}
