/*
 * Groups a type string with a list of KoufenClassifyBean, each holding its own KoufenItemBean
 * list, into one nested object.
 */
package com.melsatec.roadexame.bean;

import java.util.List;

/**
 * 扣分项目上传
 */
public class KouFenUpload {
	private String type;
	private List<KoufenClassifyBean> classify;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<KoufenClassifyBean> getClassify() {
		return classify;
	}

	public void setClassify(List<KoufenClassifyBean> classify) {
		this.classify = classify;
	}
}
