/*
 * Backend endpoint addresses, each formed by appending a path to HOST, so changing HOST moves
 * every endpoint except the image CDN. Interface fields are implicitly public static final
 * compile-time constants and are inlined into callers. Path prefixes differ per endpoint (none,
 * /v2, or /api/v1 to /api/v3), so each constant must match its server route exactly.
 */
package com.calratix.adoutian.base;

public interface URLConstants {
	String HOST = "https://app.example";
	String CATE_URL = HOST + "/meet/category";
	String MEET_URL = HOST + "/v2/meet";
	String FAVOR_URL = HOST + "/user/favor";
	String UNFAVOR_URL = HOST + "/user/unfavor";
	String MEET_COMMENT_URL = HOST + "/meet/comment";
	String MEET_LIKE_URL = HOST + "/meet/like";
	String MEET_UNLIKE_URL = HOST + "/meet/unlike";
	String LOGIN_URL = HOST + "/api/v2/user/login";
	String REGISTER_URL = HOST + "/user/register";
	String SEND_SMS_URL = HOST + "/api/v1/phone/code";
	String RCM_CATE_URL = HOST + "/api/v1/rcm/cates";
    /**
     * MEET_INFO_URL carries the /api/v2 prefix while MEET_URL uses /v2, so the two address
     * different routes.
     */
    String MEET_INFO_URL = HOST + "/api/v2/meet";
    String MEET_REPORT_URL = HOST + "/api/v1/meet/report";
    String USER_PROFILE_URL = HOST + "/user/profile";
    String UPDATE_PWD_URL = HOST + "/api/v1/user/updatepwd";
    String USER_STAT_URL = HOST + "/api/v3/user/stats";
    String OTHER_STATS_URL = HOST + "/api/v3/other/stats";
    String ACCESS_IN_URL = HOST + "/api/v2/user/accessin";
    String USER_LAST_PM_URL = HOST + "/api/v2/pm";
    String PM_RECORD_URL = HOST + "/api/v1/pm/record/list";
    String PM_CREATE_URL = HOST + "/api/v1/pm";
    String USER_DASH_URL = HOST + "/api/v2/user/dash";
    String HOME_DASH_URL = HOST + "/api/v2/dash";
    String CATE_DASH_URL = HOST + "/api/v2/cate/dash";
    String USER_MSG_URL = HOST + "/api/v3/user/message";
    String USER_MSG_READED_URL = HOST + "/user/message/readed";
    String IMG_TOKEN_URL = HOST + "/api/upload/img/token";
    String SQUARE_CATE_URL = HOST + "/api/v1/square/cates";
    String SQUARE_MEET_URL = HOST + "/api/v2/square/meets";
    String PRIVACY_URL = HOST + "/static/aggrement.html";
    String FEEDBACK_URL = HOST + "/about/feedback";
    String CATE_INFO_URL = HOST + "/api/v2/cate";
    /**
     * Not derived from HOST: image addresses use this separate CDN host.
     */
    String QINIU_URL = "https://cdn.app.example";
}
