/*
 * Inflates the actionbar layout into itself and sets the title text. addAction inflates one
 * actionbar_item ImageButton per Action into the actions container in call order, so the latest
 * one sits rightmost.
 */
package com.mivavan.common.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavan.common.R;

/**
 * A title bar: the title on the left, then one image button per added action.
 */
public class ActionBar extends LinearLayout {

	public interface Action {
		int getDrawable();

		void performAction(View view);
	}

	private final LayoutInflater mInflater;
	private final TextView mTitle;
	private final ViewGroup mActions;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		// Inflating with this as the root attaches the layout's views as children, which lets the
		// findViewById calls below find them.
		mInflater.inflate(R.layout.actionbar, this);
		mTitle = (TextView) findViewById(R.id.actionbar_title);
		mActions = (ViewGroup) findViewById(R.id.actionbar_actions);
	}

	public void setTitle(int resid) {
		mTitle.setText(resid);
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	/**
	 * Adds the action's button at the right end and returns it (an ImageButton).
	 */
	public View addAction(final Action action) {
		// With attachToRoot false, the button takes mActions' layout params but is added
		// explicitly below. The cast requires actionbar_item's root to be an ImageButton.
		ImageButton button = (ImageButton) mInflater.inflate(R.layout.actionbar_item, mActions, false);
		button.setImageResource(action.getDrawable());
		// Each button gets its own listener, which passes the clicked view to its Action.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		mActions.addView(button);
		return button;
	}
}
