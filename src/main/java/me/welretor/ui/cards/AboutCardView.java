/*
 * A vertical card that inflates its layout into itself and shows a title and a description.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * Card with a title and a plain-text description.
 */
public class AboutCardView extends LinearLayout {

	private TextView mTitle;
	private TextView mDescription;

	public AboutCardView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// The layout is inflated into this view before the lookups below, because findViewById can
		// only find views that are already attached.
		inflate(context, R.layout.about_card, this);
		UIUtils.setBaseCardViewAttributes(this, context);
		mTitle = (TextView) findViewById(R.id.about_card_title);
		mDescription = (TextView) findViewById(R.id.about_card_description);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setDescription(String description) {
		mDescription.setText(description);
	}
}
