/*
 * Turns app-level calls into form parameters and hands each set to SelfCareAPI.Taswak, together
 * with an endpoint name and the callback given at construction. Callers pass a tag that travels
 * with the callback, so one listener can tell the replies apart. Several methods read the
 * signed-in account id from AppSetting and so need a saved account. Only the one-argument
 * constructor creates the Taswak field; getLast is the single method that builds its own.
 */
package com.lanrinix.taswak.api;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.lanrinix.taswak.util.AppSetting;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiProxy{

	/**
	 * Used by every request method except getLast; null after the no-argument constructor.
	 */
	private SelfCareAPI.Taswak taswak;
	/**
	 * Callback given to each request this proxy starts.
	 */
	public RequestInterface requestBeanInterface;
	public String dataBean;


    public ApiProxy(){
    }

    public ApiProxy(RequestInterface requestInterface){
        this.requestBeanInterface = requestInterface;
        taswak = new SelfCareAPI.Taswak();
    }

    /* GetAppsApi */
    public void getApps(String type, String tag) {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("type", type));
        RequestParams params = new RequestParams();
        params.add("type",type);
        // Sent as a GET to the pixil_apps endpoint through Taswak.getLast.
        taswak.getLast(params, requestBeanInterface, tag, "pixil_apps");
    }

    /**
     * Unlike the other methods, the endpoint is the caller's urlApi, appended as it is to the base
     * address.
     */
    public void getLast(RequestParams nameValuePairs, String tag, String urlApi) {
        // Creates a fresh Taswak instead of the field and calls getLanriNix with the caller's
        // URL.
        SelfCareAPI.Taswak taswak = new SelfCareAPI.Taswak();
        taswak.getLanriNix(nameValuePairs, requestBeanInterface, tag, urlApi);
    }

    public void checkAccountStatus(int account_id,String tag) {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("account_id", account_id+""));
        RequestParams params = new RequestParams();
        params.add("account_id",account_id+"");
        // POST to check_account with the id as its only field.
        taswak.checkAccountStatus(params, requestBeanInterface, tag, "check_account");
    }

    /**
     * Six fields are always added. The avatar id and the phone number are added only when
     * TextUtils.isEmpty is false, so null and empty strings both leave them out.
     */
    public void registration(String apiTag,String email, String password, String username,
                             String name, String registerationType,String deviceToken,
                             String isFriendAvatar,String phoneNumber){
        RequestParams params = new RequestParams();
        params.add("registeration_type",registerationType);
        params.add("device_token",deviceToken);
        params.add("email", email);
        params.add("password", password);
        params.add("username", username);
        params.add("name", name);
        if(!TextUtils.isEmpty(isFriendAvatar)){params.add("another_id_for_avatar",isFriendAvatar);}
        // The phone number likewise, as the sign-up form's phone field gives it.
        if(!TextUtils.isEmpty(phoneNumber)){params.add("phone_number",phoneNumber);}

        taswak.registration(params, requestBeanInterface, apiTag,"register_new_account");
    }

    public void registration(String apiTag,String email, String password, String username,
                             String name, String registerationType,String deviceToken,
                             String isFriendAvatar){
        // phoneNumber is passed as null, so the nine-argument form sends no phone.
        registration(apiTag,email,password,username,name,registerationType,deviceToken,isFriendAvatar,null);
    }

    public void login(String tag,String userName,String password,String deviceToken,
            String registrationType) {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        RequestParams params = new RequestParams();
        nameValuePairs.add(new BasicNameValuePair("username", userName));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("device_token", deviceToken));
        nameValuePairs.add(new BasicNameValuePair("registeration_type", registrationType));
        
        params.add("username",userName);
        params.add("password",password);
        params.add("device_token", deviceToken);
        params.add("registeration_type", registrationType);
        
        // POST to login with the four fields.
        taswak.login(params, requestBeanInterface, tag,"login");
    }
    /**
     * GET to category_details; log is the value SplashActivity keeps in AppSetting, default 6.
     */
    public void getCategories(String tag,String log) {
        RequestParams params = new RequestParams();
        params.add("log",log);
        taswak.getCategories(params, requestBeanInterface, tag,"category_details");
    }
    
    /**
     * The caller supplies the whole parameter set; nothing is added here.
     */
    public void addPost(String tag,RequestParams params) {
        taswak.addPost(params, requestBeanInterface, tag,"add_post");
    }
    
    public void getUserItems(String tag,String page) {
        RequestParams params = new RequestParams();
        // AppSetting.getAccount() must return a saved account, because its id is read directly
        // here and in the other account-based calls.
        params.put("account_id", AppSetting.getInstance().getAccount().getAccount_id()+"");
        params.put("page", page+"");
        taswak.getUserItems(params, requestBeanInterface, tag,"my_items");
    }
    
    public void setPostFavourite(String tag,String isFav,String postId) {
        RequestParams params = new RequestParams();
        params.put("account_id", AppSetting.getInstance().getAccount().getAccount_id()+"");
        params.put("is_favourite", isFav);
        params.put("post_id", postId);
        taswak.setPostFavourite(params, requestBeanInterface, tag,"my_post_favourite");
    }
    
    public void getUserFavourite(String tag,String page) {
        RequestParams params = new RequestParams();
        params.put("account_id", AppSetting.getInstance().getAccount().getAccount_id()+"");
        params.put("page", page+"");
        taswak.getUserFavourite(params, requestBeanInterface, tag,"my_favourite");
    }
    
    /**
     * The id and both flags are always sent; the name and the phone number only when non-empty.
     */
    public void updateAccount(String tag,String account_id, String is_shown_phone,
    		String is_shown_for_chat, String name, String fileName,String phoneNumber) {
        RequestParams params = new RequestParams();
        params.put("account_id", account_id);
        params.put("is_shown_phone", is_shown_phone);
        params.put("is_shown_for_chat", is_shown_for_chat);
		if(!TextUtils.isEmpty(name)){params.put("name", name);}
		if(!TextUtils.isEmpty(fileName)){
			// avatar names the part key, and the file itself goes under avatar_key. If the file is
			// not found, the trace is printed and the request is still sent with avatar set but
			// with no file.
			params.put("avatar", "avatar_key");
			try {
				params.put("avatar_key",new File(fileName));
			} catch (FileNotFoundException e) {e.printStackTrace();}
		}
		if(!TextUtils.isEmpty(phoneNumber)){
			params.put("phone_number",phoneNumber);
		}
        taswak.updateAccount(params, requestBeanInterface, tag,"update_account");
    }
    
    public void logOut(String tag,String account_id) {
        RequestParams params = new RequestParams();
        params.put("account_id", account_id);
        taswak.logOut(params, requestBeanInterface, tag,"logout");
    }
    
    public void addViewToPost(String tag,String postId,String deviceModel) {
        RequestParams params = new RequestParams();
        params.put("post_id", postId);
        // device_model is always the literal Android.
        params.put("device_model", "Android");
        taswak.addViewToPost(params, requestBeanInterface, tag,"add_view_to_post");
    }
    
    public void search(String tag,String page,String sub_categroy_id,
    		int max_p,int min_p,String attributes,int accountID) {
        RequestParams params = new RequestParams();
        params.put("page", page+"");
        params.put("sub_categroy_id", sub_categroy_id+"");
        // Zero prices and an account id of -1 mean no filter and are left out. search("t", "1",
        // "3", 0, 100, null, -1) sends page 1, sub_categroy_id 3 and min_p 100 only.
        if(max_p!=0) {params.put("max_p", max_p+"");}
        if(min_p!=0) {params.put("min_p", min_p+"");}
        if(!TextUtils.isEmpty(attributes)){params.put("list_of_attributes", attributes);}
        if(accountID!=-1){
            params.put("account_id", accountID+"");
        }
        taswak.search(params, requestBeanInterface, tag,"search_for_post");
    }
    
    public void changeNumber(String tag,String account, String phoneNumber) {
    	RequestParams requestParams = new RequestParams();
    	requestParams.put("account_id", account);
    	requestParams.put("phone_number", phoneNumber);
        taswak.changeNumber(requestParams, requestBeanInterface, tag,"change_phone_number");
    }
    
    public void confirmation(String tag,String code) {
    	RequestParams params = new RequestParams();
    	// The account id comes from AppSetting, not from an argument.
    	params.put("account_id", ""+AppSetting.getInstance().getAccount().getAccount_id());
    	params.put("code",code);
    	taswak.confirmation(params, requestBeanInterface, tag, "confirmation");
    }
    
    public void publishPost(String tag,int post_id,int accountID,int publish) {
        RequestParams params = new RequestParams();
        params.put("post_id", post_id+"");
        params.put("account_id",accountID+"");
        // The three ints are sent as decimal strings to change_post_to_publish_or_not_publish.
        params.put("is_publish", publish+"");
        taswak.publishPost(params, requestBeanInterface, tag, "change_post_to_publish_or_not_publish");
    }
    
    public void reportSpam(String tag,String postID) {
        RequestParams params = new RequestParams();
        params.put("post_id", postID);
        // device_model is always Android here as well.
        params.put("device_model", "Android");
        taswak.reportSpam(params, requestBeanInterface, tag, "add_spam_to_post");
    }
    
    public void getSettings(String tag) {
        RequestParams params = new RequestParams();
        // GET with no fields.
        taswak.getSettings(params, requestBeanInterface, tag, "setting_details");
    }
    
    
    }
