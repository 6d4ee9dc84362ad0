/*
 * One stored setting row: ORMLite generates the id, while key_col and value come from the JSON
 * keys of the same names and have no setters.
 */
package com.lanrinix.taswak.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class SettingBean {

	@SerializedName("id")
	@DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
	private int id;

	@SerializedName("key_col")
	@DatabaseField
	private String key_col;

	@SerializedName("value")
	@DatabaseField
	private String value;

	public int getId() {
		return id;
	}

	public String getKey_col() {
		return key_col;
	}

	public String getValue() {
		return value;
	}

}
