/*
 * Collects an ID card number and three photos (front, back and body) and submits them for identity
 * review. The caller supplies the upload keys and tokens through start as the "idnotoken" extra.
 * Tapping a frame records which slot is being filled and opens the picker, and onActivityResult
 * routes the chosen image into that slot through selectedFrameId. Submit validates the number, the
 * photos and the network, then uploads each photo with its slot's key and token while counting
 * outstanding uploads. When the count returns to zero, uploadIdentity sends the number and the
 * three keys, and on success finishes with RESULT_OK.
 */
package com.zenvidor.hongyan.android.function.withdrawals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import b.j.a.c.h;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.mine.view.AvatarPicker;
import com.zenvidor.hongyan.android.function.withdrawals.request.WeixinAuditRequest;
import com.zenvidor.hongyan.android.function.withdrawals.request.WeixinAuth2Request;
import com.zenvidor.hongyan.android.utils.FileUtils;
import com.zenvidor.hongyan.android.utils.FileUtils2;
import com.zenvidor.hongyan.android.utils.KeyboardUtils;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 身份验证
 *
 */
public class AuthenticationActivity extends SystemBarTintActivity implements View.OnClickListener {

	private AvatarPicker photoPicker;
	private View frontFrame;
	private View backFrame;
	private View bodyFrame;
	private ImageView frontPhoto;
	private ImageView backPhoto;
	private ImageView bodyPhoto;
	private TextView frontText;
	private TextView backText;
	private TextView bodyText;
	private ImageView sampleFront;
	private ImageView sampleBack;
	private ImageView sampleBody;
	private TextView submitButton;
	private EditText idCardInput;

	private View rootView;

	private ProgressDialog progressDialog;

	/**
	 * Read from the launch extra; uploadPhotos and uploadIdentity dereference it, so the activity
	 * must be started with a non-null bean, as start does.
	 */
	private WeixinAuth2Request.IdNoTokenBean idNoToken;
	/**
	 * View id of the frame tapped last. It stays 0 until a frame is tapped, so showSelectedPhoto
	 * files a picked image under no slot before then.
	 */
	private int selectedFrameId = 0;
	/**
	 * Keyed "front_photo", "back_photo" and "body_photo"; picking again for a slot replaces the
	 * earlier file.
	 */
	private Map<String, File> selectedPhotos = new HashMap<>();
	/**
	 * Number of uploads started but not yet answered; the callback that brings it to zero triggers
	 * uploadIdentity.
	 */
	private int pendingUploads;
	/**
	 * Reset on each submit and cleared by any failed upload callback.
	 */
	private boolean allUploadsOk = true;
	private String idCardNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		idNoToken = (WeixinAuth2Request.IdNoTokenBean) getIntent().getSerializableExtra("idnotoken");

		rootView = LayoutInflater.from(this).inflate(
				R.layout.activity_authentication, null);
		setContentView(rootView);

		SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
		actionBar.setTitle(R.string.title_id_auth);

		TextView uploadView = (TextView) findViewById(R.id.upload_text);
		uploadView.setText(Html.fromHtml(getString(R.string.upload_idcard_photo)));

		frontFrame = findViewById(R.id.front_frame);
		backFrame = findViewById(R.id.back_frame);
		bodyFrame = findViewById(R.id.body_frame);
		frontPhoto = (ImageView) findViewById(R.id.front_photo);
		backPhoto = (ImageView) findViewById(R.id.back_photo);
		bodyPhoto = (ImageView) findViewById(R.id.body_photo);
		frontText = (TextView) findViewById(R.id.front_text);
		backText = (TextView) findViewById(R.id.back_text);
		bodyText = (TextView) findViewById(R.id.body_text);

		sampleFront = (ImageView) findViewById(R.id.sample_front);
		sampleBack = (ImageView) findViewById(R.id.sample_back);
		sampleBody = (ImageView) findViewById(R.id.sample_body);
		submitButton = (TextView) findViewById(R.id.submit);
		idCardInput = (EditText) findViewById(R.id.edit_idcard);

		photoPicker = new AvatarPicker(AuthenticationActivity.this);

		frontFrame.setOnClickListener(this);
		backFrame.setOnClickListener(this);
		bodyFrame.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// The listener removes itself on its first call, so frame heights are set once, after the
		// layout has measured frontFrame's width.
		findViewById(R.id.photo_layout).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				v.removeOnLayoutChangeListener(this);
				adjustFrameHeights();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.submit) {
			idCardNo = idCardInput.getText().toString().trim();

			if (TextUtils.isEmpty(idCardNo)) {
				ToastUtils.showToast(R.string.please_input_idcard);
				idCardInput.requestFocus();
				return;
			}
			// The number must be exactly 15 digits, or 17 digits followed by a digit or an
			// uppercase X; matches() tests the whole string, so a lowercase x fails.
			if (!isValidIdCard(idCardNo)) {
				ToastUtils.showToast(R.string.invalid_idcard);
				idCardInput.requestFocus();
				return;
			}

			if (!hasAllPhotos()) {
				ToastUtils.showToast(R.string.please_upload_idcard_photo);
				return;
			}

			if (!NetworkUtils2.isNetworkConnected(this)) {
				ToastUtils.showToast(R.string.information_upload_failed);
				return;
			}

			// All four checks above must pass, in this order, before any upload starts.
			uploadPhotos();
		} else if (id == R.id.front_frame || id == R.id.back_frame || id == R.id.body_frame) {
			selectedFrameId = id;
			KeyboardUtils.hideKeyboard(this);
			showPhotoPicker();
		}
	}

	private boolean hasAllPhotos() {
		if(selectedPhotos.get("front_photo") == null) {
			return false;
		}
		if(selectedPhotos.get("back_photo") == null) {
			return false;
		}
		if(selectedPhotos.get("body_photo") == null) {
			return false;
		}
		return true;
	}

	private boolean isValidIdCard(String idNo) {
		return Pattern.compile("(^[0-9]{15}$)|([0-9]{17}([0-9]|X)$)")
				.matcher(idNo).matches();
	}

	private void showPhotoPicker() {
		if (!photoPicker.isShowing()) {
			photoPicker.showPicker(rootView, null, false, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks leave every slot untouched.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		Uri srcUri = null;
		// 10000: camera capture, 10001: gallery pick
		if (requestCode == 10000 && photoPicker != null && photoPicker.getCameraFile() != null) {
			srcUri = Uri.fromFile(photoPicker.getCameraFile());
		} else if (requestCode == 10001 && data != null) {
			srcUri = data.getData();
		}

		String realPath = FileUtils.getPath(AuthenticationActivity.this, srcUri);
		// showSelectedPhoto ignores a null path, so an unresolvable pick changes nothing.
		showSelectedPhoto(realPath);
	}

	private void showSelectedPhoto(String imagePath) {
		if(imagePath == null) {
			return;
		}
		File src = new File(imagePath);
		// The file returned by FileUtils2.prepare is the one displayed and later uploaded; a null
		// or missing result drops the pick.
		File desFile = FileUtils2.prepare(src);
		if(desFile == null || !desFile.exists()) {
			return;
		}

		if (selectedFrameId == R.id.front_frame) {
			frontText.setVisibility(View.GONE);
			frontPhoto.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(Uri.fromFile(desFile).toString(), frontPhoto);
			selectedPhotos.put("front_photo", desFile);
		} else if (selectedFrameId == R.id.back_frame) {
			backText.setVisibility(View.GONE);
			backPhoto.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(Uri.fromFile(desFile).toString(), backPhoto);
			selectedPhotos.put("back_photo", desFile);
		} else if (selectedFrameId == R.id.body_frame) {
			bodyText.setVisibility(View.GONE);
			bodyPhoto.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(Uri.fromFile(desFile).toString(), bodyPhoto);
			selectedPhotos.put("body_photo", desFile);
		}
	}

	public static void start(Activity activity, WeixinAuth2Request.IdNoTokenBean idNoToken, int requestCode) {
		Intent intent = new Intent(activity, AuthenticationActivity.class);
		intent.putExtra("idnotoken", idNoToken);
		activity.startActivityForResult(intent, requestCode);
	}

	private void adjustFrameHeights() {
		setSquareHeight(frontFrame);
		setSquareHeight(backFrame);
		setSquareHeight(bodyFrame);
		setSquareHeight(sampleFront);
		setSquareHeight(sampleBack);
		setSquareHeight(sampleBody);
	}

	private void setSquareHeight(View view) {
		// Every view takes frontFrame's width as its height, so all frames and samples become
		// squares the size of the front frame.
		int height = frontFrame.getWidth();
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	private void uploadPhotos() {
		showProgress();
		pendingUploads = 0;
		allUploadsOk = true;

		// Each slot's file is paired with that slot's key and token from idNoToken, so the server
		// stores each photo under the key that uploadIdentity later reports.
		for(String path : selectedPhotos.keySet()) {
			File photoFile = selectedPhotos.get(path);
			String key = null;
			String token = null;
			if ("front_photo".equals(path)) {
				key = idNoToken.getFront_key();
				token = idNoToken.getFront_token();
			} else if ("back_photo".equals(path)) {
				key = idNoToken.getBack_key();
				token = idNoToken.getBack_token();
			} else if ("body_photo".equals(path)) {
				key = idNoToken.getBody_key();
				token = idNoToken.getBody_token();
			}
			uploadPhoto(photoFile, key, token);
		}
	}

	private void uploadPhoto(File photoFile, String key, final String token) {
		sfApplication.getUploadManager().a(photoFile, key, token, new h() {

			@Override
			public void a(String key, b.j.a.b.h info, JSONObject response) {
				// The upload counts as failed when info is null or info.e() returns false; the
				// counter is decremented either way, so the last reply still reaches
				// uploadIdentity.
				if (info == null || !info.e()) {
					allUploadsOk = false;
				}
				pendingUploads--;
				if (pendingUploads == 0) {
					uploadIdentity();
				}
			}

		}, null);
		// The counter goes up after each upload is handed over, and uploadIdentity runs once it
		// falls back to zero.
		pendingUploads++;
	}

	private void uploadIdentity() {
		// If any upload failed, the review request is skipped and the dialog is closed so the user
		// can submit again.
		if(!allUploadsOk) {
			dismissProgress();
			ToastUtils.showToast(R.string.information_upload_failed);
			return;
		}
		// The request sends the keys from idNoToken, not anything taken from the upload replies.
		new WeixinAuditRequest(idCardNo, idNoToken.getFront_key(), idNoToken.getBack_key(), idNoToken.getBody_key(),
				new SecureRequest.ResponseListener<Void>() {

					@Override
					public void onSuccess(Void response) {
						dismissProgress();
						// RESULT_OK reaches the caller under the requestCode it passed to start.
						setResult(Activity.RESULT_OK);
						finish();
					}

					@Override
					public void onError(ErrorCollector errLog) {
						dismissProgress();
						ToastUtils.showToast(R.string.information_upload_failed);
					}

				}).execute();
	}

	private void showProgress() {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		// The dialog is created even when finishing, but it is only shown on a live activity and
		// never twice.
		if(isFinishing()) {
			return;
		}
		if(progressDialog.isShowing()) {
			return;
		}
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		progressDialog.setMessage(getString(R.string.str_loading));
	}

	private void dismissProgress() {
		// Nothing is done when no dialog was ever created or the activity is already finishing.
		if(progressDialog == null || isFinishing()) {
			return;
		}
		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
