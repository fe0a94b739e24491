/*
 * A card view that renders an HTML string in its WebView under a text title. The WebView's link
 * handling is given to ItemDetailsWebViewClient.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.ItemDetailsWebViewClient;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Card with a title and an HTML description in a WebView; links open through
 * ItemDetailsWebViewClient.
 */
public class WebCardView extends LinearLayout {

	private TextView mTitle;
	private WebView mWebView;

	public WebCardView(Context context) {
		// Delegates with null attributes, so creating the card in code and inflating it from XML
		// share one setup path.
		this(context, null);
	}

	public WebCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.web_card, this);
		UIUtils.setBaseCardViewAttributes(this, context);
		mTitle = (TextView) findViewById(R.id.web_card_title);
		mWebView = (WebView) findViewById(R.id.web_card_web_view);
		// The client is set before any data loads, so link clicks inside the description go
		// through it from the first page on.
		mWebView.setWebViewClient(new ItemDetailsWebViewClient(context));
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitleVisibility(int visibility) {
		mTitle.setVisibility(visibility);
	}

	/**
	 * The data is HTML-unescaped first, so entity-encoded markup renders as HTML.
	 */
	public void setWebViewData(String data) {
		// With a null base URL, relative links and resources have no base to resolve against. For
		// example, the text &lt;b&gt;Hi&lt;/b&gt; becomes <b>Hi</b> and renders in bold.
		mWebView.loadDataWithBaseURL(null, StringEscapeUtils.unescapeHtml(data), "text/html", "UTF-8", null);
	}
}
