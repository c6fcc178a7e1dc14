/*
 * Asks for Android runtime permissions through a short-lived activity. with() expands each given
 * name through PermissionGroups and keeps only the permissions the app's manifest declares. It
 * then records the new object as the static instance. request() splits those permissions into
 * granted and pending, and reports at once if nothing is pending. Otherwise it starts
 * PermissionActivity, which reads the instance and asks the system for the pending list. The
 * answer returns through onPermissionsResult, which sorts the permissions before each callback
 * fires once and is cleared. Calls on one object must go with, then setters, then request.
 */
package com.zenvidor.hongyan.android.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.zenvidor.hongyan.android.application.sfApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PermissionUtils {
	private static PermissionUtils instance;
	/**
	 * Loaded once when the class is initialised, so sfApplication.getContext() must already be
	 * usable the first time this class is touched.
	 */
	private static final List<String> appPermissions = getAppPermissions();

	/**
	 * A LinkedHashSet keeps the first-seen order and drops duplicates. For example, two groups
	 * that share one permission add it only once.
	 */
	private Set<String> requestedPermissions = new LinkedHashSet<>();
	private List<String> pendingPermissions;
	private List<String> grantedPermissions;
	private List<String> deniedPermissions;
	private List<String> neverAskPermissions;

	private ResultCallback2 resultCallback;
	private ListCallback listCallback;
	private PreRequestCallback preRequestCallback;
	private RationaleListener rationaleCallback;

	private PermissionUtils(String... permissions) {
		int length = permissions.length;

		String permission;
		for (int i = 0; i < length; ++i) {
			permission = permissions[i];
			String[] stringArray = PermissionGroups.getPermissions(permission);
			for (String s : stringArray) {
				if (appPermissions.contains(s)) {
					this.requestedPermissions.add(s);
				}
			}
		}
		// Each new object replaces the static instance that PermissionActivity reads, so only the
		// latest request gets served.
		instance = this;
	}

	public static List<String> getAppPermissions() {
		return getRequestedPermissions(sfApplication.getContext().getPackageName());
	}

	/**
	 * Grants are reported when nothing was pending or every requested permission ended up granted.
	 * Denial is reported only if deniedPermissions has entries. Example: 3 requested, 2 granted
	 * and 1 denied calls onSomeDenied. deniedPermissions is only read when something was pending,
	 * which is the path where startPermissionActivity allocated it.
	 */
	private void invokeCallbacks() {
		if (this.resultCallback != null) {
			if (this.pendingPermissions.size() == 0 || this.requestedPermissions.size() == this.grantedPermissions.size()) {
				this.resultCallback.onGranted();
			} else if (!this.deniedPermissions.isEmpty()) {
				this.resultCallback.onDenied();
			}

			this.resultCallback = null;
		}

		if (this.listCallback != null) {
			if (this.pendingPermissions.size() == 0 || this.requestedPermissions.size() == this.grantedPermissions.size()) {
				this.listCallback.onAllGranted(this.grantedPermissions);
			} else if (!this.deniedPermissions.isEmpty()) {
				this.listCallback.onSomeDenied(this.neverAskPermissions, this.deniedPermissions);
			}

			this.listCallback = null;
		}

		this.rationaleCallback = null;
		this.preRequestCallback = null;
	}

	/**
	 * The denied and never-ask lists are reset for each round, so results from an earlier request
	 * do not mix in. The application context is passed, which is why start adds
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private void startPermissionActivity() {
		this.deniedPermissions = new ArrayList<>();
		this.neverAskPermissions = new ArrayList<>();
		PermissionUtils.PermissionActivity.start(sfApplication.getContext());
	}

	/**
	 * Stops at the first pending permission for which the system suggests a rationale. It sorts
	 * the pending permissions first, then hands over to the listener. Returning true makes
	 * onCreate finish without showing the system dialog.
	 */
	private boolean handleRationale(Activity activity) {
		boolean handled = false;
		if (this.rationaleCallback != null) {
			Iterator<String> iterator = this.pendingPermissions.iterator();

			while (iterator.hasNext()) {
				String permission = iterator.next();
				if (activity.shouldShowRequestPermissionRationale(permission)) {
					this.collectDeniedPermissions(activity);
					this.rationaleCallback.onRationale(new RationaleListener.RationaleDecision() {
					});
					handled = true;
					break;
				}
			}

			this.rationaleCallback = null;
		}

		return handled;
	}

	/**
	 * Returns the manifest permissions of the named package as a fixed-size list, or an empty list
	 * when the package cannot be found.
	 */
	public static List<String> getRequestedPermissions(String packageName) {
		PackageManager pm = sfApplication.getContext().getPackageManager();

		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			return Arrays.asList(packageInfo.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
	}

	/**
	 * Below API 23 permissions are granted at install time, so every check there counts as
	 * granted.
	 */
	private static boolean isPermissionGranted(String permission) {
		return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(sfApplication.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
	}

	private void onPermissionsResult(Activity activity) {
		this.collectDeniedPermissions(activity);
		this.invokeCallbacks();
	}

	public static PermissionUtils with(String... permissions) {
		return new PermissionUtils(permissions);
	}

	public PermissionUtils setListCallback(PermissionUtils.ListCallback callback) {
		this.listCallback = callback;
		return this;
	}

	/**
	 * This method allocates grantedPermissions and pendingPermissions, which the activity reads
	 * later. Example: camera already granted and storage not puts camera in granted, and the
	 * activity is started for storage only.
	 */
	public void request() {
		this.grantedPermissions = new ArrayList<>();
		this.pendingPermissions = new ArrayList<>();
		if (Build.VERSION.SDK_INT < 23) {
			this.grantedPermissions.addAll(this.requestedPermissions);
			this.invokeCallbacks();
		} else {
			Iterator<String> iterator = this.requestedPermissions.iterator();

			while (iterator.hasNext()) {
				String permission = iterator.next();
				if (isPermissionGranted(permission)) {
					this.grantedPermissions.add(permission);
				} else {
					this.pendingPermissions.add(permission);
				}
			}

			if (this.pendingPermissions.isEmpty()) {
				this.invokeCallbacks();
			} else {
				this.startPermissionActivity();
			}
		}

	}

	/**
	 * Granted permissions join grantedPermissions and the others join deniedPermissions. A denied
	 * permission that also no longer warrants a rationale goes into neverAskPermissions as well,
	 * because after a refusal the system will not show its dialog again.
	 */
	private void collectDeniedPermissions(Activity activity) {
		Iterator<String> iterator = this.pendingPermissions.iterator();

		while (iterator.hasNext()) {
			String permission = iterator.next();
			if (isPermissionGranted(permission)) {
				this.grantedPermissions.add(permission);
			} else {
				this.deniedPermissions.add(permission);
				if (!activity.shouldShowRequestPermissionRationale(permission)) {
					this.neverAskPermissions.add(permission);
				}
			}
		}

	}

	/**
	 * Keeps no state of its own: everything comes from PermissionUtils.instance, and it finishes
	 * once the answer arrives.
	 */
	public static class PermissionActivity extends Activity {
		public static void start(Context context) {
			Intent starter = new Intent(context, PermissionUtils.PermissionActivity.class);
			starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(starter);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// A recreated process has no pending request to serve.
			if (PermissionUtils.instance == null) {
				super.onCreate(savedInstanceState);
				this.finish();
				return;
			}

			// The hook runs before super.onCreate, so it gets the activity before creation
			// completes.
			if (PermissionUtils.instance.preRequestCallback != null) {
				PermissionUtils.instance.preRequestCallback.onPreRequest(this);
			}

			super.onCreate(savedInstanceState);
			if (PermissionUtils.instance.handleRationale(this)) {
				this.finish();
			} else if (PermissionUtils.instance.pendingPermissions != null) {
				int count = PermissionUtils.instance.pendingPermissions.size();
				if (count <= 0) {
					return;
				}

				String[] requestPermissions = PermissionUtils.instance.pendingPermissions.toArray(new String[count]);
				// Request code 1 is not checked in the result callback, so any result counts as
				// the answer to this request.
				requestPermissions(requestPermissions, 1);
			}

		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// Re-reads each permission's state instead of grantResults, then finishes so the
			// activity does not stay on screen.
			PermissionUtils.instance.onPermissionsResult(this);
			this.finish();
		}
	}

	public interface RationaleListener {
		void onRationale(RationaleListener.RationaleDecision decision);

		public interface RationaleDecision {
		}
	}

	public interface ResultCallback2 {
		void onGranted();

		void onDenied();
	}

	/**
	 * onSomeDenied gets the never-ask subset first and the full denied list second.
	 */
	public interface ListCallback {
		void onAllGranted(List<String> grantedPermissions);

		void onSomeDenied(List<String> permsNeverAsk, List<String> permsFailed);
	}

	public interface PreRequestCallback {
		void onPreRequest(Activity activity);
	}
}
