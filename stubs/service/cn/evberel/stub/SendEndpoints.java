/*
 * Part of the stand-in for the app's service (see StubService): the question bank of a catalog and
 * unit, and sending questions to a lesson. A sent question becomes a lesson item {id, lessonId,
 * unitdirId, typeId, stype, hard, content, creattime, objectusers, groups, answertype, limitsecond,
 * audittype, endtime, qId, uIds}, and each target student gets a score of the (lesson, unit).
 */
package cn.evberel.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class SendEndpoints {
    private final StubService s;

    SendEndpoints(StubService service) {
        s = service;
        s.on("teaQuestions", form -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject question : s.where("questions", "catalogId", StubService.need(form, "catalogId"))) {
                if (question.getString("unitdirId").equals(StubService.need(form, "unitdirId"))) {
                    rows.add(question);
                }
            }
            return StubService.page(rows, "qId", form);
        });
        s.on("teaSendItems", form -> {
            JSONObject info = new JSONObject(StubService.need(form, "info"));
            JSONArray qIds = info.optJSONArray("qIds");
            if (qIds == null || qIds.length() == 0) {
                throw new StubService.Failure("请选择题目");
            }
            String lessonId = info.getString("lessonId");
            String unitdirId = info.getString("unitdirId");
            JSONObject lesson = s.existingLesson(lessonId);
            JSONArray groups = info.optJSONArray("groups");
            Set<String> targets = targets(lesson, info.optInt("objectusers"), groups);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JSONObject item = null;
            for (int i = 0; i < qIds.length(); i++) {
                JSONObject question = s.find("questions", "qId", qIds.getString(i));
                if (question == null) {
                    throw new StubService.Failure("题目不存在");
                }
                item = new JSONObject().put("id", String.valueOf(s.nextId("items", "id")))
                        .put("lessonId", lessonId).put("unitdirId", unitdirId)
                        .put("typeId", question.getString("typeId")).put("stype", question.getString("stype"))
                        .put("hard", question.getString("hard")).put("content", question.getString("content"))
                        .put("knowledges", question.optJSONArray("knowledges"))
                        .put("creattime", now).put("objectusers", info.optInt("objectusers"))
                        .put("groups", groups == null ? new JSONArray() : groups)
                        .put("answertype", info.optInt("answertype")).put("limitsecond", info.optInt("limitsecond"))
                        .put("audittype", info.optInt("audittype")).put("endtime", info.optString("endtime"))
                        .put("qId", question.getString("qId")).put("uIds", new JSONArray(targets));
                s.table("items").put(item);
            }
            for (String uId : targets) {
                score(lessonId, unitdirId, uId, now);
            }
            if (!unitdirId.equals("21")) {
                return null;
            }
            return StubService.copy(item).put("stustotal", targets.size()).put("stusfinished", 0).put("stucorrect", 0);
        });
    }

    /** The students a send reaches: the lesson's class for objectusers 0, else the chosen groups' students. */
    private Set<String> targets(JSONObject lesson, int objectusers, JSONArray groups) throws JSONException {
        Set<String> uIds = new LinkedHashSet<>();
        if (objectusers == 0) {
            JSONObject course = s.find("courses", "courseId", lesson.getString("courseId"));
            JSONArray stus = s.find("classes", "claszId", course.getString("claszId")).getJSONArray("stus");
            for (int i = 0; i < stus.length(); i++) {
                uIds.add(stus.getString(i));
            }
        } else if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                JSONArray members = groups.getJSONObject(i).getJSONArray("uIds");
                for (int j = 0; j < members.length(); j++) {
                    uIds.add(members.getString(j));
                }
            }
        }
        return uIds;
    }

    /** The student's score of the lesson's unit, made if missing. */
    private void score(String lessonId, String unitdirId, String uId, String now) throws JSONException {
        for (JSONObject score : s.where("scores", "lessonId", lessonId)) {
            if (score.getString("unitdirId").equals(unitdirId) && score.getString("uId").equals(uId)) {
                return;
            }
        }
        s.table("scores").put(new JSONObject().put("id", s.nextId("scores", "id")).put("lessonId", lessonId)
                .put("unitdirId", unitdirId).put("uId", uId).put("status", 0).put("starttime", now).put("endtime", ""));
    }
}
