/*
 * Adapts the library's panel listener to the agenda's three-method interface, dropping the
 * anchored and hidden events. Setting the drag view also makes a tap on it toggle between expanded
 * and collapsed.
 */
package me.welretor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The agenda's My Agenda panel: a SlidingUpPanelLayout with the three-callback listener the
 * agenda uses (slide offset 1 = collapsed, 0 = expanded). A tap on the drag view opens or closes
 * the panel; dragging it moves the panel.
 */
public class MyAgendaSlidingUpPanelView extends SlidingUpPanelLayout {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelExpanded(View panel);

		void onPanelCollapsed(View panel);
	}

	public MyAgendaSlidingUpPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setDragView(View dragView) {
		super.setDragView(dragView);
		// Lets the drag view handle its own touch events, so the click listener below fires as
		// well as dragging.
		setEnableDragViewTouchEvents(true);
		dragView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An expanded panel collapses; any other state expands.
				if (isExpanded()) {
					collapsePane();
				} else {
					expandPanel();
				}
			}
		});
	}

	public void setPanelSlideListener(final PanelSlideListener listener) {
		// The listener must be non-null, since every slide, expand and collapse event calls it.
		super.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				listener.onPanelSlide(panel, slideOffset);
			}

			@Override
			public void onPanelCollapsed(View panel) {
				listener.onPanelCollapsed(panel);
			}

			@Override
			public void onPanelExpanded(View panel) {
				listener.onPanelExpanded(panel);
			}

			@Override
			public void onPanelAnchored(View panel) {
			}

			@Override
			public void onPanelHidden(View panel) {
			}
		});
	}

	public boolean isExpanded() {
		return isPanelExpanded();
	}

	public void collapsePane() {
		collapsePanel();
	}
}
