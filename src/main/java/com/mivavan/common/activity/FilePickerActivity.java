/*
 * Lets the user browse the file system in a list and returns the chosen absolute path to the
 * caller under EXTRA_SELECTED_FILE with RESULT_OK. Browsing starts at external storage, or at "/"
 * when none is reported, or at the last folder visited when the caller asks for that. In file
 * mode, tapping a file returns it. In folder mode, files are hidden and the pick button returns
 * the folder currently shown. getDir rebuilds the list for each folder, puts the parent folder at
 * row 0 except at the root, and records the folder as current and as last visited.
 */
package com.mivavan.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.common.R;
import com.mivavan.common.dialog.Toast;
import com.mivavan.common.pref.MCStringPreference;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Only ACTION_PICK_FOLDER is tested in onCreate; any other or missing action means file mode.
     */
    public static String ACTION_PICK_FOLDER = "com.mivavan.common.action.PICK_FOLDER";
    public static String ACTION_PICK_FILE = "com.mivavan.common.action.PICK_FILE";
    /**
     * Read only when the launching intent has no action.
     */
    public static String EXTRA_CMD = "com.mivavan.common.cmd";
    /**
     * A regular expression that must match the whole name (Pattern.matches), so ".*\\.txt" accepts
     * "a.txt" but not "a.txt.bak". It is tested against folders as well as files.
     */
    public static String EXTRA_FILE_FILTER = "com.mivavan.common.filter";
    public static String EXTRA_USE_LAST_FOLDER = "com.mivavan.common.use_last_folder";
    public static String EXTRA_SELECTED_FILE = "com.mivavan.common.selectedfile";

    private static String ROOT = "/";
    ListView list;
    private File mCurrentDir;
    /**
     * Rows in list order. onItemClick indexes this list by position, so it must stay in step with
     * the adapter.
     */
    private ArrayList<File> item = null;
    Button picker = null;
    private boolean pickFolder = false;
    private String fileFilter = null;
    private boolean useLastBrowseFolder = false;
    /**
     * Keyed by this class name. It is written each time a folder is shown and read only when
     * useLastBrowseFolder is set.
     */
    private MCStringPreference lastBrowseFolder;

    /**
     * The shorter overloads default filter to null, meaning no filtering, and useLastFolder to
     * false. The result arrives in the caller's onActivityResult with requestCode.
     */
    public static void startFilePickerActivityForResult(Activity activity, int requestCode, boolean pickFolder, String filter, boolean useLastFolder) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.setAction(pickFolder ? ACTION_PICK_FOLDER : ACTION_PICK_FILE);
        intent.putExtra(EXTRA_FILE_FILTER, filter);
        intent.putExtra(EXTRA_USE_LAST_FOLDER, useLastFolder);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFilePickerActivityForResult(Activity activity, int requestCode, boolean pickFolder, String filter) {
        startFilePickerActivityForResult(activity, requestCode, pickFolder, filter, false);
    }

    public static void startFilePickerActivityForResult(Activity activity, int requestCode, boolean pickFolder) {
        startFilePickerActivityForResult(activity, requestCode, pickFolder, null, false);
    }

    public static void startFilePickerActivityForResult(Activity activity, int requestCode, boolean pickFolder, boolean useLastFolder) {
        startFilePickerActivityForResult(activity, requestCode, pickFolder, null, useLastFolder);
    }

    /**
     * True when row 0 of item is the parent folder, which the adapter then labels as go-to-parent.
     */
    private boolean hasParent = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker_activity);

        Intent i = getIntent();

        if (i != null) {
            String action = i.getAction();
            if (action == null) {
                action = i.getStringExtra(EXTRA_CMD);
            }
            if (ACTION_PICK_FOLDER.equals(action)) {
                pickFolder = true;
            }
            fileFilter = i.getStringExtra(EXTRA_FILE_FILTER);
            useLastBrowseFolder = i.getBooleanExtra(EXTRA_USE_LAST_FOLDER, false);
        }

        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);

        picker = (Button) findViewById(R.id.button_pick);
        picker.setOnClickListener(this);
        // The pick button exists only in folder mode; in file mode a result comes only from
        // tapping a file.
        picker.setVisibility(pickFolder ? View.VISIBLE : View.GONE);

        lastBrowseFolder = new MCStringPreference(this, FilePickerActivity.class.getName() + ".last_folder");
        String dir = "/";
        // Falls back to "/" when no external storage directory is reported.
        File file = Environment.getExternalStorageDirectory();
        if (file != null) {
            dir = file.getAbsolutePath();
        }
        if (useLastBrowseFolder) {
            dir = lastBrowseFolder.getValue(dir);
        }

        // If the starting path is not a directory, a toast is shown and mCurrentDir stays null.
        getDir(new File(dir));
    }

    private void getDir(File f) {
        item = new ArrayList<File>();

        if (f.isDirectory()) {
            FileFilter fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Folder mode drops files before the filter is tested.
                    if (pickFolder && pathname.isFile()) {
                        return false;
                    }
                    // A null or empty filter accepts every entry.
                    if (TextUtils.isEmpty(FilePickerActivity.this.fileFilter) || Pattern.matches(FilePickerActivity.this.fileFilter, pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            };
            File[] files = f.listFiles(fileFilter);
            // null for a folder that cannot be read: it shows empty
            if (files == null) {
                files = new File[0];
            }
            // Folders come first, then entries sort by name with String.compareTo, which is
            // case-sensitive, so "Zeta" sorts before "alpha".
            Arrays.sort(files, new FileComparator());

            // At "/" there is no parent row, so the entries start at index 0.
            if (!ROOT.equals(f.getAbsolutePath())) {
                item.add(f.getParentFile());
                hasParent = true;
            } else {
                hasParent = false;
            }

            for (int i = 0; i < files.length; i++) {
                item.add(files[i]);
            }
            setTitle(f.getPath());

            list.setAdapter(new FileAdapter(this, item, hasParent));
            mCurrentDir = f;
            // Saved on each navigation, so a later launch with useLastFolder reopens here.
            lastBrowseFolder.setValue(mCurrentDir.getAbsolutePath());
        } else {
            Toast.showToast(this, R.string.cannot_load_folder_content);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This only fires in folder mode, because the button is hidden otherwise. It does nothing
        // while no folder could be shown.
        if (id == R.id.button_pick && mCurrentDir != null) {// pick folder
            finishWithResult(mCurrentDir);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        File f = item.get(position);
        // The parent row is a directory too, so tapping it navigates up through this same path.
        if (f.isDirectory()) {
            getDir(f);
        } else {
            finishWithResult(f);
        }
    }

    private void finishWithResult(File f) {
        Intent result = new Intent();
        result.putExtra(EXTRA_SELECTED_FILE, f.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }

    private class FileAdapter extends ArrayAdapter<File> {

        ArrayList<File> directoryEntries;
        Context mContext;
        boolean hasParent;

        public FileAdapter(Context context,
                ArrayList<File> directoryEntries, boolean hasParent) {
            super(context, R.layout.file_picker_item, directoryEntries);
            this.directoryEntries = directoryEntries;
            mContext = context;
            this.hasParent = hasParent;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.file_picker_item,
                        parent, false);
            }
            // The root view of the item layout must be a TextView for this cast.
            TextView textView = (TextView) convertView;

            File f = directoryEntries.get(position);

            // Anything that is not a plain file, including the parent row, gets the folder icon.
            if (f.isFile()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file, 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder, 0, 0, 0);
            }
            if (position == 0 && hasParent) {
                textView.setText(R.string.go_to_parent);
            } else {
                textView.setText(f.getName());
            }
            return convertView;
        }
    }

    /**
     * Sorting key for listings: directories before files, with ties broken by name.
     */
    class FileComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            if (!f1.isDirectory() && f2.isDirectory()) {
                return 1;
            } else if (f1.isDirectory() && !f2.isDirectory()) {
                return -1;
            } else {
                return f1.getName().compareTo(f2.getName());
            }
        }
    }

}
