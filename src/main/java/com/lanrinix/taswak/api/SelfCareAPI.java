/*
 * Sends each server request through one shared WebResource. A Taswak method takes a request
 * builder from it, attaches the callback and tag, sets the URL and issues GET or POST with the
 * given parameters. The URL is the base_url string resource plus the endpoint name, built on a
 * clone of the stored base so the base itself never grows. The methods differ only in name and
 * verb, and each takes its endpoint name from the caller, as ApiProxy passes it.
 */
package com.lanrinix.taswak.api;

import com.loopj.android.http.RequestParams;
import com.lanrinix.taswak.MainApplication;
import com.lanrinix.taswak.R;

public class SelfCareAPI {

    /**
     * Read once when the class is first loaded, so MainApplication.context must already be set; a
     * null context here makes class initialization fail.
     */
    static final String apiHostAddress = MainApplication.context.getString(R.string.base_url);
    /**
     * One instance for every Taswak and every request; each call asks it for a builder.
     */
    static WebResource webResource = new WebResource();
    private static final String ENCODED_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String JSON_TYPE = "application/json";


    /**
     * Keeps no per-request state, only the base UriBuilder, which it clones on each call, so one
     * instance can serve many requests.
     */
    public static class Taswak {
        // base address; each request appends its endpoint to a copy
        private UriBuilder _uriBuilder;

        /**
         * Verb strings handed to Builder.method; whichever one a method passes decides whether it
         * sends GET or POST.
         */
        private static final String POST = "POST";
        private static final String GET = "GET";

        public Taswak() {
            // path concatenates with no separator, so base_url must end with the separator the
            // endpoints need: a base ending in /api/ plus login gives /api/login.
            _uriBuilder = UriBuilder.fromPath(apiHostAddress);
        }
       
        
        /**
		 * GET
		 * getApps
		 */
		public void getLast(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			// Cloning keeps _uriBuilder at the base; calling path on the stored builder would make
			// the next call's URL the base plus login plus the new endpoint.
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(GET,nameValuePairs);
		}
		
		/**
		 * GET
		 * getLanriNix
		 */
		public void getLanriNix(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			// Same steps and verb as getLast; ApiProxy.getLast reaches this one with a URL of its
			// caller's choosing.
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(GET,nameValuePairs);
		}
		
		
		public void checkAccountStatus(RequestParams nameValuePairs,
				RequestInterface resp, String tag, String URL) {
			// The same steps written as one chain, sent as POST.
			WebResource.Builder builder = webResource.getRequestBuilder()
					 .RequestInterface(resp, tag);
			builder.uri(_uriBuilder.clone().path(URL)).method(POST,nameValuePairs);	
		}
		    
        public void registration(RequestParams nameValuePairs, RequestInterface resp,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();

			getAppsBuilder = getAppsBuilder.RequestInterface(resp, tag);
			// POST to register_new_account, with the fields ApiProxy.registration chose.
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(POST,nameValuePairs);
		}
        
        /**
		 * POST
		 * login
		 */
		public void login(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(POST,nameValuePairs);
		}
		
        public void getCategories(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			// GET; SplashActivity's category reply comes back through this request.
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(GET,nameValuePairs);
		}
        
        public void addPost(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			// POST; the parameter set is whatever the caller of ApiProxy.addPost built.
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(POST,nameValuePairs);
		}

        public void getUserItems(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(GET,nameValuePairs);
		}
        
        public void setPostFavourite(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(POST,nameValuePairs);
		}
        
        public void getUserFavourite(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(GET,nameValuePairs);
		}
        
        public void updateAccount(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			// POST; may carry the avatar file part added by ApiProxy.updateAccount.
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(POST,nameValuePairs);
		}
        
        public void logOut(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(POST,nameValuePairs);
		}
        
        public void addViewToPost(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(POST,nameValuePairs);
		}
        
        public void search(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			// GET with the filters exactly as ApiProxy.search set them.
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(GET,nameValuePairs);
		}
        
        public void changeNumber(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(POST,nameValuePairs);
		}
        
        public void confirmation(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(POST,nameValuePairs);
		}
        
        public void publishPost(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(POST,nameValuePairs);
		}
        
        public void reportSpam(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(POST,nameValuePairs);
		}
        
        public void getSettings(RequestParams nameValuePairs, RequestInterface serviceResponse,
				final String tag, String URL) {
			WebResource.Builder getAppsBuilder = webResource.getRequestBuilder();
			
			getAppsBuilder = getAppsBuilder.RequestInterface(serviceResponse, tag);
			// GET with the empty parameter set from ApiProxy.getSettings.
			getAppsBuilder.uri(_uriBuilder.clone().path(URL)).method(GET,nameValuePairs);
		}
        
        
    }
}
