package me.welretor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * Vertical block: a title in the primary color and a separator line, above a container of
 * clickable text rows.
 */
public class SubtitleWithTextViews extends LinearLayout {

    private TextView mTitleView;
    private LinearLayout mTextViewContainer;
    /**
     * Runs after the LinearLayout constructor, so getContext() is set. The context must be an
     * Activity, or the cast throws ClassCastException.
     */
    private LayoutInflater mLayoutInflater = ((Activity) getContext()).getLayoutInflater();

    public SubtitleWithTextViews(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        mLayoutInflater.inflate(R.layout.sub_title, this, true);
        mTextViewContainer = (LinearLayout) findViewById(R.id.textViewContainer_subtitle_linearlayout);
        mTitleView = (TextView) findViewById(R.id.list_section_separator_text);
        final int linkColor = UIUtils.getPrimaryColor(context);

        mTitleView.setTextColor(linkColor);

        // The separator uses the same primary color as the title.
        findViewById(R.id.subtitle_seperator).setBackgroundDrawable(new ColorDrawable(linkColor));
    }

    /**
     * Set title next to the underlying line.
     *
     * @param title
     */
    public void setTitle(String title) {
        // A null title keeps the current text.
        if (title != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * Configure the list of subtitles.
     *
     * @param textViewsMap a linked hashmap, the key is the subtitle config, and the value is the onClickListener on that subtitle.
     */
    public void configureTextViews(LinkedHashMap<SubtitleTextConfig, OnClickListener> textViewsMap) {
        // Rows follow map iteration order, which is insertion order for a LinkedHashMap. Calling
        // again appends rows, so call removeTextViews first to replace them.
        for (Map.Entry<SubtitleTextConfig, OnClickListener> entry : textViewsMap.entrySet()) {
            // Inflated against the container for its layout params but not attached. It is added
            // below.
            final View view = mLayoutInflater.inflate(R.layout.textview_bottom_border, mTextViewContainer, false);

            //Extract configuration from the SubtitleTextConfig object.
            final SubtitleTextConfig sbConfig = entry.getKey();

            //Set data from the config object into the textview
            final TextView tv = (TextView) view.findViewById(R.id.textView);
            tv.setBackgroundResource(R.drawable.v3_transparent_button_background_selector);
            // The icon is drawn to the left of the text.
            tv.setCompoundDrawablesWithIntrinsicBounds(sbConfig.icon, null, null, null);
            tv.setText(sbConfig.title);
            //attach the onClickListener.
            tv.setOnClickListener(entry.getValue());

            mTextViewContainer.addView(view);
        }

    }

    public void removeTextViews() {
        mTextViewContainer.removeAllViews();
    }
}
