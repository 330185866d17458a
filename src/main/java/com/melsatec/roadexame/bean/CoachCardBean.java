/*
 * Serializable holder for a coach card: identity, contact and school details, score fields,
 * teaching statistics, a practice address with four image slots, and coupon and class type ids.
 * Every method is a plain getter or setter with no validation or conversion.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

public class CoachCardBean extends BaseBean implements Serializable
{
	/**
	 * Identifiers here are kept as Strings, with no numeric parsing.
	 */
	private String card_id;
	private String name;
	private String mobile;
	private String avatar;
	private String school_id;
	/**
	 * Separate from school_id; both are stored as given, and nothing links one to the other.
	 */
	private String shool;
	/**
	 * Row number is held as a String, not an int.
	 */
	private String rownum;
	/**
	 * left_score and score are both Strings; no arithmetic is done on them here.
	 */
	private String left_score;
	private String coupon_id;
	private String class_type_id;
	private String score;
	/**
	 * coach_id is an int, so an unset value reads as 0 rather than null.
	 */
	private int coach_id;

	public String getCard_id()
	{
		return card_id;
	}

	public void setCard_id(String card_id)
	{
		this.card_id = card_id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getMobile()
	{
		return mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public String getSchool_id()
	{
		return school_id;
	}

	public void setSchool_id(String school_id)
	{
		this.school_id = school_id;
	}

	public String getShool()
	{
		return shool;
	}

	public void setShool(String shool)
	{
		this.shool = shool;
	}

	public int getTech_age()
	{
		return tech_age;
	}

	public void setTech_age(int tech_age)
	{
		this.tech_age = tech_age;
	}

	public String getIntro()
	{
		return intro;
	}

	public void setIntro(String intro)
	{
		this.intro = intro;
	}

	public int getTake_day()
	{
		return take_day;
	}

	public void setTake_day(int take_day)
	{
		this.take_day = take_day;
	}

	public int getStudent_count()
	{
		return student_count;
	}

	public void setStudent_count(int student_count)
	{
		this.student_count = student_count;
	}

	public int getSub2_through_rate()
	{
		return sub2_through_rate;
	}

	public void setSub2_through_rate(int sub2_through_rate)
	{
		this.sub2_through_rate = sub2_through_rate;
	}

	public int getSub3_through_rate()
	{
		return sub3_through_rate;
	}

	public void setSub3_through_rate(int sub3_through_rate)
	{
		this.sub3_through_rate = sub3_through_rate;
	}

	public String getStudents_range()
	{
		return students_range;
	}

	public void setStudents_range(String students_range)
	{
		this.students_range = students_range;
	}

	public String getPractise_addr()
	{
		return practise_addr;
	}

	public void setPractise_addr(String practise_addr)
	{
		this.practise_addr = practise_addr;
	}

	

	public String getPractise_addr_img1()
	{
		return practise_addr_img1;
	}

	public void setPractise_addr_img1(String practise_addr_img1)
	{
		this.practise_addr_img1 = practise_addr_img1;
	}

	public String getPractise_addr_img2()
	{
		return practise_addr_img2;
	}

	public void setPractise_addr_img2(String practise_addr_img2)
	{
		this.practise_addr_img2 = practise_addr_img2;
	}

	public String getPractise_addr_img3()
	{
		return practise_addr_img3;
	}

	public void setPractise_addr_img3(String practise_addr_img3)
	{
		this.practise_addr_img3 = practise_addr_img3;
	}

	public String getFeature()
	{
		return feature;
	}

	public void setFeature(String feature)
	{
		this.feature = feature;
	}

	/**
	 * These fields are declared after their accessors; the ints default to 0 and the Strings to
	 * null until set.
	 */
	private int tech_age;
	private String intro;
	private int take_day;
	private int student_count;
	/**
	 * Through rates are stored as whole ints, so fractional values cannot be held.
	 */
	private int sub2_through_rate;
	private int sub3_through_rate;
	private String students_range;
	private String practise_addr;
	private String practise_addr_img1;
	private String practise_addr_img2;
	private String practise_addr_img3;
	/**
	 * Fourth image slot; its accessors come near the end of the class.
	 */
	private String practise_addr_img4;
	private String feature;

	public String getClass_type_id()
	{
		return class_type_id;
	}

	public void setClass_type_id(String class_type_id)
	{
		this.class_type_id = class_type_id;
	}

	public String getScore()
	{
		return score;
	}

	public void setScore(String score)
	{
		this.score = score;
	}

	public String getCoupon_id()
	{
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id)
	{
		this.coupon_id = coupon_id;
	}

	
	public int getCoach_id()
	{
		return coach_id;
	}

	public void setCoach_id(int coach_id)
	{
		this.coach_id = coach_id;
	}

	public String getPractise_addr_img4()
	{
		return practise_addr_img4;
	}

	public void setPractise_addr_img4(String practise_addr_img4)
	{
		this.practise_addr_img4 = practise_addr_img4;
	}

	public String getRownum()
	{
		return rownum;
	}

	public void setRownum(String rownum)
	{
		this.rownum = rownum;
	}

	public String getLeft_score()
	{
		return left_score;
	}

	public void setLeft_score(String left_score)
	{
		this.left_score = left_score;
	}

}
