package com.melsatec.roadexame.bean;

/**
 * Label and point value of one deduction. Fields are package-private, so same-package code can
 * skip the setters.
 */
public class DeductItem {

 String lable;
 int score;
 /**
  * @return the lable
  */
 public String getLable() {
  return lable;
 }
 /**
  * @param lable the lable to set
  */
 public void setLable(String lable) {
  this.lable = lable;
 }
 /**
  * @return the score
  */
 public int getScore() {
  return score;
 }
 /**
  * @param score the score to set
  */
 public void setScore(int score) {
  this.score = score;
 }
 
 
}
