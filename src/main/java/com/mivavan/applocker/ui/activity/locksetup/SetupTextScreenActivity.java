/*
 * Lets the user edit the settings of a text lock screen and hands them back to the caller as
 * result extras. onCreate fills the activity's fields from a Profile passed under "PROFILE" or,
 * when there is none, from the stored locker info. The inner adapter shows one row per setting,
 * and its click handler opens a dialog or TextScreenInputActivity for that row. Each dialog
 * callback writes into the activity's fields and refreshes the list, so those fields are the only
 * state shared by the activity, the adapter and the callbacks. OK puts all eight fields into the
 * result Intent under the public keys below.
 */
package com.mivavan.applocker.ui.activity.locksetup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.engine.model.Shared;
import com.mivavan.applocker.ui.activity.unlockactivity.TextUnlockActivity;
import com.mivavan.applocker.ui.dialog.ColorQuickAction;
import com.mivavan.applocker.ui.dialog.IntNumberInputDialog;
import com.mivavan.applocker.ui.dialog.SingleChoiceDialog;
import com.mivavan.applocker.ui.dialog.YesNoDialog;
import com.mivavan.applocker.utils.DialogUtil;
import com.mivavan.applocker.utils.ToastUtil;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

public class SetupTextScreenActivity extends Activity implements View.OnClickListener{
	private String mText = "";
	/**
	 * Both branches of onCreate reassign every one of these, so the initializers only matter
	 * before onCreate runs; mTime shows as "Unused" for -1 or anything below 2, and mAnimation
	 * reads as YES only when it is 1.
	 */
	private int mTextColor, mTextFont = Shared.FONT.MONOSPACE, mTextSize = 16, mBackground = Shared.BACKGROUND.BLACK, mClick = 3, mAnimation = 0, mTime = -1;
	private Adapter mAdapter;
	
	/**
	 * The result Intent stores the settings under these keys, so whoever reads the result must use
	 * the same strings.
	 */
	public static final String TEXT = "TEXT";
	public static final String TEXT_COLOR = "TEXT_COLOR";
	public static final String ANIMATE = "ANIMATE";
	public static final String CLICK = "CLICK";
	public static final String BACKGROUND_LAYOUT = "BACKGROUND";
	public static final String TEXT_FONT = "FONT";
	public static final String TEXT_SIZE = "SIZE";
	public static final String TIME = "TIME";
	private ListView mList;

	/**
	 * The profile goes under "PROFILE", the key onCreate reads back, and the result reaches c's
	 * onActivityResult with the given requestCode.
	 */
	public static void showActivity(Activity c, Profile profile, int requestCode) {
		Intent it = new Intent(c, SetupTextScreenActivity.class);
		it.putExtra("PROFILE", profile);
		c.startActivityForResult(it, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.edit_text_screen_layout);
		Profile profile = getIntent().getParcelableExtra("PROFILE");
		
		// No profile extra means the activity edits the stored locker info instead.
		if (profile == null) {
			// load old data
			AppConfiguration app_configuration = AppConfiguration.getInstance(getApplicationContext());
			App oldData = app_configuration.getLockerLockInfo();
			// An empty stored text is replaced by the template string, so the text row never
			// starts blank.
			if (!TextUtils.isEmpty(oldData.Text) ) {
				mText = oldData.Text;
			} else {
				mText = getString(R.string.text_template);
			}
			mAnimation = oldData.TextExtraInfo;
			mTextColor = oldData.TextColor;
			mTextFont = oldData.TextFont;
			mTextSize = oldData.TextSize;
			mBackground = oldData.Background;
			mTime = oldData.Time;
			// LockContent is stored as a string; a non-number falls back to 3, and only values
			// above 20 are reset (for example "25" becomes 3).
			try {
				mClick = Integer.valueOf(oldData.LockContent);
			} catch (NumberFormatException ex) {
				mClick = 3;
			}
			if (mClick > 20) {
				mClick = 3;
			}
		} else {
			String text = profile.getText();
			if (!TextUtils.isEmpty(text)) {
				mText = text;
			} else {
				mText = getString(R.string.text_template);
			}
			mAnimation = profile.getTextExtraInfo();
			// Values taken from the profile are used as they are, with no range check.
			mClick = profile.getTouchScreenAmount();
			mTextColor = profile.getTextColor();
			mTextSize = profile.getTextSize();
			mTextFont = profile.getTextFont();
			mBackground = profile.getBackground(); 
			mTime = profile.getTime();
		}

		// The adapter is both the data source and the click listener, so the row positions used in
		// getView and onItemClick are the same constants.
		mList = (ListView) findViewById(R.id.list_text_detail);
		mAdapter = new Adapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mAdapter);

		findViewById(R.id.btOK).setOnClickListener(this);
		findViewById(R.id.btCancel).setOnClickListener(this);
		findViewById(R.id.btPrV).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btOK) {
			Intent data = new Intent();
			data.putExtra(TEXT, mText);
			data.putExtra(TEXT_COLOR, mTextColor);
			data.putExtra(ANIMATE, mAnimation);
			data.putExtra(CLICK, mClick);
			data.putExtra(BACKGROUND_LAYOUT, mBackground);
			data.putExtra(TEXT_FONT, mTextFont);
			data.putExtra(TEXT_SIZE, mTextSize);
			data.putExtra(TIME, mTime);
			setResult(RESULT_OK, data);
			finish();
		} else if (id == R.id.btCancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.btPrV) {
			// The btPrV button builds a throwaway App from the current fields, named after this
			// package, and opens it in TextUnlockActivity; mClick and mTime are not copied onto
			// it.
			App app = new App();
			app.Text = mText;
			app.TextColor = mTextColor;
			app.TextExtraInfo = mAnimation;
			app.TextFont = mTextFont;
			app.TextSize = mTextSize;
			app.Background = mBackground;
			app.setName(getPackageName());
			app.setPackage(getPackageName());
			TextUnlockActivity.startActivity(this, app, true);
			ToastUtil.showToast(this, R.string.exit_preview_mode, Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the text row (EDIT_TEXT) is handled; a cancel leaves mText as it
		// was, and TextScreenInputActivity never returns an empty text on OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case EDIT_TEXT:
				mText = data.getStringExtra(TextScreenInputActivity.TEXT);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Request code passed when the text row launches TextScreenInputActivity, matched in
	 * onActivityResult.
	 */
	private static final int EDIT_TEXT = 100;

	/**
	 * Fixed list of eight rows, one per setting; getItem returns null, so rows are identified only
	 * by position. Each getView call inflates a new row and ignores convertView.
	 */
	private class Adapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		
		/**
		 * getCount returns 8, which is POS_TIME + 1, so adding a row means changing both the
		 * constants and getCount.
		 */
		private final int POS_TEXT = 0;
		private final int POS_COLOR = 1;
		private final int POS_FONT = 2;
		private final int POS_SIZE = 3;
		private final int POS_BACKGROUND = 4;
		private final int POS_ANIMATION = 5;
		private final int POS_COUNT = 6;
		private final int POS_TIME = 7;

		@Override
		public int getCount() {
			return 8;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Positions outside 0..7 match no case and return null.
			View v = null;
			switch (position) {
			case POS_TEXT:
				v = getLayoutInflater().inflate(R.layout.item_text_details, null);
				((TextView) v.findViewById(R.id.text_title)).setText("Text");
				((TextView) v.findViewById(R.id.text_content)).setText(mText);
				break;
			case POS_COLOR:
				v = getLayoutInflater().inflate(R.layout.item_image_detail, null);
				((TextView) v.findViewById(R.id.text_title)).setText("Text color");
				// getColor may also overwrite mTextColor when it matches no palette color, so
				// drawing this row can change the value OK returns.
				Bitmap bm = getColor(mTextColor);
				((ImageView) v.findViewById(R.id.imageView1)).setImageBitmap(bm);
				break;
			case POS_FONT:
				v = getLayoutInflater().inflate(R.layout.item_text_details, null);
				((TextView) v.findViewById(R.id.text_title)).setText("Text font");
				((TextView) v.findViewById(R.id.text_content)).setText(getFont(mTextFont));
				break;
			case POS_SIZE:
				v = getLayoutInflater().inflate(R.layout.item_text_details, null);
				((TextView) v.findViewById(R.id.text_title)).setText("Text size");
				((TextView) v.findViewById(R.id.text_content)).setText("" + mTextSize);
				break;
			case POS_BACKGROUND:
				v = getLayoutInflater().inflate(R.layout.item_text_details, null);
				((TextView) v.findViewById(R.id.text_title)).setText("Background");
				((TextView) v.findViewById(R.id.text_content)).setText(getBackground(mBackground));
				break;
			case POS_ANIMATION:
				v = getLayoutInflater().inflate(R.layout.item_text_details, null);
				((TextView) v.findViewById(R.id.text_title)).setText("Text goes bottom-up");
				((TextView) v.findViewById(R.id.text_content)).setText(getText(mAnimation));
				break;
			case POS_COUNT:
				// lock when number of clicks
				v = getLayoutInflater().inflate(R.layout.item_text_details, null);
				((TextView) v.findViewById(R.id.text_title)).setText("Number of clicks");
				((TextView) v.findViewById(R.id.text_content)).setText("" + mClick);
				break;
			case POS_TIME:
				v = getLayoutInflater().inflate(R.layout.item_text_details, null);
				((TextView) v.findViewById(R.id.text_title)).setText("Available time");
				((TextView) v.findViewById(R.id.text_content)).setText(getTime(mTime));
				break;
			}
			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// view is the clicked row and position is matched against the POS_* constants.
			switch (position) {
			// Opens the text editor with the current text; the edited text comes back through
			// onActivityResult under EDIT_TEXT.
			case POS_TEXT:{
				Intent intent = new Intent(SetupTextScreenActivity.this, TextScreenInputActivity.class);
				intent.putExtra(TextScreenInputActivity.TEXT, mText);
				startActivityForResult(intent, EDIT_TEXT);
				break;
			}
			case POS_COLOR:{
				// The clicked row is captured so the listener can update its swatch directly
				// before the list redraws.
				final View v = view;
				ColorQuickAction.OnColorSelectedListener colorListener = new ColorQuickAction.OnColorSelectedListener() {
					
					@Override
					public void OnSelected(int drawable, int color) {
						((ImageView) v.findViewById(R.id.imageView1)).setImageResource(drawable);
						// The listener passes a color resource id, which is resolved to a color
						// value here so that getColor's comparisons can match it.
						mTextColor = getResources().getColor(color);
						notifyDataSetChanged();
					}
				};
				ColorQuickAction.showColorQuickAction(SetupTextScreenActivity.this, view.findViewById(R.id.imageView1), colorListener);
				break;
			}
			case POS_FONT:{
				// Labels and values are parallel arrays, and getFontIndex returns an index into
				// them (MONOSPACE 0, SANS 1, SERIF 2, NORMAL 3); the list row shows NORMAL as
				// "Default".
				String[] fonts = new String[]{ "Monospace", "Sans", "Serif", "Normal" };
				int[] values = new int[] { Shared.FONT.MONOSPACE, Shared.FONT.SANS, Shared.FONT.SERIF, Shared.FONT.NORMAL };
				int cur_id = getFontIndex(mTextFont);
				SingleChoiceDialog.OnChoiceChangedListener l = new SingleChoiceDialog.OnChoiceChangedListener() {

					@Override
					public void onChanged(int value) {
						mTextFont = value;
						notifyDataSetChanged();
					}
				};
				SingleChoiceDialog.showDialog(SetupTextScreenActivity.this, fonts, values, cur_id, l);
				break;
			}
			case POS_SIZE:{
				// getSizeIndex maps the current size to its slot here; 16 and any unlisted size
				// such as 15 preselect slot 2, the "16" entry.
				String[] sSize = new String[] { "12", "14", "16", "18", "20", "22", "24", "26", "28" };
				int[] values = new int[] { 12, 14, 16, 18, 20, 22, 24, 26, 28 };
				int cur_id = getSizeIndex(mTextSize);
				SingleChoiceDialog.OnChoiceChangedListener lr = new SingleChoiceDialog.OnChoiceChangedListener() {

					@Override
					public void onChanged(int value) {
						mTextSize = value;
						notifyDataSetChanged();
					}
				};
				SingleChoiceDialog.showDialog(SetupTextScreenActivity.this, sSize, values, cur_id, lr);
				break;
			}
			case POS_BACKGROUND:{	
				String[] background = new String[] { "Black", "White", "Use wallpaper", "Use theme background" };
				int[] bgValues = new int[] { Shared.BACKGROUND.BLACK, Shared.BACKGROUND.WHITE, Shared.BACKGROUND.USE_WP, Shared.BACKGROUND.USE_THEME_BG };
				// An unknown background preselects slot 0, "Black".
				int current = getBackgroundIndex(mBackground);
				SingleChoiceDialog.OnChoiceChangedListener lt = new SingleChoiceDialog.OnChoiceChangedListener() {

					@Override
					public void onChanged(int value) {
						mBackground = value;
						notifyDataSetChanged();
					}
				};
				SingleChoiceDialog.showDialog(SetupTextScreenActivity.this, background, bgValues, current, lt);
				break;
			}
			case POS_ANIMATION:{	
				YesNoDialog.OnOptionChangeListener optionListener = new YesNoDialog.OnOptionChangeListener() {

					@Override
					public void OnChange(int value) {
						mAnimation = value;
						notifyDataSetChanged();
					}
				};
				// The dialog starts from the current mAnimation, and the chosen value is stored as
				// it comes back.
				YesNoDialog.showDialog(SetupTextScreenActivity.this, optionListener, mAnimation);
				break;
			}
			case POS_COUNT:{
				// lock when number of clicks
				IntNumberInputDialog.OnNumberInputListener listener = new IntNumberInputDialog.OnNumberInputListener() {

					@Override
					public void onInput(String number) {
						try {
							// Any parsed integer is accepted here; the reset of values above 20 to
							// 3 happens only when loading stored data in onCreate.
							mClick = Integer.parseInt(number);
							notifyDataSetChanged();
						} catch (NumberFormatException ex) {
							DialogUtil.showMessage(SetupTextScreenActivity.this, "Error", getString(R.string.invalid_input_number));
						}
					}
				};
				new IntNumberInputDialog(SetupTextScreenActivity.this, "Number of clicks", getString(R.string.number_click_to_unlock_sum), mClick, listener).show();
				break;
			}
			case POS_TIME:{
				IntNumberInputDialog.OnNumberInputListener listener = new IntNumberInputDialog.OnNumberInputListener() {

					@Override
					public void onInput(String number) {
						try {
							int time = Integer.parseInt(number);
							
							// values below 2 other than -1 fall back to -1 (unused)
							if (time < 2 && time != -1) {
								time = -1;
								// The note is shown only when the reset changes mTime: with mTime
								// 30 and input 0, mTime becomes -1 and the note appears; with
								// mTime already -1, nothing is shown.
								if (mTime != time) {
									mTime = time;
									DialogUtil.showMessage(SetupTextScreenActivity.this, "Note", getString(R.string.unvalid_time));
									notifyDataSetChanged();
								}
							} else if (mTime != time) {
									mTime = time;
									notifyDataSetChanged();
							}
							
						
						} catch (NumberFormatException ex) {
							DialogUtil.showMessage(SetupTextScreenActivity.this, "Error", getString(R.string.invalid_input_number));
						}
					}
				};
				new IntNumberInputDialog(SetupTextScreenActivity.this, "Available time", getString(R.string.available_time_sumary), mTime, listener).show();
				break;
			}
			}
		}

		/**
		 * Compares the value with each resolved palette color and returns the matching swatch. Any
		 * other value falls back to the light green swatch and rewrites mTextColor to match.
		 */
		private Bitmap getColor(int color) {
			Bitmap bitmap;
			if (color == getResources().getColor(R.color.aqua)) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.color_aqua);
			} else if (color == getResources().getColor(R.color.blue)) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.color_blue);
			} else if (color == getResources().getColor(R.color.fuchsia)) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.color_fuchsia);
			} else if (color == getResources().getColor(R.color.light_green)) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.color_green);
			} else if (color == getResources().getColor(R.color.orange)) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.color_orange);
			} else if (color == getResources().getColor(R.color.purple)) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.color_violet);
			} else if (color == getResources().getColor(R.color.red)) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.color_red);
			} else if (color == getResources().getColor(R.color.yellow)) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.color_yellow);
			} else if (color == getResources().getColor(R.color.black)) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.color_black);
			} else if (color == getResources().getColor(R.color.gray)) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.color_gray);
			} else if (color == getResources().getColor(R.color.white)) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.color_white);
			} else {
				mTextColor = getResources()
						.getColor(R.color.light_green);
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.color_green);
			}
			return bitmap;
		}

		private String getText(int text) {
			// Only 1 reads as YES; 0, 2 or any other value reads as NO.
			return text == 1? "YES" : "NO";
		}
		
		/**
		 * Maps a font constant to its row label; an unknown constant is reset to MONOSPACE in
		 * mTextFont as a side effect of drawing the row.
		 */
		private String getFont(int font) {
			String s;
			switch (font) {
			case Shared.FONT.MONOSPACE:
				s = "Monospace"; // default
				break;
			case Shared.FONT.SANS:
				s = "Sans";
				break;	
			case Shared.FONT.NORMAL:
				s = "Default";
				break;
			case Shared.FONT.SERIF:
				s = "Serif";
				break;
			default:
				mTextFont = Shared.FONT.MONOSPACE;
				s = "Monospace";
				break;
			}
			return s;
		}

		/**
		 * Switches on mTextFont (the same value the caller passes) and returns that font's slot in
		 * the fonts array built in onItemClick, resetting unknown fonts to MONOSPACE.
		 */
		private int getFontIndex(int font) {
			int res = 0;
			switch (mTextFont) {
			case Shared.FONT.MONOSPACE:
				res = 0; // default
				break;
			case Shared.FONT.SANS:
				res = 1;
				break;	
			case Shared.FONT.NORMAL:
				res = 3;
				break;
			case Shared.FONT.SERIF:
				res = 2;
				break;
			default:
				mTextFont = Shared.FONT.MONOSPACE;
				res = 0;
				break;
			}
			return res;
		}
		
		private String getBackground(int bg){
			String res;
			switch (bg) {
			case Shared.BACKGROUND.BLACK:
				res = "Black";
				break;
			case Shared.BACKGROUND.WHITE:
				res = "White";
				break;
			case Shared.BACKGROUND.USE_WP:
				res = "Use wallpaper";
				break;
			case Shared.BACKGROUND.USE_THEME_BG:
				res = "Use theme background";
				break;
			default:
				// An unknown background is reset to BLACK when its row is drawn.
				mBackground = Shared.BACKGROUND.BLACK;
				res = "Black";
				break;
			}
			return res;
		}
		
		/**
		 * Has no default case, so an unknown background gives index 0 without changing
		 * mBackground; getBackground resets it when the row is drawn.
		 */
		private int getBackgroundIndex(int bg) {
			int res = 0;
			switch (bg) {
			case Shared.BACKGROUND.BLACK:
				res = 0;
				break;
			case Shared.BACKGROUND.WHITE:
				res = 1;
				break;
			case Shared.BACKGROUND.USE_WP:
				res = 2;
				break;
			case Shared.BACKGROUND.USE_THEME_BG:
				res = 3;
				break;
			}
			return res;
		}
		
		private int getSizeIndex(int size) {
			// The default 2 is the "16" slot, which is why 16 has no case of its own.
			int res = 2;
			switch (size) {
			case 12:
				res = 0;
				break;
			case 14:
				res = 1;
				break;
			case 18:
				res = 3;
				break;
			case 20:
				res = 4;
				break;
			case 22:
				res = 5;
				break;
			case 24:
				res = 6;
				break;
			case 26:
				res = 7;
				break;
			case 28:
				res = 8;
				break;
			}
			return res;
		}
		
		private String getTime(int time) {
			// Any value below 2, such as -1 or 0, reads as "Unused"; 45 reads as "45s".
			if (time < 2) {
				return "Unused";
			}
			return (time + "s");
		}
	}
}
