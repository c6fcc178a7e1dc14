/*
 * Shows another user's profile. onCreate reads the "uid" extra, initViews looks up the views and
 * attaches the shared click listener, and loadUserInfo requests the profile. On success, bindUser
 * stores the result in the user field, fills each section, and then starts gift and medal
 * rendering. The user field stays null until that response arrives, and the clicks and menu that
 * read it depend on it. The notBlacklisted flag is written by bindUser, by loadRelation on every
 * resume for other users, and by the popup's block and unblock callbacks; it is read when the
 * more-menu popup is built.
 */
package com.zenvidor.hongyan.android.function.otheruser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.common.bean.Medal;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.common.GiftListV2;
import com.zenvidor.hongyan.android.function.common.ImageDetailActivity;
import com.zenvidor.hongyan.android.function.common.AlertDialog2;
import com.zenvidor.hongyan.android.function.detail.bean.MedalBean;
import com.zenvidor.hongyan.android.function.detail.request.AttentionRequest;
import com.zenvidor.hongyan.android.function.gift.GiftBean;
import com.zenvidor.hongyan.android.function.gift.GiftManager;
import com.zenvidor.hongyan.android.function.message.request.RelationRequest;
import com.zenvidor.hongyan.android.function.message.view.MoreMenuPopup;
import com.zenvidor.hongyan.android.function.mine.FansActivity;
import com.zenvidor.hongyan.android.function.mine.UserInfoRequest;
import com.zenvidor.hongyan.android.function.mine.bean.SvipRemain;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.function.mine.view.GiftSendItemView;
import com.zenvidor.hongyan.android.function.mine.view.MyPicItemView;
import com.zenvidor.hongyan.android.function.mine.view.pictureview.ImagePagerActivity;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.utils.LevelUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.image.LevelBadges;
import com.zenvidor.hongyan.android.view.HeaderView;
import com.zenvidor.hongyan.android.view.MedalDialog;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他用户资料页
 */
public class OtherUserActivity extends SystemBarTintActivity {

	/**
	 * Set to this in initViews; anonymous listeners and views created later use it as their
	 * Context.
	 */
	private Context context;
	/**
	 * Comes from the "uid" intent extra; both start overloads store it as a String, and it is
	 * compared against the logged-in account's uid to detect the user's own profile.
	 */
	private String uid = null;
	private ProgressBar loadingBar;
	private RelativeLayout medalLayout;
	private SimpleActionBar titleBar;
	private ImageView moreMenuIcon;
	private MoreMenuPopup moreMenu;
	/**
	 * Passed to MoreMenuPopup when the menu opens. bindUser sets it false when
	 * is_others_in_myblacklist is 1, and loadRelation and the popup callbacks overwrite it later.
	 */
	private boolean notBlacklisted = false;
	private ScrollView scrollView;
	// 基本信息
	private HeaderView headerView;
	private ImageView levelIcon;
	private TextView nicknameText;
	private TextView vipStatusText;
	private RelativeLayout rootLayout;
	private TextView uidText;
	private TextView heroismText;
	private TextView fansText;
	private RelativeLayout fansLayout;
	private TextView signatureText;
	private TextView detailText;
	private LinearLayout signatureLayout;
	private LinearLayout detailLayout;
	private Button attentButton;
	private ImageView relationIcon;

	// 勋章
	private LinearLayout medalContainer;
	// 礼物
	private LinearLayout giftLayout;
	private TextView giftCountText;
	// 兴趣爱好
	private TagFlowLayout interestFlowLayout;
	// 成就
	private TextView achText;
	// 车认证
	private TextView carAuthText;
	// 身份认证
	private TextView identityText;
	// 详细资料
	private LinearLayout interestContent;
	private LinearLayout vipContent;
	private LinearLayout achContent;
	private LinearLayout carAuthContent;
	private LinearLayout identityContent;
	// 图片
	private LinearLayout photoLayout;
	/**
	 * Rebuilt on every showPhotos call from the current screen width, so a new bind picks up the
	 * current size.
	 */
	private LayoutParams photoParams;

	// 用户资料
	private UserBean user;
	/**
	 * Null when the viewed uid is the logged-in account's own uid, so the info request targets the
	 * current account; otherwise it is the viewed uid.
	 */
	private String targetUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found in initViews before loadUserInfo runs, because the request callbacks
		// and the menu listener use these fields.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user);
		uid = getIntent().getStringExtra("uid");
		initViews();
		loadUserInfo();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		sfApplication.unregisterBus(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The relation is refreshed only for other users' profiles, and again on every return to
		// the foreground, so the blacklist flag tracks changes made elsewhere.
		if (!uid.equals(AccountManager.getInstance().getAccountInfo().getUid())) {
			loadRelation();
		}
	}

	/**
	 * Fills the photo strip with one thumbnail per photo, loaded from getSrc_lit. Tapping a
	 * thumbnail opens the pager on the full getSrc list at that thumbnail's index.
	 */
	public void showPhotos() {
		photoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 0.25 with width 0 splits the row into quarters, so each of four thumbnails takes
		// equal width whatever the image size.
		photoParams.weight = 0.25f;
		photoParams.rightMargin = DensityUtils.dip2px(1f);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		// Height is a quarter of the screen width minus 5 px, keeping thumbnails near square; for
		// example, a 1080 px wide screen gives 1080 / 4 - 5 = 265 px.
		photoParams.height = width / 4 - 5;
		photoParams.width = 0;
		// Clears earlier thumbnails so that binding the profile again does not duplicate them.
		photoLayout.removeAllViews();

		// A single final list is shared by every thumbnail's listener, so each tap sends the
		// complete URL list, in the same order as the thumbnails.
		final ArrayList<String> imageUrls = new ArrayList<String>();
		for (int i = 0; i < user.getPhotos().size(); i++) {

			imageUrls.add(user.getPhotos().get(i).getSrc());
			MyPicItemView pic = new MyPicItemView(context);
			pic.setImage(1, user.getPhotos().get(i).getSrc_lit(), MyPicItemView.DEFAULT_STYLE);
			photoLayout.addView(pic, i, photoParams);
			pic.setTag(i);
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag set above holds the loop index i, which becomes the pager's starting
					// image.
					int position = (int) v.getTag();
					Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putStringArrayListExtra("image_urls", imageUrls);
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Handler对象
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 100 is posted 2000 ms after a successful follow, so the "followed" indicator
			// appears briefly and then hides.
			switch (msg.what) {

			case 100:
				findViewById(R.id.btn_attented).setVisibility(View.GONE);
				break;

			}
		}
	};

	/**
	 * Must run before loadUserInfo; the avatar, fans area and follow button all route clicks
	 * through the one clickListener field, which is initialized when the activity is constructed.
	 */
	public void initViews() {
		context = this;

		titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.title_otheruserdetail);
		titleBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The menu item gets the id menu_more; clicks on it are handled by the listener that
		// loadUserInfo installs.
		titleBar.addMenuItem(R.drawable.btn_im_more__selector, R.id.menu_more);
		moreMenuIcon = (ImageView) titleBar.findViewById(R.id.menu_more);
		rootLayout = (RelativeLayout) findViewById(R.id.other_rl);

		// 基本信息
		levelIcon = (ImageView) findViewById(R.id.iv_userlevel);
		nicknameText = (TextView) findViewById(R.id.tv_nickname);
		vipStatusText = (TextView) findViewById(R.id.tv_vip_status);
		headerView = (HeaderView) findViewById(R.id.iv_icon);
		photoLayout = (LinearLayout) findViewById(R.id.ll_other_photo);
		medalContainer = (LinearLayout) findViewById(R.id.ll_mine_medal);
		giftLayout = (LinearLayout) findViewById(R.id.ll_mine_gift);
		giftCountText = (TextView) findViewById(R.id.tv_gift_count);
		loadingBar = (ProgressBar) findViewById(R.id.loading);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		uidText = (TextView) findViewById(R.id.tv_mine_uid);
		fansText = (TextView) findViewById(R.id.tv_fans);
		heroismText = (TextView) findViewById(R.id.tv_heroism_num);
		fansLayout = (RelativeLayout) findViewById(R.id.rl_other_fans);
		fansLayout.setOnClickListener(clickListener);
		signatureText = (TextView) findViewById(R.id.tv_signature);
		detailText = (TextView) findViewById(R.id.tv_detail);
		signatureLayout = (LinearLayout) findViewById(R.id.ll_signature);
		detailLayout = (LinearLayout) findViewById(R.id.ll_user_detail);
		attentButton = (Button) findViewById(R.id.btn_attent);
		attentButton.setOnClickListener(clickListener);
		// 兴趣爱好
		interestFlowLayout = (TagFlowLayout) findViewById(R.id.interest_flowlayout);
		// 成就
		achText = (TextView) findViewById(R.id.tv_ach);
		carAuthText = (TextView) findViewById(R.id.tv_car_auth);
		identityText = (TextView) findViewById(R.id.tv_identity);

		interestContent = (LinearLayout) findViewById(R.id.ll_content_interest);
		vipContent = (LinearLayout) findViewById(R.id.ll_content_vip);
		achContent = (LinearLayout) findViewById(R.id.ll_content_ach);
		carAuthContent = (LinearLayout) findViewById(R.id.ll_content_carauth);
		identityContent = (LinearLayout) findViewById(R.id.ll_content_identity);

		headerView.setOnClickListener(clickListener);
		relationIcon = (ImageView) findViewById(R.id.iv_relation);
		medalLayout = (RelativeLayout) findViewById(R.id.rl_medal);
		// The same isShenhePassed flag also hides the photo strip in bindUser.
		if (AccountManager.getInstance().isShenhePassed()) {
			medalLayout.setVisibility(View.GONE);
		} else {
			medalLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dispatches on the clicked view's id: the avatar opens the header image, the fans area opens
	 * FansActivity for this uid, and the follow button sends an attention request.
	 */
	private DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onSingleClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.iv_icon:
				intent = new Intent(OtherUserActivity.this, ImageDetailActivity.class);
				intent.putExtra("url", user.getHeader());
				startActivity(intent);
				break;
			case R.id.rl_other_fans:
				intent = new Intent(context, FansActivity.class);
				intent.putExtra("uid", String.valueOf(uid));
				intent.putExtra("type", 2);
				OtherUserActivity.this.startActivity(intent);
				break;

			case R.id.btn_attent:
				// Disabled while the request is pending so repeated taps send nothing more. It is
				// re-enabled only on error; on success it is hidden instead.
				attentButton.setEnabled(false);
				AttentionRequest attentionRequest = new AttentionRequest(new SecureRequest.ResponseListener<String>() {
					@Override
					public void onError(ErrorCollector errorCollector) {
						attentButton.setEnabled(true);
						ToastUtils.showResultMessage(errorCollector);
					}

					@Override
					public void onSuccess(String s) {
						attentButton.setVisibility(View.GONE);
						// Updates the fan count locally instead of reloading. This relies on
						// fansText holding the plain integer that bindUser wrote, for example "12"
						// becomes "13".
						int num = Integer.parseInt(fansText.getText().toString()) + 1;
						fansText.setText("" + num);
						findViewById(R.id.btn_attented).setVisibility(View.VISIBLE);
						// Shows the "followed" indicator, and the handler's message 100 hides it
						// again 2 seconds later.
						messageHandler.sendEmptyMessageDelayed(100, 2000);
					}
				}, user.getUid());
				attentionRequest.send();
				break;

			default:
				break;
			}

		}
	};

	public static void start(Context context, int uid) {
		Intent intent = new Intent(context, OtherUserActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context, such as the application, start this
		// screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("uid", String.valueOf(uid));
		context.startActivity(intent);
	}

	public static void start(Context context, String uid) {
		Intent intent = new Intent();
		intent.putExtra("uid", uid);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, OtherUserActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Stores the loaded user and binds it to every section. It ends by starting gift and medal
	 * rendering and setting notBlacklisted.
	 */
	private void bindUser(UserBean user) {
		this.user = user;
		// Displays the uid taken from the intent rather than the one in the loaded bean.
		uidText.setText("ID:" + uid);
		heroismText.setText("" + user.getExp());
		fansText.setText("" + user.getFans_num());

		if (user.getSignature() != null && !user.getSignature().equals("")) {
			signatureText.setText("" + user.getSignature());
		} else {
			signatureLayout.setVisibility(View.GONE);
		}

		// Builds one detail line. Age "0" and height "0" count as absent; job, city and income are
		// absent when empty. Job, height, city and income use their "detail" format when text
		// already precedes them, and a standalone format otherwise. For example, age "25" and city
		// "X" with everything else absent gives the age string followed by the city's
		// detail-format string.
		String temp = user.getAge().equals("0") ? "" : getString(R.string.str_user_detail_age, user.getAge());

		if (!user.getJob().equals("") && !temp.equals(""))
			temp = temp + getString(R.string.str_user_detail_job, user.getJob());
		else if (!user.getJob().equals(""))
			temp = temp + user.getJob();

		if (!user.getHeight().equals("0") && !temp.equals(""))
			temp = temp + getString(R.string.str_user_detail_height, user.getHeight());
		else if (!user.getHeight().equals("0"))
			temp = temp + getString(R.string.str_height, user.getHeight());

		// The star sign always uses the detail format, even when nothing precedes it.
		if (!user.getStar().equals(""))
			temp = temp + getString(R.string.str_user_detail_star, user.getStar());

		if (!user.getCity().equals("") && !temp.equals(""))
			temp = temp + getString(R.string.str_user_detail_city, user.getCity());
		else if (!user.getCity().equals(""))
			temp = temp + getString(R.string.str_user_city, user.getCity());

		if (!user.getIncome().equals("") && !temp.equals(""))
			temp = temp + getString(R.string.str_user_detail_income, user.getIncome());
		else if (!user.getIncome().equals(""))
			temp = temp + getString(R.string.str_user_income, user.getIncome());

		// If every field is absent, the whole detail row is hidden instead of showing an empty
		// text.
		if (temp.equals("")) {
			detailLayout.setVisibility(View.GONE);
		} else {
			detailText.setText(temp);
		}

		headerView.setHeaderUrl(this.user.getHeader());
		// A border is drawn only when the extension data includes a biankuang entry.
		if (this.user.getU_ext().getBiankuang() != null) {
			headerView.setBorder(0, this.user.getU_ext().getBiankuang().getUser_star_beauty_biankuang());
		}
		// 昵称
		nicknameText.setText(user.getNickname());
		// Level 0 or below leaves the level icon's background unset.
		if (this.user.getLevel() > 0) {
			levelIcon.setBackgroundResource(LevelUtils.getLevelIcon(user.getLevel()));
		}
		if (user.getSvip_remain() != null) {
			SvipRemain svip_remain = user.getSvip_remain();
			if (svip_remain != null ) {
				// The user counts as VIP when either month or day is at least 1; for example,
				// month 0 and day 3 gives VIP, while month 0 and day 0 does not.
				if (svip_remain.getMonth() < 1 && svip_remain.getDay() < 1) {
					vipStatusText.setText(getString(R.string.str_user_novip));
					headerView.setIsVip(false);
				} else {
					vipStatusText.setText(getString(R.string.str_user_isvip));
					headerView.setIsVip(true);
				}

			}
		}

		if (AccountManager.getInstance().isShenhePassed()) {
			photoLayout.setVisibility(View.GONE);
		} else {
				// With an empty photo list, showPhotos is skipped and the strip keeps the
				// visibility it has in the layout.
				if (this.user.getPhotos().size() > 0) {
					photoLayout.setVisibility(View.VISIBLE);
					showPhotos();
				}
		}
		// 成就
		if (this.user.getChengjiu() != null && !this.user.getChengjiu().equals("")) {
			achContent.setVisibility(View.VISIBLE);
			achText.setText(this.user.getChengjiu());
		}

		if (this.user.getCar_id() != null && this.user.getCar_id().getStatus() == 3) {
			carAuthContent.setVisibility(View.VISIBLE);
			carAuthText.setText("" + this.user.getCar_id().getMsg());
		}

		if (this.user.getId_card() != null && this.user.getId_card().getStatus() == 3) {
			identityContent.setVisibility(View.VISIBLE);
			identityText.setText("" + this.user.getId_card().getMsg());
		}
		// The follow button is hidden on the user's own profile, or when if_attend is 1.
		if (uid.equals(AccountManager.getInstance().getAccountInfo().getUid()) || this.user.getIf_attend() == 1)
			attentButton.setVisibility(View.GONE);

		// The relation badge is set only when the account is not in the user role, from the qinmi
		// data returned by the other endpoint.
		if (!AccountManager.getInstance().isUserRole()) {
			LevelBadges.setLevelBadge(relationIcon, this.user.getQinmi_data());
		}

		// 兴趣爱好
		bindInterests(this.user.getHobby());

		// 礼物
		loadGifts();
		// 勋章
		loadMedals();
		notBlacklisted = this.user.getIs_others_in_myblacklist() == 1 ? false : true;
	}

	/**
	 * Asks GiftManager for the gift catalog and renders inside its callback. Each received gift_id
	 * is looked up in the catalog, and ids with no catalog entry are skipped. The total comes from
	 * the gift_list_v2 captured when this method was called.
	 */
	private void loadGifts() {
		final GiftListV2 giftInfo = user.getGift_list_v2();
		GiftManager.getInstance().requestGiftList(new GiftManager.GiftListener() {
			@Override
			public void onGiftsLoaded(List<GiftBean> ganme_data) {
				LayoutParams giftItemParams = new LayoutParams(DensityUtils.dip2px(64f), DensityUtils.dip2px(64f));
				giftItemParams.rightMargin = DensityUtils.dip2px(10f);

				// Clears earlier items so the callback does not stack duplicates if it fires
				// again.
				giftLayout.removeAllViews();

				// 展示礼物
				if (user.getGift_list_v2() != null && user.getGift_list_v2().getGift_list() != null) {
					List<GiftListV2.GiftNum> giftList = user.getGift_list_v2().getGift_list();
					for (int i = 0; i < giftList.size(); i++) {
						GiftBean insideGift = GiftManager.getInstance().getGift(giftList.get(i).getGift_id());
						if (insideGift != null) {
							GiftSendItemView giftItem = new GiftSendItemView(OtherUserActivity.this);
							giftItem.setGift(insideGift.getImg().getImg2(), giftList.get(i).getNum());
							giftLayout.addView(giftItem, giftItemParams);
						}
					}
					giftCountText.setText(getString(R.string.str_sendgift_num_title, String.valueOf(giftInfo.getGift_num_sum())));
				} else {
					TextView tv = new TextView(context);
					tv.setText(R.string.tips_no_gift_record);
					tv.setWidth(DensityUtils.screenWidth);
					tv.setTextSize(14f);
					tv.setTextColor(context.getResources().getColor(R.color.fuzhulei_wenzi_yanse));
					tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					tv.setGravity(Gravity.CENTER);
					giftLayout.addView(tv);
					giftCountText.setText(getString(R.string.str_sendgift_num_title, "0"));
				}
			}
		});
	}

	/**
	 * Clears the medal row, returns early on an empty list, and otherwise sorts the medals and
	 * adds one image per medal. Ids 2 and 3 are skipped. Owned medals (have equals 1) use the
	 * light image; all others use the dark image.
	 */
	private void loadMedals() {
		medalContainer.removeAllViews();
		LayoutParams medalItemParams = new LayoutParams(DensityUtils.dip2px(64f), DensityUtils.dip2px(64f));
		medalItemParams.rightMargin = DensityUtils.dip2px(23f);
		if (user.getMedal().size() <= 0) {
			return;
		}
		user.sortmMedalBeans();
		for (int i = 0; i < user.getMedal().size(); i++) {
			ImageView mImage = new ImageView(this);
			if(user.getMedal().get(i).getId() == 3 || user.getMedal().get(i).getId() == 2){
				continue;
			}
			if (user.getMedal().get(i).getHave() == 1) {
				ImageLoader.displayImage(user.getMedal().get(i).getLight(), mImage);
			} else {
				ImageLoader.displayImage(user.getMedal().get(i).getDark(), mImage);
			}
			// The tagged Medal is copied into a MedalBean on click, because MedalDialog binds that
			// type.
			mImage.setTag(user.getMedal().get(i));
			mImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Medal medal = (Medal) v.getTag();
					MedalBean mMedal = new MedalBean();
					mMedal.setmName(medal.getName());
					mMedal.setmHave(medal.getHave());
					mMedal.setmDark(medal.getDark());
					mMedal.setmLight(medal.getLight());
					mMedal.setmDescription(medal.getDes());
					MedalDialog medalDialog = new MedalDialog(OtherUserActivity.this);
					medalDialog.bindMedal(mMedal);
					medalDialog.show();
				}
			});
			medalContainer.addView(mImage, medalItemParams);
		}
	}

	private void bindInterests(final String[] interests) {
		// An empty hobby array hides the whole interest section, and no adapter is set.
		if (interests.length <= 0) {
			interestContent.setVisibility(View.GONE);
			return;
		}

		interestFlowLayout.setAdapter(new TagAdapter<String>(interests) {
			@Override
			public View getView(FlowLayout parent, int position, String t) {
				// Inflating with attachToRoot false applies the flow layout's params without
				// adding the view; TagFlowLayout adds the returned view itself.
				TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.interest_tag_tv, interestFlowLayout, false);
				tv.setText(t);
				return tv;
			}
		});
	}

	// 加载用户数据
	private void loadUserInfo() {
		loadingBar.setVisibility(View.VISIBLE);
		// Viewing one's own uid sends a null target, so the request returns the current account.
		if (AccountManager.getInstance().getAccountInfo().getUid().equals(uid))
			targetUid = null;
		else
			targetUid = uid;
		String acquirePath = "";
		// Accounts in the user role fetch from usercenterbaseV3; all other accounts use
		// common_user_info.
		if (AccountManager.getInstance().isUserRole()) {
			acquirePath = ApiUrls.apiUrl("usercenterbaseV3");
		} else {
			acquirePath = ApiUrls.apiUrl("common_user_info");
		}
		UserInfoRequest infoRequest = new UserInfoRequest(acquirePath, targetUid, new SecureRequest.ResponseListener<UserBean>() {

					@Override
					public void onError(ErrorCollector errorCollector) {
						loadingBar.setVisibility(View.GONE);
						// Every error hides the spinner, but only error code 200 shows a
						// non-cancelable dialog whose single button finishes the activity.
						if (errorCollector.getCode() == 200) {
							AlertDialog2 dialog = new AlertDialog2(context);
							dialog.setMessage(getString(R.string.str_fenhao_tip));
							dialog.hideTitle();
							dialog.hideCancelButton();
							dialog.setSingleButton();
							dialog.setConfirmText(getString(R.string.str_ikown));
							dialog.setCancelable(false);
							dialog.setOnConfirmClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
							dialog.show();
						}
					}

					@Override
					public void onSuccess(UserBean userBean) {
						// The scroll view is revealed only on success, so a failed load leaves the
						// profile content hidden.
						scrollView.setVisibility(View.VISIBLE);
						loadingBar.setVisibility(View.GONE);
						bindUser(userBean);
					}

				});
		infoRequest.execute();

		// Menu clicks are ignored until user is loaded. Each click builds a new popup with the
		// current notBlacklisted value, and its callbacks keep the flag in sync.
		titleBar.setOnMenuItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.menu_more && user != null) {
					moreMenu = new MoreMenuPopup(OtherUserActivity.this, user.getUid(), user.getNickname(), rootLayout, false, notBlacklisted);

					moreMenu.setListener(new MoreMenuPopup.BlacklistListener() {
						@Override
						public void onUnblock() {
							notBlacklisted = true;
						}

						@Override
						public void onBlock() {
							notBlacklisted = false;
						}
					});
					moreMenu.show3(OtherUserActivity.this, rootLayout);
				}
			}
		});

	}

	/**
	 * Sets notBlacklisted false on any successful response, whatever relation value it carries,
	 * and true on error. It does nothing when uid is null.
	 */
	private void loadRelation() {
		if (uid != null) {
			RelationRequest request = new RelationRequest(uid, new SecureRequest.ResponseListener<Integer>() {
						@Override
						public void onError(ErrorCollector errorCollector) {
							notBlacklisted = true;
						}

						@Override
						public void onSuccess(Integer relation) {
							notBlacklisted = false;
						}
					});
			request.send();
		}
	}
}
