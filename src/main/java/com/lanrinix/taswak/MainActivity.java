/*
 * Hosts the app's main screen: a sliding side menu behind a content frame, where menu picks swap
 * fragments in the content frame or start other activities. On creation it sends up to three
 * requests through ApiProxy, each with a tag string. The matching onRequestSuccess overload routes
 * each reply by that tag, either storing an account status code in AppSetting or saving app and
 * setting records through DataBaseHelper. A chat counter held by MainApplication is observed from
 * onCreate to onDestroy, and each update, plus every resume, pushes the current count into the
 * menu fragment. Launch extras can open the store, a web page or an image dialog.
 */
package com.lanrinix.taswak;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.commonsdroid.dialoghelper.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.bean.LanriNixResponse;
import com.lanrinix.taswak.bean.RequestResponse;
import com.lanrinix.taswak.bean.SettingBean;
import com.lanrinix.taswak.fragments.FavouritesFragment;
import com.lanrinix.taswak.fragments.MainFragment;
import com.lanrinix.taswak.fragments.ManageCategoriesFragment;
import com.lanrinix.taswak.fragments.MenuFragment;
import com.lanrinix.taswak.fragments.MyAccountFragment;
import com.lanrinix.taswak.fragments.SlidingMenuCallback;
import com.lanrinix.taswak.fragments.UserItemFragment;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.DataBaseHelper;
import com.lanrinix.taswak.util.Dialogs;
import com.lanrinix.taswak.util.FragmentCallBack;
import com.lanrinix.taswak.util.LogUtil;
import com.lanrinix.taswak.util.MyCustomProgressDialog;
import com.lanrinix.taswak.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the fragment, menu, request and observer callbacks itself, so fragments, ApiProxy and
 * the chat observer all call back into this one instance.
 */
public class MainActivity extends SlidingFragmentActivity implements FragmentCallBack, SlidingMenuCallback, RequestInterface, Observer {

    protected ProgressDialog mProgressDialog;
    /**
     * True while home was the last menu pick. It starts true because onCreate shows MainFragment,
     * and case 7 of onItemClick reads it before the end of that method resets it.
     */
    private boolean isHomeSelected=true;

    private String[] tabs;

    private ViewPager viewPager;
    private ActionBar actionBar;
    private Button mButtonAddProduct;
    private RelativeLayout mRelativeAddProduct;
    private ImageView mSettingButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // menu_frame lives in the behind view the sliding menu reveals, while content_frame comes
        // from the content layout, and both containers exist before the transactions below target
        // them.
        setBehindContentView(R.layout.menu_frame);
        setContentView(R.layout.contect_holder);

        ((MainApplication)getApplication()).getChatObserver().addObserver(this);


        mProgressDialog = MyCustomProgressDialog.getInstance(this);
        mProgressDialog.setMessage(getString(R.string.loading));

        FragmentTransaction menuTransaction = this.getSupportFragmentManager().beginTransaction();
        // Tagged with the class string so setChatNumber can find it by that tag later.
        menuTransaction.replace(R.id.menu_frame, new MenuFragment(),MenuFragment.class.toString());
        menuTransaction.commit();

        

        // Sets the menu's shadow, how much content stays visible while it is open, its fade, and
        // full-screen swiping to open it.
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each request names a tag that onRequestSuccess uses to pick the handler for its reply.
        checkAccountStatus();
        getLanriNix();
        getSettings();


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Tagged "menu", unlike the menu fragment, so the tag lookup in setChatNumber does not
        // return this one.
        fragmentTransaction.replace(R.id.content_frame, new MainFragment(), "menu");
        fragmentTransaction.commit();
        LogUtil.debug("ID :: "+AppSetting.getInstance().getAccount().getAccount_id());

        checkExtras();
    }

    private boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    // Handles the first matching action passed in the launch intent extras
    private void checkExtras() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {

                // Checked in this order, so with both newapp and openurl set only the store opens.
                // The image case also passes action_url as the link opened when the image is
                // tapped.
                if (!isEmpty(bundle.getString("newapp"))) {
                    Utils.openPlayStore(this, bundle.getString("newapp"));
                }
                else if (!isEmpty(bundle.getString("openurl"))) {
                    Intent intent = new Intent(this,WebViewActivity.class);
                    intent.putExtra("url",bundle.getString("openurl"));
                    startActivity(intent);
                }
                else if(!isEmpty(bundle.getString("openimage"))){

                    openImage(bundle.getString("openimage"),bundle.getString("action_url"));
                }
                else if (!isEmpty(bundle.getString("com_url"))) {
                    Intent intent = new Intent(this,WebViewActivity.class);
                    intent.putExtra("url",bundle.getString("com_url"));
                    startActivity(intent);
                }
            }
        }
    }

    private void openImage(String imageUrl,final String url){
        // Full-screen translucent dialog. A tap on the image starts the web page without
        // dismissing it, and only the close button below calls dismiss.
        final Dialog dialog=new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.image_dialog);
        ImageView imageView=(ImageView)dialog.findViewById(R.id.iv_dialog);
        ImageLoader imageLoader=ImageLoader.getInstance();

        // ImageLoader fills the view once the image has loaded, so the dialog can appear before
        // the picture does.
        imageLoader.displayImage(imageUrl,imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,WebViewActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }
        });

        Button close = (Button)dialog.findViewById(R.id.btn_close_dialog);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void getLanriNix() {
        ApiProxy apiProxy = new ApiProxy(this);
        // The "apps" tag sends the reply to the JSONArray overload of onRequestSuccess, which
        // saves each entry.
        apiProxy.getApps("2", "apps");
    }

    private void getSettings() {
        ApiProxy apiProxy=new ApiProxy(this);
        apiProxy.getSettings("settings");
    }

    private void checkAccountStatus() {
        LoginResponse loginResponse = AppSetting.getInstance().getAccount();
        // An account id of 0 is treated as signed out, so no status request is sent then;
        // onItemClick uses the same test.
        if (loginResponse.getAccount_id() != 0) {
            ApiProxy apiProxy = new ApiProxy(this);
            apiProxy.checkAccountStatus(loginResponse.getAccount_id(), "check_status");
        }
    }


    @Override
    public void showProgressDialog(boolean isCancelable) {
        mProgressDialog.setCancelable(isCancelable);
        mProgressDialog.show();
    }

    @Override
    public void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!Utils.checkInternetConnection(this)) {
            Dialogs.showErrorDialog(this, R.string.no_internet_title, R.string.no_internet_msg, R.drawable.internet);
        }

        // When this static flag is set, both frames are rebuilt with fresh fragments. It is then
        // cleared on every resume, so the rebuild happens once per change.
        if(MainApplication.isSettingChanged){
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.menu_frame, new MenuFragment(),MenuFragment.class.toString());
            fragmentTransaction.replace(R.id.content_frame,new MainFragment());
            fragmentTransaction.commit();
        }
        MainApplication.isSettingChanged=false;

        // Refreshes the chat count on each resume, not only when the observer fires.
        setChatNumber();
    }

    @Override
    protected void onDestroy() {
        // Pairs with addObserver in onCreate so the application-wide observer stops calling a
        // destroyed activity.
        super.onDestroy();
        ((MainApplication)getApplication()).getChatObserver().deleteObserver(this);
    }

    @Override
    public void changeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replaces the fragment in the menu frame, not the content frame, tagging it by its class
        // string. A MenuFragment passed here therefore stays findable by setChatNumber.
        fragmentTransaction.replace(R.id.menu_frame, fragment,fragment.getClass().toString());
        fragmentTransaction.commit();

    }

    @Override
    public void onItemClick(int position) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // 0 means no signed-in account: positions 0, 2 and 3 then start MainLoginActivity with
        // exit set, and position 4 shows a dialog instead of chat.
        int accountID=AppSetting.getInstance().getAccount().getAccount_id();
        switch (position) {
            case 0:
            case 2:
                if(accountID!=0) {
                    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    // Clears the whole back stack before showing the account screen, so earlier
                    // content fragments are not left behind it.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentTransaction.replace(R.id.content_frame, new MyAccountFragment()).commit();
                    getSlidingMenu().toggle(true);
                }
                else{
                    Intent intent=new Intent(this,MainLoginActivity.class);
                    intent.putExtra("exit",true);
                    startActivity(intent);
                }

                break;
            case 1:
                isHomeSelected=true;
                fragmentTransaction.replace(R.id.content_frame, new MainFragment());
                fragmentTransaction.commit();
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                getSlidingMenu().toggle(true);
                break;

            case 3:
                if(accountID!=0){
                    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    UserItemFragment itemFragment=new UserItemFragment();
                    Bundle bundle=new Bundle();
                    bundle.putInt("id",33);
                    bundle.putString("useritem","value");
                    itemFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.content_frame,itemFragment).commit();
                    getSlidingMenu().toggle(true);
                }
                else{
                    Intent intent=new Intent(this,MainLoginActivity.class);
                    intent.putExtra("exit",true);
                    startActivity(intent);
                }

                break;

            case 4:
                if(AppSetting.getInstance().getAccount().getAccount_id()!=0){
                    Intent i = new Intent(this, ChatActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_top);
                }
                else{
                    DialogHelper.showDialog(getSupportFragmentManager(),getString(R.string.app_name),getString(R.string.chat_not_available),12321);
                }

                break;

            case 5:
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                fragmentTransaction.replace(R.id.content_frame, new FavouritesFragment()).commit();
                getSlidingMenu().toggle(true);
                break;

            case 6:
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                fragmentTransaction.replace(R.id.content_frame, new ManageCategoriesFragment()).commit();
                getSlidingMenu().toggle(true);
                break;

            case 7:
                // isHomeSelected still holds the previous pick here, so opening settings from home
                // keeps tabs mode.
                if(isHomeSelected) {

                    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                }
                Intent intent=new Intent(this,SettingsActivity.class);
                startActivity(intent);
                break;


            default:
                break;

        }

        // Runs after every menu position, including ones that open no activity. The flag stays
        // true only after position 1, until the next menu click.
        overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_top);
        isHomeSelected=position==1;


    }


    @Override
    public void onRequestStart() {}

    @Override
    public void onRequestFinish() {}

    @Override
    public void onRequestSuccess(JSONObject response,String tag) {
        Gson gson = new GsonBuilder().create();
        // Only the check_status reply is handled; its code is stored in AppSetting under
        // "account_status", and other tags are ignored.
        if(tag.equalsIgnoreCase("check_status")){
            RequestResponse requestResponse=new RequestResponse();
            requestResponse=gson.fromJson(response.toString(), requestResponse.getClass());
            AppSetting.getInstance().setInt("account_status", requestResponse.getCode());
        }
    }

    @Override
    public void onRequestSuccess(JSONArray response, String tag) {

        Gson gson = new GsonBuilder().create();
        DataBaseHelper baseHelper = DataBaseHelper.getInstance(this);
        if(tag.equalsIgnoreCase("apps")){
            ArrayList<LanriNixResponse> appsResponse=new ArrayList<LanriNixResponse>();
            // The TypeToken carries the element type, so Gson builds LanriNixResponse objects
            // rather than generic maps.
            appsResponse = gson.fromJson(response.toString(), new TypeToken<List<LanriNixResponse>>() {
            }.getType());

            for (int i = 0; i < appsResponse.size(); i++) {
                // Records are saved one at a time through the shared DataBaseHelper, and an empty
                // array saves nothing.
                baseHelper.saveLanriNix(appsResponse.get(i));
            }
        }
        else if (tag.equalsIgnoreCase("settings")){
            ArrayList<SettingBean> beans=new ArrayList<SettingBean>();
            beans=gson.fromJson(response.toString(), new TypeToken<List<SettingBean>>() {
            }.getType());

            for (int i = 0; i <beans.size() ; i++) {
                baseHelper.saveSetting(beans.get(i));
            }
        }

    }

    @Override
    public Activity onConnectionFailure() {
        // Hands this activity back to the request layer when a connection fails.
        return this;
    }






    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){

        // Returning true tells the system the back key was handled.
        boolean back = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SlidingMenu sm = getSlidingMenu();
            FragmentManager fragmentManager=this.getSupportFragmentManager();
            // Logs how many fragments the manager holds and does not affect the result.
            LogUtil.debug("Size :: "+fragmentManager.getFragments().size());
            // Back never pops fragments here. With the menu open it finishes the activity,
            // otherwise it slides the menu open, so two presses from the content leave the screen.
            if (sm.isMenuShowing()) {
                this.finish();
            } else {
                sm.toggle(true);
            }

        } else {
            back = super.onKeyUp(keyCode, event);
        }
        return back;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called by the chat observable when it notifies, doing the same work as on resume.
        setChatNumber();
    }

    private void setChatNumber(){
        int sum=0;
        MainApplication app=(MainApplication)getApplication();
        // The count comes back from setMessagesNumber on the observer held by MainApplication.
        sum=app.getChatObserver().setMessagesNumber();

        // Every menu put in menu_frame carries the tag MenuFragment.class.toString().
        MenuFragment fragment=(MenuFragment)getSupportFragmentManager().findFragmentByTag(MenuFragment.class.toString());
        // Null when no fragment carries the menu tag; the count then waits for the next update or
        // resume.
        if(fragment!=null){
            fragment.updateMessageNumber(sum);
        }



    }

}
