/*
 * Holds the endpoint addresses of a remote sports service as static strings, each built by
 * appending a path to one base address. Every derived field is computed once, when the class is
 * first initialized, from whatever BASE_URL holds at that moment. Most values end in "?" so
 * callers can append query parameters directly. A few are folder prefixes ending in "/" that a
 * file name is appended to, and two end in neither.
 */
package com.fenvatra.sports.app;

public class URLConst {
	
	/**
	 * Unlike the other fields, this value does not use BASE_URL; it is the plain word "result".
	 */
	public static String RESULT = "result";
	
	
	public static String BASE_URL = System.getProperty("sports.base_url", "http://www.sporthub.example/");
	
	/**
	 * Each field ending in "?" expects parameters in "name=value" form, joined by "&", to be
	 * appended by the caller. Any base path of the service is already included.
	 */
	public static String USER_LOGIN = BASE_URL + "export/login1.php?";
	public static String EMAIL_REGISTER = BASE_URL + "export/reg_email.php?";
	public static String RESET_PWD = BASE_URL + "export/rpwd_email.php?";
	/**
	 * This is a folder prefix, not a query endpoint, so the caller appends an image file name
	 * after the trailing "/".
	 */
	public static String IMAGE_URI = BASE_URL + "member/faces/big/";
	
	public static String USERINFO = BASE_URL + "export/user_info.php?";
	public static String CHANGEUSER_DATA = BASE_URL + "export/user_modify.php?";
	public static String CHANGE_PWD = BASE_URL + "export/user_rpwd.php?";
	public static String CHANGE_USERFACE = BASE_URL +"export/user_face_upload.php?";
	
	public static String CHECK_FOR_UPDATE = BASE_URL +"export/sys_update.php?";
	
	public static String GET_MESSAGES = BASE_URL + "export/user_msg.php?";
	public static String CLEAR_MESSAGES = BASE_URL + "export/user_msg_del.php?";
	public static String IS_READ_MESSAGE = BASE_URL + "export/user_msg_read.php?";
	
	public static String USER_FANS = BASE_URL + "export/user_fans.php?";
	public static String USER_FOLLOWS = BASE_URL + "export/user_follow.php?";
	public static String SEND_MESSAGE= BASE_URL + "export/user_msg_send.php?";
	
	public static String UPLODE_URL = BASE_URL + "export/run_upload.php?";
	public static String UPLODE_URL_SLEEP = BASE_URL + "export/sleep_upload.php?";
	public static String UPLODE_URL_SIT = BASE_URL + "export/sit_upload.php?";
	public static String UPLODE_URL_HEART = BASE_URL + "export/heart_upload.php?";
	
	/**
	 * This value has neither a "?" nor a ".php" suffix, so a caller adding parameters must supply
	 * the "?" itself.
	 */
	public static String NEW_IMAGE = BASE_URL + "pic/get_addpic_info";
	
	/**
	 * The concatenation is split across two lines, but it yields the same kind of string as the
	 * single-line fields.
	 */
	public static String FRIENDS_NEWSTATES = BASE_URL
			+ "export/user_dyna.php?";
	
	public static String SEACH_OTHERFRIENDS = BASE_URL + "export/user_search.php?";
	public static String SEACH_RUN = BASE_URL + "export/run_count.php?";
	public static String ADD_FOLLOWS = BASE_URL +"export/user_follow_add.php?";
	public static String DEL_FOLLOWS = BASE_URL +"export/user_follow_del.php?";
	
	public static String USER_TEAMS = BASE_URL +"export/team.php?";
	public static String SEACH_TEAM = BASE_URL +"export/team_search.php?";
	public static String ADD_TEAM = BASE_URL +"export/team_members_add.php?";
	public static String SETUP_TEAM = BASE_URL +"export/team_add.php?";
	public static String TEAM_DETAILS = BASE_URL +"export/team_info.php?";
	/**
	 * This is another folder prefix, completed by appending an image file name.
	 */
	public static String TEAM_IMAGEURL = BASE_URL +"team/cover/thumbs/";
	public static String TEAMNUMBER_URL = BASE_URL +"export/team_members.php?";
	public static String EXPEL_TEAMNUMBER= BASE_URL +"export/team_members_kick.php?";
	public static String EXIT_TEAMNUMBER = BASE_URL + "export/team_members_exit.php?";
	public static String SET_CANCLE_ADMIN = BASE_URL + "export/team_members_set_admin.php?";
	public static String SET_TEAM = BASE_URL + "export/team_modify.php?";
    public static String CHANGE_TEAMFACE = BASE_URL + "export/team_logo.php?";
	
		
	public static String WAYSEACH_DATA = BASE_URL + "export/run_line_search.php?";
	/**
	 * This prefix is likewise completed with a file name rather than query parameters.
	 */
	public static String WAYSEACH_IMAGE = BASE_URL + "run/thumbs/";
	
	public static String USERSPORT_DATAS = BASE_URL + "export/run.php?";
	public static String USERSLEEP_DATAS = BASE_URL + "export/sleep.php?";
	public static String USERHEART_DATAS = BASE_URL + "export/heart.php?";
	public static String CHANGE_TARGET = BASE_URL + "export/run_plan_set.php?";
	public static String SEACH_SLEEP = BASE_URL + "export/sleep_count.php?";
	public static String SEACH_SIT_COUNT = BASE_URL + "export/sit_count.php?";
	public static String SEACH_SIT_LIST = BASE_URL + "export/sit.php?";
	public static String SEACH_WEIGHT_COUNT = BASE_URL + "export/weight_count.php?";
	public static String SEACH_WEIGHT_LIST = BASE_URL + "export/weight.php?";
	public static String UPDATE_WEIGHT = BASE_URL + "export/weight_upload.php?";
	public static String SEACH_HEART = BASE_URL + "export/heart_count.php?";
	public static String SEACH_RUN_Q = BASE_URL + "export/run_count_step.php?";
	public static String SEACH_HEART_Q = BASE_URL + "export/heart_count_chart.php?";
	public static String BAIDU_MAP_OFFSET = BASE_URL + "export/sys_mapoft.php?";
	public static String DEL_HEART_URL = BASE_URL +  "export/health_del.php?";
	public static String DEL_RUN_URL = BASE_URL +  "export/run_del.php?";
	public static String GPS_TO_BAIDU = BASE_URL +  "export/sys_baidu.php?";
	public static String GPX_UPLOAD   = BASE_URL +  "export/run_upload_gpx1.php?";
	public static String HLPE_URL = BASE_URL +  "share/explain.php?";
	public static String UPADTE_SPORTSTYPE_URL = BASE_URL +  "export/run_gpx_modify.php?";
	public static String FEEKBACK_UPLOAD = BASE_URL +  "export/sys_suggest.php?";
	/**
	 * This is a folder prefix for downloading route files: the caller appends the file name.
	 */
	public static String DOWN_GPXFILE = BASE_URL +  "run/gpx/";
	
	public static String FRIENDS_LIST = BASE_URL + "export/friend.php?";
	public static String DETELETE_FRIENDS = BASE_URL + "export/friend_del.php?";
	public static String FRIEND_REQUEST = BASE_URL + "export/friend_request.php?";
	public static String FRIEND_CHECK = BASE_URL + "export/friend_do.php?";
	public static String FRIEND_INFO = BASE_URL + "export/friend_info.php?";
	public static String SEARCH_FRIENDS = BASE_URL + "export/friend_search.php?";
	public static String ADD_FRIEDN = BASE_URL + "export/friend_add.php?";
	public static String NEARBY_FRIENDS = BASE_URL + "export/friend_map_search.php?";
	public static String ALL_RANK = BASE_URL + "export/ranking.php?";
	public static String FRIENDS_RANL = BASE_URL + "export/ranking_friend.php?";
	public static String REPORT_POSITION = BASE_URL + "export/friend_position_send.php?";
	
	public static String ACTIVITYS_URL = BASE_URL + "export/activity.php?";
	public static String ACTIVITYS_SEACH = BASE_URL + "export/activity_search.php?";
	public static String ACTIVITYS_MEMBERS = BASE_URL + "export/activity_members.php?";
	public static String ACTIVITYS_DISSO =  BASE_URL + "export/activity_disso.php?";
	public static String ACTIVITYS_EXIT =   BASE_URL + "export/activity_quit.php?";
	public static String ACTIVITY_EXPEL =   BASE_URL + "export/activity_expel.php?";
	public static String ACTIVITY_CAPTAIN =   BASE_URL + "export/activity_captain.php?";
	public static String ACTIVITYMEMBERS_OPEN = BASE_URL + "export/activity_members_open.php?";
	public static String ACTIVITY_DETAIL = BASE_URL + "export/activity_dtl.php?";
	public static String ACTIVITY_CREATE = BASE_URL + "export/activity_add.php?";
	public static String ACTIVITY_INVITE = BASE_URL + "export/activity_invite.php?";
	
	public static String UPDATE_DOTS_URL = BASE_URL + "export/sys_info.php?";
	public static String UPLOAD_POSITION = BASE_URL + "export/sys_position.php?";
	public static String ACTIVITY_MBMBERLOCAL = BASE_URL + "export/activity_pos_all.php?";
	public static String FUNDO_WEATHER = BASE_URL + "export/weather.php?";
	public static String ACTIVITY_LINESET =BASE_URL + "export/activity_line_set.php?";
	public static String ACTIVITY_SINGLE = BASE_URL + "export/activity_pos_single.php?";
	
	public static String ACTIVITY_IMAGES =BASE_URL + "export/activity_photo_upload.php?";
	public static String ACTIVITY_PHOTOS =BASE_URL + "export/activity_photos.php?";
	/**
	 * This field and the next two are folder prefixes. Thumbnail, full-size and cover images live
	 * under separate paths, so the caller must pick the matching prefix before appending a file
	 * name.
	 */
	public static String ACTIVITY_PHOTOSTHUMBS =BASE_URL + "activity/photos/thumbs/";
	public static String ACTIVITY_PHOTOSBIG =BASE_URL + "activity/photos/uploads/";
	public static String ACTIVITY_COVER =BASE_URL + "activity/cover/thumbs/";
	public static String SETACTIVITY_COVER =BASE_URL + "export/activity_cover_upload.php?";
	
	/**
	 * This endpoint has no trailing "?", so a caller adding query parameters must add the "?"
	 * first.
	 */
	public static String GET_DEIVER_PAGKGE = BASE_URL + "export/sys_sync_package.php";
	public static String AUTOMATIC_APPROVAL =BASE_URL + "export/friend_request_set.php?";
	/**
	 * This is the last field. Like the others, it is fixed once the class is initialized.
	 */
	public static String AUTOMATICALLY_OPEN =BASE_URL + "export/friend_pos_open.php?";
	
}
