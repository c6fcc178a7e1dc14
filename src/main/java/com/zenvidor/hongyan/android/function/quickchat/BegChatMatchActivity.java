/*
 * Runs the quick-match waiting screen. While it is visible, a looping asset track plays, a
 * scrolling marquee shows lines fetched from the server, and a match request is held open through
 * MatchApi. The matching flag is the shared state: requestMatch sets it and sends a request only
 * when it is clear. showLoadingDialog, a failed response and a lost network clear it, so each
 * request is followed by at most one cancel. Lifecycle callbacks drive the flow: onResume
 * requests, onPause schedules a cancel one second later that onResume withdraws, and onStart,
 * onStop, finish and onDestroy start, pause, stop and release the player.
 */
package com.zenvidor.hongyan.android.function.quickchat;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.display.DisplayUtils;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.quickchat.bean.ChatDynamic;
import com.zenvidor.hongyan.android.function.quickchat.model.QuickChatBean;
import com.zenvidor.hongyan.android.function.quickchat.request.ChatDynamicRequest;
import com.zenvidor.hongyan.android.function.quickchat.view.MarqueeView;
import com.zenvidor.hongyan.android.mqtt.MatchApi;
import com.zenvidor.hongyan.android.mqtt.MQTTManager;
import com.zenvidor.hongyan.android.utils.KeyboardUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.ConfirmDialog;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 速配匹配页
 */
public class BegChatMatchActivity extends IActivity implements View.OnClickListener {
	private static final String TAG = BegChatMatchActivity.class.getSimpleName();
	private MarqueeView marqueeView;
	private ImageView closeView;
	private MediaPlayer mediaPlayer;
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at this activity, so a
	 * later instance that has already replaced it is not wiped.
	 */
	private static BegChatMatchActivity instance;
	/**
	 * True from a sent request until the request fails, is cancelled, or the network drops; it
	 * stops duplicate requests and duplicate cancels.
	 */
	private boolean matching;
	/**
	 * Created on the first onPause and reused afterwards, so onResume removes the same Runnable
	 * that was posted to handler.
	 */
	private ExitMatchTask exitTask;
	private Handler handler = new Handler();

	private void initView() {
		marqueeView = findViewById(R.id.marqueeView);
		closeView = findViewById(R.id.ivClose);
		closeView.setOnClickListener(this);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) marqueeView.getLayoutParams();
		// The status bar is made translucent in onCreate, so the marquee is pushed down by the
		// status bar's height plus 24 dp to sit below it.
		lp.topMargin = KeyboardUtils.getStatusBarHeight(this) + DisplayUtils.dpToPx(24);
	}

	/**
	 * 开始匹配，匹配进行中时不重复请求
	 */
	private void requestMatch() {
		if (matching) {
			return;
		}
		matching = true;
		// On success the flag stays set, so later onResume or CONNECTED calls send nothing more;
		// on failure it is cleared and the next such call retries. The argument 1 is the same
		// value passed to cancelMatch.
		new MatchApi().requestMatch(1, new MatchApi.RequestMatchListener() {
			@Override
			public void onMatchResponse(boolean success) {
				if (!success) {
					matching = false;
				}
			}
		});
	}

	private void initData() {
		loadMarquee();
	}

	private void loadMarquee() {
		marqueeView.setViewResId(0);
		new ChatDynamicRequest(new SecureRequest.ResponseListener<ChatDynamic>() {
			@Override
			public void onSuccess(ChatDynamic dynamic) {
				// A null or empty list leaves the marquee as it was, and errors are ignored the
				// same way.
				List<String> list = dynamic.getList();
				if (list == null || list.isEmpty()) {
					return;
				}
				List<CharSequence> data = new ArrayList<>();
				for (String s : list) {
					// Each entry is parsed as HTML, so tags in the server text become styled
					// spans.
					data.add(Html.fromHtml(s));
				}
				marqueeView.setData(data);
			}

			@Override
			public void onError(ErrorCollector error) {
			}
		}).post();
	}

	private void playBackgroundMusic() {
		AssetFileDescriptor afd = null;
		try {
			AssetManager assetManager = getApplicationContext().getAssets();
			afd = assetManager.openFd("beg_chat_match.mp3");
			// The player is built only on the first onStart; a later onStart, after onStop paused
			// it, resumes the existing player instead of reopening the asset.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.reset();
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// Preparation is asynchronous, so playback and looping begin in the prepared
				// callback rather than here.
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
						mp.setLooping(true);
					}
				});
			} else {
				mediaPlayer.start();
				mediaPlayer.setLooping(true);
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage(), e);
			if (afd != null) {
				try {
					afd.close();
				} catch (Exception closeError) {
					Logger.error(TAG, closeError.getMessage(), e);
				}
			}
		} finally {
			// The asset descriptor is closed in every case once this method has used it.
			try {
				if (afd != null) {
					afd.close();
				}
			} catch (IOException e) {
				Logger.error(TAG, e.getMessage(), e);
			}
		}
	}

	private void showQuitDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.showTitle();
		dialog.hideMessage();
		dialog.setTitle(getResources().getString(R.string.quit_beg_chat_dialog_title));
		dialog.setCancelText(getResources().getString(R.string.think_again));
		dialog.getCancelButton().setBackgroundResource(R.drawable.user_edit_button_cancel_shape);
		dialog.getCancelButton().setTextColor(getResources().getColor(R.color.main_text_black_color));
		dialog.setConfirmText(getResources().getString(R.string.confirm));
		dialog.getConfirmButton().setTextColor(getResources().getColor(R.color.white));
		dialog.getConfirmButton().setBackgroundColor(getResources().getColor(R.color.primary_color));
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming cancels any open match request before the screen closes.
				showLoadingDialog();
				dialog.dismiss();
				finish();
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void finish() {
		if (mediaPlayer != null) {
			// Stopped as soon as leaving begins; the player itself is released later in onDestroy.
			mediaPlayer.stop();
		}

		super.finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivClose) {
			showQuitDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while the user waits for a match.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTranslucentStatusBar();
		setContentView(R.layout.activity_beg_chat_match);
		instance = this;
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (instance == this) {
			instance = null;
		}

		super.onDestroy();
	}

	/**
	 * Called with a QuickChatBean, this cancels any request still marked as open and then closes
	 * the page.
	 */
	public void onEventMainThread(QuickChatBean bean) {
		showLoadingDialog();
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		// Back is consumed and routed to the same quit confirmation as the close icon, so back
		// does not close the page without asking.
		showQuitDialog();
		return true;
	}

	@Override
	protected void onPause() {
		// 页面离开超过1秒后取消匹配，回到页面时撤销
		if (exitTask == null) {
			exitTask = new ExitMatchTask(this);
		}
		handler.postDelayed(exitTask, 1000);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (exitTask != null) {
			handler.removeCallbacks(exitTask);
		}
		// Runs on every return to the page; the matching flag makes it do nothing while a request
		// is still open.
		requestMatch();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Music starts each time the page becomes visible and is paused again in onStop.
		playBackgroundMusic();
	}

	@Override
	protected void onStop() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}

		super.onStop();
	}

	/**
	 * Cancels the open match request and clears the flag. It does nothing when no request is open,
	 * so calls from the dialog, the delayed task and the event together send only one cancel.
	 */
	public void showLoadingDialog() {
		if (!matching) {
			return;
		}
		matching = false;
		new MatchApi().cancelMatch(1, null);
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, BegChatMatchActivity.class));
	}

	@Override
	public void onEventMainThread(ConnectionStatus status) {
		// On reconnect a new request is sent if none is open. When the network becomes
		// unavailable, the flag is cleared so the next CONNECTED status can request again, and the
		// MQTT connection is dropped.
		if (status == ConnectionStatus.CONNECTED) {
			requestMatch();
		} else if (status == ConnectionStatus.NETWORK_UNAVAILABLE) {
			matching = false;
			MQTTManager.getInstance().disconnect();
		}
	}

	/**
	 * The delayed cancel posted by onPause; holding the activity weakly stops the pending message
	 * from keeping a destroyed activity in memory.
	 */
	static class ExitMatchTask implements Runnable {
		private WeakReference<BegChatMatchActivity> activityRef;

		public ExitMatchTask(BegChatMatchActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void run() {
			BegChatMatchActivity activity = activityRef.get();
			// Skips the cancel when the activity has been collected or is already on its way out.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.showLoadingDialog();
		}
	}
}
