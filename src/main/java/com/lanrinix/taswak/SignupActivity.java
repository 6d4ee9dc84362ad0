/*
 * Collects email, username, name, password and phone, checks that the first four are filled and
 * that the email looks valid, and sends a registration request of type "3" through ApiProxy.
 * Responses arrive through the RequestInterface callbacks, which show and hide the progress
 * dialog; on success the account is stored and the phone or confirm dialog opens, chosen by the
 * "confirmaiton" setting.
 */
package com.lanrinix.taswak;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.commonsdroid.dialoghelper.DialogHelper;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.EncryptionUtil;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.Dialogs;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignupActivity extends BaseActivity implements View.OnClickListener,
		RequestInterface {

	private EditText mMail, mUsername, mName, mPassword, mPhone;
	private Button mSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_signup);

		mMail = (EditText) findViewById(R.id.et_signup_mail);
		mUsername = (EditText) findViewById(R.id.et_signup_username);
		mName = (EditText) findViewById(R.id.et_signup_yourname);
		mPassword = (EditText) findViewById(R.id.et_signup_password);
		mSubmit = (Button) findViewById(R.id.btn_signup_submit);
		mSubmit.setOnClickListener(this);
		mPhone = (EditText) findViewById(R.id.editText1);
	}

	@Override
	public void onClick(View v) {
		// The phone field is not checked, so an empty phone is still sent.
		if (isEmpty(mMail) || isEmpty(mUsername) || isEmpty(mName)
				|| isEmpty(mPassword)) {
			DialogHelper.showDialog(getSupportFragmentManager(),
					getString(R.string.email_sign_up),
					getString(R.string.empty_field), 12312);
		} else if (checkMailSyntax(mMail)) {
			RequestParams params = new RequestParams();
			params.put("email", mMail.getText().toString().trim());
			params.put("password",
					EncryptionUtil.EncryptPass(mPassword.getText().toString()
							.trim()));
			params.put("username", mUsername.getText().toString().trim());
			params.put("name", mName.getText().toString().trim());
			params.put("registeration_type", "3");
			params.put("device_token",
					GCMRegistrar.getRegistrationId(SignupActivity.this));

			ApiProxy proxy = new ApiProxy(this);
			// The password is encrypted from its trimmed text; the phone is sent untrimmed, and
			// the eighth argument is an empty string.
			proxy.registration(
					"registration",
					mMail.getText().toString().trim(),
					EncryptionUtil.EncryptPass(mPassword.getText().toString()
							.trim()), mUsername.getText().toString().trim(),
					mName.getText().toString().trim(), "3",
					GCMRegistrar.getRegistrationId(SignupActivity.this), "",
					mPhone.getText().toString());

		} else {
			// Reached when every required field is filled but the email fails the pattern check.
			DialogHelper.showDialog(getSupportFragmentManager(),
					getString(R.string.email_sign_up),
					getString(R.string.signup_check_your_mail), 12312);
		}

	}

	private boolean isEmpty(EditText txt) {
		// Only zero-length text counts as empty; spaces count as content.
		return TextUtils.isEmpty(txt.getText().toString()) ? true : false;
	}

	private boolean checkMailSyntax(EditText mail) {
		// The untrimmed text is matched, so a leading or trailing space fails the check even
		// though the value sent is trimmed.
		return Patterns.EMAIL_ADDRESS.matcher(
				mail.getText().toString()).matches();
	}

	@Override
	public void onRequestSuccess(JSONObject response, String tag) {
		LoginResponse logResponse = new LoginResponse();
		Gson gson = new GsonBuilder().create();
		// Parsing json

		logResponse = gson.fromJson(response.toString(), LoginResponse.class);
		// Any code other than 1 shows the server's description under the login title, and the
		// account is not saved.
		if (logResponse.getCode() != 1) {
			DialogHelper.showDialog(getSupportFragmentManager(),
					getString(R.string.login), logResponse.getDescription(),
					12312);
		} else {
			AppSetting.getInstance().setAccount(logResponse);
			// The setting is read after setAccount; a value of 0, or no value, opens the phone
			// dialog.
			if (AppSetting.getInstance().getInt("confirmaiton", 0) == 0) {
				Dialogs.showPhoneDialog(this);
			} else
				Dialogs.showConfirmDialog(this);

		}
	}

	@Override
	public void onRequestSuccess(JSONArray response, String tag) {

	}

	@Override
	public void onRequestFinish() {
			mProgressDialog.hide();
	}

	@Override
	public void onRequestStart() {
		mProgressDialog.show();

	}
}
