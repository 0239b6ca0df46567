/*
 * A clickable text span that forwards a tap to a listener taking no arguments, so callers need not
 * handle the tapped View.
 */
package com.ralvelin.common;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {
	private OnClickListener mListener;

	public ClickSpan(OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View widget) {
		mListener.onClick();
	}

	public interface OnClickListener {
		void onClick();
	}
}
