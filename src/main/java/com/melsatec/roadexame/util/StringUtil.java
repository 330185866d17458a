/*
 * Static helpers for text checks, number and date conversion, JSON output and stream reading, plus
 * some table-driven features of the driving exam. Pinyin initials come from looking up each
 * character's GB2312 code in a sorted table of boundaries. Light-exam scripts are assembled from
 * one fixed sentence list in eight fixed orders. Deduction items are picked per category by
 * matching each category name against keyword patterns, and a score is read back out of an item's
 * text. No method keeps state between calls, and the date helpers build a new formatter on each
 * call.
 */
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

    /**
     * A Collection is judged only by its size; any other object is empty when it is null or its
     * text is only whitespace, so a string of spaces counts as empty.
     */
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
        // Accepts an optional minus sign followed by digits only, with no plus sign, spaces or
        // decimal point; the digit count is not limited, so passing text may still overflow an
        // int.
        return str != null && str.matches("-?\\d+");
    }

    public static boolean isNumeric(String str) {
        // The star lets the empty string pass as numeric, while a minus sign or decimal point does
        // not.
        return str != null && str.matches("[0-9]*");
    }

    public static boolean isMobileNO(String mobile) {
        // Requires exactly 11 digits: a leading 1, then a digit from 3 to 9, then nine more
        // digits.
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
            // Surrounding whitespace is trimmed first; null input, overflow or any non-integer
            // text all end in the catch and return defValue.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int toInt(Object obj) {
        // Works on the object's text, so the Integer 5 and the string "5" both give 5; anything
        // unparsable gives 0.
        return obj == null ? 0 : toInt(obj.toString(), 0);
    }

    /** 超过len个字时截断并加省略号 */
    public static String leftCut(String str, int len) {
        // leftCut("abcdef", 4) gives "abcd..."; a string of exactly len characters comes back
        // unchanged.
        return str.length() > len ? str.substring(0, len) + "..." : str;
    }

    public static String getFileNameFromUrl(String url) {
        // Returns everything after the last slash; with no slash, lastIndexOf gives -1 and the
        // whole string comes back, and a trailing slash gives an empty name.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getJsonStringFromObj(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads in 4 KB chunks until end of stream; the stream is closed in finally even when a
        // read fails, and that IOException still reaches the caller.
        try {
            while ((n = is.read(buf)) != -1) out.write(buf, 0, n);
        } finally {
            is.close();
        }
        // Bytes are decoded only after the whole stream is read, so a multi-byte UTF-8 character
        // split across two chunks still decodes correctly.
        return out.toString("UTF-8");
    }

    /** 保留两位小数 */
    public static String getScale(double value) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 2.675 rounds half
        // up to "2.68" and 3 becomes "3.00".
        return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    private static String format(String pattern, long millis) {
        // Uses a new SimpleDateFormat per call, in the default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    private static long parse(String pattern, String time) {
        try {
            // The result is in seconds, with leftover milliseconds dropped by integer division;
            // text that fails to parse prints the stack trace and yields 0.
            return new SimpleDateFormat(pattern).parse(time).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** 当前日期加上offset毫秒 */
    public static String getCurDate(long offset) {
        // The offset is in milliseconds, so 86400000 gives tomorrow's date.
        return format("yyyy-MM-dd", System.currentTimeMillis() + offset);
    }

    public static String getTimeString(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** 秒级时间戳 -> yyyy-MM-dd HH:mm:ss */
    public static String timestampToTime(long seconds) {
        // The input is in seconds and is multiplied up to the milliseconds Date expects.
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
    /**
     * Holds one letter per boundary except the last one; PY_CODE has one more entry than this
     * string, and that final entry is the exclusive upper end of the whole range.
     */
    private static final String PY_LETTER = "abcdefghjklmnopqrstwxyz";

    /** 汉字取拼音首字母，字母数字原样保留，其余字符略去 */
    public static String getPYIndexStr(String str, boolean bUpCase) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            // ASCII letters and digits are kept as they are, and other ASCII such as spaces and
            // punctuation is dropped.
            if (c < 128) {
                if (Character.isLetterOrDigit(c)) sb.append(c);
                continue;
            }
            try {
                // A character GB2312 cannot encode becomes a single replacement byte, so code
                // stays 0 and no letter is added.
                byte[] b = String.valueOf(c).getBytes("GB2312");
                int code = b.length == 2 ? ((b[0] & 0xff) << 8 | (b[1] & 0xff)) : 0;
                // Scans the boundaries from the highest down and takes the first one the code
                // reaches: a code of 45300 fails every boundary from index 22 down to 2, passes
                // PY_CODE[1] = 45253, and adds 'b'. Codes below the first entry, or at or above
                // the last, match nothing and are dropped.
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
        // Case is applied to the whole result, so ASCII letters kept from the input change case
        // too.
        return bUpCase ? sb.toString().toUpperCase() : sb.toString().toLowerCase();
    }

    // 灯光模拟考试的语句，以;分隔：开场、开启前照灯、各项操作、结束
    private static final String[] LIGHT = {"夜间在没有路灯、照明不良条件下行驶", "夜间在照明良好的道路上行驶", "夜间同方向近距离跟车行驶",
            "夜间与机动车会车", "夜间通过急弯、坡路、拱桥、人行横道或者没有交通信号灯控制的路口", "夜间超越前方车辆", "路边临时停车",
            "夜间在道路上发生故障，妨碍交通又难以移动", "夜间通过有交通信号灯控制的路口"};

    /**
     * Builds one script from a fixed opening, the headlight instruction, the LIGHT sentences at
     * the given indexes in order (each followed by a semicolon) and a fixed closing; every index
     * must lie between 0 and 8.
     */
    private static String light(int... idx) {
        StringBuilder sb = new StringBuilder("下面将进行模拟夜间行驶灯光的考试,请在5秒内作出相应的灯光操作;请开启前照灯;");
        for (int i : idx) sb.append(LIGHT[i]).append(';');
        return sb.append("模拟夜间考试完成，请关闭所有灯光").toString();
    }

    /**
     * Eight fixed exam variants, each reading five of the nine situations in its own order; for
     * example, getLight1 reads situations 0, 3, 4, 5 and 6.
     */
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
        // Takes the first deduction number found, so an item ending "扣10分" returns 10; an item
        // that is only marked as failing has no match and returns 100.
        Matcher m = Pattern.compile("扣(\\d+)分").matcher(item);
        return m.find() ? Integer.parseInt(m.group(1)) : 100;
    }

    // 每行首项是分类名所含的关键字(|分隔)，其后为该类的默认扣分项
    private static final String[][] SUB3 = {
            {"上车", "不绕车一周检查车辆外观及安全状况，不合格", "打开车门前不观察后方交通情况，不合格"},
            {"夜间|灯光", "不能正确开启灯光，不合格", "同方向近距离跟车行驶时使用远光灯，不合格",
                    "通过急弯、坡路、拱桥、人行横道或者没有交通信号灯控制的路口时不交替使用远近光灯示意，不合格", "会车时不按规定使用灯光，不合格"},
            {"起步", "车门未完全关闭起步，不合格", "起步前未观察内、外后视镜，未侧头观察后方交通情况，不合格", "启动发动机时挡位未置于空挡，不合格",
                    "不松驻车制动器起步，扣10分", "起步时车辆发生闯动，扣10分", "起步时加速踏板控制不当，致使发动机转速过高，扣10分"},
            {"全程|通用|综合", "不按规定使用安全带，不合格", "不按考试员指令驾驶，不合格", "起步或行驶中挂错挡，不能及时纠正，扣10分",
                    "不能正确使用灯光、雨刮器等车辆常用操纵件，不合格", "起步时车辆后溜距离大于30厘米，不合格", "方向控制不稳，不能保持车辆直线行驶，不合格",
                    "驾驶汽车双手同时离开转向盘，不合格", "单手控制转向盘时，不能保持车辆直线运动状态，不合格", "不按规定速度行驶，不合格",
                    "直线行驶时车速未达到规定速度，不合格", "因观察、判断或者操作不当出现危险情况，不合格", "争道抢行，妨碍其他车辆正常行驶，不合格",
                    "连续变更两条或者两条以上车道，不合格", "视线离开行驶方向超过2秒，不合格", "不能根据交通信号、道路状况合理控制车速，不合格",
                    "不按交通信号灯、标志、标线或者民警指挥信号行驶，不合格", "车辆行驶中骑轧车道中心实线或者车道边缘实线，不合格",
                    "对可能出现危险的情形未采取减速、鸣喇叭等安全措施，不合格", "把车辆驶入逆行道，不合格",
                    "挡位与车速长时间不匹配，造成车辆发动机转速过高或过低，扣10分", "违反交通安全法律、法规，影响交通安全，不合格",
                    "行驶中空挡滑行，不合格", "遮挡、关闭车内音视频监控设备，不合格", "长时间骑轧车道分界线行驶，不合格", "驾驶姿势不正确，扣10分",
                    "考试全程平均车速低于规定速度，不合格", "操纵转向盘手法不合理，扣10分", "起步、转向、变更车道、超车、停车前不使用或错误使用转向灯，扣10分",
                    "起步、转向、变更车道、超车、停车前，开转向灯少于3秒即转向，扣10分", "因操作不当造成发动机熄火一次，扣10分",
                    "制动、加速踏板使用错误，扣10分", "车辆行驶中骑轧车道分界线，扣10分", "换挡时低头看挡，扣10分"},
            {"直线|挡", "不适时通过内、外后视镜观察后方交通情况，扣10分", "遇前车制动时不采取减速措施，不合格",
                    "未在规定距离内完成加、减挡，不合格", "未及时发现路面障碍物或发现障碍物未及时采取减速措施，扣10分", "未按指令平稳加、减挡，不合格",
                    "一挡行驶距离超过规定距离，扣10分", "二挡行驶距离超过规定距离，扣10分", "考试过程中未达到规定挡位和车速，不合格",
                    "加、减挡后未保持规定时间，不合格", "车辆运行速度和挡位不匹配，扣10分"},
            {"路口|掉头", "未按考试员指令完成掉头，不合格", "通过路口时不按规定减速或停车瞭望，不合格",
                    "不观察左、右方交通情况，转弯通过路口时未观察侧前方交通情况，不合格"},
            {"变更|会车|超车", "未在规定距离内完成变更车道，不合格", "变更车道前不通过后视镜观察并回头观察后方交通情况，不合格",
                    "会车时不减速靠右行驶，或未与其他车辆、行人、非机动车保持安全距离，不合格", "超车前不通过后视镜观察后方和左侧交通情况，不合格", "从右侧超车，不合格"},
            {"人行|学校|公", "不按规定减速慢行，不合格", "不观察左、右方交通情况，不合格", "未停车礼让行人，不合格", "遇有学生横过道路时未停车让行，不合格",
                    "遇公共汽车进出站时未减速避让，不合格", "在人行横道、学校区域、公共汽车站范围内停车，不合格"},
            {"停车", "停车前不通过内、外后视镜观察后方和右侧交通情况，回头确认安全，不合格", "停车后车身超过道路右侧边缘线或者人行道边缘，不合格",
                    "下车前不将发动机熄火，不合格", "下车后不关闭车门，不合格", "拉紧驻车制动器前放松行车制动踏板，扣10分",
                    "停车后车身距离道路右侧边缘线或者人行道边缘超出50厘米，不合格", "停车后未拉紧驻车制动器，扣10分", "开门前不侧头观察侧后方和左侧交通情况，扣10分",
                    "下车前未将挡位置于空挡，扣10分", "停车后车身距离道路右侧边缘线或者人行道边缘超出30厘米，未超出50厘米，扣10分",
                    "考试员发出靠边停车指令后，未能在规定的距离内停车，不合格"}};

    /**
     * Same row layout as SUB3, used for the second category list: a keyword pattern first, then
     * that category's items.
     */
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
        // The returned list is index-aligned with the resource array, so entry i holds the items
        // for category name i.
        return subItems(cnt.getResources().getStringArray(R.array.classify_sub3), SUB3);
    }

    public static List<String[]> getSubItem2(Context cnt) {
        // Same lookup as getSubItem3, run against the second category list and SUB2.
        return subItems(cnt.getResources().getStringArray(R.array.classify_sub2), SUB2);
    }

    private static List<String[]> subItems(String[] classify, String[][] table) {
        List<String[]> list = new ArrayList<String[]>();
        for (String name : classify) {
            // A name that matches no row keeps this empty array, never null, so the list always
            // has one entry per name.
            String[] items = new String[0];
            for (String[] row : table) {
                // Row keywords are regular expressions searched anywhere in the name, and the
                // first matching row wins; a name containing both 起步 and 停车 takes the 起步 row
                // because that row comes earlier.
                if (Pattern.compile(row[0]).matcher(name).find()) {
                    items = new String[row.length - 1];
                    // Copies every column after the keyword, so the keyword itself is never among
                    // the items.
                    System.arraycopy(row, 1, items, 0, items.length);
                    break;
                }
            }
            list.add(items);
        }
        return list;
    }
}
