/*
 * Shows one product passed in the fragment arguments: its owner's name and avatar, title,
 * description and view count, plus call and chat buttons. The buttons are dimmed and disabled when
 * the owner hides that contact, when the viewer owns the product, or when a needed value is
 * missing. A chat click opens ChatActivity addressed to the owner, and a call click dials the
 * product's phone through Utils.call. The request callbacks only open and close the host's
 * progress dialog.
 */
package com.lanrinix.taswak.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanrinix.taswak.ChatActivity;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.LogUtil;
import com.lanrinix.taswak.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetails1Fragment extends BaseFragment implements
        View.OnClickListener, RequestInterface {

    /**
     * Sent as the "id" extra so ChatActivity receives this value for chats opened from a product.
     */
    private static final int FROM_POST = 11;
    private Button mCall;
    private Button mChat;
    private ProductResponse mProduct;
    private ImageLoader imageLoader;
    private TextView mUsername;
    private ImageView mAvatar;
    private TextView mTitle;
    private TextView mDescription;
    private TextView mViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_product_details1, container,
                false);

        mCall = (Button) view.findViewById(R.id.btn_product_details_call);
        mChat = (Button) view.findViewById(R.id.btn_product_details_chat);
        mCall.setOnClickListener(this);
        mChat.setOnClickListener(this);
        // The arguments must hold a ProductResponse under "object". It has to be read before
        // fillViews, which reads every field from it.
        mProduct = (ProductResponse) getArguments().get("object");
        showExtraImages(view);

        mUsername = (TextView) view.findViewById(R.id.tv_product_details_username);
        mAvatar = (ImageView) view.findViewById(R.id.iv_product_details_avatar);
        mTitle = (TextView) view.findViewById(R.id.tv_product_title);
        mDescription = (TextView) view.findViewById(R.id.tv_product_descrption);
        mViews = (TextView) view.findViewById(R.id.tv_product_details_views);
        fillViews();
        return view;
    }

    private void showExtraImages(View view) {
        ImageView shadow = (ImageView) view.findViewById(R.id.iv_shadow);
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();
        imageLoader.displayImage("drawable://" + R.drawable.product_shadow,
                shadow, options);
    }

    private void fillViews() {
        mUsername.setText(mProduct.getAccount_name());
        Utils.showAvatar(mProduct.getAvatar(), mAvatar);
        mTitle.setText(mProduct.getTitle());
        mDescription.setText(mProduct.getDescription());
        // Only counts above 1 take the plural label, so 0 and 1 both get the singular, for example
        // "0 view".
        String views = mProduct.getNum_of_views() > 1 ? " "
                + getString(R.string.views) : " " + getString(R.string.view);
        mViews.setText(mProduct.getNum_of_views() + views);

        // 0 means the owner hides the phone / chat
        if (mProduct.getShown_phone() == 0
                || mProduct.getAccount_id() == AppSetting.getInstance()
                        .getAccount().getAccount_id()
                || TextUtils.isEmpty(mProduct.getPhone())) {
            // The call button is dimmed to half alpha and disabled when the phone is hidden,
            // belongs to the viewer, or is empty. Nothing here enables it again, since each view
            // is built fresh.
            ViewHelper.setAlpha(mCall, 0.5f);
            mCall.setEnabled(false);
        }
        // Chat is disabled when the owner hides it, when the viewer is the owner, or when nobody
        // is signed in (account id 0).
        if (mProduct.getShown_chat() == 0
                || mProduct.getAccount_id() == AppSetting.getInstance()
                        .getAccount().getAccount_id()
                || AppSetting.getInstance().getAccount().getAccount_id() == 0) {
            ViewHelper.setAlpha(mChat, 0.5f);
            mChat.setEnabled(false);
        }

    }

    @Override
    public void onClick(View v) {

        // Each button is matched by view id. Chat passes the owner's id and name to ChatActivity,
        // and call passes the phone and a prompt message.
        switch (v.getId()) {
        case R.id.btn_product_details_chat:
            Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
            chatIntent.putExtra("id", FROM_POST);
            chatIntent.putExtra("toId", mProduct.getAccount_id());
            chatIntent.putExtra("toName", mProduct.getAccount_name());
            startActivity(chatIntent);
            break;
        case R.id.btn_product_details_call:
            LogUtil.debug("Call Button");
            Utils.call(
                    getActivity(),
                    mProduct.getPhone(),
                    getString(R.string.call_msg) + " " + mProduct.getPhone());
            break;
        }
    }

    @Override
    public void onRequestSuccess(JSONObject responseObj, String requestTag) {
        
    }

    @Override
    public void onRequestSuccess(JSONArray responseArr, String requestTag) {
        
    }

    @Override
    public void onRequestFinish() {
        fragmentCallBack.stopProgressDialog();       
    }

    @Override
    public void onRequestStart() {
        // Opens the host's progress dialog, which onRequestFinish closes again.
        fragmentCallBack.showProgressDialog();
    }

}
