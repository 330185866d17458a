package com.melsatec.roadexame.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.melsatec.roadexame_core.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static boolean isEmpty(Object obj) {
        if (obj instanceof Collection) return ((Collection<?>) obj).isEmpty();
        return obj == null || obj.toString().trim().length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isInt(String str) {
        return str != null && str.matches("-?\\d+");
    }

    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]*");
    }

    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    public static boolean isUrl(String url) {
        return url != null && url.matches("^https?://\\S+$");
    }

    public static int toInt(String str, int defValue) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int toInt(Object obj) {
        return obj == null ? 0 : toInt(obj.toString(), 0);
    }

    /** 超过len个字时截断并加省略号 */
    public static String leftCut(String str, int len) {
        return str.length() > len ? str.substring(0, len) + "..." : str;
    }

    public static String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getJsonStringFromObj(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = is.read(buf)) != -1) out.write(buf, 0, n);
        } finally {
            is.close();
        }
        return out.toString("UTF-8");
    }

    /** 保留两位小数 */
    public static String getScale(double value) {
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    private static long parse(String pattern, String time) {
        try {
            return new SimpleDateFormat(pattern).parse(time).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** 当前日期加上offset毫秒 */
    public static String getCurDate(long offset) {
        return format("yyyy-MM-dd", System.currentTimeMillis() + offset);
    }

    public static String getTimeString(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** 秒级时间戳 -> yyyy-MM-dd HH:mm:ss */
    public static String timestampToTime(long seconds) {
        return format("yyyy-MM-dd HH:mm:ss", seconds * 1000);
    }

    public static String timestampToDate(long seconds) {
        return format("yyyy-MM-dd", seconds * 1000);
    }

    /** yyyy-MM-dd HH:mm:ss -> 秒级时间戳 */
    public static long timeTotimestamp(String time) {
        return parse("yyyy-MM-dd HH:mm:ss", time);
    }

    /** yyyy-MM-dd -> 秒级时间戳 */
    public static long timeTotimestamp2(String time) {
        return parse("yyyy-MM-dd", time);
    }

    // GB2312一级汉字按拼音排序，各声母首字的区位码
    private static final int[] PY_CODE = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324,
            49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};
    private static final String PY_LETTER = "abcdefghjklmnopqrstwxyz";

    /** 汉字取拼音首字母，字母数字原样保留，其余字符略去 */
    public static String getPYIndexStr(String str, boolean bUpCase) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (c < 128) {
                if (Character.isLetterOrDigit(c)) sb.append(c);
                continue;
            }
            try {
                byte[] b = String.valueOf(c).getBytes("GB2312");
                int code = b.length == 2 ? ((b[0] & 0xff) << 8 | (b[1] & 0xff)) : 0;
                for (int i = PY_LETTER.length() - 1; i >= 0; i--) {
                    if (code >= PY_CODE[i] && code < PY_CODE[PY_LETTER.length()]) {
                        sb.append(PY_LETTER.charAt(i));
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bUpCase ? sb.toString().toUpperCase() : sb.toString().toLowerCase();
    }

    // 灯光模拟考试的语句，以;分隔：开场、开启前照灯、各项操作、结束
    private static final String[] LIGHT = {"夜间在没有路灯、照明不良条件下行驶", "夜间在照明良好的道路上行驶", "夜间同方向近距离跟车行驶",
            "夜间与机动车会车", "夜间通过急弯、坡路、拱桥、人行横道或者没有交通信号灯控制的路口", "夜间超越前方车辆", "路边临时停车",
            "夜间在道路上发生故障，妨碍交通又难以移动", "夜间通过有交通信号灯控制的路口"};

    private static String light(int... idx) {
        StringBuilder sb = new StringBuilder("下面将进行模拟夜间行驶灯光的考试,请在5秒内作出相应的灯光操作;请开启前照灯;");
        for (int i : idx) sb.append(LIGHT[i]).append(';');
        return sb.append("模拟夜间考试完成，请关闭所有灯光").toString();
    }

    public static String getLight1() { return light(0, 3, 4, 5, 6); }
    public static String getLight2() { return light(1, 2, 5, 4, 7); }
    public static String getLight3() { return light(0, 4, 3, 2, 6); }
    public static String getLight4() { return light(8, 0, 5, 3, 7); }
    public static String getLight5() { return light(1, 4, 2, 5, 6); }
    public static String getLight6() { return light(0, 2, 8, 3, 7); }
    public static String getLight7() { return light(1, 3, 5, 4, 6); }
    public static String getLight8() { return light(8, 2, 0, 4, 7); }

    /** 扣分项的分值：“扣N分”取N，否则为不合格，扣100分 */
    public static int getScoreFromItem(String item) {
        Matcher m = Pattern.compile("扣(\\d+)分").matcher(item);
        return m.find() ? Integer.parseInt(m.group(1)) : 100;
    }

    // 每行首项是分类名所含的关键字(|分隔)，其后为该类的默认扣分项
    private static final String[][] SUB3 = {
            {"全程|通用|综合", "不按考试员指令驾驶，不合格", "不按规定使用安全带，不合格", "不按交通信号灯、标志、标线或者民警指挥信号行驶，不合格",
                    "起步、转向、变更车道、超车、停车前不使用或错误使用转向灯，不合格", "转向灯开启不足3秒即转向，不合格", "因观察、判断或者操作不当出现危险情况，不合格",
                    "驾驶姿势不正确，扣10分", "操纵转向盘手法不合理，扣10分", "因操作不当造成发动机熄火一次，扣10分"},
            {"上车", "不绕车一周检查车辆外观及安全状况，不合格", "打开车门前不观察后方交通情况，不合格"},
            {"起步", "车门未完全关闭起步，不合格", "起步前未观察内、外后视镜，未侧头观察后方交通情况，不合格", "启动发动机时挡位未置于空挡，不合格",
                    "起步时车辆后溜距离大于30厘米，不合格", "不放松驻车制动器起步，扣10分", "起步时车辆发生闯动，扣10分", "启动发动机前不调整座椅、后视镜、检查仪表，扣5分"},
            {"直线", "方向控制不稳，不能保持车辆直线行驶，不合格", "遇前车制动时不采取减速措施，不合格", "不适时通过内、外后视镜观察后方交通情况，扣10分",
                    "未及时发现路面障碍物或发现障碍物未及时采取减速措施，扣10分"},
            {"挡", "未按指令平稳加、减挡，不合格", "车辆运行速度和挡位不匹配，扣10分"},
            {"变更", "变更车道前不通过后视镜观察并回头观察后方交通情况，不合格", "变更车道时判断车辆安全距离不合理，妨碍其他车辆正常行驶，不合格",
                    "连续变更两条或两条以上车道，不合格"},
            {"停车", "停车前不通过后视镜观察后方和右侧交通情况并回头确认安全，不合格", "停车后车身超过道路右侧边缘线或者人行道边缘，不合格", "下车前不将发动机熄火，不合格",
                    "拉紧驻车制动器前放松行车制动踏板，不合格", "停车后车身距离道路右侧边缘线或者人行道边缘超出50厘米，扣10分", "停车后未拉紧驻车制动器，扣10分",
                    "开门前不观察侧后方交通情况，扣10分"},
            {"路口", "不按规定减速或停车瞭望，不合格", "不观察左、右方交通情况，转弯时未观察侧前方交通情况，不合格", "遇有路口交通阻塞时进入路口，不合格",
                    "未按规定让行，不合格"},
            {"人行", "不按规定减速慢行，不合格", "不观察左、右方交通情况，不合格", "未停车礼让行人，不合格"},
            {"学校", "不按规定减速慢行，不合格", "不观察左、右方交通情况，不合格", "未停车礼让行人，不合格"},
            {"公", "不按规定减速慢行，不合格", "不观察左、右方交通情况，不合格", "未停车礼让行人，不合格"},
            {"会车", "会车时不减速靠右行驶，或未与其他车辆、行人、非机动车保持安全距离，不合格", "会车困难时不让行，不合格",
                    "横向安全间距判断差，紧急转向避让对方来车，不合格"},
            {"超车", "超车前不通过后视镜观察后方和左侧交通情况，不合格", "超车时机选择不合理，影响其他车辆正常行驶，不合格", "超车时未与被超越车辆保持安全距离，不合格",
                    "超车后急转向驶回原车道，妨碍被超越车辆正常行驶，不合格", "从右侧超车，不合格"},
            {"头", "不能正确观察交通情况选择掉头时机，不合格", "掉头地点选择不当，不合格", "掉头前未发出掉头信号，不合格", "掉头时妨碍正常行驶的其他车辆和行人通行，不合格"},
            {"夜间|灯光", "不能正确开启灯光，不合格", "同方向近距离跟车行驶时使用远光灯，不合格", "通过急弯、坡路、拱桥、人行横道或者没有交通信号灯控制的路口时不交替使用远近光灯示意，不合格",
                    "会车时不按规定使用灯光，不合格", "在路边临时停车不关闭前照灯或不开启示廓灯，不合格"}};

    private static final String[][] SUB2 = {
            {"全程|通用|综合", "不按规定使用安全带，不合格", "不按考试员指令驾驶，不合格", "启动发动机时挡位未置于空挡，不合格", "因操作不当造成发动机熄火一次，扣10分"},
            {"倒车|倒库", "不按规定路线、顺序行驶，不合格", "车身出线，不合格", "倒库不入，不合格", "倒车前未将两个前轮触地点均驶过控制线，不合格",
                    "项目完成时间超过210秒，不合格", "中途停车，扣5分"},
            {"坡", "车辆停止后，汽车前保险杠未定于桩杆线上，且前后超出50厘米，不合格", "起步时间超过30秒，不合格", "车辆停止后，车身距离路缘线超出50厘米，不合格",
                    "起步时车辆后溜距离大于30厘米，不合格", "车辆停止后，汽车前保险杠未定于桩杆线上，且前后不超出50厘米，扣10分",
                    "车辆停止后，车身距离路缘线超出30厘米，未超出50厘米，扣10分", "停车后未拉紧驻车制动器，扣10分", "起步时车辆后溜，但后溜距离小于30厘米，扣10分"},
            {"侧方", "车辆入库停止后，车身出线，不合格", "项目完成时间超过90秒，不合格", "行驶中车轮触轧车道边线，扣10分", "行驶中车身触碰库位边线，扣10分",
                    "出库时不使用或错误使用转向灯，扣10分", "中途停车，扣5分"},
            {"曲线", "车轮轧道路边缘线，不合格", "中途停车，不合格"},
            {"直角", "车轮轧道路边缘线，不合格", "转弯时不使用或错误使用转向灯，转弯后不关闭转向灯，扣10分", "中途停车，扣5分"}};

    /** 按R.array.classify_sub3的分类顺序，每类给出默认扣分项 */
    public static List<String[]> getSubItem3(Context cnt) {
        return subItems(cnt.getResources().getStringArray(R.array.classify_sub3), SUB3);
    }

    public static List<String[]> getSubItem2(Context cnt) {
        return subItems(cnt.getResources().getStringArray(R.array.classify_sub2), SUB2);
    }

    private static List<String[]> subItems(String[] classify, String[][] table) {
        List<String[]> list = new ArrayList<String[]>();
        for (String name : classify) {
            String[] items = new String[0];
            for (String[] row : table) {
                if (Pattern.compile(row[0]).matcher(name).find()) {
                    items = new String[row.length - 1];
                    System.arraycopy(row, 1, items, 0, items.length);
                    break;
                }
            }
            list.add(items);
        }
        return list;
    }
}
