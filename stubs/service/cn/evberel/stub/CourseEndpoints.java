/*
 * Part of the stand-in for the app's service (see StubService): sign-in, users, courses, lessons and works.
 */
package cn.evberel.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CourseEndpoints {
    private final StubService s;

    CourseEndpoints(StubService service) {
        s = service;
        s.on("login", form -> {
            JSONObject user = s.find("users", "name", StubService.need(form, "name"));
            if (user == null || !user.getString("pwd").equals(form.get("pwd"))) {
                throw new StubService.Failure("用户名或密码错误");
            }
            JSONObject data = StubService.copy(user);
            data.remove("pwd");
            return data;
        });
        s.on("teaGetUsers", form -> {
            JSONArray names = new JSONArray(StubService.need(form, "usernames"));
            JSONArray rows = new JSONArray();
            for (int i = 0; i < names.length(); i++) {
                JSONObject user = s.find("users", "name", names.getString(i));
                if (user != null) {
                    rows.put(new JSONObject().put("username", user.getString("name"))
                            .put("nickname", user.getString("truename")).put("avatar", user.optString("avatar")));
                }
            }
            return rows;
        });
        s.on("teaUpdateAvatar", form -> {
            user(form).put("avatar", StubService.need(form, "avatar"));
            return null;
        });
        s.on("teaUpdateTrueName", form -> {
            user(form).put("truename", StubService.need(form, "truename"));
            return null;
        });
        s.on("teaCourses", form -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject course : s.where("courses", "teaId", StubService.need(form, "teaId"))) {
                rows.add(courseRow(course));
            }
            return StubService.page(rows, "courseId", form);
        });
        s.on("teaLessons", form -> StubService.page(teacherLessons(StubService.need(form, "teaId")), "courseId", form));
        s.on("teaWorks", form -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject lesson : teacherLessons(StubService.need(form, "teaId"))) {
                for (String unit : new String[] { "20", "22" }) {
                    if (!items(lesson.getString("lessonId"), unit).isEmpty()) {
                        rows.add(StubService.copy(lesson).put("unitdir", unit.equals("20") ? "课前" : "课后"));
                    }
                }
            }
            return StubService.page(rows, "courseId", form);
        });
        lessonEndpoints();
    }

    private void lessonEndpoints() {
        s.on("teaCourseLessons", form -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject lesson : s.where("lessons", "courseId", StubService.need(form, "courseId"))) {
                rows.add(lessonRow(lesson));
            }
            return StubService.page(rows, "lessonId", form);
        });
        s.on("TeaCatalogs", form -> {
            String root = StubService.need(form, "catalogId");
            JSONArray nodes = new JSONArray();
            JSONArray all = s.table("catalogs");
            for (int i = 0; i < all.length(); i++) {
                String id = all.getJSONObject(i).getString("catalogId");
                if (id.startsWith(root) && id.length() > root.length()) {
                    nodes.put(all.getJSONObject(i));
                }
            }
            return nodes;
        });
        s.on("teaLessonEdit", form -> {
            JSONObject info = new JSONObject(StubService.need(form, "info"));
            boolean isNew = info.optString("lessonId").isEmpty();
            if (info.has("lessonname") ? info.getString("lessonname").trim().isEmpty() : isNew) {
                throw new StubService.Failure("课时名称不能为空");
            }
            JSONObject lesson;
            if (isNew) {
                if (s.find("courses", "courseId", info.optString("courseId")) == null) {
                    throw new StubService.Failure("课程不存在");
                }
                lesson = new JSONObject().put("lessonId", String.valueOf(s.nextId("lessons", "lessonId")))
                        .put("courseId", info.getString("courseId")).put("catalogId", "").put("starttime", "")
                        .put("previewon", "0").put("startingon", "0").put("afterworkon", "0").put("closed", "0")
                        .put("stuattended", 0);
                s.table("lessons").put(lesson);
            } else {
                lesson = s.existingLesson(info.getString("lessonId"));
            }
            for (String key : new String[] { "catalogId", "starttime", "lessonname" }) {
                if (info.has(key)) {
                    lesson.put(key, info.getString(key));
                }
            }
            return null;
        });
        s.on("teaLessonDelete", form -> {
            JSONObject lesson = s.existingLesson(StubService.need(form, "lessonId"));
            JSONArray lessons = s.table("lessons");
            for (int i = 0; i < lessons.length(); i++) {
                if (lessons.getJSONObject(i) == lesson) {
                    lessons.remove(i);
                }
            }
            return null;
        });
    }

    /** The user that the form names as "username". */
    private JSONObject user(Map<String, String> form) throws Exception {
        JSONObject user = s.find("users", "name", StubService.need(form, "username"));
        if (user == null) {
            throw new StubService.Failure("用户不存在");
        }
        return user;
    }

    private JSONObject courseRow(JSONObject course) throws JSONException {
        JSONObject row = StubService.copy(course);
        JSONObject clasz = s.find("classes", "claszId", course.getString("claszId"));
        JSONObject teacher = s.find("users", "extno", course.getString("teaId"));
        List<JSONObject> lessons = s.where("lessons", "courseId", course.getString("courseId"));
        int closed = 0;
        for (JSONObject lesson : lessons) {
            closed += lesson.getString("closed").equals("1") ? 1 : 0;
        }
        return row.put("claszname", clasz.getString("claszname"))
                .put("stucount", clasz.getJSONArray("stus").length())
                .put("sumcount", Math.max(1, lessons.size()))
                .put("finishedcount", closed)
                .put("username", teacher.getString("name"))
                .put("usertruename", teacher.getString("truename"));
    }

    /** The teacher's lessons, course by course, as lesson rows. */
    private List<JSONObject> teacherLessons(String teaId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject course : s.where("courses", "teaId", teaId)) {
            for (JSONObject lesson : s.where("lessons", "courseId", course.getString("courseId"))) {
                rows.add(lessonRow(lesson));
            }
        }
        return rows;
    }

    /** A stored lesson with its course, class, catalog, teacher and counts. */
    JSONObject lessonRow(JSONObject lesson) throws JSONException {
        JSONObject course = s.find("courses", "courseId", lesson.getString("courseId"));
        JSONObject clasz = s.find("classes", "claszId", course.getString("claszId"));
        JSONObject teacher = s.find("users", "extno", course.getString("teaId"));
        JSONObject catalog = s.find("catalogs", "catalogId", lesson.optString("catalogId"));
        String lessonId = lesson.getString("lessonId");
        return StubService.copy(lesson)
                .put("coursename", course.getString("coursename"))
                .put("claszId", clasz.getString("claszId"))
                .put("claszname", clasz.getString("claszname"))
                .put("chatroomId", clasz.getString("chatroomId"))
                .put("catalogname", catalog == null ? "" : catalog.getString("catalogname"))
                .put("username", teacher.getString("name"))
                .put("usertruename", teacher.getString("truename"))
                .put("stutotal", clasz.getJSONArray("stus").length())
                .put("prefinishedcount", finishedCount(lessonId, "20"))
                .put("aftfinishedcount", finishedCount(lessonId, "22"));
    }

    /** A lesson's items of a unit. */
    List<JSONObject> items(String lessonId, String unitdirId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject item : s.where("items", "lessonId", lessonId)) {
            if (item.getString("unitdirId").equals(unitdirId)) {
                rows.add(item);
            }
        }
        return rows;
    }

    /** How many students have answered every item of the unit that was sent to them. */
    private int finishedCount(String lessonId, String unitdirId) throws JSONException {
        int finished = 0;
        for (JSONObject score : s.where("scores", "lessonId", lessonId)) {
            if (!score.getString("unitdirId").equals(unitdirId)) {
                continue;
            }
            int sent = 0, answered = 0;
            for (JSONObject item : items(lessonId, unitdirId)) {
                JSONArray targets = item.getJSONArray("uIds");
                if (targets.toString().contains("\"" + score.getString("uId") + "\"")) {
                    sent++;
                    for (JSONObject answer : s.where("answers", "itemId", item.getString("id"))) {
                        answered += answer.optString("uId").equals(score.getString("uId")) ? 1 : 0;
                    }
                }
            }
            finished += sent > 0 && answered >= sent ? 1 : 0;
        }
        return finished;
    }
}
