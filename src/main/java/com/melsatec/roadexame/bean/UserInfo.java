/*
 * Holds a user profile on top of BaseBean: login names, personal data, location, account amounts,
 * binding flags and relationship fields, each behind a plain getter and setter. Ints left unset
 * read 0 and strings read null. CitySelectActivity writes citycode and city on the logged-in user
 * after the server accepts a new city.
 */
package com.melsatec.roadexame.bean;

/**
 * 用户信息
 */
public class UserInfo extends BaseBean {
	private String id;
	private String username;
	private String password;
	private String nick;
	private String realname;
	private String avatar;
	private String phone;
	/**
	 * Kept as an int; this class gives its values no meaning, and an unset one reads 0.
	 */
	private int is_bind_mobile;
	private int gender;
	private int byear;
	private String province;
	private String city;
	/**
	 * Paired with city; CitySelectActivity sets both from its success callback, so the code comes
	 * from the server task while the name comes from the picked row.
	 */
	private int citycode;
	private String school;
	private String comment;
	private String signature;
	private int usertype;
	/**
	 * coin and balance are ints while total_balance is a string, so the two balances cannot be
	 * compared without parsing.
	 */
	private int coin;
	private int balance;
	/**
	 * Stored as text and never parsed here.
	 */
	private String total_balance;
	private String auth_status;
	private String special_code;
	private String bluetooth;
	/**
	 * An int; its unit and meaning are not fixed by this class.
	 */
	private int offline_end;
	private String weixin_pay_openid;
	/**
	 * The three relationship fields are ints, so a user with none set reads 0 in each.
	 */
	private int relationship_id;
	private int relationship_status;
	private int relationship_creater;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getIs_bind_mobile() {
		return is_bind_mobile;
	}

	public void setIs_bind_mobile(int is_bind_mobile) {
		this.is_bind_mobile = is_bind_mobile;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getByear() {
		return byear;
	}

	public void setByear(int byear) {
		this.byear = byear;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getCitycode() {
		return citycode;
	}

	public void setCitycode(int citycode) {
		this.citycode = citycode;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public String getTotal_balance() {
		return total_balance;
	}

	public void setTotal_balance(String total_balance) {
		this.total_balance = total_balance;
	}

	public String getAuth_status() {
		return auth_status;
	}

	public void setAuth_status(String auth_status) {
		this.auth_status = auth_status;
	}

	public String getSpecial_code() {
		return special_code;
	}

	public void setSpecial_code(String special_code) {
		this.special_code = special_code;
	}

	public String getBluetooth() {
		return bluetooth;
	}

	public void setBluetooth(String bluetooth) {
		this.bluetooth = bluetooth;
	}

	public int getOffline_end() {
		return offline_end;
	}

	public void setOffline_end(int offline_end) {
		this.offline_end = offline_end;
	}

	public String getWeixin_pay_openid() {
		return weixin_pay_openid;
	}

	public void setWeixin_pay_openid(String weixin_pay_openid) {
		this.weixin_pay_openid = weixin_pay_openid;
	}

	public int getRelationship_id() {
		return relationship_id;
	}

	public void setRelationship_id(int relationship_id) {
		this.relationship_id = relationship_id;
	}

	public int getRelationship_status() {
		return relationship_status;
	}

	public void setRelationship_status(int relationship_status) {
		this.relationship_status = relationship_status;
	}

	public int getRelationship_creater() {
		return relationship_creater;
	}

	public void setRelationship_creater(int relationship_creater) {
		this.relationship_creater = relationship_creater;
	}
}
