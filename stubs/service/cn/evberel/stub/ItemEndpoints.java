/*
 * Part of the stand-in for the app's service (see StubService): a student's items with answers,
 * and the teacher's audit of an answer.
 */
package cn.evberel.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class ItemEndpoints {
    /** Answer fields an item of teaStuItems carries. */
    private static final String[] ANSWER_KEYS = { "useranswer", "confidence", "correct", "audit", "auditor",
            "auditId", "audittime" };

    private final StubService s;

    ItemEndpoints(StubService service) {
        s = service;
        s.on("teaStuItems", form -> {
            String lessonId = StubService.need(form, "lessonId");
            String unitdirId = StubService.need(form, "unitdirId");
            String uId = StubService.need(form, "uId");
            JSONObject score = score(lessonId, unitdirId, uId);
            JSONArray items = new JSONArray();
            int total1 = 0, total2 = 0, subjective = 0, objective = 0;
            double correct1 = 0, correct2 = 0;
            for (JSONObject item : s.where("items", "lessonId", lessonId)) {
                if (!item.getString("unitdirId").equals(unitdirId)
                        || !item.getJSONArray("uIds").toString().contains("\"" + uId + "\"")) {
                    continue;
                }
                JSONObject row = StubService.copy(item);
                row.remove("uIds");
                // The item's own deadline is not the answer's endtime, which marks it submitted.
                row.put("endtime", "");
                row.put("scoreId", score.getInt("id"));
                row.put("total1", 1);
                row.put("total2", 0);
                JSONObject answer = answer(item.getString("id"), score.getInt("id"));
                total1++;
                if (answer != null) {
                    for (String key : ANSWER_KEYS) {
                        if (answer.has(key)) {
                            row.put(key, answer.get(key));
                        }
                    }
                    row.put("endtime", answer.optString("endtime"));
                    row.put("total2", 1);
                    total2++;
                    if (item.getString("typeId").startsWith("0")) {
                        subjective++;
                        correct1 += answer.optDouble("correct", 0);
                    } else {
                        objective++;
                        correct2 += answer.optDouble("correct", 0);
                    }
                }
                items.put(row);
            }
            JSONObject user = s.find("users", "id", uId);
            score.put("name", user == null ? "" : user.getString("name"))
                    .put("total1", total1).put("total2", total2)
                    .put("correct1", subjective == 0 ? 0 : correct1 / subjective)
                    .put("correct2", objective == 0 ? 0 : correct2 / objective);
            return new JSONObject().put("score", score).put("items", items);
        });
        s.on("teaAudit", form -> {
            JSONObject info = new JSONObject(StubService.need(form, "info"));
            String itemId = info.getString("itemId");
            int scoreId = info.getInt("scoreId");
            JSONObject score = s.find("scores", "id", String.valueOf(scoreId));
            if (score == null || s.find("items", "id", itemId) == null) {
                throw new StubService.Failure("没有这份答卷");
            }
            JSONObject answer = answer(itemId, scoreId);
            if (answer == null) {
                answer = new JSONObject().put("itemId", itemId).put("scoreId", scoreId).put("uId", score.getString("uId"));
                s.table("answers").put(answer);
            }
            answer.put("audit", info.optString("audit"))
                    .put("auditor", info.optString("auditor"))
                    .put("auditId", info.optString("auditId"))
                    .put("audittime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return null;
        });
    }

    /** The student's score record of the unit; one without a stored record has id 0. */
    private JSONObject score(String lessonId, String unitdirId, String uId) throws JSONException {
        for (JSONObject score : s.where("scores", "uId", uId)) {
            if (score.getString("lessonId").equals(lessonId) && score.getString("unitdirId").equals(unitdirId)) {
                return StubService.copy(score);
            }
        }
        return new JSONObject().put("id", 0).put("lessonId", lessonId).put("unitdirId", unitdirId).put("uId", uId)
                .put("status", 0).put("starttime", "").put("endtime", "");
    }

    /** The stored answer of an item on a score record, or null. */
    private JSONObject answer(String itemId, int scoreId) throws JSONException {
        for (JSONObject answer : s.where("answers", "itemId", itemId)) {
            if (answer.optInt("scoreId") == scoreId) {
                return answer;
            }
        }
        return null;
    }
}
