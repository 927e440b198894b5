/*
 * Sign-in screen that shows a login button for a channel (Facebook, Google Play, WeChat) only when
 * GTComponentManager has a login component for it. A click starts login by calling that
 * component's OnLoginBegin with JSON {"loginType": channel ordinal}. Results arrive as dispatcher
 * events: on success it stores the chosen SigninType ordinal through NativeSupport and hands
 * control to MainActivity.signinGameEnd, and on failure or cancel it shows an error dialog and
 * re-enables the buttons. The constructor registers the event listeners and onDetachedFromWindow
 * removes them. Init must run after construction and before any click, callback or event handling,
 * because it creates the waiting dialog and looks up the buttons.
 */
package com.evbelio.sanguo.view;

import android.app.AlertDialog;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.DrariBex.bridge.GTComponentManager;
import com.DrariBex.bridge.NativeSupport;
import com.DrariBex.component.GT_CHANNEL_TYPE;
import com.DrariBex.component.GT_COMPONENT_TYPE;
import com.DrariBex.component.login.GTLoginComponent;
import com.google.android.gms.common.SignInButton;
import com.evbelio.sanguo.MainActivity;
import com.evbelio.sanguo.R;
import com.util.CustomEvents;
import com.util.asEventDispatcher;
import com.util.asEventListener;
import com.util.asEventObject;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSigninView extends RelativeLayout implements
		View.OnClickListener, asEventListener {
	protected static final String TAG = "signin_view";

	private SignInButton mgpButton;
	private Button mfbButton;
	private Button mWechatButton;
	private Button mAnysdkButton;

	MainActivity mMain = null;
	private AlertDialog mWaitingAlert;

	/**
	 * Channel of the login in progress; it is set on click or by OnReadBeforeSigninCallBack and
	 * persisted by onFinishLoginSuccess, so the facebook default only counts if a success event
	 * arrives before either sets it.
	 */
	private SigninType mSigninType = SigninType.facebook;

	public GameSigninView(MainActivity ctx) {
		super(ctx);
		mMain = ctx;

		try {
			LayoutInflater li = ctx.getLayoutInflater();
			li.inflate(ctx.getResources().getLayout(R.layout.sign_in_view),
					this);
		} catch (InflateException e) {
			/* Layout parsing error */
			Log.e(TAG, e.getMessage());
		}

		// listen login events
		asEventDispatcher.getInstance().addEventListener(
				CustomEvents.EVT_LOGIN_SUCCESS, this);
		asEventDispatcher.getInstance().addEventListener(
				CustomEvents.EVT_LOGIN_FAILED, this);
		asEventDispatcher.getInstance().addEventListener(
				CustomEvents.EVT_LOGIN_CANCELED, this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Mirrors the three registrations in the constructor, so the singleton dispatcher stops
		// holding and calling this view once it leaves the window.
		asEventDispatcher.getInstance().removeEventListener(
				CustomEvents.EVT_LOGIN_SUCCESS, this);
		asEventDispatcher.getInstance().removeEventListener(
				CustomEvents.EVT_LOGIN_FAILED, this);
		asEventDispatcher.getInstance().removeEventListener(
				CustomEvents.EVT_LOGIN_CANCELED, this);
	}

	public void Init() {
		// Created once and hidden; OnReadBeforeSigninCallBack shows it and both finish paths
		// dismiss it.
		mWaitingAlert = new AlertDialog.Builder(mMain).create();
		mWaitingAlert.setTitle("Connecting...\n");
		mWaitingAlert.hide();

		// Set up the login form.
		mfbButton = (Button) findViewById(R.id.facebook_login_button);
		mgpButton = (SignInButton) findViewById(R.id.sign_in_button);
		mWechatButton = (Button) findViewById(R.id.wechat_signin_button);
		mAnysdkButton = (Button) findViewById(R.id.anysdk_button);

		GTLoginComponent compFB = (GTLoginComponent) GTComponentManager
				.GetInstance().GetComponent(GT_CHANNEL_TYPE.facebook,
						GT_COMPONENT_TYPE.login);
		// A channel with no login component keeps its button invisible and without a listener;
		// INVISIBLE still reserves its layout space.
		if (compFB != null) {
			mfbButton.setOnClickListener(this);
		} else {
			mfbButton.setVisibility(View.INVISIBLE);
		}

		GTLoginComponent compGoogle = (GTLoginComponent) GTComponentManager
				.GetInstance().GetComponent(GT_CHANNEL_TYPE.googleplay,
						GT_COMPONENT_TYPE.login);
		if (compGoogle != null) {
			mgpButton.setOnClickListener(this);
		} else {
			mgpButton.setVisibility(View.INVISIBLE);
		}

		GTLoginComponent compWechat = (GTLoginComponent) GTComponentManager
				.GetInstance().GetComponent(GT_CHANNEL_TYPE.wechat,
						GT_COMPONENT_TYPE.login);
		if (compWechat != null) {
			mWechatButton.setOnClickListener(this);
		} else {
			mWechatButton.setVisibility(View.INVISIBLE);
		}

		// The AnySDK button is always hidden and never gets a listener, but the clickable toggles
		// below still include it.
		mAnysdkButton.setVisibility(View.INVISIBLE);
		// check login status
		checkLoginStatus();
	}

	/**
	 * Asks NativeSupport for the previously used login type; OnReadBeforeSigninCallBack takes such
	 * a type as a SigninType ordinal, the same numbering onFinishLoginSuccess passes to
	 * OnSetBeforeLoginType.
	 */
	private void checkLoginStatus() {
		NativeSupport.Instance().OnGetBeforeLoginType("");
	}

	/**
	 * Resumes an earlier login: type is a SigninType ordinal (1 google_play, 2 facebook, 3
	 * wechat), and 0 or any other value leaves the channel at none so nothing starts. Unlike
	 * onClick, it shows the waiting dialog but leaves the buttons clickable.
	 */
	public void OnReadBeforeSigninCallBack(int type) {
		Log.d(TAG, "OnReadBeforeSigninCallBack do nothing here!");

		GT_CHANNEL_TYPE channelType = GT_CHANNEL_TYPE.none;
		if (type == SigninType.facebook.ordinal()) {
			channelType = GT_CHANNEL_TYPE.facebook;
			mSigninType = SigninType.facebook;
			mWaitingAlert.show();
		} else if (type == SigninType.google_play.ordinal()) {
			channelType = GT_CHANNEL_TYPE.googleplay;
			mSigninType = SigninType.google_play;
			mWaitingAlert.show();
		} else if (type == SigninType.wechat.ordinal()) {
			channelType = GT_CHANNEL_TYPE.wechat;
			mSigninType = SigninType.wechat;
			mWaitingAlert.show();
		}

		if (channelType != GT_CHANNEL_TYPE.none) {
			GTLoginComponent comp = (GTLoginComponent) GTComponentManager
					.GetInstance()
					.GetComponent(channelType, GT_COMPONENT_TYPE.login);
			if (comp != null) {
				JSONObject jsonObj = new JSONObject();
				try {
					// The JSON carries the GT_CHANNEL_TYPE ordinal, not the SigninType ordinal
					// used for persistence; the two numberings are separate.
					jsonObj.put("loginType", channelType.ordinal());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				comp.OnLoginBegin(jsonObj);
			}
		}
	}

	private void onFinishLoginSuccess() {
		mWaitingAlert.dismiss();

		// Persists the SigninType ordinal so a later launch can replay this channel, e.g. wechat
		// stores 3.
		NativeSupport.Instance().OnSetBeforeLoginType(mSigninType.ordinal());

		mMain.signinGameEnd();
	}

	private void onFinishLoginFailed() {
		mWaitingAlert.dismiss();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mMain);
		alertDialogBuilder.setTitle(R.string.txt_login_failed).show();

		// Re-enables what onClick disabled so the user can try again.
		mfbButton.setClickable(true);
		mgpButton.setClickable(true);
		mWechatButton.setClickable(true);
		mAnysdkButton.setClickable(true);

		// Failure and cancel both end here, so NativeSupport hears of a failure in either case.
		NativeSupport.Instance().OnLoginFailed("");
	}

	@Override
	public void onClick(View v) {
		GT_CHANNEL_TYPE type = GT_CHANNEL_TYPE.none;

		if (v.getId() == R.id.sign_in_button) {
			mSigninType = SigninType.google_play;
			type = GT_CHANNEL_TYPE.googleplay;

			// Disabling every button blocks a second login while this one is pending;
			// onFinishLoginFailed undoes it, and success leaves them disabled.
			mfbButton.setClickable(false);
			mgpButton.setClickable(false);
			mWechatButton.setClickable(false);
			mAnysdkButton.setClickable(false);
		} else if (v.getId() == R.id.facebook_login_button) {
			mSigninType = SigninType.facebook;
			type = GT_CHANNEL_TYPE.facebook;

			mfbButton.setClickable(false);
			mgpButton.setClickable(false);
			mWechatButton.setClickable(false);
			mAnysdkButton.setClickable(false);
		} else if (v.getId() == R.id.wechat_signin_button) {
			mSigninType = SigninType.wechat;
			type = GT_CHANNEL_TYPE.wechat;

			mfbButton.setClickable(false);
			mgpButton.setClickable(false);
			mWechatButton.setClickable(false);
			mAnysdkButton.setClickable(false);
		}

		// Login starts only when the manager returns a component for the chosen channel.
		GTLoginComponent comp = (GTLoginComponent) GTComponentManager
				.GetInstance().GetComponent(type, GT_COMPONENT_TYPE.login);
		if (comp != null) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("loginType", type.ordinal());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			comp.OnLoginBegin(jsonObj);
		}
	}

	@Override
	public void onEvent(asEventObject evt) {
		if (evt.mName.equals(CustomEvents.EVT_LOGIN_SUCCESS)) {
			onFinishLoginSuccess();
		} else if (evt.mName.equals(CustomEvents.EVT_LOGIN_FAILED)
				|| evt.mName.equals(CustomEvents.EVT_LOGIN_CANCELED)) {
			onFinishLoginFailed();
		}
	}
}
