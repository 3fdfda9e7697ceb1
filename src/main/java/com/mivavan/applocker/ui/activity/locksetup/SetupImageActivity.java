/*
 * Edits the settings of an image lock: the image source, path and package, the number of clicks
 * and the available time. The starting values come from a Profile extra, or from the stored locker
 * lock info when there is none. A three-row list adapter shows these fields and opens their
 * editors: a popup that picks from built-in images or the system gallery, and number dialogs for
 * clicks and time. Picker results come back through onActivityResult into the same fields, and
 * notifyDataSetChanged redraws the rows. OK returns all five values as extras, Cancel returns
 * RESULT_CANCELED, and Preview opens the image unlock screen with the current image.
 */
package com.mivavan.applocker.ui.activity.locksetup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.theme.AppLockerThemeManager;
import com.mivavan.applocker.ui.activity.ImagePickerActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.ImageUnlockActivity;
import com.mivavan.applocker.ui.dialog.IntNumberInputDialog;
import com.mivavan.applocker.ui.dialog.IntNumberInputDialog.OnNumberInputListener;
import com.mivavan.applocker.utils.BitmapUtil;
import com.mivavan.applocker.utils.DialogUtil;
import com.mivavan.applocker.utils.ToastUtil;
import com.mivavan.common.quickactions.AdvancedQuickAction;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

public class SetupImageActivity extends Activity implements OnClickListener {
  private Adapter mAdapter;

  /**
   * getView only draws an image when this is App.IMAGE_SRC_BUILDIN or App.IMAGE_SRC_GALLERY; any
   * other value leaves the image row empty.
   */
  private int mImageType;
  private String mImagePath;
  private String mPackage;
  private int mClick;
  /**
   * getTime shows values below 2 as "Unused", and the time dialog turns such input into -1.
   */
  private int mTime;

  /**
   * Extra keys under which the OK button returns the edited values; callers must read them back
   * with these same constants.
   */
  public static final String IMAGE_TYPE = "IMAGE_TYPE";
  public static final String IMAGE_PATH = "IMAGE_PATH";
  public static final String IMAGE_PKG = "IMAGE_PKG";
  public static final String CLICK = "CLICK";
  public static final String TIME = "TIME";

  /**
   * Request codes that let onActivityResult tell the built-in picker result apart from the gallery
   * result.
   */
  public static final int ACTIVITY_IMAGE_PICKER = 101;
  public static final int ACTIVITY_IMAGE_PICKER_GALLERY = 102;

  private ListView mList;

  private AdvancedQuickAction mImageOptionsWindow;

  /**
   * The profile goes under the "PROFILE" key that onCreate reads; a null profile makes onCreate
   * fall back to the stored locker lock info.
   */
  public static void showActivity(Activity caller, Profile profile, int requestCode) {
    Intent it = new Intent(caller, SetupImageActivity.class);
    it.putExtra("PROFILE", profile);

    caller.startActivityForResult(it, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LocaleUtil.setLocale(this);

    setContentView(R.layout.setup_image_screen_layout);
    Profile profile = getIntent().getParcelableExtra("PROFILE");
    if (profile != null) {
      mImageType = profile.getImageExtraInfo();
      mImagePath = profile.getImagePath();
      mPackage = profile.getImagePackage();
      mClick = profile.getTouchScreenAmount();
      mTime = profile.getTime();
    }
    else {
      // Without a profile, the values come from the global lock settings, and the click count is
      // parsed from the LockContent text.
      App lockerLockInfo = AppConfiguration.getInstance(getApplicationContext()).getLockerLockInfo();
      mImagePath = lockerLockInfo.ImagePath;
      mImageType = lockerLockInfo.ImageExtraInfo;
      // fall back to 3 clicks when the stored value is unusable
      try {
        // For example, a LockContent of "5" gives 5 and "abc" gives 3, while "25" parses but is
        // reset to 3 by the cap below.
        mClick = Integer.parseInt(lockerLockInfo.LockContent);
      }
      catch (NumberFormatException e) {
        mClick = 3;
      }
      if (mClick > 20) mClick = 3;
      mPackage = lockerLockInfo.ImagePkg;

      mTime = lockerLockInfo.Time;
    }

    mAdapter = new Adapter();

    mList = (ListView) findViewById(R.id.list_image_detail);
    // The adapter is also the item click listener, so the same row position constants drive both
    // drawing and editing.
    mList.setOnItemClickListener(mAdapter);
    mList.setAdapter(mAdapter);

    this.findViewById(R.id.btOK).setOnClickListener(this);
    this.findViewById(R.id.btCancel).setOnClickListener(this);
    findViewById(R.id.btPrV).setOnClickListener(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled picker leaves every field as it was.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
      case ACTIVITY_IMAGE_PICKER:
        // The built-in picker returns an asset path along with the package whose assets hold it;
        // getView uses both to load the bitmap.
        String path = data.getStringExtra(ImagePickerActivity.SELECTED_IMAGE);
        mPackage = data.getStringExtra(ImagePickerActivity.SELECTED_PKG);
        mImageType = App.IMAGE_SRC_BUILDIN;
        mImagePath = path;
        mAdapter.notifyDataSetChanged();
        break;
      case ACTIVITY_IMAGE_PICKER_GALLERY:
        // A gallery pick keeps the earlier mPackage and stores a file path resolved through
        // MediaStore.
        Uri selectedImage = data.getData();
        mImageType = App.IMAGE_SRC_GALLERY;
        mImagePath = getRealPathFromURI(selectedImage);
        mAdapter.notifyDataSetChanged();
        break;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Queries the DATA column for the URI and returns the first row's value, or null when the cursor
   * is null or empty; a null path makes the gallery row show no bitmap.
   */
  public String getRealPathFromURI(Uri contentUri) {
    String[] proj = { MediaStore.Images.Media.DATA };
    // managedQuery lets the activity manage the cursor's lifecycle, so it is not closed here.
    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
    if (cursor != null && cursor.moveToFirst()) {
      return cursor.getString(0);
    }
    else
      return null;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btPrV) {
      // The preview gets only the image fields; the click count and time are not passed.
      App info = new App();
      info.ImageExtraInfo = mImageType;
      info.ImagePath = mImagePath;
      info.ImagePkg = mPackage;
      ImageUnlockActivity.startActivity(this, info, true);
      ToastUtil.showToast(this, R.string.exit_preview_mode, Toast.LENGTH_SHORT);
    }
    else if (id == R.id.btOK) {
      // The result carries all five fields, whether or not the user changed them.
      Intent it = new Intent();
      it.putExtra(CLICK, mClick);
      it.putExtra(IMAGE_PATH, mImagePath);
      it.putExtra(IMAGE_PKG, mPackage);
      it.putExtra(IMAGE_TYPE, mImageType);
      it.putExtra(TIME, mTime);

      setResult(RESULT_OK, it);
      finish();
    }
    else if (id == R.id.btCancel) {
      // Cancel sends no data, so the caller keeps its previous settings.
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  /**
   * Builds the source-choice popup once and reuses it; the inner listeners can dismiss
   * mImageOptionsWindow because it is assigned before the popup can be shown.
   */
  private AdvancedQuickAction getImageOptionsWindow() {
    if (mImageOptionsWindow == null) {
      ViewGroup content = (ViewGroup) getLayoutInflater().inflate(R.layout.image_options_layout, null);
      content.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          ImagePickerActivity.startActivity(SetupImageActivity.this, ImagePickerActivity.SOURCE_TYPE_BUILD_IN, ACTIVITY_IMAGE_PICKER);
          mImageOptionsWindow.dismiss();
        }
      });
      content.findViewById(R.id.button2).setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
          // The gallery returns the chosen image as a content URI in data.getData(), which
          // onActivityResult turns into a file path.
          photoPickerIntent.setType("image/*");
          startActivityForResult(photoPickerIntent, ACTIVITY_IMAGE_PICKER_GALLERY);
          mImageOptionsWindow.dismiss();
        }
      });
      mImageOptionsWindow = new AdvancedQuickAction(this, content);
    }
    return mImageOptionsWindow;
  }

  private class Adapter extends BaseAdapter implements OnItemClickListener {
    /**
     * Row positions shared by getView and onItemClick; getCount returns 3 to match them.
     */
    private final int POS_IMAGE = 0;
    private final int POS_CLICK = 1;
    private final int POS_TIME = 2;

    @Override
    public int getCount() {
      return 3;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
      View item = null;
      switch (position) {
      case POS_IMAGE:
        ImageView iv;
        item = getLayoutInflater().inflate(R.layout.item_large_image_detail, null);
        TextView title = (TextView) item.findViewById(R.id.text_title);
        title.setText("Image");
        iv = (ImageView) item.findViewById(R.id.imageView1);
        try {
          if (mImageType == App.IMAGE_SRC_BUILDIN) {
            // With a theme in use and a known package, the asset is read through that package's
            // context; otherwise it comes from this app's own assets.
            if (!TextUtils.isEmpty(mPackage) && AppLockerThemeManager.getInstance(getApplicationContext()).isUsingTheme()) {
              Context c = getApplicationContext().createPackageContext(mPackage, Context.CONTEXT_IGNORE_SECURITY);
              iv.setImageBitmap(BitmapUtil.fromAssets(c.getAssets(), mImagePath));
            }
            else {
              iv.setImageBitmap(BitmapUtil.fromAssets(getAssets(), mImagePath));
            }
          }
          else if (mImageType == App.IMAGE_SRC_GALLERY) {
            BitmapFactory.Options options = new Options();
            // A sample size of 2 decodes at half the width and half the height, so a 2000x1500
            // photo becomes 1000x750, a quarter of the pixels.
            options.inSampleSize = 2;
            iv.setImageBitmap(mImagePath == null ? null : BitmapFactory.decodeFile(mImagePath, options));
          }
        }
        catch (Throwable e) {
        }
        break;
      case POS_CLICK:
        item = getLayoutInflater().inflate(R.layout.item_text_details, null);
        title = (TextView) item.findViewById(R.id.text_title);
        title.setText("Number of clicks");
        ((TextView) item.findViewById(R.id.text_content)).setText(mClick + "");
        break;
      case POS_TIME:
        item = getLayoutInflater().inflate(R.layout.item_text_details, null);
        title = (TextView) item.findViewById(R.id.text_title);
        title.setText("Available time");
        ((TextView) item.findViewById(R.id.text_content)).setText(getTime(mTime));
        break;
      }
      return item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
      switch (position) {
      case POS_IMAGE:
        getImageOptionsWindow().show(view);
        break;
      case POS_CLICK:
        OnNumberInputListener cl = new OnNumberInputListener() {

          @Override
          public void onInput(String result) {
            try {
              // Any whole number is accepted here, including zero or negative values, and the row
              // then shows it as entered.
              mClick = Integer.parseInt(result);
              notifyDataSetChanged();
            }
            catch (NumberFormatException e) {
              DialogUtil.showMessage(SetupImageActivity.this, "Error", getString(R.string.invalid_input_number));
            }
          }
        };
        (new IntNumberInputDialog(SetupImageActivity.this, "Number of clicks", getString(R.string.number_click_to_unlock_sum), mClick, cl)).show();
        break;
      case POS_TIME:
        OnNumberInputListener tl = new OnNumberInputListener() {

          @Override
          public void onInput(String result) {
            try {
              int num = Integer.parseInt(result);
              // For example, input 0, 1 or -5 becomes -1, and the note appears only if mTime
              // actually changed; input -1 is kept; input 10 is stored and shown as "10s".
              if (num < 2 && num != -1) {
                num = -1;
                if (mTime != num) {
                  mTime = num;
                  DialogUtil.showMessage(SetupImageActivity.this, "Note", getString(R.string.unvalid_time));
                  notifyDataSetChanged();
                }
              }
              else if (mTime != num) {
                mTime = num;
                notifyDataSetChanged();
              }
            }
            catch (NumberFormatException e) {
              DialogUtil.showMessage(SetupImageActivity.this, "Error", getString(R.string.invalid_input_number));
            }
          }
        };
        (new IntNumberInputDialog(SetupImageActivity.this, "Available time", getString(R.string.available_time_sumary), mTime, tl)).show();
        break;
      default:
        break;
      }
    }

    private String getTime(int time) {
      // Values below 2, including the -1 sentinel, read as "Unused"; for example, 30 reads as
      // "30s".
      return time < 2 ? "Unused" : time + "s";
    }
  }
}
