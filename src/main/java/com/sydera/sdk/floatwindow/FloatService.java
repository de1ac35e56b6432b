/*
 * Shows a floating button in an overlay window while the host app is in front, opens it into three
 * item buttons on tap, and fades it after 3 seconds without input. onStartCommand copies user
 * details from the intent, inflates the layout, adds it to the WindowManager, and then starts two
 * handler loops. mHandler checks the foreground package every 500 ms and shows or hides the
 * layout; fadeHandler closes the menu and halves the alpha. wmParams and manager are shared by
 * every step: each change to size, position or alpha edits wmParams and then calls
 * updateViewLayout. The items open UserActivity, GiftActivity or QQkefuUtils.startQQ, passing
 * along the stored user details.
 */
package com.sydera.sdk.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydera.sdk.UserInfo;
import com.sydera.sdk.utils.OtherUtils;
import com.sydera.sdk.utils.QQkefuUtils;
import com.sydera.sdk.utils.ViewUtils;

import java.lang.reflect.Field;
import java.util.List;

public class FloatService extends Service {

	private RelativeLayout mFloatLayout;
	private WindowManager.LayoutParams wmParams;
	private WindowManager manager;
	private ImageView mFloatView;
	private ImageView float_item1, float_item2, float_item3;
	public FloatService context;
	public String packageName;
	public int width = 0;
	private float X, Y;
	/**
	 * True while the menu is open; while it is set, the touch listener stops dragging the button.
	 */
	private Boolean isClick = false;
	/**
	 * Blocks taps on the main button from the start of an open or close animation until the
	 * animation started with canClick true ends; it is static, so every instance shares it.
	 */
	private static Boolean isAnimfinish = true;
	/**
	 * Read on every poll; when false, the button stays hidden even while the host app is in front.
	 */
	public static Boolean show = true;
	private UserInfo userinfo;
	private final int FADE = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Handler fadeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FADE:
				setCancel();
				setAlpha(0.5f);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reverses the opening animation by moving each item from its open offset back to 0.
	 * float_item1 runs longest at 400 ms and carries isfinish and canClick, so the window shrinks
	 * back to width by width and taps are allowed again after it ends. Example with width 137:
	 * float_item2 goes from (102.75, 102.75) to (0, 0) in 350 ms.
	 */
	public void setCancel() {
		if (isClick) {
			isClick = false;
			startAnim(mFloatView, 0, 0, 0, 0, 400, false, false);
			startAnim(float_item1, 1 * width, 0, 0 * width, 0, 400, true, true);
			startAnim(float_item2, 0.75f * width, 0.75f * width, 0 * width, 0,
					350, false, false);
			startAnim(float_item3, 0, 1 * width, 0 * width, 0, 300, false,
					false);
		}
	}

	@SuppressLint("NewApi")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Above KitKat, the foreground package is found by scanning processes; older
				// versions read the top task.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					packageName = getLollipopRecentTask();
				} else {
					packageName = getActivePackagesCompat();
				}
				// Each poll schedules the next one, which keeps a 500 ms loop running until
				// onDestroy removes message 0.
				mHandler.sendEmptyMessageDelayed(0, 500);
				if (packageName.equals(getBaseContext().getPackageName())
						&& show) {
					// 显示浮动按钮
					mHandler.sendEmptyMessage(2);
				} else {
					// 隐藏浮动按钮
					mHandler.sendEmptyMessage(1);
				}
				break;
			case 1:
				mFloatLayout.setVisibility(View.GONE);
				break;
			case 2:
				mFloatLayout.setVisibility(View.VISIBLE);
				break;
			}

		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Order matters: context must be set before createFloatView, because init inflates the
		// layout with it, and initialButton needs mFloatView, which init creates.
		initInfo(intent);
		context = this;
		createFloatView();
		initialButton();
		mHandler.sendEmptyMessage(0);
		fadeHandler.sendEmptyMessageDelayed(FADE, 3000);
		// The service is not recreated after the system kills it; a new start call is needed.
		return Service.START_NOT_STICKY;
	}

	private void initInfo(Intent intent) {
		// A repeated start reuses the same UserInfo and overwrites every field; a missing extra
		// becomes null.
		if (OtherUtils.isEmpty(userinfo)) {
			userinfo = new UserInfo();
		}
		userinfo.setUserid(intent.getStringExtra("userid"));
		userinfo.setUsername(intent.getStringExtra("username"));
		userinfo.setPassword(intent.getStringExtra("password"));
		userinfo.setDeviceinfo(intent.getStringExtra("deviceinfo"));
		userinfo.setIsBind(intent.getStringExtra("isBind"));
	}

	private void createFloatView() {
		init();
		if (OtherUtils.isEmpty(wmParams)) {
			wmParams = new WindowManager.LayoutParams();
		}
		if (OtherUtils.isEmpty(manager)) {
			manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		}
		// With LEFT|TOP gravity, the button first appears at the left edge, 300 px below the top.
		wmParams.x = 0;
		wmParams.y = 300;
		wmParams.width = width;
		wmParams.height = width;
		wmParams.format = PixelFormat.RGBA_8888;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// The overlay never takes focus, so key input keeps going to the app underneath.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		manager.addView(mFloatLayout, wmParams);
	}

	private void init() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Button size is the screen diagonal divided by 16 in integer arithmetic. Example
		// 1080x1920: sqrt(4852800) gives 2202, and 2202/16 gives 137.
		width = (int) Math.sqrt((screenHeight * screenHeight + screenWidth
				* screenWidth))
				/ 16;
		mFloatLayout = (RelativeLayout) View.inflate(context,
				ViewUtils.getIdByName(context, "layout", "vqs_float_layout"),
				null);

		mFloatView = (ImageView) ViewUtils.find(mFloatLayout, "id",
				"iv_float");

		float_item1 = (ImageView) ViewUtils.find(mFloatLayout, "id",
				"float_item1");
		float_item2 = (ImageView) ViewUtils.find(mFloatLayout, "id",
				"float_item2");
		float_item3 = (ImageView) ViewUtils.find(mFloatLayout, "id",
				"float_item3");

		// All four image views share the same square size, which the open and close offsets are
		// measured in.
		float_item1.setLayoutParams(new RelativeLayout.LayoutParams(width,
				width));
		float_item2.setLayoutParams(new RelativeLayout.LayoutParams(width,
				width));
		float_item3.setLayoutParams(new RelativeLayout.LayoutParams(width,
				width));
		mFloatView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

		mFloatView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false here and below lets the click listener still receive the touch.
				if (isClick) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					X = event.getRawX();
					Y = event.getRawY();
				}
				// Compares the squared distance from the down point with the squared half width,
				// so the button follows the finger only after moving more than half its width.
				// Example with measured width 137: the half is 68, giving a threshold of 4624, so
				// a move of 68 px or less counts as a tap.
				float rounds = (((event.getRawX() - X) * (event.getRawX() - X) + (event
						.getRawY() - Y) * (event.getRawY() - Y)));
				if (rounds > (mFloatView.getMeasuredWidth() / 2 * (mFloatView
						.getMeasuredWidth() / 2))) {
					// Centers the button horizontally under the finger and puts its top one width
					// above the finger.
					wmParams.x = (int) event.getRawX()
							- mFloatView.getMeasuredWidth() / 2;
					wmParams.y = (int) event.getRawY()
							- mFloatView.getMeasuredWidth();
					setAlpha(1.0f);
				}
				manager.updateViewLayout(mFloatLayout, wmParams);
				// Every touch event posts another fade, so the button fades 3 s after the last
				// touch.
				fadeHandler.sendEmptyMessageDelayed(FADE, 3000);
				return false;
			}
		});
		float_item1.setOnClickListener(onclick);
		float_item2.setOnClickListener(onclick);
		float_item3.setOnClickListener(onclick);
	}

	/**
	 * Removes pending fades so the 3 s idle timer restarts from this tap.
	 */
	private void resetTime() {
		fadeHandler.removeMessages(FADE);
		Message msg = fadeHandler.obtainMessage(FADE);
		fadeHandler.sendMessageDelayed(msg, 3000);
	}

	private void initialButton() {
		mFloatView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetTime();
				if (!isAnimfinish) {
					return;
				}
				isAnimfinish = false;
				if (!isClick) {
					isClick = true;
					// The window grows to 2.5 widths so that items offset up to one width still
					// fit. Example: 137*5/2 = 342.
					wmParams.width = width * 5 / 2;
					wmParams.height = width * 5 / 2;
					setAlpha(1.0f);
					// float_item1 moves right one width, float_item2 moves diagonally by 0.75
					// width, and float_item3 moves down one width; only float_item3's animation
					// re-enables taps.
					startAnim(mFloatView, 0, 0, 0, 0, 400, false, false);
					startAnim(float_item1, 0, 0, 1 * width, 0, 250, false,
							false);
					startAnim(float_item2, 0, 0, 0.75f * width,
							0.75f * width, 300, false, false);
					startAnim(float_item3, 0, 0, 0 * width, 1 * width, 350,
							false, true);
				} else {
					// A tap on an open menu posts an immediate fade, and setCancel then closes it
					// and releases isAnimfinish.
					fadeHandler.sendEmptyMessage(FADE);
				}
			}
		});
	}

	/**
	 * Plays translation and two full turns together for the given duration. On end, isfinish
	 * shrinks the window back to one width, and canClick releases the tap guard.
	 */
	@SuppressLint("NewApi")
	public void startAnim(final View v, final float startX, final float startY,
			float endX, final float endY, long duration, final boolean isfinish, final boolean canClick) {
		//属性动画
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "translationX",
				startX, endX);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(v, "translationY",
				startY, endY);
		ObjectAnimator animator3 = ObjectAnimator.ofFloat(v, "rotation",
				0, 720);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animator1, animator2,animator3);
		set.setDuration(duration);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				v.clearAnimation();
				if (isfinish) {
					wmParams.width = width;
					wmParams.height = width;
					manager.updateViewLayout(mFloatLayout, wmParams);
				}
				if (canClick) {
					isAnimfinish = true;

				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		set.start();
	}

	@Override
	public void onDestroy() {
		// Pending messages are removed before the handlers are cleared, and the view is removed
		// from the WindowManager so the overlay does not stay on screen after the service ends.
		fadeHandler.removeMessages(FADE);
		fadeHandler = null;
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		manager.removeView(mFloatLayout);
		mFloatLayout = null;
		manager = null;
		mHandler = null;
		stopSelf();
		super.onDestroy();
	}

	/**
	 * Counts null, an object whose string form is "null", and an empty string form as empty.
	 * Example: a StringBuilder holding nothing returns true.
	 */
	public static boolean isEmpty(Object obj) {
		String sobj = null;
		try {
			if (obj == null) {
				return true;
			} else {
				sobj = String.valueOf(obj);
				if (sobj.equals("null")) {
					return true;
				}
				if (sobj.equals("")) {
					return true;
				}
			}
		} catch (Exception e) {
			return true;
		}
		return false;
	}

	public String getActivePackagesCompat() {
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningTaskInfo> taskInfo = activityManager
				.getRunningTasks(1);
		// Reads the top activity of the most recent task.
		final ComponentName componentName = taskInfo.get(0).topActivity;
		return componentName.getPackageName();
	}

	/**
	 * Reads the hidden processState field by reflection and returns the first package of the first
	 * foreground process whose reason code is 0 and whose state is 2. Finding no match, or any
	 * exception, returns "launcher", which hides the button unless the host package has that name.
	 */
	public String getLollipopRecentTask() {
		try {
			final Field processStateField = ActivityManager.RunningAppProcessInfo.class
					.getDeclaredField("processState");

			final ActivityManager activityManager = (ActivityManager) getBaseContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			final List<ActivityManager.RunningAppProcessInfo> processes = activityManager
					.getRunningAppProcesses();

			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
						process.importanceReasonCode == 0) {
					final int state = processStateField.getInt(process);
					if (state == 2) { // process state: top
						final String[] packageNames = process.pkgList;
						return packageNames[0];
					}
				}
			}
			return "launcher";
		} catch (Exception e) {
			return "launcher";
		}
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Picks the action by comparing the clicked view's id with each item's id.
			if (v.getId() == float_item1.getId()) {
				startUserActivity(1);
			} else if (v.getId() == float_item2.getId()) {
				startUserActivity(2);
			} else if (v.getId() == float_item3.getId()) {
				QQkefuUtils.startQQ(context);
			}
		}
	};

	private void startUserActivity(int type) {
		// Type 2 opens GiftActivity with only the id, password and device info; every other type
		// opens UserActivity with the full user details and the type.
		if (type == 2) {
			Intent intent = new Intent(context, GiftActivity.class);
			intent.putExtra("userid", userinfo.userid);
			intent.putExtra("password", userinfo.getPassword());
			intent.putExtra("deviceinfo", userinfo.deviceinfo);
			// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, UserActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("username", userinfo.getUsername());
			intent.putExtra("password", userinfo.getPassword());
			intent.putExtra("deviceinfo", userinfo.getDeviceinfo());
			intent.putExtra("isBind", userinfo.getIsBind());
			intent.putExtra("userid", userinfo.getUserid());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		}
	}

	private void setAlpha(float alpha) {
		// Sets the alpha of the whole overlay window, not of a single view.
		wmParams.alpha = alpha;
		manager.updateViewLayout(mFloatLayout, wmParams);
	}

	public static boolean isServiceRunning(Context ctx) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runServices = am
				.getRunningServices(Integer.MAX_VALUE);
		if (runServices == null || runServices.size() == 0) {
			return false;
		}
		for (int i = 0; i < runServices.size(); i++) {
			// Both the class name and the package must match, so the same service class running in
			// another app does not count.
			if (runServices.get(i).service.getClassName().equals(
					FloatService.class.getName())
					&& runServices.get(i).service.getPackageName().equals(
							ctx.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static void startService(Context ctx, Intent intent) {
		// Starts the service only when it is not already running, so a second call does not add
		// another overlay.
		if (!isServiceRunning(ctx)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startService(intent);
		}
	}
}
