/*
 * Holds the response keys and result codes shared by the service jobs, and the endpoint addresses,
 * each formed as the site, then "/service/", then a page name.
 */
package cn.evberel.comm.job;

/**
 *  服务端地址和返回值常量类
 */
public final class SvcConst {
	/**
	 * Key of the result code in a service response; LoginJob compares its value with
	 * RESULT_TYPE_SUCCESS using equals.
	 */
	public final static String RESULT_CODE = "RESULT_CODE";
	/**
	 * Codes are strings, so "0" and "1" are matched as text, not parsed as numbers.
	 */
	public final static String RESULT_TYPE_SUCCESS = "0";
	public final static String RESULT_TYPE_ERROR = "1";
	/**
	 * Key of the error text LoginJob reports when the code is not success.
	 */
	public final static String RESULT_ERROR = "RESULT_ERROR";
	/**
	 * Key of the payload object; LoginJob reads its type field and parses it into a user.
	 */
	public final static String RESULT_DATA = "DATA";
	/** The service's site: the system property svc.site, the given host by default. */
	public final static String URL_SITE = System.getProperty("svc.site", "http://www.app-service.example");
	/**
	 * Computed once when the class loads, so svc.site must be set before any constant here is
	 * first used; a site S gives S/service/login.jsp.
	 */
	public final static String URL_SERVICE = URL_SITE + "/service/";
	public final static String URL_LOGIN= URL_SERVICE+"login.jsp";
	public final static String URL_PWDCHANGE = URL_SERVICE + "passwordupdate.jsp";
	public final static String URL_T_AFTERSTUS = URL_SERVICE + "teaAfterStus.jsp";
	public final static String URL_T_PREVIEWSTU = URL_SERVICE + "teaPreviewStu.jsp";
	public final static String URL_T_PREVIEWSTUS = URL_SERVICE + "teaPreviewStus.jsp";
	public final static String URL_T_TEAQUESTIONS = URL_SERVICE + "teaQuestions.jsp";
	public final static String URL_T_TEASTATUS = URL_SERVICE + "teaStatus.jsp";
	
	/**
	 * Used by TeaAuditDataJob, which posts an info field here.
	 */
	public final static String URL_T_TEAAUDIT = URL_SERVICE + "teaAudit.jsp";
	public final static String URL_T_COURSES = URL_SERVICE + "teaCourses.jsp";
	public final static String URL_T_COURSELESSONS = URL_SERVICE + "teaCourseLessons.jsp";
	public final static String URL_T_LESSONS = URL_SERVICE + "teaLessons.jsp";
	
	public final static String URL_T_TEAADDGROUP = URL_SERVICE + "teaAddGroup.jsp";
	public final static String URL_T_TEALESSONEDIT = URL_SERVICE + "teaLessonEdit.jsp";
	public final static String URL_T_TEALESSONDETELE = URL_SERVICE + "teaLessonDelete.jsp";
	public final static String URL_T_TEALESSONGROUPS = URL_SERVICE + "teaLessonGroups.jsp";
	public final static String URL_T_LESSONITEMS = URL_SERVICE + "teaLessonItems.jsp";
	public final static String URL_T_LESSONITEMSTUANSWERS = URL_SERVICE + "teaLessonStuAnswers.jsp";
	public final static String URL_T_WORKS = URL_SERVICE + "teaWorks.jsp";
	public final static String URL_T_DOCS = URL_SERVICE + "teaDocs.jsp";
	public final static String URL_T_UPLOADDOC = URL_SERVICE + "upLoadDoc.jsp";
	public final static String URL_T_CATCLOGS = URL_SERVICE + "TeaCatalogs.jsp";
	public final static String URL_T_TEAGROUPUPDATE = URL_SERVICE + "teaGroupUpdate.jsp";
	public final static String URL_T_TEADELETEGROUPS = URL_SERVICE + "teaDeleteGroups.jsp";
	public final static String URL_T_TEAGETUSERS = URL_SERVICE + "teaGetUsers.jsp";
	public final static String URL_T_TEASENDITEMS = URL_SERVICE + "teaSendItems.jsp";
	public final static String URL_T_TEAUPDATEAVATAR = URL_SERVICE + "teaUpdateAvatar.jsp";
	public final static String URL_T_TEAUPDATETRUENAME = URL_SERVICE + "teaUpdateTrueName.jsp";
	public final static String URL_T_TEASTUITEMS = URL_SERVICE + "teaStuItems.jsp";
	
}
