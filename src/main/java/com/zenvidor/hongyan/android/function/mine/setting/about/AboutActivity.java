/*
 * Shows the About screen: a title bar whose back button closes the screen, and three rows that
 * each open a web page in WebviewActivity. onCreate inflates the layout and calls initViews, which
 * points all three rows at this activity's onClick; onClick maps the tapped row's id to an article
 * query and builds the address with ApiUrls.apiUrl.
 */
package com.zenvidor.hongyan.android.function.mine.setting.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

public class AboutActivity extends SystemBarTintActivity implements View.OnClickListener {

	/**
	 * Set to this in initViews and used as the launching context for the web pages; it stays null
	 * until initViews has run.
	 */
	private Activity activity;

	private RelativeLayout serviceProtocolLayout;// 服务条款
	private RelativeLayout appProtocolLayout;
	private RelativeLayout userHelpLayout; // 使用帮助

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
	}

	public void initViews() {
		activity = this;

		SimpleActionBar titleBar = (SimpleActionBar) this.findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.title_about);
		titleBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});

		appProtocolLayout = (RelativeLayout) findViewById(R.id.ly_appprotocol);
		userHelpLayout = (RelativeLayout) findViewById(R.id.ly_userhelp);
		serviceProtocolLayout = (RelativeLayout) findViewById(R.id.ly_serviceprotocol);

		serviceProtocolLayout.setOnClickListener(this);
		appProtocolLayout.setOnClickListener(this);
		userHelpLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All rows share one listener, so the view id picks the article; a click from any other
		// view matches no case and does nothing.
		switch (v.getId()) {

			case R.id.ly_serviceprotocol: // 服务条款
				WebviewActivity.openUrl(activity, ApiUrls.apiUrl("article?id=3"));
				break;
			case R.id.ly_appprotocol:
				WebviewActivity.openUrl(activity, ApiUrls.apiUrl("article?id=1"));
				break;
			case R.id.ly_userhelp:
				WebviewActivity.openUrl(activity, ApiUrls.apiUrl("article?id=8"));
				break;

		}

	}

}
