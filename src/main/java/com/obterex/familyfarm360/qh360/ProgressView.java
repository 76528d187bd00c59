/*
 * A full-screen overlay, hidden at first, with a centred box holding a spinning icon, a second
 * icon slot and a tip text. show starts the spin and makes the overlay visible, and hide reverses
 * both. Because the view is clickable, it takes the touches meant for views beneath it while
 * shown.
 */
package com.obterex.familyfarm360.qh360;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterex.familyfarm360.R;

public class ProgressView extends LinearLayout {

    private static final float FONT_SIZE_16_DP = 16;
    private ImageView mProgress;
    private ImageView mFinish;
    private TextView mTipsView;

    public ProgressView(Context context) {
        super(context);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);

        // Hidden until show is called, so adding it to a layout displays nothing.
        setVisibility(GONE);

        // 防止点击传递到Activity
        setClickable(true);

        initUI(context);
    }

    private void initUI(Context context) {
        LinearLayout proLayout = new LinearLayout(context);
        proLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        proLayout.setGravity(Gravity.CENTER);
        // Sizes are given in dp and converted by dip2px; for example, 300 dp at density 2.0 gives
        // a 600 px minimum width.
        proLayout.setMinimumWidth(dip2px(context, 300));
        proLayout.setMinimumHeight(dip2px(context, 90));
        proLayout.setBackgroundResource(R.drawable.qihoo_pup_bg);
        addView(proLayout);

        // Both icons share this params object: a 25 dp square with an 8 dp gap on its right.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dip2px(context, 25), dip2px(context, 25));
        iconParams.rightMargin = dip2px(context, 8);

        mProgress = new ImageView(context);
        mProgress.setLayoutParams(iconParams);
        proLayout.addView(mProgress);

        mFinish = new ImageView(context);
        mFinish.setLayoutParams(iconParams);
        // Has no image set here and is hidden again by animatedRotate.
        proLayout.addView(mFinish);

        mTipsView = new TextView(context);
        mTipsView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTipsView.setTextColor(Color.BLACK);
        mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE_16_DP);
        proLayout.addView(mTipsView);
    }

    /**
     * Shows the spinner slot, hides mFinish and attaches an endless one-second linear rotation
     * about the icon's centre.
     */
    private void animatedRotate(ImageView spinner) {
        // 旋转
        mFinish.setVisibility(GONE);
        mProgress.setVisibility(VISIBLE);
        spinner.setBackgroundResource(R.drawable.qihoo_loadingmotion);
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        // setAnimation only attaches the animation; it starts on the first frame drawn after show
        // makes the overlay visible.
        spinner.setAnimation(animation);
    }

    public void setViewTips(String tip) {
        mTipsView.setText(tip);

    }

    public void show() {

        animatedRotate(mProgress);
        setVisibility(VISIBLE);
    }

    public void hide() {

        setVisibility(GONE);
        // Detaches the rotation; the next show attaches a new one.
        mProgress.clearAnimation();
    }

    public static int dip2px(Context context, float dip) {
        // The cast truncates: 25 dp at density 1.5 is 37.5, which becomes 37 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
                .getDisplayMetrics());
    }
}
