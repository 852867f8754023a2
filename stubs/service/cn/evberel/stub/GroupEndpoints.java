/*
 * Part of the stand-in for the app's service (see StubService): a lesson's groups. Default groups
 * (grouptypeId "1") belong to the class, temporary groups (grouptypeId "2") to one lesson of it.
 * A group row is {groupId, grouptypeId, claszId, lessonId (type 2 only), groupname, stus:[uId...]}.
 */
package cn.evberel.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class GroupEndpoints {
    private final StubService s;

    GroupEndpoints(StubService service) {
        s = service;
        s.on("teaLessonGroups", form -> {
            // Asked with the lessonId only, it gives the groups of both groupings that serve the lesson.
            String claszId = form.containsKey("claszId") ? form.get("claszId") : claszOf(StubService.need(form, "lessonId"));
            JSONObject clasz = s.find("classes", "claszId", claszId);
            if (clasz == null) {
                throw new StubService.Failure("班级不存在");
            }
            JSONArray rows = new JSONArray();
            List<String> ungrouped = new ArrayList<>();
            JSONArray stus = clasz.getJSONArray("stus");
            for (int i = 0; i < stus.length(); i++) {
                ungrouped.add(stus.getString(i));
            }
            for (JSONObject group : groups(claszId, form.get("grouptypeId"), form.get("lessonId"))) {
                JSONArray members = group.getJSONArray("stus");
                List<String> uIds = new ArrayList<>();
                for (int i = 0; i < members.length(); i++) {
                    uIds.add(members.getString(i));
                    ungrouped.remove(members.getString(i));
                }
                rows.put(new JSONObject().put("groupId", group.getString("groupId"))
                        .put("groupname", group.getString("groupname")).put("stus", stus(uIds)));
            }
            // The students in no group come last, as the pseudo-group "0".
            return rows.put(new JSONObject().put("groupId", "0").put("groupname", "未分组").put("stus", stus(ungrouped)));
        });
        s.on("teaAddGroup", form -> {
            JSONObject info = new JSONObject(StubService.need(form, "info"));
            String grouptypeId = info.getString("grouptypeId");
            JSONObject group = new JSONObject()
                    .put("groupId", String.valueOf(s.nextId("groups", "groupId")))
                    .put("grouptypeId", grouptypeId)
                    .put("claszId", info.getString("claszId"))
                    .put("groupname", info.getString("groupname"))
                    .put("stus", new JSONArray());
            if (grouptypeId.equals("2")) {
                group.put("lessonId", info.getString("lessonId"));
            }
            s.table("groups").put(group);
            return null;
        });
        s.on("teaGroupUpdate", form -> {
            JSONObject info = new JSONObject(StubService.need(form, "info"));
            JSONObject group = s.find("groups", "groupId", info.getString("groupId"));
            if (group == null) {
                throw new StubService.Failure("分组不存在");
            }
            JSONArray uIds = info.getJSONArray("uIds");
            // A student sits in one group of the grouping at most: the new members leave the others.
            for (JSONObject other : groups(group.getString("claszId"), group.getString("grouptypeId"), group.optString("lessonId"))) {
                JSONArray kept = new JSONArray();
                JSONArray members = other.getJSONArray("stus");
                for (int i = 0; i < members.length(); i++) {
                    if (!uIds.toString().contains("\"" + members.getString(i) + "\"")) {
                        kept.put(members.getString(i));
                    }
                }
                other.put("stus", kept);
            }
            group.put("stus", uIds).put("groupname", info.getString("groupname"));
            return null;
        });
        s.on("teaDeleteGroups", form -> {
            // The client sends the group type as "objectusers".
            String groupId = StubService.need(form, "groupId");
            JSONArray all = s.table("groups");
            for (int i = 0; i < all.length(); i++) {
                JSONObject group = all.getJSONObject(i);
                if (group.getString("groupId").equals(groupId)
                        && group.getString("grouptypeId").equals(StubService.need(form, "objectusers"))) {
                    all.remove(i);
                    return null;
                }
            }
            throw new StubService.Failure("分组不存在");
        });
    }

    /** The class of the lesson's course. */
    private String claszOf(String lessonId) throws Exception {
        return s.find("courses", "courseId", s.existingLesson(lessonId).getString("courseId")).getString("claszId");
    }

    /** The groups of a class's grouping (null: of both); temporary groups are those of the lesson. */
    private List<JSONObject> groups(String claszId, String grouptypeId, String lessonId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject group : s.where("groups", "claszId", claszId)) {
            String type = group.getString("grouptypeId");
            if ((grouptypeId == null || type.equals(grouptypeId))
                    && (type.equals("1") || group.optString("lessonId").equals(lessonId))) {
                rows.add(group);
            }
        }
        return rows;
    }

    /** Students as {uId, name}, the name being the student's real name. */
    private JSONArray stus(List<String> uIds) throws JSONException {
        JSONArray stus = new JSONArray();
        for (String uId : uIds) {
            stus.put(new JSONObject().put("uId", uId).put("name", s.find("users", "id", uId).getString("truename")));
        }
        return stus;
    }
}
