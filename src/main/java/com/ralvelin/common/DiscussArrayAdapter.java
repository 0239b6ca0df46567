/*
 * Adapter for chat lists of OneComment items. Each row shows its comment parsed as HTML in a
 * bubble, and the comment's left flag picks the bubble's colour and side.
 */
package com.ralvelin.common;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvelin.activities.R;

public class DiscussArrayAdapter extends ArrayAdapter<OneComment> {

	public DiscussArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A new row is inflated only when no recycled view is given. Every field is set again
		// below, so a reused row keeps nothing from its last item.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.listitem_discuss, parent, false);
		}
		OneComment comment = getItem(position);
		LinearLayout wrapper = (LinearLayout) row.findViewById(R.id.discuss_wrapper);
		TextView txtComment = (TextView) row.findViewById(R.id.discuss_comment);
		// The text is parsed as HTML, so markup in a comment is rendered rather than shown as
		// tags.
		txtComment.setText(Html.fromHtml(comment.comment));
		// replies on the left, sent messages on the right
		txtComment.setBackgroundResource(comment.left ? R.color.bubble_reply : R.color.bubble_sent);
		wrapper.setGravity(comment.left ? Gravity.LEFT : Gravity.RIGHT);
		return row;
	}
}
