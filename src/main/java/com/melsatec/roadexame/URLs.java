package com.melsatec.roadexame;

import com.melsatec.roadexame.util.Trace;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class URLs implements Serializable {
    public static final String HOST = "api.example";
    /**
     * In this class it prefixes only WX_NOTIFY_URL and ALIPAY_NOTIFY_URL; all other server paths
     * start from URL_API_HOST_WECHAT, which holds the same text.
     */
    private static final String URL_API_HOST = "http://" + HOST + "/";
    // 微信服务器地址
    private static final String URL_API_HOST_WECHAT = "http://" + HOST + "/";
    public static final String HTTP = "http://";
    // 短信下发地址
    public static final String SMS_SEND_URL = HTTP
            + HOST + ":8081/service/sms";

    private static final String URL_SPLITTER = "/";
    private static final String URL_UNDERLINE = "_";

    // 初始化数据
    public static final String INIT_SETTING = URL_API_HOST_WECHAT
            + "index.php?a=get_setting&m=setting&g=android";

    // 更新软件包
    public static final String UPDATE = URL_API_HOST_WECHAT
            + "index.php?g=android&m=upgrade&a=check";

    // 登陆接口
    public static final String LOGIN = URL_API_HOST_WECHAT
            + "index.php?a=login&m=user&g=android";

    // 获取用户信息接口
    public static final String GET_USER_INFO = URL_API_HOST_WECHAT
            + "index.php?a=get_userinfo&m=user&g=android";

    // 修改用户信息接口
    public static final String UPDATE_USER_INFO = URL_API_HOST_WECHAT
            + "index.php?a=update_userinfo&m=user&g=android";

    // 修改用户电话
    public static final String UPDATE_USER_MOBILE = URL_API_HOST_WECHAT
            + "index.php?a=update_phone&m=user&g=android";

    // ID登陆接口
    public static final String IDLOGIN = URL_API_HOST_WECHAT
            + "index.php?a=idlogin&m=user&g=android";

    // 用户注册接口
    public static final String REG = URL_API_HOST_WECHAT
            + "index.php?a=register&m=user&g=android";

    // 添加用户名接口
    public static final String ADD_USERNAME = URL_API_HOST_WECHAT
            + "index.php?g=android&m=user&a=add_username";

    // 用户云同步接口
    public static final String BACK_UP = URL_API_HOST_WECHAT
            + "index.php?a=upload_road&m=roadmap&g=android";

    // 用户电台同步接口
    public static final String LIGHT_BACK_UP = URL_API_HOST_WECHAT
            + "index.php?a=upload_light&m=light&g=android";

    // 获取路线列表
    public static final String GET_LOCAL_ROADMAP_LIST = URL_API_HOST_WECHAT
            + "index.php?a=get_local_list&m=roadmap&g=android";

    // 通知广播接口
    public static final String INFORM = URL_API_HOST_WECHAT
            + "index.php?g=android&m=lamp&a=get_list";

    // 广告广播接口
    public static final String BANNER = URL_API_HOST_WECHAT
            + "index.php?g=android&m=banner&a=get";

    // 同步更新路书
    public static final String RECOVERY = URL_API_HOST_WECHAT
            + "index.php?a=get_all_road&m=roadmap&g=android";

    // 同步更新电台
    public static final String LIGHT_RECOVERY = URL_API_HOST_WECHAT
            + "index.php?a=get_all_light&m=light&g=android";

    public static final String DEVICETOKEN = URL_API_HOST_WECHAT
            + "index.php?g=android&m=user&a=device_token";

    // 修改城市接口
    public static final String USER_CITYCODE = URL_API_HOST_WECHAT
            + "index.php?a=set_city&m=user&g=android";

    // 修改用户类型接口
    public static final String USER_TYPE = URL_API_HOST_WECHAT
            + "index.php?a=update_usertype&m=user&g=android";

    // 获取所有线路接口
    public static final String GET_ROADMAP_LIST_MYSELF = URL_API_HOST_WECHAT
            + "index.php?a=get_my_roadmap&m=roadmap&g=android";

    /**
     * Shares the roadmap module with GET_ROADMAP_LIST_MYSELF and GET_ROADMAP_LIST_NEARBY; the
     * three differ only in the a value.
     */
    public static final String GET_ROADMAP_LIST_OFFICIAL = URL_API_HOST_WECHAT
            + "index.php?a=get_official_roadmap&m=roadmap&g=android";

    /**
     * Action get_nearby_roadmap; the URL itself carries no coordinates.
     */
    public static final String GET_ROADMAP_LIST_NEARBY = URL_API_HOST_WECHAT
            + "index.php?a=get_nearby_roadmap&m=roadmap&g=android";

    /**
     * The request goes to action get_road_detail of the roadmap module.
     */
    public static final String GET_ROADMAP_POSITION = URL_API_HOST_WECHAT
            + "index.php?a=get_road_detail&m=roadmap&g=android";

    // 分享路线
    public static final String ROADMAP_SHARE = URL_API_HOST_WECHAT
            + "index.php?g=android&m=roadmap&a=share_roadmap";

    // QQ登陆接口
    public static final String QQ_LOGIN = URL_API_HOST_WECHAT
            + "index.php?a=qqlogin&m=user&g=android";

    // 更新签名
    public static final String SIGNATURE = URL_API_HOST_WECHAT
            + "index.php?a=signature&m=user&g=android";

    // 上传用户地理位置
    public static final String SEND_USER_LOCATION = URL_API_HOST_WECHAT
            + "index.php?a=get_userinfo&m=user&g=android";

    // 获取团队学员接口
    public static final String GET_STUDENT_LIST = URL_API_HOST_WECHAT
            + "index.php?a=get_studentlist&m=user&g=android";

    // 删除线路接口
    public static final String DELETE_ROADMAP = URL_API_HOST_WECHAT
            + "index.php?g=android&m=roadmap&a=del_roadmap";

    // 获取我的老师接口
    public static final String GET_MY_TEACHER_INFO = URL_API_HOST_WECHAT
            + "index.php?a=get_my_teacher&m=user&g=android";

    // 获取学员信息接口
    public static final String GET_STUDENT_INFO = URL_API_HOST_WECHAT
            + "index.php?g=android&m=student&a=get";

    // 删除学员信息接口
    public static final String DEL_STUDENT_INFO = URL_API_HOST_WECHAT
            + "index.php?g=android&m=student&a=del";

    // 添加学员信息接口
    public static final String ADD_STUDENT_INFO = URL_API_HOST_WECHAT
            + "index.php?g=android&m=student&a=add";

    // 获取二维码
    public static final String GET_QR_CODE = URL_API_HOST_WECHAT
            + "index.php?a=get_qrcode&m=user&g=android";

    //云端备份
    public static final String BACKUP_ALL_DATA = URL_API_HOST_WECHAT
            + "index.php?g=android&m=roadmap&a=backup_all_data";

    //恢复备份
    public static final String RECOVER_ALL_DATA = URL_API_HOST_WECHAT
            + "index.php?g=android&m=roadmap&a=recovery_all_data";

    // 老师添加学生接口
    public static final String ADD_STUDENT = URL_API_HOST_WECHAT
            + "index.php?g=android&m=user_relactionship&a=add_student";

    // 学生添加老师接口
    public static final String ADD_TEACHER = URL_API_HOST_WECHAT
            + "index.php?g=android&m=user_relactionship&a=add_teacher";
    // 响应
    public static final String RELATIONSHIP_ANSWER = URL_API_HOST_WECHAT
            + "index.php?g=android&m=user_relactionship&a=answer_relationship";
    // 删除
    public static final String RELATIONSHIP_DELETE = URL_API_HOST_WECHAT
            + "index.php?g=android&m=user_relactionship&a=delete_relationship";

    //获取文章列表
    public static final String GET_ARTICLE_LIST = URL_API_HOST_WECHAT
            + "index.php?a=get_article_list&m=article&g=android";

    //获取文章详细
    public static final String GET_ARTICLE_DETAIL = URL_API_HOST_WECHAT
            + "index.php?a=get_artilce&m=article&g=android";


    // 分享路线反馈接口
    public static final String SHARE_LINE = URL_API_HOST_WECHAT
            + "index.php?a=push&m=roadmap&g=android";

    /**
     * The action value offlineAuthorizeMonths is camel case, unlike the snake_case actions
     * elsewhere, and is sent exactly as written.
     */
    public static final String OFFLINE_AUTHORIZE = URL_API_HOST_WECHAT
            + "index.php?a=offlineAuthorizeMonths&m=user&g=android";

    // 更改金币
    public static final String CHANG_COIN = URL_API_HOST_WECHAT
            + "index.php?a=changecoin&m=user&g=android";

    //同步获取金币
    public static final String SYNC_COIN = URL_API_HOST_WECHAT
            + "index.php?a=sync_coin&m=user&g=android";

    //获取金币记录
    public static final String GET_COIN_HISTORY = URL_API_HOST_WECHAT
            + "index.php?g=android&m=user&a=getcoinhistory";

    // 扣分数据备份
    public static final String KOUFEN_BACK_UP = URL_API_HOST_WECHAT
            + "index.php?a=upload&m=koufen&g=android";

    // 扣分数据下载
    public static final String KOUFEN_DOWNLOAD = URL_API_HOST_WECHAT
            + "index.php?a=download&m=koufen&g=android";

    // 出金
    public static final String DRAW_MONEY = URL_API_HOST_WECHAT
            + "index.php?g=android&m=user&a=draw_money";

    // 出金历史
    public static final String DRAW_HISTORY = URL_API_HOST_WECHAT
            + "index.php?g=android&m=balance&a=get_draw_history";

    // 意见反馈
    public static final String FEEDBACK_ADD = URL_API_HOST_WECHAT
            + "index.php?g=android&m=feedback&a=add";

    // 在线客服
    public static final String ONLINE_HELP = "http://q.url.cn/s/DAfV22m?_type=wpa";

    /**
     * Absolute address on its own host, not built from HOST, so changing HOST leaves it unchanged.
     */
    public static final String DOWNLOAD_XF = "http://download.example/xf.apk";

    // 微信回调地址
    public static final String WX_NOTIFY_URL = URL_API_HOST
            + "android/pay/wechat";
    // 支付宝回调地址
    public static final String ALIPAY_NOTIFY_URL = URL_API_HOST
            + "android/pay/alipay";
    // QQ登陆验证地址
    public static final String QQ_LOGIN_VALIDATE_HTTP = URL_API_HOST_WECHAT
            + "MemberService.php?action=QQLogin";

    // 自动播放任务接口
    public static final String COIN_AUTO_PLAY = URL_API_HOST_WECHAT
            + "index.php?m=coins&g=android&a=auto_play";

    // 点击广告任务完成接口
    public static final String COIN_AD_CLICK = URL_API_HOST_WECHAT
            + "index.php?m=coins&g=android&a=ad_click";

    // 分享任务
    public static final String COIN_SHARE_REWARD = URL_API_HOST_WECHAT
            + "index.php?m=coins&g=android&a=share_reward";

    // 下载视频任务
    public static final String COIN_DOWNLOAD_VIDEO = URL_API_HOST_WECHAT
            + "index.php?m=coins&g=android&a=download_video";


    public static final String WECHAT_LOGIN = URL_API_HOST_WECHAT
            + "index.php?a=wechat&m=user&g=android";

    // 绑定蓝牙
    public static final String BIND_BLUETOOTH = URL_API_HOST_WECHAT
            + "index.php?g=android&m=user&a=bindbluetooth";


    /**
     * First of the order module endpoints; CREATE_ORDER, BUY_GOODS, BUY_ORDER, GET_OBD_LIST,
     * GET_OBD_ORDERS and CHANGE_COIN_RECEIVER use the same m=order with other actions.
     */
    public static final String GET_PRODUCT_LIST = URL_API_HOST_WECHAT
            + "index.php?g=android&m=order&a=get_products_list";

    //创建订单
    public static final String CREATE_ORDER = URL_API_HOST_WECHAT
            + "index.php?g=android&m=order&a=create";

    // 购买商品
    public static final String BUY_GOODS = URL_API_HOST_WECHAT
            + "index.php?g=android&m=order&a=buy";

    // 购买拆包产品
    public static final String BUY_ORDER = URL_API_HOST_WECHAT
            + "index.php?g=android&m=order&a=partscreate";

    // 玩普 通知服务端回调
    public static final String WANPU_CALLBACK = URL_API_HOST_WECHAT
            + "index.php?g=android&m=waps&a=callback&";
    // 玩普 通知服务端购买OBD
    public static final String WANPU_BUY_OBD = URL_API_HOST_WECHAT
            + "index.php?g=android&m=waps&a=buyobd&";
    // 获取拆包订单列表
    public static final String GET_OBD_LIST = URL_API_HOST_WECHAT + "index.php?g=android&m=order&a=get_products_parts_list";
    // 获取用户拆包订单
    public static final String GET_OBD_ORDERS = URL_API_HOST_WECHAT + "index.php?g=android&m=order&a=get_obd_orders";

    //更改金币转账对象
    public static final String CHANGE_COIN_RECEIVER = URL_API_HOST_WECHAT + "index.php?g=android&m=order&a=change_coin_receiver";

    //金币转账
    public static final String SEND_COIN = URL_API_HOST_WECHAT + "index.php?g=android&m=user&a=transfer_coins";

    //上传教练图片
    public static final String UPLOAD_COACH_IMG = URL_API_HOST_WECHAT + "index.php?g=android&m=card&a=upload_img";

    //上传教练头像
    public static final String UPLOAD_COACH_AVATAR = URL_API_HOST_WECHAT + "index.php?g=android&m=card&a=upload_avatar";

    //上传个人头像
    public static final String UPLOAD_USER_AVATAR = URL_API_HOST_WECHAT + "index.php?g=android&m=user&a=upload_avatar";

    //删除教练图片
    public static final String DELETE_COACH_IMG = URL_API_HOST_WECHAT + "index.php?g=android&m=card&a=del_img";

    /**
     * Image upload in the coach_auth module, separate from UPLOAD_COACH_IMG, which uploads through
     * the card module.
     */
    public static final String COACH_AUTH_IMG = URL_API_HOST_WECHAT + "index.php?g=android&m=coach_auth&a=upload_img";

    // 教练认证信息
    public static final String COACH_AUTH_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=coach_auth&a=is_auth";
    // 教练认证信息
    public static final String COACH_AUTH_ADD = URL_API_HOST_WECHAT + "index.php?g=android&m=coach_auth&a=add";

    // 统计
    public static final String STAT_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=stat&a=get";

    // 资讯
    public static final String NEWS_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=driving_news&a=get_news_list";

    // 排行榜
    public static final String RANK_AREA_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=card&a=get_area_board_list";
    /**
     * Same card module as RANK_AREA_GET; the area, school and personal boards differ only by
     * action.
     */
    public static final String RANK_SCHOOL_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=card&a=get_school_board_list";
    public static final String RANK_MY_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=card&a=get_my_board_info";

    // 学校信息
    public static final String SCHOOL_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=school&a=get";
    /**
     * Pairs with SCHOOL_GET; both use m=school.
     */
    public static final String SCHOOL_ADD = URL_API_HOST_WECHAT + "index.php?g=android&m=school&a=add";

    // 教练证信息
    public static final String COACH_CARD_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=card&a=get";
    /**
     * Add counterpart of COACH_CARD_GET in the card module, which also serves the rank boards and
     * the coach image uploads.
     */
    public static final String COACH_CARD_ADD = URL_API_HOST_WECHAT + "index.php?g=android&m=card&a=add";

    // 训练计划
    public static final String PLAN_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=plan&a=get";
    /**
     * The plan, plan_rela, try_learn, time_limit, class and coupon groups all follow one pattern:
     * actions add, get and del within the same module.
     */
    public static final String PLAN_ADD = URL_API_HOST_WECHAT + "index.php?g=android&m=plan&a=add";
    public static final String PLAN_DEL = URL_API_HOST_WECHAT + "index.php?g=android&m=plan&a=del";

    // 训练计划关联
    public static final String PLAN_RELA_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=plan_rela&a=get";
    /**
     * plan_rela is a module separate from plan, with its own get, add and del actions.
     */
    public static final String PLAN_RELA_ADD = URL_API_HOST_WECHAT + "index.php?g=android&m=plan_rela&a=add";
    public static final String PLAN_RELA_DEL = URL_API_HOST_WECHAT + "index.php?g=android&m=plan_rela&a=del";

    // 二手车
    public static final String SECOND_CAR_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=second_car&a=get_car_list";
    /**
     * Listings use module second_car, while the consultations and favourites below use
     * second_car_consul.
     */
    public static final String MY_CAR_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=second_car&a=get_mycar_list";
    public static final String SECOND_CAR_DETAIL_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=second_car&a=get_car_detail";
    /**
     * Action consul in second_car_consul; CONSULT_LIST_GET and CONSULT_LIST_DEL use actions
     * get_consul_list and del_consul in the same module.
     */
    public static final String CONSULT_ADD = URL_API_HOST_WECHAT + "index.php?g=android&m=second_car_consul&a=consul";
    public static final String CONSULT_LIST_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=second_car_consul&a=get_consul_list";
    public static final String CONSULT_LIST_DEL = URL_API_HOST_WECHAT + "index.php?g=android&m=second_car_consul&a=del_consul";
    /**
     * Favourites use actions fav, get_fav_list and unfav in the same second_car_consul module as
     * consultations.
     */
    public static final String FAV_ADD = URL_API_HOST_WECHAT + "index.php?g=android&m=second_car_consul&a=fav";
    public static final String FAV_LIST_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=second_car_consul&a=get_fav_list";
    public static final String FAV_LIST_DEL = URL_API_HOST_WECHAT + "index.php?g=android&m=second_car_consul&a=unfav";
    /**
     * Add, delete and image upload for listings go back to the second_car module.
     */
    public static final String SECOND_CAR_ADD = URL_API_HOST_WECHAT + "index.php?g=android&m=second_car&a=add";
    public static final String SECOND_CAR_DEL = URL_API_HOST_WECHAT + "index.php?g=android&m=second_car&a=del";
    public static final String SECOND_CAR_IMG = URL_API_HOST_WECHAT + "index.php?g=android&m=second_car&a=upload_img";
    /**
     * Action flush_consul in second_car_consul.
     */
    public static final String EMPTY_FLUSH_CONSUL = URL_API_HOST_WECHAT + "index.php?g=android&m=second_car_consul&a=flush_consul";

    // 咨询信息接口
    public static final String CONSULTATION_GET = URL_API_HOST_WECHAT
            + "index.php?g=android&m=consultation&a=get";
    /**
     * CHECK_MOBILE, FIND_PASSWORD and RENEW_PASSWORD are three actions of the user module.
     */
    public static final String CHECK_MOBILE = URL_API_HOST_WECHAT
            + "index.php?g=android&m=user&a=check_mobile";
    public static final String FIND_PASSWORD = URL_API_HOST_WECHAT
            + "index.php?g=android&m=user&a=findpassword";
    public static final String RENEW_PASSWORD = URL_API_HOST_WECHAT
            + "index.php?g=android&m=user&a=renewpassword";

    // 试学
    public static final String TRY_LEARN = URL_API_HOST_WECHAT + "index.php?g=android&m=try_learn&a=add";
    public static final String TRY_LEARN_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=try_learn&a=get";
    public static final String TRY_LEARN_DEL = URL_API_HOST_WECHAT + "index.php?g=android&m=try_learn&a=del";
    // 时间限制
    public static final String TIME_LIMIT = URL_API_HOST_WECHAT + "index.php?g=android&m=time_limit&a=add";
    public static final String TIME_LIMIT_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=time_limit&a=get";
    public static final String TIME_LIMIT_DEL = URL_API_HOST_WECHAT + "index.php?g=android&m=time_limit&a=del";
    // 课程
    public static final String CLASS_SIZE = URL_API_HOST_WECHAT + "index.php?g=android&m=class&a=add";
    /**
     * The module value is class; the constant name CLASS_SIZE does not appear in the URL.
     */
    public static final String CLASS_SIZE_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=class&a=get";
    public static final String CLASS_SIZE_DEL = URL_API_HOST_WECHAT + "index.php?g=android&m=class&a=del";
    // 保险
    public static final String SAFE_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=insurance&a=get_insure_list";

    // 优惠券
    public static final String COUPON_ADD = URL_API_HOST_WECHAT + "index.php?g=android&m=coupon&a=add";
    public static final String COUPON_GET = URL_API_HOST_WECHAT + "index.php?g=android&m=coupon&a=get";
    public static final String COUPON_DEL = URL_API_HOST_WECHAT + "index.php?g=android&m=coupon&a=del";

    // 获取最新灯光布局接口
    public static final String GET_LATEST_LIGHT = URL_API_HOST_WECHAT + "index.php?g=android&m=light_default_data&a=get_list";
    /* 查询拼接 */

    public static String UrlPage(String strURL) {
        String strPage = null;
        String s = strURL.trim().toLowerCase();

        String[] arrSplit = s.split("[?]");
        if (s.length() > 0) {
            if (arrSplit.length > 1) {
                if (arrSplit[0] != null) {
                    strPage = arrSplit[0];
                }
            }
        }
        return strPage;
    }

    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String s = strURL.trim();

        String[] arrSplit = s.split("[?]");
        if (s.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }

        return strAllParam;
    }

    public static String joinParams(Map<String, String> params) {
        // Pairs appear in the map's key iteration order, with & only between pairs. Values are
        // appended unencoded, so {a=1, b=x y} in that order yields "a=1&b=x y", and an empty map
        // yields "". StringBuffer writes a null value as the text null.
        StringBuffer basestring = new StringBuffer();
        for (String key : params.keySet()) {
            if (basestring.length() != 0) {
                basestring.append("&");
            }
            basestring.append(key).append("=").append(params.get(key));
        }

        return basestring.toString();
    }

    public static String joinParams(Map<String, String> params, boolean encode) {
        // Joins pairs the same way as the one-argument form, but when encode is set each value
        // passes through toURLEncoded. Spaces then become '+', and null or empty values become ""
        // instead of "null". Keys are never encoded, and each raw key and value is also written to
        // Trace.e.
        StringBuffer basestring = new StringBuffer();
        for (String key : params.keySet()) {
            if (basestring.length() != 0) {
                basestring.append("&");
            }
            basestring.append(key).append("=").append(
                    encode ? toURLEncoded(params.get(key)) : params.get(key));
            Trace.e(key + "=>" + params.get(key));
        }

        return basestring.toString();
    }

    public static HashMap<String, String> URLRequest(String URL) {
        // Parses only the query section found by TruncateUrlPage, so anything after a second '?'
        // is ignored and a URL without a query yields an empty map.
        HashMap<String, String> mapRequest = new HashMap<String, String>();

        String[] arrSplit = null;

        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
        // 每个键值为一组
        arrSplit = strUrlParam.split("[&]");
        // Each piece splits at its first '=' only, so "c=x=y" keeps the value "x=y" and "a=" keeps
        // the value "". A piece with no '=' is stored with an empty value, and an empty piece from
        // "&&" or a leading '&' is skipped. Later duplicates replace earlier ones, and values stay
        // percent-encoded. Example: "?a=1&b&c=x=y" gives {a=1, b=, c=x=y}.
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]", 2);

            if (arrSplitEqual.length > 1) {
                Trace.e("URL参数:" + arrSplitEqual[0] + " | "
                        + arrSplitEqual[1]);
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                if (!"".equals(arrSplitEqual[0])) // 只有参数没有值时以空值加入，参数名为空时不加入
                {
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    public static String toURLEncoded(String paramString) {
        // Null input, empty input and any exception all produce "", the exception also being
        // logged, so callers cannot tell these cases apart.
        if (paramString == null || paramString.equals("")) {
            return "";
        }
        try {
            // getBytes() uses the default charset, which is UTF-8 on Android, so decoding those
            // bytes as UTF-8 gives back the same text there before encoding.
            String str = new String(paramString.getBytes(), "UTF-8");
            // Form encoding: "a b&c" becomes "a+b%26c", and a non-ASCII character such as 中
            // becomes its UTF-8 bytes %E4%B8%AD.
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
            Trace.e("toURLEncoded error:" + paramString);
        }
        return "";
    }

    public static String toURLDecoded(String paramString) {
        // Mirrors toURLEncoded: null input, empty input and failures all return "", with failures
        // logged.
        if (paramString == null || paramString.equals("")) {
            return "";
        }
        try {
            String str = new String(paramString.getBytes(), "UTF-8");
            // "a+b%26c" decodes to "a b&c"; a malformed escape such as "%G1" throws
            // IllegalArgumentException, which the catch turns into an empty string.
            str = URLDecoder.decode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
            Trace.e("toURLDecoded error:" + paramString);
        }
        return "";
    }
}
