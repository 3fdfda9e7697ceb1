/*
 * Lets the user pick an image and returns its asset path and owning package to the calling
 * activity. A caller starts it through startActivity with a source type. For the built-in type,
 * onCreate hides the search pane and runs LoadIconTask, which lists entries starting with "image"
 * in the images asset folder of this app and, when a theme is in use, of the theme package. Each
 * ImageDetail found goes to the UI thread, is appended to mData and is shown by ImageAdapter in
 * the Gallery. Tapping an item sets RESULT_OK with its path and package, then finishes.
 */
package com.mivavan.applocker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivavan.applocker.engine.model.ImageDetail;
import com.mivavan.applocker.theme.AppLockerThemeManager;
import com.mivavan.applocker.ui.adapter.ArrayAdapter;
import com.mivavan.applocker.utils.BitmapUtil;
import com.mivavan.common.utils.LocaleUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.dalritro.ad.R;

public class ImagePickerActivity extends Activity implements View.OnClickListener {
	private Gallery mGallery;
	private Button mButtonSearch;
	private ImageAdapter mAdapter;
	
	/**
	 * Intent extra key for the source type; onCreate reads it and falls back to the built-in type
	 * when it is absent.
	 */
	public static String SOURCE_TYPE = "type";
	
	/**
	 * Result extra keys: the chosen image as a path under the images folder, and the package whose
	 * assets hold it.
	 */
	public static String SELECTED_IMAGE = "_i";
	public static String SELECTED_PKG = "_p";
	
	public static int SOURCE_TYPE_BUILD_IN = 2;
	public static int SOURCE_TYPE_ICONFINDER = 3;
	
	private ArrayList<ImageDetail> mData;
	private EditText mEditSearchTerm;
	private ProgressBar mProgress;
	private TextView mTitle;
	private int mSourceType;
	/**
	 * Asset folder that is listed for images and prefixed to every path the adapter loads and the
	 * result returns.
	 */
	private static final String IMAGE_SRC = "images";
	
	/**
	 * The picked image reaches the caller's onActivityResult under requestCode, carrying the
	 * SELECTED_IMAGE and SELECTED_PKG extras.
	 */
	public static void startActivity(Activity caller, int sourceType, int requestCode) {
		Intent picker = new Intent(caller, ImagePickerActivity.class);
		picker.putExtra(SOURCE_TYPE, sourceType);
		caller.startActivityForResult(picker, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is applied before setContentView so that the inflated layout uses its
		// strings.
		LocaleUtil.setLocale(this);
		setContentView(R.layout.activity_image_picker);
		
		mTitle = (TextView) findViewById(R.id.textview_title);
		
		mGallery = (Gallery) findViewById(R.id.gallery1);
		mButtonSearch = (Button) findViewById(R.id.button_search);
		mButtonSearch.setOnClickListener(this);
		mProgress = (ProgressBar) findViewById(R.id.progressBar1);
		
		mData = new ArrayList<ImageDetail>();
		// The adapter wraps the same list that LoadIconTask appends to, so notifyDataSetChanged
		// after each add shows new entries.
		mAdapter = new ImageAdapter(this, mData);
		
		mGallery.setAdapter(mAdapter);
		mEditSearchTerm = (EditText) findViewById(R.id.edittext_search);
		mEditSearchTerm.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:
						// Only a non-empty term starts a task, but ENTER and DPAD_CENTER key-downs
						// are reported as handled either way.
						if (!TextUtils.isEmpty(mEditSearchTerm.getText().toString()))
							new LoadIconTask().execute(new Boolean[0]);
						handled = true;
					default:
						break;
					}
				}
				return handled;
			}
		});
		
		mSourceType = getIntent().getIntExtra(SOURCE_TYPE, SOURCE_TYPE_BUILD_IN);
		
		// Only the built-in source loads at once; any other type waits for a search from Enter or
		// the button.
		if (mSourceType == SOURCE_TYPE_BUILD_IN) {
			mTitle.setText(R.string.buildin_image_screen);
			findViewById(R.id.pane_search).setVisibility(View.GONE);
			new LoadIconTask().execute(new Boolean[0]);
		}
		
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				ImageDetail item = mData.get(pos);
				
				Intent data = new Intent();
				// The path is rebuilt with the folder prefix, e.g. "image3.png" becomes
				// "images/image3.png"; the package tells the caller whose assets to read it from.
				data.putExtra(SELECTED_IMAGE, IMAGE_SRC + File.separator + item.imagePath);
				data.putExtra(SELECTED_PKG, item.packageName);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v == mButtonSearch) {
			if (!TextUtils.isEmpty(mEditSearchTerm.getText().toString()))
				new LoadIconTask().execute(new Boolean[0]);
		}
	}
	
	public class ImageAdapter extends ArrayAdapter<ImageDetail> {
		private LayoutInflater mInflater;
		public ImageAdapter(Context context, ArrayList<ImageDetail> objects) {
			super(context, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// A recycled view is reused as it is; only a null view is inflated.
			if (v == null) {
				v = mInflater.inflate(R.layout.image_item, null);
			}
			// Bitmaps are decoded on every bind and only for the built-in source; for other
			// sources the view is returned without an image.
			if (mSourceType == SOURCE_TYPE_BUILD_IN) {
				try {
					ImageDetail item = getItem(position);
					Bitmap img = null;
					// An empty package means the file lives in this app's assets; otherwise it is
					// read through a context created for the theme package.
					if (TextUtils.isEmpty(item.packageName))
						img = BitmapUtil.fromAssets(getAssets(), IMAGE_SRC + File.separator + item.imagePath);
					else {
						Context context = getApplicationContext().createPackageContext(item.packageName, Context.CONTEXT_IGNORE_SECURITY);
						img = BitmapUtil.fromAssets(context.getAssets(), IMAGE_SRC + File.separator + item.imagePath);
					}
					((ImageView) v).setImageBitmap(img);
				} catch (Throwable e) {
				}
			}
			
			return v;
		}
		
	};
	
	/**
	 * Finds the images in the background and publishes each one; the UI thread adds it to mData,
	 * so the gallery refreshes as entries arrive. Search controls stay disabled until loading ends.
	 */
	class LoadIconTask extends AsyncTask<Boolean, ImageDetail, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Search stays disabled while the task runs, so a second search cannot start alongside
			// it.
			mButtonSearch.setEnabled(false);
			mEditSearchTerm.setEnabled(false);
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mButtonSearch.setEnabled(true);
			mEditSearchTerm.setEnabled(true);
			mProgress.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			// App images are published first and theme images after them, so theme entries follow
			// in the gallery.
			if (mSourceType == SOURCE_TYPE_BUILD_IN) {
				loadBuildIn();
				AppLockerThemeManager atm = AppLockerThemeManager.getInstance(getApplicationContext());
				
				if (atm.isUsingTheme())
					loadImagesFromTheme(getApplicationContext(), AppLockerThemeManager.getInstance(getApplicationContext()).getChosenThemePackageName());
			} else if (mSourceType == SOURCE_TYPE_ICONFINDER ) {
				loadIconFinder();
			}
			
			return null;
		}

		private void loadIconFinder() {
			
		}
		
		@Override
		protected void onProgressUpdate(ImageDetail... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread, so mData only changes there; each publishProgress call passes
			// one item, hence values[0].
			mData.add(values[0]);
			mAdapter.notifyDataSetChanged();
		}

		private void loadBuildIn() {
			Context context = getApplicationContext();
			AssetManager assets = context.getAssets();

			try {
				// Only names directly under the folder that start with "image" are published;
				// other entries are skipped.
				String[] list = assets.list(IMAGE_SRC);
				int count_files = list.length;
				for (int i = 0; i < count_files; i++) {
					String item = list[i];
					if (item != null && item.startsWith("image")) {
						ImageDetail idl = new ImageDetail();
						idl.imagePath = item;
						publishProgress(idl);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		private void loadImagesFromTheme(Context c, String pkg) {
			try {
				// A context for the theme package gives access to its assets; if the package is
				// not found, only the app's own images are shown.
				Context context = c.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
				String[] list = context.getAssets().list(IMAGE_SRC);
				
				for (int i = 0 ; i < list.length; i ++) {
					String item = list[i];
					if (item != null && item.startsWith("image")) {
						ImageDetail idl = new ImageDetail();
						// Setting the package marks the entry as theme-owned, so the adapter and
						// the caller read it from that package.
						idl.packageName = pkg;
						idl.imagePath = item;
						publishProgress(idl);
					}
				}
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
