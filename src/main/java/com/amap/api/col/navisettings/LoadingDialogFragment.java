/*
 * Shows a cancelable, untitled dialog with a transparent background whose image spins without end.
 * The dialog is built in onCreateDialog. If setLongDismissDelay was called before that, a delayed
 * task removes the fragment six seconds later, and onDismiss cancels both that task and the
 * animation. Errors from showing, building and saving state are printed rather than thrown, so a
 * failed build makes onCreateDialog return null.
 */
package com.amap.api.col.navisettings;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 对话框fragment
 *
 */
public final class LoadingDialogFragment extends DialogFragment {

	private Animation rotateAnimation;
	/**
	 * Zero means no automatic dismissal. It is read only while the dialog is being built, so
	 * setLongDismissDelay must be called before the dialog is created to take effect.
	 */
	private long delayMillis = 0;
	private View loadingView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return createDialog(getActivity());
	}

	@Override
	public void show(FragmentManager fm, String tag) {

		try {
			// DialogFragment rejects a show committed after the host has saved its state by
			// throwing; catching it here makes such a call fail quietly instead of crashing.
			super.show(fm, tag);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setLongDismissDelay() {
		delayMillis = 6000;
	}

	private Dialog createDialog(Context context) {
		Dialog dialog = null;
		try {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			loadingView = ResourceUtils.inflate(getActivity(), R.layout.amap_navi_loading_dialog, null);
			ImageView loadingImage = (ImageView) loadingView.findViewById(R.id.amap_navi_loading_img);
			// The pivot at half the width and height spins the image around its own center. With a
			// linear interpolator and infinite repeats, it turns at a steady one turn per 2000 ms.
			rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
        	rotateAnimation.setInterpolator(new LinearInterpolator());
        	rotateAnimation.setDuration(2000);
        	loadingImage.startAnimation(rotateAnimation);
			dialog.setContentView(loadingView);
			dialog.setCancelable(true);
			if (delayMillis > 0) {
				// The task is posted on the content view, so it runs on that view's thread, and
				// onDismiss can remove it through the same view.
				loadingView.postDelayed(dismissTask, delayMillis);
			}
			return dialog;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	private Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			try {
				FragmentManager fragmentManager = getFragmentManager();
				if (fragmentManager != null) {
					// From API 24 the removal runs at once and tolerates saved state. Older
					// versions queue a commit that tolerates saved state too.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						fragmentManager.beginTransaction().remove(LoadingDialogFragment.this).commitNowAllowingStateLoss();
					} else {
						fragmentManager.beginTransaction().remove(LoadingDialogFragment.this).commitAllowingStateLoss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			super.onDismiss(dialog);
			// The animation is cancelled only while the host activity still exists and is not
			// finishing.
			if (rotateAnimation != null && getActivity() != null && !getActivity().isFinishing()) {
				rotateAnimation.cancel();
			}
			if (loadingView != null) {
				// Drops a pending auto-dismiss, so the task cannot run after the dialog has
				// already closed.
				loadingView.removeCallbacks(dismissTask);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
