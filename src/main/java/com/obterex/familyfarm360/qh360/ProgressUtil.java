/*
 * Helpers for a non-cancellable ProgressDialog. Each show variant returns the shown dialog, or
 * null if building or showing it throws. setText and dismiss accept that null, so callers need not
 * check.
 */
package com.obterex.familyfarm360.qh360;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {

	public static ProgressDialog show(Context context, String title, String msg) {
		ProgressDialog pd = null;
		try {
			pd = new ProgressDialog(context);
			pd.setTitle(title);
			pd.setMessage(msg);
			// With cancelable off, the back key cannot close the dialog, so the cancel listener in
			// the third overload fires only on an explicit cancel().
			pd.setCancelable(false);
			pd.show();
		} catch (Exception ex) {
			ex.printStackTrace();
			pd = null;
		}

		return pd;
	}

	public static ProgressDialog show(Context context, int title, int msg) {
		ProgressDialog pd = null;
		try {
			pd = new ProgressDialog(context);
			pd.setTitle(title);
			pd.setMessage(context.getText(msg));
			pd.setCancelable(false);
			pd.show();
		} catch (Exception ex) {
			ex.printStackTrace();
			pd = null;
		}

		return pd;
	}

	public static void setText(ProgressDialog pd, String title, String msg) {
		if (pd != null) {
			if (title != null)
				pd.setTitle(title);
			if (msg != null)
				pd.setMessage(msg);
		}
	}

	public static void dismiss(ProgressDialog pd) {
		// Skips dialogs that are hidden or have no window; other failures during dismiss are
		// caught and printed.
		if (pd != null && pd.isShowing() && pd.getWindow() != null) {
			try {
				pd.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static ProgressDialog show(Context context, int title, int msg,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog pd = null;
		try {
			pd = new ProgressDialog(context);
			pd.setTitle(title);
			pd.setMessage(context.getText(msg));
			pd.setCancelable(false);
			pd.setOnCancelListener(cancelListener);
			pd.show();
		} catch (Exception ex) {
			ex.printStackTrace();
			pd = null;
		}

		return pd;
	}

	public static void setText(ProgressDialog pd, String title, String msg,
			DialogInterface.OnCancelListener cancelListener) {
		if (pd != null) {
			if (cancelListener != null)
				pd.setOnCancelListener(cancelListener);
			if (title != null)
				pd.setTitle(title);
			if (msg != null)
				pd.setMessage(msg);
		}
	}
}
