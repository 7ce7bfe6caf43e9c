/*
 * Carries an activity id, a form id and three promotion strings as plain fields, each read and
 * written through a getter and setter pair with no checks or conversion. The accessor names keep
 * the fields' underscores, so the getters are getActivity_id, getForm_id and so on.
 */
package com.torbenor.hsh.livelihood.resp;

import com.torbenor.hsh.entity.BaseEntity;

public class GetSignUpFormResp extends BaseEntity {
	
	private int activity_id;
	private int form_id;
	private String promotion_code;
	private String promotion_link;
	private String promotion_name;
	
	
	
	public int getActivity_id() {
		return activity_id;
	}
	public void setActivity_id(int activity_id) {
		this.activity_id = activity_id;
	}
	public int getForm_id() {
		return form_id;
	}
	public void setForm_id(int form_id) {
		this.form_id = form_id;
	}
	public String getPromotion_code() {
		return promotion_code;
	}
	public void setPromotion_code(String promotion_code) {
		this.promotion_code = promotion_code;
	}
	public String getPromotion_link() {
		return promotion_link;
	}
	public void setPromotion_link(String promotion_link) {
		this.promotion_link = promotion_link;
	}
	public String getPromotion_name() {
		return promotion_name;
	}
	public void setPromotion_name(String promotion_name) {
		this.promotion_name = promotion_name;
	}
	
	

}
