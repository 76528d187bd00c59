/*
 * A touch-blocking overlay that centers a ProgressView with tip text during manual login. show()
 * starts the child's spinner, then makes the overlay visible. hide() hides the overlay, then stops
 * the spinner. isShow reports a flag that both keep in step.
 */
package com.obterex.familyfarm360.qh360;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/** 手动登录过程中，UI显示特效 */
public class ManualLoginProgress extends RelativeLayout {

	private ProgressView mProgressView;
	/**
	 * Set only by show and hide, so it does not track visibility changed in other ways.
	 */
	private boolean mIsShow;

	/**
	 * Full-screen transparent overlay that centers a progress panel.
	 */
	public ManualLoginProgress(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.TRANSPARENT);
		setGravity(Gravity.CENTER);

		// 防止点击传递到Activity
		setClickable(true);

		mProgressView = new ProgressView(context);
		// The panel is a fixed 320dp wide and as tall as its content.
		mProgressView.setLayoutParams(new LinearLayout.LayoutParams(dip2px(context, 320), LayoutParams.WRAP_CONTENT));
		addView(mProgressView);

		mIsShow = false;
	}

	public boolean isShow() {
		return mIsShow;
	}

	public void show(String tip) {
		// The child keeps its own visibility, so it must be shown here as well as this overlay.
		mProgressView.show();
		mProgressView.setViewTips(tip);

		setVisibility(VISIBLE);
		mIsShow = true;
	}

	public void hide() {
		setVisibility(GONE);
		mProgressView.hide();

		mIsShow = false;
	}

	/**
	 * The result is truncated to int. For example, 320dp at density 2.0 gives 640px.
	 */
	public static int dip2px(Context context, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
				.getDisplayMetrics());
	}

}
