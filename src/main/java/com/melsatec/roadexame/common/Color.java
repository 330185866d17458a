/*
 * Integer codes 0 through 4 for colors, held in static fields without final, so any code can
 * reassign them.
 */
package com.melsatec.roadexame.common;

public class Color {

    //蓝色
    public static int BLUE = 0;
    //红色
    public static int RED = 1;
    //黄色
    public static int YELLOW = 2;
    //黑
    public static int BLACK = 3;
    public static int ZISE = 4;


}
