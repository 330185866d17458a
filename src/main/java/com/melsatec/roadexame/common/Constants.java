/*
 * Holds the app's shared constant values: integer codes for subjects, content categories, exam and
 * light states and deduction kinds; string keys and default values for stored settings; and fixed
 * prompt texts for the simulated night light exam. Setting keys mostly come paired with a _DEFAULT
 * string, and each default is text even when it holds a number, so readers must parse it
 * themselves. Integer codes are only unique within their own group: 9, for example, is used by
 * several unrelated fields. A few fields lack final (the user types, the relationship states,
 * VOICE_PATH and the WeChat ids), so any code can reassign them at runtime.
 */
package com.melsatec.roadexame.common;

/**
 * 所有的常量值
 */
public class Constants {

    public static final int CONFIG_PRIVATE = 2;

    //配置文件lastplace信息
    public static final String LAST_PALCE = "last_place";
    public static final String OBD_NAME = "obd_name";
    //配置地址信息
    public static final String OBD_ADDR = "obd_address";
    //用户USER_ID信息
    public static final String ROAD_USERID = "ROAD_USERID";
    public static final String IS_RECORD = "r";
    public static final String IS_CONN = "y";
    public static final int LEFT_MENU = 0;
    public static final int RIGHT_MENU = 1;
    public static final double RADUS = 1000000d;

    /**
     * The third entry ends with a space, so an exact equals() match against it must include that
     * trailing space.
     */
    public static final String[] NEARS = new String[]{"夜间同方向近距离跟车行驶",
            "夜间与机动车会车", "夜间在照明良好的道路上行驶 ",
            "夜间直行通过路口", "夜间在有路灯的道路上行驶"};
    public static final String[] TURN = new String[]{"夜间路口左转",
            "夜间路口右转"};

    public static final String[] SHINES = new String[]{"夜间通过急弯，拱桥",
            "夜间通过坡路，拱桥", "夜间超越前方车辆", "夜间通过拱桥，人行横道",
            "夜间通过急弯，坡路", "夜间通过没有交通信号灯控制的路口"};
    public static final String[] FAR = new String[]{"夜间在没有路灯,照明不良条件下行驶"};
    //无照明路灯
    public static final String WITHOUT_LIGHT = "夜间在没有路灯,照明不良的条件下行驶";
    public static final String NETWORK_CONNECTION_IS_FAILED = "网络连接失败！";
    public static final String ILLEGAL_ACTION = "请先登陆";
    public static final String PAUSE = "【停顿】";
    //提醒
    public static final String LIGHT_BEGIN = "下面将进行模拟夜间行驶灯光的考试,请在5秒内作出相应的灯光操作"
            + ";"
            + "请开启前照灯;"
            + "\n";
    public static final String LIGHT_SPILTER = ";" + "\n";
    //分号
    public static final String FENHAO = ";";
    //逗号
    public static final String DOUHAO = ",";
    //模拟夜间考试完成,请关闭所有灯光
    public static final String FINISH_NIGHT = "模拟夜间考试完成，请关闭所有灯光,请起步,继续完成考试";
    public static final String FILE_EXAME = "exame";
    public static final int ADD_MONEY = 1;
    public static final int SUB_MONEY = 2;
    //用户类型 学员
    public static int USER_STUDENT = 1;
    //用户类型 教练员
    public static int USER_TEACHER = 2;
    /**
     * Three-state value: refused is negative, no answer is zero and accepted is positive, so a
     * sign test tells the three apart.
     */
    public static int RELATIONSHIP_REFUSED = -1;
    public static int RELATIONSHIP_NO_ANSWER = 0;
    public static int RELATIONSHIP_ACCEPTED = 1;
    //百度key
    public static final String BAIDU_KEY = "YOUR_BAIDU_KEY";

    //科目1 code
    public static final int KEMU1 = 24;
    //科目2 code
    public static final int KEMU_2 = 2;
    //科目3 code
    public static final int KEMU_3 = 3;

    public static final float VALID_ST_NUM = 10;
    public static final String KM3_VIDEO_PATH = "/km3/vedio/";
    public static String VOICE_PATH = "/kemu3_voice/";

    /**
     * Intent action string; a broadcast only reaches a receiver whose filter uses this exact
     * value.
     */
    public static final String AUTO_PLAY_CONTROL_BROADCAST = "com.melsatec.roadexame.AutoPlayControlBroadcastAction";

    public static final String CONFIG_APP_START_WELCOME_VOICE = "app_start_welcome_voice";
    public static final String CONFIG_APP_START_WELCOME_VOICE_DEFAULT = "欢迎使用小柚驾考科目三语音助手";
    public static final String CONFIG_SPEAK_EXAM = "speak_koufen_exam";

    public static final String CONFIG_VOICE_VOLUME = "voice_volume";
    public static final String CONFIG_VOICE_VOLUME_DEFAULT = "100";
    public static final String CONFIG_VOICE_SPEED = "voice_speed";
    public static final String CONFIG_VOICE_SPEED_DEFAULT = "50";
    public static final String SUB_RANGE = "sub_range";
    /**
     * Unlike most numeric defaults this one is a decimal ("2.0"), so it must be parsed as a float
     * or double; Integer.parseInt would throw on it.
     */
    public static final String SUB_RANGE_DEFAULT = "2.0";

    //XunFei语音
    public static final String CONFIG_VOICER = "xunfei_voicer";
    public static final String CONFIG_VOICER_DEFAULT = "小研";

    public static final String CONFIG_VOICER_TIPS = "xunfei_tips_voicer";
    public static final String CONFIG_VOICER_TIPS_DEFAULT = "老孙";
    public static final String CONFIG_VOICE_PITCH = "voice_pitch";
    public static final String CONFIG_VOICE_PITCH_DEFAULT = "50";
    public static final String CONFIG_ALL_CMD_DING = "haveding";
    public static final String CONFIG_KM2_HGFS = "km2hgfs";
    public static final String CONFIG_BRAKE_CMD_DING = "brake_haveding";
    public static final String CONFIG_LIGHT_HALT = "dgjg";
    public static final String CONFIG_LIGHT_CMD_DING = "light_haveding";
    public static final String CONFIG_SPEAK_KOUFEN = "speak_koufen_voice";

    //**************科目三****************
    public static final String CONFIG_KM3_HGFS = "hgfs";
    public static final String CONFIG_KM3_HGFS_DEFAULT = "90";
    public static final String CONFIG_KM3_JCSJ = "jcsj";
    public static final String CONFIG_KM3_JCSJ_DEFAULT = "0";
    public static final String CONFIG_KM3_MANUALLY_BTN_DISPLAY = "display_manually_btn_in_auto_page";
    public static final String CONFIG_KM3_AUTO_CYCLE = "kemu3_auto_cycle";
    public static final String CONFIG_KEMU3_JIASHUJU = "kemu3_autoplay_jiashuju";
    public static final String CONFIG_KEMU3_PLAY_OBD_DELAY = "kemu3_obd_delay";
    public static final String CONFIG_KEMU3_PLAY_OBD_DELAY_DEFAULT = "100";
    public static final String CONFIG_KEMU3_PLAY_OBD_INTERVAL = "kemu3_obd_interval";
    public static final String CONFIG_KEMU3_PLAY_OBD_INTERVAL_DEFAULT = "100";
    public static final String CONFIG_KEMU3_PLAY_OBD_MIN_RPM = "kemu3_obd_min_rpm";
    public static final String CONFIG_KEMU3_PLAY_OBD_MIN_RPM_DEFAULT = "300";
    public static final String CONFIG_KEMU3_PLAY_LIGHT_BEFORE_START = "kemu3_autoplay_play_light_before_start";
    /**
     * Flag-style defaults are "1" or "0", the same texts as CONFIG_TRUE and CONFIG_FALSE, so
     * stored flags can be compared against those constants.
     */
    public static final String CONFIG_KEMU3_PLAY_LIGHT_BEFORE_START_DEFAULT = "1";
    public static final String CONFIG_KEMU3_PLAY_RESULT_DETAIL = "kemu3_autoplay_result_detail";
    public static final String CONFIG_KEMU3_PLAY_RESULT_DETAIL_DEFAULT = "1";
    public static final String CONFIG_KEMU3_PLAY_RESULT_IMMEDIATELY = "kemu3_autoplay_result_immediately";
    public static final String CONFIG_KEMU3_LIGHT_HALT_TIME = "kemu3_light_halt_time";
    public static final String CONFIG_KEMU3_LIGHT_HALT_TIME_DEFAULT = "5";
    public static final String CONFIG_KM3_TIPS_OPERATE = "kemu3_tips_operate";
    public static final String CONFIG_KEMU3_AUTOPLAY_DISTANCE_CHANGE = "kemu3_autoplay_distance_change";
    /**
     * The default is negative ("-2"), so whatever parses this setting must accept a sign.
     */
    public static final String CONFIG_KEMU3_AUTOPLAY_DISTANCE_CHANGE_DEFAULT = "-2";
    public static final String CONFIG_KEMU3_AUTOPLAY_JUDGE_DISTANCE = "kemu3_autoplay_judge_distance";
    public static final String CONFIG_KEMU3_AUTOPLAY_JUDGE_DISTANCE_DEFAULT = "25";
    public static final String CONFIG_KEMU3_AUTOPLAY_JUDGE_ANGLE = "kemu3_autoplay_judge_angle";
    public static final String CONFIG_KEMU3_AUTOPLAY_JUDGE_ANGLE_DEFAULT = "70";
    public static final String CONFIG_KEMU3_AUTOPLAY_SPEED_LIMIT = "kemu3_autoplay_speed_limit";
    public static final String CONFIG_KEMU3_AUTOPLAY_SPEED_LIMIT_DEFAULT = "0";
    public static final String CONFIG_KEMU3_AUTOPLAY_GPS_LOG = "kemu3_autoplay_gps_log";
    public static final String CONFIG_KEMU3_AUTOPLAY_GPS_LOG_DEFAULT = "0";
    public static final String CONFIG_KEMU3_AUTOPLAY_OBD_LOG = "kemu3_autoplay_obd_log";
    public static final String CONFIG_KEMU3_AUTOPLAY_OBD_LOG_DEFAULT = "0";
    //夜间开始时间
    public static final String CONFIG_KEMU3_NIGHT_START_TIME = "NIGHT_START_TIME";
    public static final String CONFIG_KEMU3_NIGHT_START_TIME_DEFAULT = "19";
    public static final String CONFIG_AUTOHIDDEN_KEMU3_KOUFEN = "autohidden_kemu3_koufen";
    public static final String CONFIG_DING_DELAY = "dingdelay";
    public static final String CONFIG_TIPS = "tips";

    //微信AppID(需要改成自己的)
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    //微信secret(需要改成自己的)
    public static String WX_SECRET = "YOUR_WX_SECRET";
    //分享app获得的奖励
    public static final int SHARE_MONEY = 10;
    //QQ登录AppID(需要改成自己的)
    public static final String QQ_OAUTH_APPID = "YOUR_QQ_APP_ID";


    /**
     * Content category codes; together with KEMU1, HELP_RECHARGE, the guide and law codes and
     * SOFT_HELP each value in this set is distinct, but HELP_RECHARGE's 9 also equals
     * GLOBAL_CLASSIFY, JJD_FINISH and DEFAUT_STATUS, so a bare 9 says nothing without knowing its
     * group.
     */
    public static final int FRE_QUESTION = 18;
    public static final int KM2_SKILL = 16;
    public static final int KM2_VIDEO = 17;
    public static final int CMD_SOURE_DEFAULT = 0;
    public static final int CMD_SOURE_ADD = 1;
    public static final int CMD_SOURE_IMPORT = 2;
    public static final int KM3_SKILL = 11;
    public static final int KM3_VIDEO = 14;
    public static final int KEEP_ORATATION = 6;
    /**
     * Neither value is 0, so an int left at its default of 0 matches neither IS_COMPOSE nor
     * IS_NOT_COMPOSE.
     */
    public static final int IS_COMPOSE = 2;
    public static final int IS_NOT_COMPOSE = 1;
    public static final int CHANGCE_ORATATION = 8;
    public static final int GLOBAL_CLASSIFY = 9;
    /**
     * Deduction kinds 1 to 5 interleave speed and rpm: max speed 1, min speed 2, max rpm 3, min
     * rpm 4, then SUB 5; PER_SECONDE and DEDU_GLOBAL continue with 6 and 7, and 6 also equals
     * KEEP_ORATATION.
     */
    public static final int DEDU_MAX_SPPED = 1;
    public static final int DEDU_MAX_RPM = 3;
    public static final int DEDU_MIN_SPPED = 2;
    public static final int DEDU_MIN_RPM = 4;
    public static final int DEDU_SUB_SPPED = 5;
    public static final int PER_SECONDE = 6;
    public static final int DEDU_GLOBAL = 7;
    public static final int SOFT_HELP = 30;
    //灯光的状态,如果是夜间考试的话
    public static final int LIGHT_STATUS_STOP = 0;
    public static final int LIGHT_STATUS_PLAYING = 1;
    //考试状态
    public static final int EXAME_BEGIN = 1;
    /**
     * EXAME_FINISH is 0, the same value as INIT, so a state of 0 cannot tell "not started" from
     * "finished".
     */
    public static final int EXAME_FINISH = 0;
    public static final int EXAME_LIGHT_FINISH = 2;
    public static final int EXAME_MOVE = 3;
    public static final int EXAME_CALL_STOP = 4;
    public static final int EXAME_STOPED = 5;

    public static final String[] WARNINGS = new String[]{"夜间在道路发生故障妨碍交通又难以移动",
            "路边临时停车"};
    /**
     * Both error codes are negative while normal (0) and finish (9) are not, so a value below zero
     * marks either error.
     */
    public static final int JJD_NORMARL = 0;
    public static final int JJD_FINISH = 9;
    public static final int JJD_100_ERROR = -100;
    public static final int JJD_10_ERROR = -10;
    public static final int HELP_RECHARGE = 9;
    public static final int JIAOTONGBIAOZHI = 22;
    public static final int XINSHOUZHIDAO = 21;
    public static final int BAOMINGXUZHI = 20;
    public static final int LAW = 23;

    public static final int BUY_CAR_RAIDERS = 26;
    public static final int CAR_PROTECTION_SKILL = 27;


    public static final int PRODUCT_ID_OBD = 0;

    public static final int DELICACY_HIGH = 0;
    public static final int DELICACY_NORMAL = 1;
    public static final int DELICACY_LOW = 2;

    public static final int DEFAUT_STATUS = 9;
    public static final int OFFEN_STATUS = 0;
    public static final int IS_DING = 1;
    public static final int STATUS_EFFCTIVE = 1;
    public static final String CONFIG = "config";
    public static final String CONFIG_TRUE = "1";
    public static final String CONFIG_FALSE = "0";
    /**
     * Same text as CONFIG_TRUE ("1"), so a stored value cannot be told apart as one or the other
     * by comparison alone.
     */
    public static final String CONFIG_NAGETIVE = "1";
    public static final String CONFIG_EFFECT = "2";
    public static final String DISPLAY_DIRECTION = "display_direction";
    public static final String CONFIG_AUTO_PALY_MODE = "bbfs";

    //考试状态
    public static final int INIT = 0;

    //提示框灯光时间
    public static final int HALT_LONG = 10000;
    public static final int HALT_TIME = 5000;
    public static final int HALT_SHORT = 6000;
    public static final int SCANSPEED = 1000;
    public static final String SHARE_FILE_NAME = "is_first";
    public static final String SP_KEY = "cur_version";
    public static final String RESERVE_NO = "qfdt";
    public static final int AD_HIDDEN = 500;

    public static final String CONFIG_OBD_PRICE = "obd_price";
    public static final String CONFIG_OBD_PRICE_DEFAULT = "500";

    public static final String CONFIG_OBD_PREFERENTIAL_PRICE = "obd_preferential_price";
    public static final String CONFIG_OBD_PREFERENTIAL_PRICE_DEFAULT = "500";

    //在自动播放情况下，是否忽略检测OBD的失败
    public static final String CONFIG_OBD_IGNORE_ERROR = "ignore_obd_error";
    public static final String CONFIG_OBD_IGNORE_ERROR_DEFAULT = "0";

    public static final String CONFIG_KEMU3_SKIP_GUARD_PERMANENT = "kemu3_skip_guard_permanent";
    public static final String CONFIG_KEMU3_SKIP_GUARD_PERMANENT_DEFAULT = "0";

    public static final String INITS = "YOUR_INIT_KEY";
    /**
     * Values stored under DISPLAY_DIRECTION; auto is "0", so treating "0" as the fallback matches
     * the auto mode.
     */
    public static final String DISPLAY_DIRECTION_AUTO = "0";
    public static final String DISPLAY_DIRECTION_PORTRAIT = "1";
    public static final String DISPLAY_DIRECTION_LANDSCAPE = "2";

    /**
     * Upper-case Y and N; equals() is case-sensitive, so STATUS_ON does not match the lower-case
     * "y" of IS_CONN.
     */
    public static final String STATUS_ON = "Y";
    public static final String STATUS_OFF = "N";


    public static final String BD09LL="bd09ll";


}
