/*
 * Runs the user and lesson-group jobs straight through the app's job manager and reads what they
 * report. Callback jobs report through Reply. The group job posts an event that Groups catches on
 * the event bus. The second test queues a real-name update and an avatar update, and polls the
 * service's user table until both land. It then looks the user up again to see the new values.
 */
package cn.evberel.teacher.job;

import static cn.evberel.teacher.AppTestSupport.service;
import static cn.evberel.teacher.AppTestSupport.start;
import static cn.evberel.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.chat.domain.User;
import cn.evberel.teacher.event.EvtGetLessonGroupsData;

import com.easemob.EMValueCallBack;
import com.path.android.jobqueue.Job;
import com.ypy.eventbus.EventBus;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    /** Takes a job's callback: the value, or the error message. */
    static class Reply<T> implements EMValueCallBack<T> {
        volatile T value;
        volatile String error;

        @Override
        public void onSuccess(T value) {
            this.value = value;
        }

        @Override
        public void onError(int code, String message) {
            error = message;
        }
    }

    /** Takes the lesson groups the job posts. */
    public static class Groups {
        volatile JSONArray list;

        public void onEvent(EvtGetLessonGroupsData event) {
            list = event.getList();
        }
    }

    /**
     * Jobs run in the background, so every caller waits for the result it expects.
     */
    static void queue(Job job) {
        ((MyApplication) RuntimeEnvironment.getApplication()).getJobManager().addJobInBackground(job);
    }

    /**
     * Waits on value only, so it suits names the service knows; an unknown name reports through
     * error, as checked below.
     */
    static User user(String username) throws InterruptedException {
        final Reply<User> reply = new Reply<User>();
        queue(new GetUserDataJob(username, reply));
        waitFor("the user", () -> reply.value != null);
        return reply.value;
    }

    @Test
    public void usersAndALessonsGroupsAreLookedUp() throws Exception {
        start();
        User teacher = user("teacher");
        assertEquals("王老师 #", teacher.getNick() + " " + teacher.getHeader());

        final Reply<List<User>> users = new Reply<List<User>>();
        // The unknown name is dropped, so three names give two users, in the order asked.
        queue(new GetUsersDataJob(Arrays.asList("stu1", "teacher2", "nobody"), users));
        waitFor("the users", () -> users.value != null);
        assertEquals(2, users.value.size());
        assertEquals("stu1 张三, teacher2 刘老师", users.value.get(0).getUsername() + " " + users.value.get(0).getNick()
                + ", " + users.value.get(1).getUsername() + " " + users.value.get(1).getNick());

        final Reply<User> unknown = new Reply<User>();
        queue(new GetUserDataJob("nobody", unknown));
        waitFor("the error", () -> unknown.error != null);
        assertEquals("没有找到信息", unknown.error);

        final Groups groups = new Groups();
        // Registered before the job is queued, so the posted event cannot be missed.
        EventBus.getDefault().register(groups);
        queue(new LessonGroupsDataJob("101"));
        waitFor("the groups", () -> groups.list != null);
        assertEquals(3, groups.list.length());
        assertEquals("第一组 张三", groups.list.getJSONObject(0).getString("groupname") + " "
                + groups.list.getJSONObject(0).getJSONArray("stus").getJSONObject(0).getString("name"));
        assertEquals("0", groups.list.getJSONObject(2).getString("groupId"));
    }

    @Test
    public void aNewAvatarAndRealNameAreWhatTheServiceGivesAfterwards() throws Exception {
        start();
        queue(new UpdateTrueNameDataJob("teacher", "Li Wei"));
        queue(new UpdateAvatarDataJob("teacher", "http://img.example/t.png"));
        // The two jobs may finish in either order, so the wait covers both fields.
        waitFor("both updates", () -> {
            try {
                return service().find("users", "name", "teacher").optString("avatar").length() > 0
                        && service().find("users", "name", "teacher").getString("truename").equals("Li Wei");
            } catch (Exception e) {
                // The lambda cannot throw the checked JSON exception, so it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        User teacher = user("teacher");
        // The header becomes the first letter of the new real name, here "L".
        assertEquals("Li Wei L http://img.example/t.png", teacher.getNick() + " " + teacher.getHeader() + " "
                + teacher.getAvatar());
    }
}
