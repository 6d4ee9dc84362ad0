/*
 * One inbox row per chat partner, stored by ORMLite, holding the partner's name and avatar, the
 * last message, its time and the unread count.
 */
package com.lanrinix.taswak.bean;

import com.j256.ormlite.field.DatabaseField;

public class UsersInbox {

	@DatabaseField
	private int userId;

	@DatabaseField
	private String name;

	@DatabaseField
	private String avatar;

	@DatabaseField
	private String lastMessage;

	/**
	 * date is a double, the same type as ChatData's date, so a message's time can be copied over
	 * unchanged.
	 */
	@DatabaseField
	private double date;

	@DatabaseField
	private int messageUnread;

	/**
	 * ORMLite builds the rows it reads back through this no-argument constructor.
	 */
	public UsersInbox() {
	}

	/**
	 * A row for one newly received message, so it starts with one unread; message is the same
	 * text as lastMessage at every call.
	 */
	public UsersInbox(int userId, String lastMessage, double date, String message, String name,
			String avatar) {
		// The message argument is not stored; only lastMessage is kept.
		this.userId = userId;
		this.lastMessage = lastMessage;
		this.date = date;
		this.name = name;
		this.avatar = avatar;
		this.messageUnread = 1;
	}

	public int getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public double getDate() {
		return date;
	}

	public int getMessageUnread() {
		return messageUnread;
	}

	/**
	 * Sets the count outright; nothing in this class adds to it.
	 */
	public void setMessageUnread(int messageUnread) {
		this.messageUnread = messageUnread;
	}

}
