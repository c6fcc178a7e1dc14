/*
 * Edits the job name and work-card picture used for the user's identity check. onCreate reads the
 * uid, builds the views, then loadAuthInfo fetches an IdAuthBean; that bean supplies the upload
 * token and key and, when a job name exists, fills in the text and shows the stored card. A new
 * picture comes from the popup, then the camera (10000) or the gallery (10001), then startCrop,
 * then REQUEST_CROP, which decodes the cropped temp file into bitmap and pickedFile. Saving checks
 * the job text, then submit either reuses the old key or uploads pickedFile first; submitAuthInfo
 * sends job and key and returns the job name as the result.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import b.j.a.c.h;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.mine.bean.IdAuthBean;
import com.zenvidor.hongyan.android.function.mine.request.IdAuthInfoRequest;
import com.zenvidor.hongyan.android.function.mine.request.IdAuthSubmitRequest;
import com.zenvidor.hongyan.android.function.mine.view.AvatarPicker;
import com.zenvidor.hongyan.android.function.mine.view.MyPicItemView;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.FileUtils;
import com.zenvidor.hongyan.android.utils.FileUtils2;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.TextViewUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.io.File;

import org.json.JSONObject;

public class IdAuthActivity extends SystemBarTintActivity {
	
	private Context context;
	private SimpleActionBar actionBar;
	private EditText jobEdit;
	private ImageView idImage;
	private TextView saveMenu;
	private ImageView addPicButton;
	private LinearLayout picContainer;
	private AvatarPicker picPopup;
	/**
	 * Set only by a successful crop and cleared by popupFinishListener; while it is null and
	 * oldPicRemoved is false, submit may keep the stored picture.
	 */
	private Bitmap bitmap = null;
	private LinearLayout.LayoutParams picParams;
	private LinearLayout contentLayout;
	private ProgressBar progressBar;
	/**
	 * Crop destination; startCrop creates a new file each time.
	 */
	private File tempFile;
	private LinearLayout addPicLayout;
	private LinearLayout picExample;
	private IdAuthBean authBean;
	private String idToken;
	/**
	 * Starts as authBean.getKey(), is swapped for getOld_key() when the old picture is reused, and
	 * is reset to getKey() before an upload; submitAuthInfo sends whatever value it holds then.
	 */
	private String key;
	/**
	 * Takes tempFile only after a crop succeeds, so it is the file that submit uploads.
	 */
	private File pickedFile;
	private String uid;
	/**
	 * Set once the user removes the loaded picture; from then on submit requires a new picture.
	 */
	private boolean oldPicRemoved = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_id_auth);
		uid = AccountManager.getInstance().getAccountInfo().getUid();
		context = this;
		
        initView();
        loadAuthInfo();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bitmap!=null){
			bitmap=null;
		}
	}

	@SuppressLint("WrongViewCast")
	public void initView(){
		
		progressBar = (ProgressBar) findViewById(R.id.loading);
		
		actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
		actionBar.setTitle(R.string.title_id_auth);
		// Finish starts greyed and disabled; it is enabled by jobTextWatcher or when a picture is
		// added.
		actionBar.addMenuItem(getString(R.string.finish), R.id.menu_save, R.color.menu_item_black_unable_color);
		saveMenu = (TextView) findViewById(R.id.menu_save);
		saveMenu.setEnabled(false);
		actionBar.addMenuItem(getString(R.string.cancel), R.id.menu_cancel);
		actionBar.setOnMenuItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu_cancel:// 取消
					finish();
					break;

				case R.id.menu_save:// 保存名片
				    
					// Both checks use the trimmed text; illegal characters are rejected before
					// emptiness is checked.
					if(ImageCropper.containsIllegalChar(jobEdit.getText().toString().trim())){
						ToastUtils.showToast(R.string.tips_illegal_char);
						return;
					}
					if(jobEdit.getText().toString().trim().length()<=0){
						ToastUtils.showToast(R.string.str_addjob_tag);
					}else{
						submit();
					}
					break;
				}
			}
		});
		
		jobEdit = (EditText) findViewById(R.id.et_job);
		jobEdit.addTextChangedListener(jobTextWatcher);
		
		idImage = (ImageView) findViewById(R.id.iv_id_auth);
		
		addPicButton = (ImageView) findViewById(R.id.btn_addpic);
		addPicButton.setOnClickListener(addPicClickListener);
		
		picExample = (LinearLayout)findViewById(R.id.ll_pic_exm);
		picContainer = (LinearLayout) findViewById(R.id.ll_pic_container);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		addPicLayout = (LinearLayout) findViewById(R.id.ll_pic_add);

		picParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every picture thumbnail is laid out at 90×90 dp.
		picParams.width = DensityUtils.dp2px(90.0F);
		picParams.height = DensityUtils.dp2px(90.0F);
		picPopup= new AvatarPicker(this);
	}
	
	
	/**
	 * 从网络加载认证信息
	 */
	private void loadAuthInfo() {
		// On error only the progress bar is hidden; the content layout stays hidden, as it is
		// shown only on success.
		new IdAuthInfoRequest(ApiUrls.apiUrl("useridentity/view"), uid, new SecureRequest.ResponseListener<IdAuthBean>() {

			@Override
			public void onSuccess(IdAuthBean t) {
				authBean = t;
				progressBar.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
                idToken = authBean.getId_token();
                key = authBean.getKey();
				// Only a non-empty job name counts as an existing record: the add button and
				// example are hidden and the stored card is shown with its is_check status.
				if(authBean.getJob_name()!=null&&!authBean.getJob_name().equals("")){
					jobEdit.setText(""+authBean.getJob_name());
					addPicButton.setVisibility(View.GONE);
					picExample.setVisibility(View.GONE);
					addPicFromUrl(authBean.getIs_check(), authBean.getWorking_card_url());
				}
			}

			@Override
			public void onError(ErrorCollector error) {
				progressBar.setVisibility(View.GONE);
				ToastUtils.showToast(error.getMessage());
			}
		}).put();
	}
	private void submitAuthInfo(){
		// The trimmed job text is read again on success, so the result's "jobname" matches what
		// was sent.
		IdAuthSubmitRequest authSubmitRequest = new IdAuthSubmitRequest(ApiUrls.apiUrl("useridentity/add"), uid, key, jobEdit.getText().toString().trim(), new SecureRequest.ResponseListener<String>() {

			@Override
			public void onSuccess(String t) {
				progressBar.setVisibility(View.GONE);
				ToastUtils.showToast(R.string.str_upload_success);
				Intent data = new Intent();
				data.putExtra("jobname", jobEdit.getText().toString().trim());
				setResult(Activity.RESULT_OK, data);
				finish();
				
			}
			@Override
			public void onError(ErrorCollector error) {
				progressBar.setVisibility(View.GONE);
				ToastUtils.showToast(error.getMessage());
			}
		});
		authSubmitRequest.put();
	}
	
	private void submit() {
		// Without a token from loadAuthInfo, submit returns before it shows any progress.
		if (TextUtils.isEmpty(idToken)) {
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		// 未选新图片且当前审核状态不是 -1、2 时，沿用原有图片
		if(bitmap==null&&!oldPicRemoved&&authBean.getIs_check()!=-1&&authBean.getIs_check()!=2){
			key = authBean.getOld_key();
			submitAuthInfo();
			return;
		}
		
		// Reached, for instance, after the old picture was removed and nothing new was cropped.
		if(bitmap==null||pickedFile==null){
			ToastUtils.showToast(R.string.str_upload_pic);
			progressBar.setVisibility(View.GONE);
			return;
		}
		
		key = authBean.getKey();
		// pickedFile, key and idToken go to the application's upload manager; its callback calls
		// submitAuthInfo only when info is non-null and info.e() is true, otherwise it shows a
		// failure toast and hides the progress bar.
		sfApplication.getUploadManager().a(pickedFile, key,
				idToken, new h() {

					@Override
					public void a(String key, b.j.a.b.h info,
							JSONObject response) {

						if (null != info && info.e()) {
							submitAuthInfo();
						} else {
							ToastUtils.showToast(R.string.str_upload_failure);
							progressBar.setVisibility(View.GONE);
						}
					}
				}, null);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ImageCropper.REQUEST_CROP:// 裁剪
			// A crop counts only with non-null data and RESULT_OK; result code 404 shows the
			// illegal-format toast.
			if (data != null && resultCode == Activity.RESULT_OK) {
				if (tempFile != null) {
					bitmap = FileUtils.decodeBitmap(Uri.fromFile(tempFile), this);
					addPicView(1, bitmap);
					pickedFile = tempFile;
				}
			}else if(resultCode==404){
				ToastUtils.showToast(R.string.str_illegal_format);
			}else if (resultCode == Activity.RESULT_CANCELED) {
				ToastUtils.showToast(R.string.cancel);
			}
			break;

		case 10000:// 拍照
			// The camera file recorded by picPopup is cropped with fromCamera true; any other
			// outcome is treated as a cancel.
			if (resultCode == Activity.RESULT_OK && picPopup != null && picPopup.getCameraFile() != null) {
				startCrop(true, Uri.fromFile(picPopup.getCameraFile()));
			} else {
				ToastUtils.showToast(R.string.cancel);
			}
			break;
		case 10001:// 相册
			if (resultCode == Activity.RESULT_OK) {
				// Gallery results with no data or no resolvable path are dropped without a
				// message.
				if(data == null || data.getData() == null) {
					return;
				}

				String filePath = FileUtils.getPathFromUri(this, data.getData());
				if (filePath == null) {
					return;
				}
				File file = new File(filePath);
				startCrop(false, Uri.fromFile(file));
			} else if (resultCode == Activity.RESULT_CANCELED) {
				ToastUtils.showToast(R.string.cancel);
			}
			break;
		}
	}
	
	
	/**
	 * 为上传的图片添加图标
	 */
	private void addPicView(int checkStatu, Bitmap bitmap) {
		// Replaces child 0 of the container, either the add layout or an earlier thumbnail, with
		// the new image at status 1, then enables Finish. Tapping it reopens the popup with no
		// title and no finish listener.
		MyPicItemView itemView = new MyPicItemView(context);
		itemView.setImage(bitmap, checkStatu, 1);
		picContainer.removeViewAt(0);
		picContainer.addView(itemView, 0, picParams);
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageCropper.hideSoftInput(context, v);
				showPopup(null, false, null);
			}
		});
		TextViewUtils.setTextColorAndEnabled(getBaseContext(), saveMenu, R.color.primary_text_color, true);
	}
	
	/**
	 * 从网络加载图片到view
	 * 
	 * @param checkStatu
	 * @param uri
	 */
	private void addPicFromUrl(int checkStatu, String uri) {
		// Inserts at index 0 without removing anything and asks for a 180×180 thumbnail; its popup
		// carries popupFinishListener so the loaded picture can be removed.
		MyPicItemView itemView = new MyPicItemView(context);
		itemView.setImageUrl(checkStatu, ApiUrls.thumbnailUrl(uri, 180, 180), MyPicItemView.TYPE_NETWORK);
		picContainer.addView(itemView, 0, picParams);
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageCropper.hideSoftInput(context, v);
				showPopup(getString(R.string.str_handlepic_tag), false, popupFinishListener);
			}
		});
	}
	
	
	private void showPopup(String title, boolean needEvaluate,
			AvatarPicker.FinishListener listener) {
		picPopup.show(this.findViewById(R.id.layout_id_auth), title, needEvaluate, listener);
	}
	
	/**
	 * Returns the screen to its no-picture state: it clears bitmap, marks the old picture removed,
	 * leaves only the add layout in the container and restores the icon, the example and the add
	 * button.
	 */
	private AvatarPicker.FinishListener popupFinishListener = new AvatarPicker.FinishListener() {

		@Override
		public void onFinish() {
			bitmap = null;
			oldPicRemoved = true;
			picContainer.removeAllViews();
			picContainer.addView(addPicLayout);
			idImage.setImageResource(R.drawable.icon_auth_personal);
		    picExample.setVisibility(View.VISIBLE);
		    addPicButton.setVisibility(View.VISIBLE);
		}
	};
	
	private void startCrop(boolean fromCamera, Uri uri) {
		tempFile = FileUtils2.createFile(
				FileUtils.getImageDir(this));
		// The crop output is 125×125 and is written to the new tempFile, which REQUEST_CROP later
		// reads.
		ImageCropper.cropImage(fromCamera, uri, Uri.fromFile(tempFile), false, 125, 125, this);
	}
	
	/**
	 * 添加按钮监听
	 */
	private View.OnClickListener addPicClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_addpic) {// 添加名片
				ImageCropper.hideSoftInput(context, v);
				showPopup(getString(R.string.str_handlerpic_add_business_card), false, null);
			}
		}
	};
	
	/**
	 * jobEdit监听
	*/
	private TextWatcher jobTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Finish is enabled first, then disabled again when the trimmed text is empty or
			// equals the loaded job name; for example, with "Teacher" loaded, typing "Teacher "
			// trims to a match and stays disabled.
			TextViewUtils.setTextColorAndEnabled(getBaseContext(), saveMenu, R.color.primary_text_color, true);

			if(s.toString().trim().length()==0 || (authBean!=null && authBean.getJob_name()!=null && authBean.getJob_name().equals(jobEdit.getText().toString().trim()))){
				TextViewUtils.setTextColorAndEnabled(getBaseContext(), saveMenu, R.color.menu_item_black_unable_color, false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
        }
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	};
}
