/*
 * Shows a title, a subtitle and a WebView whose visibility is toggled by a collapse button. setup
 * inflates the layout, applies the base card attributes, configures two 300 ms rotations that keep
 * their end state, and wires the button to show or hide the WebView. The button stays invisible
 * until setWebViewData receives non-blank content. Content comes either from an HTML string, which
 * is unescaped first, or from a URL.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.CollapseButton;
import me.welretor.ui.ItemDetailsWebViewClient;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class CollapsableAboutWebCardView extends RelativeLayout {

	private Context mContext;
	private TextView mTitle;
	private TextView mSubTitle;
	private CollapseButton mCollapseButton;
	private boolean mIsExpanded=true;
	private WebView mWebView;
	/**
	 * Both rotations turn 180 degrees about the view's own centre (0.5 of its width and height),
	 * in opposite directions.
	 */
	private RotateAnimation mDownToUpAnim = new RotateAnimation(180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	private RotateAnimation mUpToDownAnim = new RotateAnimation(0.0f, 180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	
	public CollapsableAboutWebCardView(Context context) {
		super(context);
		mContext=context;
		setup();
	}

	public CollapsableAboutWebCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		setup();
	}
	
	private void setup(){
		inflate(mContext, R.layout.collapsable_about_web_card, this);
		UIUtils.setBaseCardViewAttributes(this, mContext);
		mUpToDownAnim.setDuration(300);
		mUpToDownAnim.setFillAfter(true);
		mDownToUpAnim.setDuration(300);
		mDownToUpAnim.setFillAfter(true);
		
		mTitle=(TextView)findViewById(R.id.collapsable_about_web_card_title);
		mCollapseButton=(CollapseButton) findViewById(R.id.collapsable_about_web_card_collapse_button);
		mSubTitle=(TextView)findViewById(R.id.collapsable_about_web_card_subtitle);
		mWebView=(WebView)findViewById(R.id.collapsable_about_web_card_web_view);
		// Default client, which setWebviewClient can later replace.
		mWebView.setWebViewClient(new ItemDetailsWebViewClient(mContext));
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		
		mCollapseButton.setOnCollapseListener(new CollapseButton.OnCollapseListener() {
			@Override
			public void onExpand() {
				mWebView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onCollapse() {
				mWebView.setVisibility(View.GONE);
			}
		});
		// INVISIBLE rather than GONE, so the button keeps its space in the layout while it is
		// hidden.
		mCollapseButton.setVisibility(View.INVISIBLE);
	}
	
	public void setTitle(String title){
		mTitle.setText(title);
	}
	
	public void setSubTitle(String title){
		mSubTitle.setText(title);
	}
	
	public void setWebviewClient(WebViewClient c){
		mWebView.setWebViewClient(c);
	}
	
	public void setWebViewData(String data){
		// Blank data is still loaded below but leaves the button hidden. The button is never
		// hidden again once it has been shown.
		if(StringUtils.isNotBlank(data)) {
			mCollapseButton.setVisibility(View.VISIBLE);
		}
		// The data is HTML-unescaped before loading, so "&lt;p&gt;x&lt;/p&gt;" is rendered as a
		// paragraph, not shown as literal text. The base URL is null.
		mWebView.loadDataWithBaseURL(null, StringEscapeUtils.unescapeHtml(data), "text/html", "UTF-8", null);
	}
	
	public void setWebViewUrl(String url){
		mWebView.loadUrl(url);
	}
}
