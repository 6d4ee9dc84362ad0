/*
 * Holds one product post as Gson reads it from the server and ORMLite stores it, with its media
 * files and key-value attributes as nested lists. It implements Serializable so a whole instance
 * can travel in an intent extra, which is how PostDetailsActivity receives it; the nested classes
 * are Serializable too, since serializing fails on any member that is not. Only the publish and
 * favourite flags and the two lists can be changed after parsing.
 */
package com.lanrinix.taswak.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductResponse implements Serializable {

	/**
	 * The post's id, which PostDetailsActivity sends as text when counting a view or reporting
	 * spam.
	 */
	@SerializedName("post_id")
	@DatabaseField
	private int post_id;

	@SerializedName("account_id")
	@DatabaseField
	private int account_id;

	@SerializedName("account_name")
	@DatabaseField
	private String account_name;

	@SerializedName("avatar")
	@DatabaseField
	private String avatar;

	@SerializedName("phone")
	@DatabaseField
	private String phone;

	/**
	 * This flag and the other int flags below are copied as numbers; nothing here checks their
	 * range.
	 */
	@SerializedName("shown_phone")
	@DatabaseField
	private int shown_phone;

	@SerializedName("shown_chat")
	@DatabaseField
	private int shown_chat;

	@SerializedName("title")
	@DatabaseField
	private String title;

	@SerializedName("description")
	@DatabaseField
	private String description;

	@SerializedName("category_name")
	@DatabaseField
	private String category_name;

	/**
	 * price is a string, so it is kept as sent and never parsed as a number here.
	 */
	@SerializedName("price")
	@DatabaseField
	private String price;

	@SerializedName("num_days")
	@DatabaseField
	private int num_days;

	@SerializedName("num_hours")
	@DatabaseField
	private int num_hours;

	@SerializedName("num_of_views")
	@DatabaseField
	private int num_of_views;

	@SerializedName("is_published")
	@DatabaseField
	private int is_published;

	@SerializedName("is_favourite")
	@DatabaseField
	private int is_favourite;

	@SerializedName("isSpammed")
	@DatabaseField
	private int isSpammed;

	@SerializedName("isViewed")
	@DatabaseField
	private int isViewed;

	@SerializedName("media")
	private ArrayList<Media> media;

	@SerializedName("attributes")
	private ArrayList<Attributes> attributes;

	public int getPost_id() {
		return post_id;
	}

	public int getAccount_id() {
		return account_id;
	}

	public String getAccount_name() {
		return account_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getPhone() {
		return phone;
	}

	public int getShown_phone() {
		return shown_phone;
	}

	public int getShown_chat() {
		return shown_chat;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getCategory_name() {
		return category_name;
	}

	public String getPrice() {
		return price;
	}

	public int getNum_days() {
		return num_days;
	}

	public int getNum_hours() {
		return num_hours;
	}

	public int getNum_of_views() {
		return num_of_views;
	}

	public int getIs_published() {
		return is_published;
	}

	public void setIs_published(int is_published) {
		this.is_published = is_published;
	}

	public int getIs_favourite() {
		return is_favourite;
	}

	public void setIs_favourite(int is_favourite) {
		this.is_favourite = is_favourite;
	}

	public int getIsSpammed() {
		return isSpammed;
	}

	public int getIsViewed() {
		return isViewed;
	}

	public ArrayList<Media> getMedia() {
		return media;
	}

	public void setMedia(ArrayList<Media> media) {
		this.media = media;
	}

	public ArrayList<Attributes> getAttributes() {
		return attributes;
	}

	public void setAttributes(ArrayList<Attributes> attributes) {
		this.attributes = attributes;
	}

	public static class Media implements Serializable {

		@DatabaseField
		private int postId;

		@SerializedName("media_name")
		@DatabaseField
		private String media_name;

		@SerializedName("is_main")
		@DatabaseField
		private int is_main;

		@SerializedName("type")
		@DatabaseField
		private int type;

		@SerializedName("thumb")
		@DatabaseField
		private String thumb;

		public int getPostId() {
			return postId;
		}

		public void setPostId(int postId) {
			this.postId = postId;
		}

		public String getMedia_name() {
			return media_name;
		}

		public int getIs_main() {
			return is_main;
		}

		public int getType() {
			return type;
		}

		public String getThumb() {
			return thumb;
		}

	}

	public static class Attributes implements Serializable {

		@DatabaseField
		private int postId;

		/**
		 * key and val come from the JSON keys "key" and "val" and have no setters, so they stay as
		 * parsed.
		 */
		@SerializedName("key")
		@DatabaseField
		private String key;

		@SerializedName("val")
		@DatabaseField
		private String val;

		public int getPostId() {
			return postId;
		}

		public void setPostId(int postId) {
			this.postId = postId;
		}

		public String getKey() {
			return key;
		}

		public String getVal() {
			return val;
		}

	}

}
