/*
 * Integer codes that tag which kind of driving check a judgment concerns.
 */
package com.melsatec.roadexame.common;

public class JudgType {
	
	public static int MAX_SPEED=1;//超速
	public static int MIN_SPEED=2;//低速
	
	public static int REDUCE_SPEED=11;//减速
	
	public static int MAX_RPM=21;//发动机超转
	
}
