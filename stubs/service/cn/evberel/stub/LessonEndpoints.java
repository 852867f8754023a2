/*
 * Part of the stand-in for the app's service (see StubService): a lesson's status, its students'
 * progress, its class items with the students' answers, and its courseware.
 */
package cn.evberel.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class LessonEndpoints {
    private final StubService s;

    LessonEndpoints(StubService service) {
        s = service;
        s.on("teaStatus", form -> {
            JSONObject info = new JSONObject(StubService.need(form, "info"));
            JSONObject lesson = s.existingLesson(info.optString("lessonId"));
            for (String flag : new String[] { "previewon", "startingon", "afterworkon", "closed" }) {
                lesson.put(flag, info.getString(flag));
            }
            return null;
        });
        s.on("teaPreviewStus", form -> students(form));
        s.on("teaAfterStus", form -> students(form));
        s.on("teaLessonItems", form -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject item : s.where("items", "lessonId", StubService.need(form, "lessonId"))) {
                if (item.getString("unitdirId").equals(StubService.need(form, "unitdirId"))) {
                    rows.add(0, itemRow(item));
                }
            }
            return new JSONObject().put("items", StubService.page(rows, "id", form));
        });
        s.on("teaLessonStuAnswers", form -> {
            JSONObject item = s.find("items", "id", StubService.need(form, "itemId"));
            if (item == null) {
                throw new StubService.Failure("题目不存在");
            }
            String grouptypeId = form.getOrDefault("objectusers", "0");
            JSONArray rows = new JSONArray();
            JSONArray targets = item.getJSONArray("uIds");
            for (int i = 0; i < targets.length(); i++) {
                String uId = targets.getString(i);
                JSONObject student = s.find("users", "id", uId);
                JSONObject answer = answer(item.getString("id"), uId);
                JSONObject row = answer == null ? new JSONObject().put("endtime", "").put("useranswer", "")
                        .put("correct", 0) : StubService.copy(answer);
                JSONObject group = group(uId, grouptypeId, item.getString("lessonId"));
                JSONObject score = score(item.getString("lessonId"), item.getString("unitdirId"), uId);
                rows.put(row.put("name", student.getString("name")).put("truename", student.getString("truename"))
                        .put("groupname", group == null ? "" : group.getString("groupname"))
                        .put("groupId", group == null ? 0 : group.getInt("groupId"))
                        .put("scoreId", score == null ? 0 : score.getInt("id")));
            }
            return rows;
        });
        s.on("teaDocs", form -> StubService.page(s.where("docs", "lessonId", StubService.need(form, "lessonId")),
                "lessonId", form));
        s.on("upLoadDoc", form -> {
            String title = StubService.need(form, "title");
            s.table("docs").put(new JSONObject().put("lessonId", StubService.need(form, "lessonId"))
                    .put("uId", form.get("uId")).put("catalogId", form.get("catalogId"))
                    .put("title", title).put("filepath", StubService.need(form, "filepath"))
                    .put("ext", title.substring(title.lastIndexOf('.') + 1)).put("unitdir", "课件")
                    .put("creattime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .put("description", "").put("browsecount", 0));
            return null;
        });
    }

    /** The students with a score in the lesson's unit, with their progress, paged by uId. */
    private JSONArray students(java.util.Map<String, String> form) throws Exception {
        String lessonId = StubService.need(form, "lessonId");
        String unitdirId = StubService.need(form, "unitdirId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject score : s.where("scores", "lessonId", lessonId)) {
            if (!score.getString("unitdirId").equals(unitdirId)) {
                continue;
            }
            String uId = score.getString("uId");
            JSONObject student = s.find("users", "id", uId);
            int total = 0, done = 0, subjective = 0, objective = 0;
            double correct1 = 0, correct2 = 0;
            for (JSONObject item : s.where("items", "lessonId", lessonId)) {
                if (!item.getString("unitdirId").equals(unitdirId) || !item.getJSONArray("uIds").toString()
                        .contains("\"" + uId + "\"")) {
                    continue;
                }
                total++;
                boolean isSubjective = item.getString("typeId").startsWith("0");
                subjective += isSubjective ? 1 : 0;
                objective += isSubjective ? 0 : 1;
                JSONObject answer = answer(item.getString("id"), uId);
                if (answer != null) {
                    done++;
                    correct1 += isSubjective ? answer.optDouble("correct", 0) : 0;
                    correct2 += isSubjective ? 0 : answer.optDouble("correct", 0);
                }
            }
            rows.add(new JSONObject().put("uId", uId).put("lessonId", lessonId).put("username", student.getString("name"))
                    .put("usertruename", student.getString("truename")).put("starttime", score.optString("starttime"))
                    .put("lessonitemtotal", total).put("lessonitemStutotal", done)
                    .put("stucorrect1", subjective == 0 ? 0 : correct1 / subjective)
                    .put("stucorrect2", objective == 0 ? 0 : correct2 / objective));
        }
        rows.sort((a, b) -> a.optString("uId").compareTo(b.optString("uId")));
        return StubService.page(rows, "uId", form);
    }

    /** A lesson item with its counts: targets, answers and their mean correct rate. */
    JSONObject itemRow(JSONObject item) throws JSONException {
        int finished = 0;
        double correct = 0;
        for (JSONObject answer : s.where("answers", "itemId", item.getString("id"))) {
            finished++;
            correct += answer.optDouble("correct", 0);
        }
        return StubService.copy(item).put("stustotal", item.getJSONArray("uIds").length())
                .put("stusfinished", finished).put("stucorrect", finished == 0 ? 0 : correct / finished);
    }

    private JSONObject answer(String itemId, String uId) throws JSONException {
        for (JSONObject answer : s.where("answers", "itemId", itemId)) {
            if (answer.optString("uId").equals(uId)) {
                return answer;
            }
        }
        return null;
    }

    private JSONObject score(String lessonId, String unitdirId, String uId) throws JSONException {
        for (JSONObject score : s.where("scores", "uId", uId)) {
            if (score.getString("lessonId").equals(lessonId) && score.getString("unitdirId").equals(unitdirId)) {
                return score;
            }
        }
        return null;
    }

    /** The student's group of the group type (default groups are class-wide, temporary ones per lesson). */
    private JSONObject group(String uId, String grouptypeId, String lessonId) throws JSONException {
        for (JSONObject group : s.where("groups", "grouptypeId", grouptypeId)) {
            if ((grouptypeId.equals("1") || group.optString("lessonId").equals(lessonId))
                    && group.getJSONArray("stus").toString().contains("\"" + uId + "\"")) {
                return group;
            }
        }
        return null;
    }
}
