/*
 * setData either starts a Picasso load or switches to text mode, and mText decides how onDraw
 * paints. In text mode it draws a filled circle with centred text; otherwise it draws the image
 * clipped to a circle. The colour setters change the paints and redraw.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang.StringUtils;

import me.welretor.api.model.v2.User;
import me.welretor.ui.util.UIUtils;

/**
 * A person's picture in a circle. Without a picture (or when it fails to load) it shows the
 * initials of the name, or a given text, on a coloured circle.
 */
public class CircularPersonView extends ImageView {

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();
	/**
	 * Non-null means text mode, in which onDraw draws the circle and this text and ignores any
	 * drawable.
	 */
	private String mText;

	public CircularPersonView(Context context) {
		this(context, null);
	}

	public CircularPersonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
		mCirclePaint.setColor(UIUtils.getPrimaryColor(context));
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setFakeBoldText(true);
	}

	public void setData(User user) {
		setData(user.getImageUrl(), user.createFullUserNameString());
	}

	public void setData(String imageUrl, String name) {
		final String initials = getInitials(name);
		// Cancels any earlier load into this view, so a recycled view does not receive a late
		// image for its previous person.
		Picasso.with(getContext()).cancelRequest(this);
		// Clears the old picture so it does not show while the new one loads.
		setImageDrawable(null);
		if (StringUtils.isBlank(imageUrl)) {
			setDataSpecificString(initials);
			return;
		}
		// Leaves text mode so the loaded image will be drawn; until it arrives the view shows
		// nothing.
		mText = null;
		Picasso.with(getContext()).load(imageUrl).fit().centerCrop().into(this, new Callback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError() {
				setDataSpecificString(initials);
			}
		});
	}

	public void setDataSpecificString(String text) {
		mText = text;
		setContentDescription(text);
		invalidate();
	}

	public void updateTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	public void updateTextCircleBackgroundColor(int color) {
		mCirclePaint.setColor(color);
		invalidate();
	}

	private static String getInitials(String name) {
		StringBuilder initials = new StringBuilder();
		// Splits on whitespace and keeps at most two capital letters, for example "anna maria
		// lopez" gives "AM". A null or blank name gives "", and the split never yields empty
		// parts, so charAt(0) is in range.
		for (String part : StringUtils.split(StringUtils.defaultString(name))) {
			if (initials.length() < 2) {
				initials.append(Character.toUpperCase(part.charAt(0)));
			}
		}
		return initials.toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius uses the smaller side, so the circle fits inside a view that is not square.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		if (mText != null) {
			canvas.drawCircle(cx, cy, radius, mCirclePaint);
			// Text size is 80% of the radius; for a 100px view the radius is 50 and the text is
			// 40.
			mTextPaint.setTextSize(radius * 0.8f);
			// Ascent is negative, so subtracting half of descent plus ascent centres the glyphs on
			// cy; for example, ascent -30 and descent 8 put the baseline at cy + 11.
			canvas.drawText(mText, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
			return;
		}
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		// save and restore keep the circular clip to this draw only.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
