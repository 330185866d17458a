package com.melsatec.roadexame.bean;

/**
 * 二维码
 */
public class Qrcode extends BaseBean {
}
