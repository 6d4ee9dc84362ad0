/*
 * Pairs an int key with a string value; both can be changed after construction.
 */
package com.lanrinix.taswak.bean;

public class KeyValueObject {

	private int key;

	private String value;

	public KeyValueObject(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
