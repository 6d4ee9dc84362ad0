/*
 * Model of one category entry that Gson fills from JSON and ORMLite stores as a table row. Each
 * @SerializedName gives the JSON key, which here matches the field name, and each @DatabaseField
 * marks a stored column. id, isSubCategory and isChecked carry no JSON key annotation; id and
 * isSubCategory are stored, but isChecked is not. The getters and setters copy values with no
 * checks, so string fields may be null and int fields default to 0.
 */
package com.lanrinix.taswak.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class CategoriesResponse {

	@SerializedName("category_id")
	@DatabaseField
	private int category_id;

	@SerializedName("parent_category_id")
	@DatabaseField
	private int parent_category_id;

	@SerializedName("keyid")
	@DatabaseField
	private int keyid;

	@SerializedName("is_mandatory")
	@DatabaseField
	private int is_mandatory;

	@SerializedName("priority")
	@DatabaseField
	private int priority;

	@SerializedName("type")
	@DatabaseField
	private String type;

	@SerializedName("category_name_en")
	@DatabaseField
	private String category_name_en;

	@SerializedName("category_name_ar")
	@DatabaseField
	private String category_name_ar;

	@SerializedName("keyvalue_en")
	@DatabaseField
	private String keyvalue_en;

	@SerializedName("keyvalue_ar")
	@DatabaseField
	private String keyvalue_ar;

	@SerializedName("values_en")
	@DatabaseField
	private String values_en;

	@SerializedName("values_ar")
	@DatabaseField
	private String values_ar;
	
	@SerializedName("type_search")
	@DatabaseField
	private String type_search;

	@SerializedName("log")
	@DatabaseField
	private int log;
	
	/**
	 * Row key generated by ORMLite on insert. allowGeneratedIdInsert lets an object whose id is
	 * already non-zero be inserted with that id, while an id of 0 gets a new one.
	 */
	@DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
	private int id;
	
	@SerializedName("image_path")
	@DatabaseField
	private String image_path;
	
	@DatabaseField
	private int isSubCategory;

	/**
	 * Not a database column, so it is never saved and is false on any object loaded from the
	 * table.
	 */
	private boolean isChecked;

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public int getParent_category_id() {
		return parent_category_id;
	}

	public void setParent_category_id(int parent_category_id) {
		this.parent_category_id = parent_category_id;
	}

	public int getKeyid() {
		return keyid;
	}

	public void setKeyid(int keyid) {
		this.keyid = keyid;
	}

	public int getIs_mandatory() {
		return is_mandatory;
	}

	public void setIs_mandatory(int is_mandatory) {
		this.is_mandatory = is_mandatory;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory_name_en() {
		return category_name_en;
	}

	public void setCategory_name_en(String category_name_en) {
		this.category_name_en = category_name_en;
	}

	public String getCategory_name_ar() {
		return category_name_ar;
	}

	public void setCategory_name_ar(String category_name_ar) {
		this.category_name_ar = category_name_ar;
	}

	public String getKeyvalue_en() {
		return keyvalue_en;
	}

	public void setKeyvalue_en(String keyvalue_en) {
		this.keyvalue_en = keyvalue_en;
	}

	public String getKeyvalue_ar() {
		return keyvalue_ar;
	}

	public void setKeyvalue_ar(String keyvalue_ar) {
		this.keyvalue_ar = keyvalue_ar;
	}

	public String getValues_en() {
		return values_en;
	}

	public void setValues_en(String values_en) {
		this.values_en = values_en;
	}

	public String getValues_ar() {
		return values_ar;
	}

	public void setValues_ar(String values_ar) {
		this.values_ar = values_ar;
	}

	public int getIsSubCategory() {
		return isSubCategory;
	}

	public void setIsSubCategory(int isSubCategory) {
		this.isSubCategory = isSubCategory;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getType_search() {
		return type_search;
	}

	public void setType_search(String type_search) {
		this.type_search = type_search;
	}

	public int getLog() {
		return log;
	}

	public void setLog(int log) {
		this.log = log;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	
}
