/*
 * Shows the signed-in account kept in AppSetting and lets the user edit the display name, phone
 * number, chat and phone visibility flags and avatar, then sends the changes through ApiProxy. On
 * save, a changed non-empty phone number first goes out as a "changePhone" request, and a
 * successful reply to it sends the "update" request. Otherwise "update" is sent directly.
 * onRequestSuccess handles each reply by its tag. Choosing an avatar runs through a list dialog,
 * then the camera or gallery, then onActivityResult, which stores the image path in mFileName for
 * the next update. The fields phone, chat, phoneNumber, isPhoneEdited and fileUri carry state from
 * one step to the next, and fileUri survives recreation through the saved instance state.
 */
package com.lanrinix.taswak.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.commonsdroid.dialoghelper.DialogHelper;
import com.commonsdroid.dialoginterface.AlertButtonsClickListener;
import com.commonsdroid.dialoginterface.ListDialogListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanrinix.taswak.MainLoginActivity;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.bean.RequestResponse;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.CONSTANTS;
import com.lanrinix.taswak.util.Dialogs;
import com.lanrinix.taswak.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sectorsieteg.avatars.AvatarDrawableFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccountFragment extends BaseFragment implements
        RequestInterface, ListDialogListener, AlertButtonsClickListener {

    /**
     * Visibility flags, 0 or 1, kept in step with the toggles and sent as the strings "0" or "1".
     * setChecked in init fires the listeners only when the state changes, so after init both flags
     * equal the stored account values.
     */
    private int phone = 0;
    private int chat;
    private View view;
    private ToggleButton mEnableChat;
    private ToggleButton mShowPhone;
    private EditText mName;
    private EditText mPhone;
    private Button mSave;
    private TextView mEmail;
    private TextView mUserName;
    /**
     * Set on every save. The "update" reply reads it to choose between the confirmation dialog and
     * storing the returned account.
     */
    private boolean isPhoneEdited;
    private ImageView mAvatar;
    private View mNote;
    private TextView mTextViewNote;
    private TextView mChangeAvatar;

    /**
     * Local path of the captured or picked image. It stays null until an image is chosen, and it
     * is passed as the avatar argument of every update request.
     */
    private String mFileName;
    private static final String IMAGE_DIRECTORY_NAME = "taswak";
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * The two request codes tell camera results from gallery results in onActivityResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 999;
    private static final int REQUEST_GALLERY_IMAGE = 888;
    /**
     * File the camera app writes into. It is created just before the camera launches and read back
     * in previewCapturedImage.
     */
    private Uri fileUri;
    /**
     * Filled from the camera options array when the image dialog opens. onListItemSelected
     * compares the chosen text with its first entry.
     */
    String[] list;
    /**
     * The normalized number from the last save, reused later by the changePhone and update
     * replies.
     */
    String phoneNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_my_account, null);
        // Restoring the target here lets previewCapturedImage find the photo path after the
        // fragment was rebuilt while the camera was open.
        if (savedInstanceState != null)
            fileUri = savedInstanceState.getParcelable("fileUri");
        setHasOptionsMenu(true);
        init();

        return view;
    }

    private void init() {

        mNote = view.findViewById(R.id.my_account_note);
        mAvatar = (ImageView) view.findViewById(R.id.iv_my_account_avatar);
        mAvatar.setOnClickListener(clickListener);
        mTextViewNote = (TextView) view.findViewById(R.id.tv_note);
        mPhone = (EditText) view.findViewById(R.id.tv_my_account_phone);
        mEnableChat = (ToggleButton) view.findViewById(R.id.tb_enable_chat);
        mShowPhone = (ToggleButton) view.findViewById(R.id.tb_show_my_phone);
        mName = (EditText) view.findViewById(R.id.ed_my_account_username);
        mSave = (Button) view.findViewById(R.id.btn_save_my_account);
        mSave.setOnClickListener(clickListener);
        mChangeAvatar = (TextView) view.findViewById(R.id.tv_change_avatar);
        mChangeAvatar.setOnClickListener(clickListener);
        mUserName = (TextView) view
                .findViewById(R.id.tv_my_account_username);
        mEmail = (TextView) view.findViewById(R.id.tv_my_account_mail);

        mEnableChat
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {

                        chat = isChecked ? 1 : 0;

                    }
                });
        mShowPhone
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        phone = isChecked ? 1 : 0;

                    }
                });
        // Every field below is filled from this stored account, so the screen shows what was saved
        // last, not what the server holds now.
        LoginResponse account = AppSetting.getInstance().getAccount();
        mUserName.setText(account.getUsername());
        String mail = account.getEmail();
        // 2 = Twitter registration, 1 = Facebook registration
        if (account.getRegisteration_type() == CONSTANTS.REGISTRATION_TWITTER) {
            mail = getString(R.string.login_using_twitter);
        }
        // For social registrations the email line shows a login-method message in place of an
        // address.
        if (account.getRegisteration_type() == CONSTANTS.REGISTRATION_FACEBOOK) {
            mail = getString(R.string.login_using_facebook);
        }
        mEmail.setText(mail);
        mPhone.setText(account.getPhone());
        // Setting the checked state here also fires the listeners set above when it changes, which
        // keeps chat and phone in step with the account.
        mEnableChat.setChecked(account.getIs_shown_for_chat() == 1 ? true
                : false);
        mShowPhone.setChecked(account.getIs_shown_phone() == 1 ? true : false);
        Utils.showAvatar(account.getAvatar(), mAvatar);
        // Falls back to a generic menu label when the account has no name.
        String username = TextUtils.isEmpty(account.getName()) ? getString(R.string.menu_header_user) : account.getName();
        mUserName.setText(username);
        String name;
        if (account.getRegisteration_type() == CONSTANTS.REGISTRATION_FACEBOOK) {
            name = account.getName();
        } else {
            name = account.getName();
        }
        mName.setText(name);
        checkAccountStatus();
        // The empty-number hint appears when the status is the confirm status or no phone is
        // stored.
        if (AppSetting.getInstance().getInt("account_status", 0) == CONSTANTS.ACCOUNT_STATUS_CONFIRM
                || TextUtils.isEmpty(account.getPhone())) {
            mPhone.setHint(R.string.phone_number_empty);
        }
        // The phone field is editable only while no number is stored. Once one is saved, the field
        // stays unchanged and a save takes the plain update path.
        mPhone.setEnabled(TextUtils.isEmpty(account.getPhone()));
    }

    /**
     * Sets the warning banner from the stored "account_status". Locked and deactivated statuses
     * show it in red with their own message, and the confirm status hides it. Any other status
     * leaves the banner as the layout set it.
     */
    private void checkAccountStatus() {

        int accountStatus = AppSetting.getInstance().getInt(
                "account_status", 0);
        if (accountStatus == CONSTANTS.ACCOUNT_STATUS_LOCKED) {
            mNote.setVisibility(View.VISIBLE);
            mNote.setBackgroundColor(Color.parseColor("#FC4F5E"));
            mTextViewNote.setText(R.string.locked_status);
        } else if (accountStatus == CONSTANTS.ACCOUNT_STATUS_DEACTIVE) {
            mNote.setBackgroundColor(Color.parseColor("#FC4F5E"));
            mNote.setVisibility(View.VISIBLE);
            mTextViewNote.setText(R.string.deactive_status);
        } else if (accountStatus == CONSTANTS.ACCOUNT_STATUS_CONFIRM) {
            mNote.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d("Fragment", "Fragment.onCreateOptionsMenu");
        // Clearing first drops items left by other fragments. The account menu is added only for a
        // signed-in account, one whose id is not 0.
        menu.clear();
        if (AppSetting.getInstance().getAccount().getAccount_id() != 0) {
            inflater.inflate(R.menu.my_account, menu);
        }

    }

    /**
     * Shared by the save button, the avatar image and the change-avatar text. Any view that is not
     * mSave or mNote opens the image source dialog.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == mSave) {
                String accountId = AppSetting.getInstance().getAccount()
                        .getAccount_id()
                        + "";
                String shownPhone = phone + "";
                String shownChat = chat + "";
                String userName = mName.getText().toString();
                phoneNumber = mPhone.getText().toString();
                StringBuilder phoneNumberBuilder = new StringBuilder();
                phoneNumberBuilder.append(phoneNumber);
                // An international "00" prefix becomes "+" before the country-code checks below,
                // so "0044" turns into "+44" and then passes the plus check unchanged.
                if (phoneNumberBuilder.toString().startsWith("00")) {
                    phoneNumberBuilder.replace(0, 2, "+");
                }
                // A number with Kuwait's code but no plus gets the plus, and a number without a
                // country code gets "+965". For example "12345678" and "96512345678" become
                // "+96512345678", and "0044..." stays "+44...".
                if (phoneNumberBuilder.toString().startsWith("965") && phoneNumberBuilder.length() > 8) {
                    phoneNumberBuilder.insert(0, "+");
                } else if (!phoneNumberBuilder.toString().startsWith("+")) {
                    phoneNumberBuilder.insert(0, "+965");
                }
                phoneNumber = phoneNumberBuilder.toString();
                // Compares the stored phone with the raw field text, not the normalized number. A
                // field left equal to the stored value therefore never counts as edited.
                isPhoneEdited = !AppSetting.getInstance().getAccount()
                        .getPhone()
                        .equalsIgnoreCase(mPhone.getText().toString()) ? true
                        : false;

                // A changed, non-empty number is confirmed through changePhone first, and its
                // success reply sends the update. Otherwise only signed-in accounts send an
                // update, with an empty phone argument.
                if (isPhoneEdited && !TextUtils.isEmpty(mPhone.getText().toString())) {
                    ApiProxy proxy = new ApiProxy(MyAccountFragment.this);
                    proxy.changeNumber("changePhone", accountId, phoneNumber);
                }
                else {
                    if (AppSetting.getInstance().getAccount().getAccount_id() != 0) {
                        ApiProxy proxy = new ApiProxy(MyAccountFragment.this);
                        proxy.updateAccount("update", accountId, shownPhone, shownChat,
                                userName, mFileName, "");
                    }
                }

            } else if (v == mNote) {

            } else {
                // Copies the option array into a list for the dialog. The identifier 111 comes
                // back in onListItemSelected, which does not check it.
                list = getResources().getStringArray(
                        R.array.camera_options);
                ArrayList<String> items = new ArrayList<String>();
                for (String s : list) {
                    items.add(s);
                }
                DialogHelper.showSimpleListDialog(
                        getSherlockActivity().getSupportFragmentManager(),
                        getString(R.string.my_account_select_image_type),
                        items, MyAccountFragment.this, 111);

            }

        }
    };

    @Override
    public void onRequestSuccess(JSONObject responseObj, String requestTag) {

        // Every reply is parsed as LoginResponse first, so code and description are available
        // whatever the tag.
        Gson gson = new GsonBuilder().create();
        LoginResponse response = gson.fromJson(responseObj.toString(), LoginResponse.class);
        if (requestTag.equalsIgnoreCase("update")) {
            if (response.getCode() == 1) {
                // After a phone change, the success reply shows the confirmation dialog with the
                // new number and does not replace the stored account here.
                if (isPhoneEdited) {
                    Dialogs.showConfirmDialog(getSherlockActivity(), false,
                            phoneNumber);

                } else {
                    // Puts the normalized number onto the returned account before it replaces the
                    // stored one, but only when the field has text.
                    if (!TextUtils.isEmpty(mPhone.getText().toString())) {
                        response.setPhone(phoneNumber);
                    }
                    AppSetting.getInstance().setAccount(response);
                    Utils.showAvatar(response.getAvatar(), mAvatar);
                    // Leaves this screen for a fresh MenuFragment once the stored account has been
                    // updated.
                    updateAccount();
                    DialogHelper.showDialog(getActivity()
                            .getSupportFragmentManager(),
                            getString(R.string.addpost_success),
                            response.getDescription(), 2234);
                }
            } else {
                DialogHelper.showDialog(getActivity()
                        .getSupportFragmentManager(),
                        getString(R.string.addpost_failure),
                        response.getDescription(), 2234);
            }
        } else if (requestTag.equalsIgnoreCase("changePhone")) {
            // A changePhone reply is read again as RequestResponse to get its own code and
            // description.
            RequestResponse resp = gson.fromJson(responseObj.toString(),
                    RequestResponse.class);
            if (resp.getCode() == 1) {
                String accountId = AppSetting.getInstance().getAccount()
                        .getAccount_id()
                        + "";
                String shownPhone = phone + "";
                String shownChat = chat + "";
                String userName = mName.getText().toString();
                RequestParams params = new RequestParams();
                params.put("account_id", accountId);
                params.put("is_shown_phone", shownPhone);
                params.put("is_shown_for_chat", shownChat);
                params.put("phone_number", phoneNumber);
                if (!TextUtils.isEmpty(userName)) {
                    params.put("name", userName);
                }
                try {
                    if (!TextUtils.isEmpty(mFileName)) {
                        params.put("avatar", "avatar_key");
                        params.put("avatar_key", new File(mFileName));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Sends the update with the normalized number. Because isPhoneEdited is still
                // true, its reply takes the confirmation dialog branch.
                ApiProxy proxy = new ApiProxy(this);
                proxy.updateAccount("update", accountId, shownPhone, shownChat,
                        userName, mFileName, phoneNumber);
            } else {
                DialogHelper.showDialog(getActivity()
                        .getSupportFragmentManager(),
                        getString(R.string.logout_title),
                        resp.getDescription(),  2234);
            }

        } else if (response.getCode() == 1) {
            // For any other tag, success replaces the stored account with an empty LoginResponse.
            // The dialog gets this fragment as its listener, so its positive button opens the
            // login screen.
            AppSetting.getInstance().setAccount(new LoginResponse());
            DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                    getString(R.string.logout_title),
                    response.getDescription(), MyAccountFragment.this,  2234);
        } else {
            DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                    getString(R.string.logout_title),
                    response.getDescription(),  2234);
        }

    }

    @Override
    public void onRequestSuccess(JSONArray responseArr, String requestTag) {

    }

    @Override
    public void onRequestFinish() {
        // Closes the progress dialog that onRequestStart opened for the same request.
        fragmentCallBack.stopProgressDialog();
    }

    @Override
    public void onRequestStart() {
        fragmentCallBack.showProgressDialog(false);
    }

    @Override
    public void onListItemSelected(int identifier, String selectedString) {
        // The first option launches the camera and every other choice opens the gallery. The
        // camera writes to fileUri through EXTRA_OUTPUT, so the result intent's data is never
        // read.
        if (selectedString.equalsIgnoreCase(list[0])) {
            Intent takePictureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            if (fileUri == null) // no folder for the picture
                return;
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, REQUEST_GALLERY_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. Any request code other than the camera one is
        // handled as a gallery pick.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                previewCapturedImage();
            } else {
                // The picked content Uri is resolved to a file path so it can be uploaded and
                // shown.
                Uri selectedImageUri = data.getData();
                String selectedImagePath = getPath(selectedImageUri);
                mFileName = selectedImagePath;
                previewGalleryImage(selectedImagePath);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the camera's target outlives a recreation while the camera app is open
        outState.putParcelable("fileUri", fileUri);
    }

    /**
     * Wraps the file in a file Uri, or returns null when the directory cannot be made or the type
     * is unknown.
     */
    public Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        return file != null ? Uri.fromFile(file) : null;
    }

    /**
     * Builds a path under the external storage folder "taswak", named "IMG_" or "VID_" plus a
     * yyyyMMdd_HHmmss stamp. Only the directory is created, not the file, and two calls in the
     * same second give the same name.
     */
    private static File getOutputMediaFile(int type) {

        File mediaFile = null;

        // External sdcard location
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory().toString()
                        + File.separator + IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME,
                        "Oops! Failed create " + IMAGE_DIRECTORY_NAME
                                + " directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    public void onMultiChoiceSelected(int identifier,
            ArrayList<String> selectedStrings) {

    }

    private void previewGalleryImage(final String path) {

        loadImage(path);
    }

    private void loadImage(String path) {
        // The image is shown with placeholders for empty, loading and failed states, rounded
        // corners of radius 150, and disk caching with no memory caching.
        String imageUri = "file:///" + path;
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.place_holder_avatar)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.place_holder_avatar)
                .displayer(new RoundedBitmapDisplayer(150))
                .showImageOnLoading(R.drawable.place_holder_avatar)
                .cacheInMemory(false).cacheOnDisk(true)
                .showImageOnFail(R.drawable.place_holder_avatar).build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(imageUri, mAvatar, options);
    }

    private Bitmap getImagePreview(String selectedImagePath) {

        File image = new File(selectedImagePath);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
            return null;

        int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
                : bounds.outWidth;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 8;

        Bitmap bm = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bm = BitmapFactory.decodeFile(image.getPath(), opts);
            bm.compress(Bitmap.CompressFormat.JPEG, 70, bos);
        } catch (NullPointerException e) {
            bm = null;
        }
        return bm;
    }

    /**
     * Looks up the MediaStore DATA column for the Uri. A null cursor falls back to the Uri's own
     * path, and a null Uri returns null.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = { MediaColumns.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri,
                projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaColumns.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return uri.getPath();
    }

    private void previewCapturedImage() {
        // The camera wrote into fileUri, so its path becomes the avatar file that the next save
        // uploads.
        mFileName = fileUri.getPath();
        loadImage(mFileName);

    }

    private void rotateImage() {
        Bitmap bmp = Utils.rotate(mFileName);
        bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, true);
        AvatarDrawableFactory factory = new AvatarDrawableFactory(getResources());
        Drawable avatar = factory.getRoundedAvatarDrawable(bmp);
        mAvatar.setImageDrawable(avatar);
    }

    @Override
    public void onPositiveButtonClick(int identifier) {

        // Opens the login screen with a slide animation and finishes the hosting activity so that
        // Back cannot return to this account.
        Intent loginIntent = new Intent(getActivity(), MainLoginActivity.class);
        startActivity(loginIntent);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        getActivity().finish();
    }

    @Override
    public void onNegativeButtonClick(int identifier) {

    }

    /**
     * Asks the host through fragmentCallBack to replace this screen with a new MenuFragment.
     */
    private void updateAccount() {
        fragmentCallBack.changeFragment(new MenuFragment());
    }
}
