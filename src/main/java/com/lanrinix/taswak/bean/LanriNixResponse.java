/*
 * One app record, filled by Gson from "id" and "name" and stored by ORMLite, which generates the
 * id but also accepts one already set.
 */
package com.lanrinix.taswak.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class LanriNixResponse {

	@SerializedName("id")
	@DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
	private int id;

	@SerializedName("name")
	@DatabaseField
	private String name;

	public String getName() {
		return name;
	}

}
