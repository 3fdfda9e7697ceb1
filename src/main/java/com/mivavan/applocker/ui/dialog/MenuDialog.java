/*
 * A title-less, full-width dialog listing two fixed entries, send email and answer questions, each
 * tied to one of the two listeners given to showDialog. The constructor is private, so callers go
 * through showDialog, which builds and shows the dialog in one step. The inner adapter both draws
 * the rows and handles their clicks, keyed only by position.
 */
package com.mivavan.applocker.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.dalritro.ad.R;

public class MenuDialog extends Dialog {

	private OnDialogMenuItemClickListener mListener1;
	private OnDialogMenuItemClickListener mListener2;
	private Context mContext;

	private MenuAdapter mAdapter;
	private ListView mList;

	public static final int LOCAL = 1;
	public static final int SECURE = 2;

	public interface OnDialogMenuItemClickListener {
		void onClick();
	}

	public static void showDialog(Context context, OnDialogMenuItemClickListener listener1, OnDialogMenuItemClickListener listener2) {
		new MenuDialog(context, listener1, listener2).show();
	}

	private MenuDialog(Context context, OnDialogMenuItemClickListener listener1, OnDialogMenuItemClickListener listener2) {
		super(context);
		// This must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mListener1 = listener1;
		mListener2 = listener2;
		mContext = context;
		mAdapter = new MenuAdapter();
		mList = (ListView) findViewById(R.id.listVMenuItems);
		mList.setAdapter(mAdapter);
		// The adapter doubles as the click handler, so row labels and actions share the same
		// position numbering.
		mList.setOnItemClickListener(mAdapter);
	}

	// Adapter
	private class MenuAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		@Override
		public int getCount() {
			// Positions 0 and 1 here must match the cases in getView and onItemClick.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item object; everything depends on the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				// Inflating with a null root means the layout params of menu_item's root view are
				// not applied.
				view = inflater.inflate(R.layout.menu_item, null);
			}
			TextView txtVMenuItem = (TextView) view
					.findViewById(R.id.txtVMenuItem);
			switch (position) {
			case 0:
				txtVMenuItem.setText(mContext.getString(R.string.send_email));
				break;
			case 1:
				txtVMenuItem.setText(mContext.getString(R.string.answer_questions));
				break;
			}
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			switch (pos) {
			case 0:
				// Here the listener runs before the dialog is dismissed.
				mListener1.onClick();
				dismiss();
				break;
			case 1:
				mListener2.onClick();
				dismiss();
				break;
			}
		}
	}
}
