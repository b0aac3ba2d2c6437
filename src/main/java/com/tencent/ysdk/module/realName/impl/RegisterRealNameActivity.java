/*
 * Collects a user's real name, identity type and identity number, checks them on the device,
 * submits them through RealNameApi and shows the outcome in a result dialog. onCreate sets the
 * layout and initView wires the views to one shared click listener and two text watchers.
 * commitRegister runs the input checks, shows a progress dialog and sends a
 * RealNameRegisterRequest with a RegisterResultListener callback. The callback fills the result
 * dialog and sets registerSucceeded, which decides whether leaving the screen reports success or
 * cancellation to RealNameApi. The agreement and result dialogs are each built once, then shown
 * and hidden, and onDestroy dismisses them with the progress dialog.
 */
package com.tencent.ysdk.module.realName.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.res.util.ResourceUtil;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.realName.RealNameApi;
import com.tencent.ysdk.module.realName.RealNameCallback;
import com.tencent.ysdk.module.realName.impl.request.RealNameRegisterRequest;

/**
 * During use, dialogs are hidden rather than dismissed, so the same instances and inflated views
 * can be shown again; only onDestroy dismisses them.
 */
public class RegisterRealNameActivity extends Activity {
	///< 身份类型选项框
	private TextView identityTypeView;
	///< 是否已经注册成功
	private boolean registerSucceeded = false;

	/**
	 * Each must-icon sits beside its field and shows one of three drawables: required while empty,
	 * delete while typing (tapping it clears the field), or correct after a passing check.
	 */
	ImageView nameMustIcon;
	private ImageView identityTypeMustIcon;
	ImageView identityNumMustIcon;
	EditText nameInput;
	EditText identityNumInput;
	private CheckBox agreementCheckBox;
	private TextView desView;
	private TextView agreementView;
	private View backView;
	private View commitView;

	/**
	 * Result dialog, created on the first registration result from dialogView; the same child
	 * views are refilled for success and failure.
	 */
	private Dialog dialog;
	private View dialogView;
	private View dialogCloseView;
	private ImageView dialogImage;
	private TextView dialogTitle;
	private TextView dialogTipsDes;
	private Button dialogConfirmButton;
	private View tipsQqView;

	/**
	 * Agreement dialog and its WebView, created lazily by the first showAgreement call.
	 */
	private Dialog agreementDialog;
	private View webDialogView;
	private WebView webView;

	/**
	 * A new ProgressDialog is created by showProgress on each valid commit and hidden by the
	 * result callback.
	 */
	private ProgressDialog progressDialog;

	// 选择身份类型
	private int identityTypeIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug("YSDK_RealName", "onCreate");

		// The layout must be set before initView, because every findViewById call there looks up
		// views in it.
		setContentView(ResourceUtil.getLayoutId("com_tencent_ysdk_real_name_main"));

		// A failure in initView is only printed, so the activity stays open with whatever views
		// were wired before the exception.
		try {
			initView();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void initView() {
		Logger.debug("YSDK_RealName", "initView");
		// Only QQ and WX logins get a platform phrase; any other platform leaves tips empty, so
		// the first format argument is blank.
		ePlatform platform = RealNameApi.getInstance().getUserLoginPltform();
		String tips = "";
		if (platform == ePlatform.QQ) {
			tips = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_des1_qq_str"));

		} else if (platform == ePlatform.WX) {
			tips = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_des1_wx_str"));
		}
		Logger.debug("YSDK_RealName", "platName:" + tips);

		// getColor returns a packed ARGB int, which is written into the font tag as a plain
		// decimal integer.
		int color = getResources().getColor(ResourceUtil.getColorId("com_tencent_ysdk_real_name_title_color"));
		String nickName = RealNameApi.getInstance().getUserNickname();
		// the nickname is user-controlled, so escape it before embedding it in markup
		String safeNickName = nickName == null ? null : TextUtils.htmlEncode(nickName);
		// If the nickname is null, string concatenation puts the text "null" into the markup.
		String html = "<font color='" + color + "'> " + safeNickName + " </font>";

		desView = (TextView) findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_act_des1"));
		// The text that the layout gives desView serves as the format template: tips fills its
		// first argument and the coloured nickname markup its second, and the result is parsed
		// back into styled text.
		desView.setText(Html.fromHtml(String.format(desView.getText().toString(), tips, html)));

		//dialog
		dialogView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("com_tencent_ysdk_real_name_dialog"), null);
		dialogCloseView = dialogView.findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_dialog_close"));
		dialogCloseView.setOnClickListener(clickListener);
		tipsQqView = dialogView.findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_dialog_tips_qq"));
		tipsQqView.setOnClickListener(clickListener);
		dialogImage = (ImageView) dialogView.findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_dialog_img_tips"));
		dialogTitle = (TextView) dialogView.findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_dialog_tips"));
		dialogTipsDes = (TextView) dialogView.findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_dialog_tips_des"));
		dialogConfirmButton = (Button) dialogView.findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_dialog_confirm"));
		dialogConfirmButton.setOnClickListener(clickListener);

		nameInput = (EditText) findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_act_name"));
		// The watchers keep the must-icons in step with each field while the user types.
		nameInput.addTextChangedListener(nameWatcher);
		nameMustIcon = (ImageView) findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_act_name_must"));

		identityTypeView = (TextView) findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_act_identity_type"));
		// The identity type is not typed; tapping this view opens the single-choice dialog.
		identityTypeView.setOnClickListener(clickListener);
		identityTypeMustIcon = (ImageView) findViewById(ResourceUtil
				.getId("com_tencent_ysdk_real_name_act_identity_type_must"));

		identityNumInput = (EditText) findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_act_identity_num"));
		identityNumInput.addTextChangedListener(identityNumWatcher);
		identityNumMustIcon = (ImageView) findViewById(ResourceUtil
				.getId("com_tencent_ysdk_real_name_act_identity_num_must"));

		agreementCheckBox = (CheckBox) findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_agreement_check_box"));
		agreementView = (TextView) findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_act_agreement"));
		agreementView.setOnClickListener(clickListener);

		backView = findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_act_back"));
		backView.setOnClickListener(clickListener);
		commitView = findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_act_commit"));
		commitView.setOnClickListener(clickListener);
	}

	/**
	 * One listener serves views in the activity and in both dialogs; it branches on the clicked
	 * view id against ids resolved by name.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == ResourceUtil.getId("com_tencent_ysdk_real_name_act_back")) {
				// The back view reports success or cancel, depending on registerSucceeded, before
				// the activity finishes.
				handleBackPressed();
				finish();
			} else if (v.getId() == ResourceUtil.getId("com_tencent_ysdk_real_name_act_commit")) {
				Logger.debug("commitNameAuth");
				commitRegister();

			} else if (v.getId() == ResourceUtil.getId("com_tencent_ysdk_real_name_act_agreement")) {
				Logger.debug("showUserAgreement");
				showAgreement();
			} else if (v.getId() == ResourceUtil.getId("com_tencent_ysdk_real_name_webview_dialog_close")) {
				Logger.debug("hideUserAgreement");
				hideAgreement();
			} else if (v.getId() == ResourceUtil.getId("com_tencent_ysdk_real_name_webview_dialog_close")) {
				Logger.debug("hideUserAgreement");
				hideAgreement();
			} else if (v.getId() == ResourceUtil.getId("com_tencent_ysdk_real_name_act_identity_type")) {
				// Type 1 is the only type showSelectDialog handles.
				showSelectDialog(1);
			} else if (v.getId() == ResourceUtil.getId("com_tencent_ysdk_real_name_dialog_tips_qq")) {
				// do nothing
			} else if (v.getId() == ResourceUtil.getId("com_tencent_ysdk_real_name_dialog_close")) {
				// Closing after a success also reports success and ends the activity; after a
				// failure, only the dialog is hidden so the form can be edited again.
				if (dialog != null) {
					dialog.hide();
				}
				if (registerSucceeded) {
					notifyRegisterSuccess();
					finish();
				}
			} else if (v.getId() == ResourceUtil.getId("com_tencent_ysdk_real_name_dialog_confirm")) {
				// The tag is set by RegisterResultListener, 1 after success and 2 after failure;
				// with no tag or tag 2, confirm only hides the dialog.
				if (null != v.getTag() && (Integer) v.getTag() == 1) {

					notifyRegisterSuccess();
					finish();

				} else {
					if (dialog != null) {
						dialog.hide();
					}
				}
			}

		}
	};

	/**
	 * Empty text shows the required icon and non-empty text shows the delete icon; clearing
	 * through that icon fires onTextChanged with empty text, which restores the required icon.
	 */
	private TextWatcher nameWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// beforeTextChanged sees the old text, so the required icon is set just before the
			// first character arrives.
			if (StringUtils.isEmpty(s.toString())) {
				if (null != nameMustIcon) {
					nameMustIcon.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_must"));
					nameMustIcon.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (StringUtils.isEmpty(s.toString())) {
				if (null != nameMustIcon) {
					nameMustIcon.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_must"));
					nameMustIcon.setVisibility(View.VISIBLE);
				}
			} else {
				if (null != nameMustIcon) {
					nameMustIcon.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_del"));
					nameMustIcon.setVisibility(View.VISIBLE);
					// A new click listener is set on every non-empty change and replaces the
					// previous one.
					nameMustIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							nameInput.setText("");
						}
					});
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Repeats the empty check on the final Editable after the change is applied.
			if (StringUtils.isEmpty(s.toString())) {
				if (null != nameMustIcon) {
					nameMustIcon.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_must"));
					nameMustIcon.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Same icon rules as nameWatcher for the identity number field; afterTextChanged does nothing
	 * here.
	 */
	private TextWatcher identityNumWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (StringUtils.isEmpty(s.toString())) {
				if (null != identityNumMustIcon) {
					identityNumMustIcon.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_must"));
					identityNumMustIcon.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (StringUtils.isEmpty(s.toString())) {
				if (null != identityNumMustIcon) {
					identityNumMustIcon.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_must"));
					identityNumMustIcon.setVisibility(View.VISIBLE);
				}
			} else {
				if (null != identityNumMustIcon) {
					identityNumMustIcon.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_del"));
					identityNumMustIcon.setVisibility(View.VISIBLE);
					identityNumMustIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							identityNumInput.setText("");
						}
					});
				}
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Fills the shared result dialog from the BaseRet: ret 0 means success, and any other value
	 * means failure, with msg.flag choosing the description.
	 */
	private class RegisterResultListener implements RealNameCallback {

		@Override
		public void onRegisterRealNameNotify(BaseRet msg) {
			// The progress dialog is hidden first so it does not remain over the result dialog.
			hideProgress();
			String tips = "";
			if (0 == msg.ret) {
				registerSucceeded = true;
				dialogImage.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_success"));

				tips = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_success"));
				dialogTitle.setText(tips);
				tips = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_success_des"));
				dialogTipsDes.setText(tips);
				tipsQqView.setVisibility(View.GONE);
				tips = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_login"));

				dialogConfirmButton.setText(tips);
				// Tag 1 tells the confirm handler to report success and finish.
				dialogConfirmButton.setTag(1);
			} else {
				registerSucceeded = false;
				dialogImage.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_warning"));
				tips = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_fail"));
				dialogTitle.setText(tips);
				// A flag with no case keeps tips as the failure title string, so for example flag
				// 7 shows the title text again as the description.
				switch (msg.flag) {
				case 6:
					tips = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_fail_invalid_para"));
					break;
				case 3:
					tips = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_fail_invalid_id"));
					break;
				case 2:
					tips = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_fail_count_limit"));
					break;
				case 1:
					tips = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_fail_reg_already"));
					break;
				case 4:
					tips = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_fail_invalid_birth"));
					break;
				case 5:
					tips = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_fail_invalid_name"));
					break;

				case 100105:
					tips = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_fail_server_error"));
					break;
				default:
					break;
				}
				// The chosen description is used as a format template with msg.flag as its only
				// argument, so a template with an integer placeholder shows the code, e.g. 100105.
				dialogTipsDes.setText(String.format(tips, msg.flag));

				// The QQ tips view appears only on failure; its click branch does nothing.
				tipsQqView.setVisibility(View.VISIBLE);
				tips = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_tryagain"));
				dialogConfirmButton.setText(tips);
				// Tag 2 makes confirm only hide the dialog, leaving the form for another try.
				dialogConfirmButton.setTag(2);
			}

			// setCancelable(false) stops the back key from closing the dialog, so close and
			// confirm are the only ways out.
			if (dialog == null) {
				dialog = new Dialog(RegisterRealNameActivity.this, ResourceUtil.getStyleId("com_tencent_ysdk_dialog_theme"));
				dialog.setContentView(dialogView);
				dialog.setCancelable(false);
			}
			dialog.show();
		}
	}

	/**
	 * Reports success with ret 0 and flag 0; it is called from back handling, the close view and
	 * the confirm button.
	 */
	private void notifyRegisterSuccess() {
		BaseRet msg = new BaseRet();
		msg.ret = 0;
		msg.flag = 0;
		msg.msg = "user register real name succ ";
		RealNameApi.getInstance().notifyRegisterRealName(msg);
	}

	/**
	 * Reports cancellation with ret 1; handleBackPressed is its only caller.
	 */
	private void notifyRegisterCancel() {
		BaseRet ret = new BaseRet();
		ret.ret = 1;
		ret.flag = 3101;
		ret.msg = "user cancle register real name";
		RealNameApi.getInstance().notifyRegisterRealName(ret);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here releases the dialog windows tied to this activity when it is destroyed.
		super.onDestroy();
		if (null != agreementDialog) {
			agreementDialog.dismiss();
		}
		if (null != dialog) {
			dialog.dismiss();
		}
		if (null != progressDialog) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports success or cancel, then falls through to super, which by default finishes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPressed();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key returns false without calling super, so the default menu handling is
			// skipped.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showProgress() {

		// ProgressDialog.show creates and shows the dialog in one call, replacing the reference to
		// any previous one.
		progressDialog = ProgressDialog.show(this, null, getResources().getString(
				ResourceUtil.getStringId("com_tencent_ysdk_real_name_commit_progress_msg")));
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back hides the progress dialog; returning false still lets the dialog's own key
				// handling run.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressDialog.hide();
				}
				return false;
			}
		});
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.hide();
		}
	}

	private void commitRegister() {
		Logger.debug("commitNameAuth");
		// && stops at the first failing check, so only that field shows a toast; e.g. an empty
		// name with an unchecked agreement shows only the name message.
		if (checkNameInput(true) && checkIdentityTypeInput(true) && checkIdentityNumInput(true)
				&& checkAgreementInput(true)) {
			showProgress();
			Logger.debug("check result is ok");
			RealNameRegisterRequest request = new RealNameRegisterRequest();
			if (null != nameInput.getEditableText()) {
				// Values are trimmed before sending, but the checks use untrimmed text, so a name
				// of only spaces passes checkNameInput and is sent as an empty string.
				request.realName = nameInput.getEditableText().toString().trim();
			} else {
				request.realName = "";
			}

			request.identityType = String.valueOf(identityTypeIndex);

			if (null != identityNumInput.getEditableText()) {
				request.identityNum = identityNumInput.getEditableText().toString().trim();
			} else {
				request.identityNum = "";
			}

			// The callback is the only place that hides the progress dialog and shows the result.
			RealNameCallback callback = new RegisterResultListener();
			RealNameApi.getInstance().registerRealName(request, callback);
		}
	}

	/**
	 * Builds the agreement dialog on first use, then reloads the agreement URL and shows it on
	 * every call.
	 */
	private void showAgreement() {

		if (null == agreementDialog) {
			webDialogView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("com_tencent_ysdk_real_name_webview_dialog"),
					null);
			webDialogView.findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_webview_dialog_close"))
					.setOnClickListener(clickListener);
			webView = (WebView) webDialogView.findViewById(ResourceUtil.getId("com_tencent_ysdk_real_name_webview_dialog_webview"));
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The WebView height is the screen height minus 200 pixels, e.g. 1920 gives 1720.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dm.heightPixels - 200);
			webView.setLayoutParams(layoutParams);

			// On API 11 and later, these three named JavaScript interfaces are removed from the
			// WebView before any page loads; any failure is only printed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				try {
					webView.removeJavascriptInterface("searchBoxJavaBridge_");
					webView.removeJavascriptInterface("accessibility");
					webView.removeJavascriptInterface("accessibilityTraversal");
				} catch (Throwable e) {
					e.printStackTrace();
				}

			agreementDialog = new Dialog(this, ResourceUtil.getStyleId("com_tencent_ysdk_dialog_theme"));
			agreementDialog.setContentView(webDialogView);
			agreementDialog.setCancelable(false);
		}
		// The URL is loaded again on each show, so the page starts fresh every time the dialog
		// opens.
		if (null != webView) {
			String url = getResources().getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_agreement_url"));
			webView.loadUrl(url);
		}
		agreementDialog.show();
	}

	private void hideAgreement() {
		if (null != agreementDialog) {
			agreementDialog.hide();
		}
	}

	/**
	 * Builds a titled single-choice list for the requested type; a choice writes the item text
	 * into the target view and stores its index.
	 */
	private void showSelectDialog(int type) {
		Logger.debug("showSelectDialog:" + type);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		int index = 0;
		int resId = 0;
		String tips = "";
		String[] arr = null;
		TextView target = null;

		switch (type) {
		case 1:
			// Refreshes the identity type icon without a toast before the list opens.
			checkIdentityTypeInput(false);
			target = identityTypeView;
			index = identityTypeIndex;
			arr = getResources().getStringArray(ResourceUtil.getArrayId("com_tencent_ysdk_identity_type_str_arr"));
			resId = ResourceUtil.getStringId("com_tencent_ysdk_real_name_identity_type");
			break;
		default:
			break;
		}

		final TextView finalTarget = target;
		final String[] finalArr = arr;

		// The current index is preselected, so reopening the list shows the last choice checked.
		builder.setSingleChoiceItems(arr, index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {
					if (null != finalTarget) {
						finalTarget.setText(finalArr[which]);
						Logger.debug("which:" + which + ";conent:" + finalArr[which]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The outer parameter type is read here after the click to decide which field gets
				// the index.
				switch (type) {
				case 1:
					identityTypeIndex = which;
					// Runs the check again without a toast now that the view shows the chosen
					// text, turning the icon to correct.
					checkIdentityTypeInput(false);
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});

		// For a type with no case, resId stays 0 and the lookup fails; the exception is caught and
		// the list opens without a title.
		try {
			tips = getResources().getString(resId);
			Logger.debug("tips", tips);
			builder.setTitle(tips);
		} catch (Exception e) {
			e.printStackTrace();
		}
		builder.create().show();
	}

	/**
	 * The icon is set to correct or required in both modes; showToast only controls whether the
	 * error toast appears.
	 */
	private boolean checkNameInput(boolean showToast) {
		Logger.debug("checkNameUserInput");
		String str = "";
		// A null Editable is treated as empty text and fails the check.
		if (null != nameInput.getEditableText()) {
			str = nameInput.getEditableText().toString();
		}

		if (!StringUtils.isEmpty(str)) {
			nameMustIcon.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_correct"));
			nameMustIcon.setVisibility(View.VISIBLE);
			return true;

		} else {
			nameMustIcon.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_must"));
			nameMustIcon.setVisibility(View.VISIBLE);
			if (showToast) {
				showInputError(ResourceUtil.getId("com_tencent_ysdk_real_name_act_name_must"));
			}
			return false;
		}
	}

	/**
	 * Validity comes from the text the TextView shows, not from identityTypeIndex.
	 */
	private boolean checkIdentityTypeInput(boolean showToast) {
		Logger.debug("checkIdentityTypeUserInput");
		String str = "";
		if (null != identityTypeView.getText()) {
			str = identityTypeView.getText().toString();
		}

		if (!StringUtils.isEmpty(str)) {
			identityTypeMustIcon.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_correct"));
			identityTypeMustIcon.setVisibility(View.VISIBLE);
			return true;

		} else {
			identityTypeMustIcon.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_must"));
			identityTypeMustIcon.setVisibility(View.VISIBLE);
			if (showToast) {
				showInputError(ResourceUtil.getId("com_tencent_ysdk_real_name_act_identity_type_must"));
			}
			return false;
		}
	}

	private boolean checkIdentityNumInput(boolean showToast) {
		Logger.debug("checkIdentityNumUserInput");
		String str = "";
		if (null != identityNumInput.getEditableText()) {
			str = identityNumInput.getEditableText().toString();
		}

		if (!StringUtils.isEmpty(str)) {
			identityNumMustIcon.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_correct"));
			identityNumMustIcon.setVisibility(View.VISIBLE);
			return true;

		} else {
			identityNumMustIcon.setImageResource(ResourceUtil.getDrawableId("com_tencent_ysdk_real_name_must"));
			identityNumMustIcon.setVisibility(View.VISIBLE);
			if (showToast) {
				showInputError(ResourceUtil.getId("com_tencent_ysdk_real_name_act_identity_num_must"));
			}
			return false;
		}
	}

	/**
	 * Unlike the other checks, this one changes no icon; it only reports the checkbox state.
	 */
	private boolean checkAgreementInput(boolean showToast) {
		Logger.debug("checkAgreementUserInput");
		if (agreementCheckBox.isChecked()) {
			return true;
		} else {
			if (showToast) {
				showInputError(ResourceUtil.getId("com_tencent_ysdk_real_name_agreement_check_box"));
			}
			return false;
		}
	}

	/**
	 * Maps a must-icon or checkbox view id to its message string and shows it as a short toast.
	 */
	private void showInputError(int viewId) {
		Logger.debug("redId:" + viewId);
		int strId = -1;
		// Ids are resolved by name on each call, so the comparison follows the current resource
		// table.
		if (ResourceUtil.getId("com_tencent_ysdk_real_name_agreement_check_box") == viewId) {
			strId = ResourceUtil.getStringId("com_tencent_ysdk_real_name_agreement_tips");
		} else if (ResourceUtil.getId("com_tencent_ysdk_real_name_act_name_must") == viewId) {
			strId = ResourceUtil.getStringId("com_tencent_ysdk_real_name_name");
		} else if (ResourceUtil.getId("com_tencent_ysdk_real_name_act_identity_type_must") == viewId) {
			strId = ResourceUtil.getStringId("com_tencent_ysdk_real_name_identity_type");
		} else if (ResourceUtil.getId("com_tencent_ysdk_real_name_act_identity_num_must") == viewId) {
			strId = ResourceUtil.getStringId("com_tencent_ysdk_real_name_identity_num");
		}
		String errorString = getResources().getString(strId);
		Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Chooses between the success and cancel reports from registerSucceeded, which is set only by
	 * the registration result callback.
	 */
	private void handleBackPressed() {
		if (!registerSucceeded) {
			notifyRegisterCancel();
		} else {
			notifyRegisterSuccess();
			Logger.debug("mHasSuccRegisterRealName is true");
		}
	}
}
