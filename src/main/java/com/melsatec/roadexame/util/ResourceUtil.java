/*
 * Resolves drawable and string resource ids by name through Resources.getIdentifier. A drawable
 * name made only of digits is treated as an id itself.
 */
package com.melsatec.roadexame.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {

    /** 按名字取drawable资源id；纯数字的名字本身就是资源id(String.valueOf(R.drawable.x))；没有时为0 */
    public static int getDrawableId(Context context, String name) {
        if (StringUtil.isEmpty(name)) return 0;
        // A digits-only name is accepted only if it is a known drawable id. Values too large for
        // int, unknown ids, and ids of other resource types all give 0.
        if (name.matches("\\d+")) {
            try {
                int id = Integer.parseInt(name);
                return "drawable".equals(context.getResources().getResourceTypeName(id)) ? id : 0;
            } catch (NumberFormatException | Resources.NotFoundException e) {
                return 0;
            }
        }
        // getIdentifier returns 0 when no drawable has this name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        // Returns 0 when no string has this name.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
