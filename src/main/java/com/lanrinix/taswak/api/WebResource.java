/*
 * Builds and sends HTTP requests through one AsyncHttpClient kept in a static field and shared by
 * all builders. A caller gets a Builder from getRequestBuilder, then sets the target with uri and
 * the listener with RequestInterface. It then calls method with "GET" or "POST" and optional
 * parameters. openURL adds Basic authorization, the user agent, a custom SSL socket factory and a
 * lang value to each request. CallHandler passes start, finish, parsed JSON success and failure
 * events to the RequestInterface, and each success carries the builder's tag.
 */
package com.lanrinix.taswak.api;

import android.os.Build;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanrinix.taswak.MainApplication;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.CONSTANTS;
import com.lanrinix.taswak.util.CroutonNotification;
import com.lanrinix.taswak.util.CustomSSLSocketFactory;
import com.lanrinix.taswak.util.LogUtil;
import com.lanrinix.taswak.util.Utils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebResource {

    /**
     * Created by the first Builder. The socket factory and headers that openURL sets on it stay in
     * place for every later request from any builder.
     */
    public static AsyncHttpClient client;


    public Builder getRequestBuilder() {
        return new Builder();
    }

    public static void clearCookie() {
    }


    /**
     * Non-static inner class, so each Builder needs a WebResource instance; its fields hold the
     * settings for one request.
     */
    public class Builder {

        private String headerContentType;

        private String headerAccept = "*/*";

        private String headerHostAddress = "";

        private String headerUserAgent = "";

        boolean isBasicAuthEnabled = true;


        /**
         * The Basic auth credentials are read from string resources when the builder is created,
         * so MainApplication.context must already be set.
         */
        String username = MainApplication.context.getString(R.string.base_auth_user);

        String password = MainApplication.context.getString(R.string.base_auth_pass);

        private String beanClassName;

        /**
         * Gives the value that openURL passes to client.setUserAgent; the string returned is the
         * fixed platform name "Android".
         */
        private String getUserAgent() {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            String phoneBrand = Build.BRAND + " " + Build.MODEL;
            String appVersion = Utils.getAppVersion();
            String phoneOs = "Android";
            return phoneOs;
        }

        /**
         * Sets JSON content type and accept defaults, and creates the shared client on first use.
         */
        public Builder() {
            type("application/json");
            headerUserAgent = getUserAgent();
            accept("application/json");

            if (client == null)
                client = new AsyncHttpClient();
        }


        public Builder accept(String accept) {
            this.headerAccept = accept;
            return this;
        }


        public Builder type(String contentType) {
            this.headerContentType = contentType;
            return this;
        }

        public Builder beanClassName(String beanName) {
            this.beanClassName = beanName;
            return this;
        }

        private RequestInterface requestInterface;
        private String tag;

        /**
         * Joins login and pass with a colon and Base64-encodes the bytes. URL_SAFE writes - and _
         * in place of + and /, and NO_WRAP keeps the value on one line; for "a" and "b" the result
         * is "Basic YTpi".
         */
        public String getB64Auth(String login, String pass) {
            String source = login + ":" + pass;
            return "Basic "
                    + Base64.encodeToString(source.getBytes(),
                    Base64.URL_SAFE | Base64.NO_WRAP);
        }


        /**
         * Must be called before method, because every CallHandler callback dereferences
         * requestInterface. The tag is passed back with each success so one listener can tell its
         * requests apart.
         */
        public Builder RequestInterface(
                RequestInterface mRequestInterface, String tag) {
            this.requestInterface = mRequestInterface;
            this.tag = tag;
            return this;
        }

        /**
         * Reads requestInterface and tag from the enclosing Builder when each callback runs, not
         * when the request is sent.
         */
        private class CallHandler extends JsonHttpResponseHandler {

            @Override
            public void onStart() {
                super.onStart();
                requestInterface.onRequestStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                requestInterface.onRequestFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                requestInterface.onRequestSuccess(response, tag);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                requestInterface.onRequestSuccess(response, tag);
            }

            /**
             * Logs the raw body as text and leaves parsing into a JSONObject, JSONArray or string
             * to the superclass.
             */
            @Override
            protected Object parseResponse(byte[] responseBody) throws JSONException {
                String strResponse = new String(responseBody);
                LogUtil.debug(new String(responseBody));
                return super.parseResponse(responseBody);
            }

            /**
             * Shows a network error only when onConnectionFailure returns non-null. The listener
             * is asked twice: once for the check and once for the value shown.
             */
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (requestInterface.onConnectionFailure() != null)
                    CroutonNotification.showNetworkError(requestInterface
                            .onConnectionFailure());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (requestInterface.onConnectionFailure() != null)
                    CroutonNotification.showNetworkError(requestInterface
                            .onConnectionFailure());
            }
        }


        /**
         * Cancels every request on the shared static client, including requests started by other
         * builders.
         */
        public void cancelAllConnection() {
            client.cancelAllRequests(true);
        }


        /**
         * Uses the address set by uri, which is the empty string until uri has been called.
         */
        public void method(String httpMethod) {
            openURL(httpMethod, headerHostAddress, null, false);

        }


        public void method(String httpMethod, RequestParams o) {
            openURL(httpMethod, headerHostAddress, o, false);

        }

        // 1 for Arabic, 0 otherwise
        private int getLang() {

            // An unset appLang defaults to "ar", so the Arabic constant is sent until the setting
            // holds another value; any other value gives the English constant.
            return AppSetting.getInstance().getString("appLang", "ar").equals("ar") ? CONSTANTS.ARABIC_LANG : CONSTANTS.ENGLISH_LANG;

        }

        /**
         * A null parameter set is replaced by an empty one, so GET can add lang and the log line
         * can run. A method string other than GET or POST, in any letter case, sends nothing and
         * fires no callback.
         */
        private void openURL(String httpMethod, String hostAddress,
                             RequestParams rp, boolean isTest) {
            if (rp == null)
                rp = new RequestParams();
            LogUtil.d("api", "URL :: " + hostAddress + "?" + rp.toString());
            client.setSSLSocketFactory(CustomSSLSocketFactory._getSSLSocketFactory(MainApplication.context));
            client.setUserAgent(headerUserAgent);
            client.addHeader("Authorization", getB64Auth(username, password));
            if (httpMethod.equalsIgnoreCase("POST")) {
                // POST puts lang in the URL query and rp in the body; an address H becomes H?lang=
                // followed by the constant from getLang.
                String postUrl = hostAddress + "?lang=" + getLang();
                client.post(postUrl, rp, new CallHandler());

            } else if (httpMethod.equalsIgnoreCase("GET")) {
                // GET puts lang among the parameters, which the client encodes into the query
                // string.
                rp.add("lang", getLang() + "");
                client.get(hostAddress, rp, new CallHandler());

            }

        }


        /**
         * Stores the UriBuilder's string form as the address for later method calls.
         */
        public Builder uri(UriBuilder mRef) {
            headerHostAddress = mRef.toString();
            return this;
        }


    }
}
