/*
 * Edits the two settings of the force-close lock: the number of clicks and the available time in
 * seconds. Starting values come from the Profile extra or, without one, from the locker's stored
 * lock info. The inner Adapter shows both values as list rows. A tap on a row opens a number
 * dialog whose listener writes mClick or mTime and refreshes the list. OK returns both values
 * under CLICK and TIME with RESULT_OK, and Cancel returns RESULT_CANCELED.
 */
package com.mivavan.applocker.ui.activity.locksetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.ui.dialog.IntNumberInputDialog;
import com.mivavan.applocker.utils.DialogUtil;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

public class SetupForceCloseActivity extends Activity implements View.OnClickListener {
    public static final String CLICK = "CLICK";
    public static final String TIME = "TIME";

    /**
     * Click count shown in the first row and returned under CLICK.
     */
    private int mClick;
    /**
     * Available time in seconds; values below 2 display as "Unused", and the time dialog stores -1
     * for them.
     */
    private int mTime;

    public static void showActivity(Activity caller, Profile inputProfile, int requestCode) {
        Intent intent = new Intent(caller, SetupForceCloseActivity.class);
        intent.putExtra("PROFILE", inputProfile);
        caller.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.setLocale(this);
        setContentView(R.layout.setup_force_close_layout);

        Profile inputProfile = getIntent().getParcelableExtra("PROFILE");
        if (inputProfile != null) {
            mClick = inputProfile.getTouchScreenAmount();
            mTime = inputProfile.getTime();
        } else {
            // Without a profile, the click count is parsed from the stored LockContent string. For
            // example, "5" gives 5, while "abc" or "25" falls back to 3, because non-numbers and
            // values above 20 are replaced.
            App app = AppConfiguration.getInstance(getApplicationContext()).getLockerLockInfo();
            try {
                mClick = Integer.parseInt(app.LockContent);
            } catch (NumberFormatException ex) {
                mClick = 3;
            }
            if (mClick > 20) {
                mClick = 3;
            }
            mTime = app.Time;
        }

        // One object both draws the two rows and handles their clicks, so both read and write the
        // activity's fields directly.
        Adapter adapter = new Adapter();
        ListView listDetail = (ListView) findViewById(R.id.list_fc_detail);
        listDetail.setAdapter(adapter);
        listDetail.setOnItemClickListener(adapter);

        findViewById(R.id.btOK).setOnClickListener(this);
        findViewById(R.id.btCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btOK) {
            // Both values are returned whether or not they were edited, so an untouched screen
            // hands back its starting values.
            Intent data = new Intent();
            data.putExtra(CLICK, mClick);
            data.putExtra(TIME, mTime);
            setResult(RESULT_OK, data);
            finish();
        } else if (id == R.id.btCancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * A fixed two-row list keyed by position. Items and ids are not used, and each getView
     * inflates a new row showing the current field value.
     */
    private class Adapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final int POS_CLICK = 0;
        private final int POS_TIME = 1;

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * For example, 1 or -1 gives "Unused" and 30 gives "30s".
         */
        private String getTime(int time) {
            return time < 2 ? "Unused" : time + "s";
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            switch (position) {
                case POS_CLICK:
                    view = getLayoutInflater().inflate(R.layout.item_text_details, null);
                    ((TextView) view.findViewById(R.id.text_title)).setText("Number of clicks");
                    ((TextView) view.findViewById(R.id.text_content)).setText(""
                            + mClick);
                    break;
                case POS_TIME:
                    view = getLayoutInflater().inflate(R.layout.item_text_details, null);
                    ((TextView) view.findViewById(R.id.text_title)).setText("Available time");
                    ((TextView) view.findViewById(R.id.text_content)).setText(getTime(mTime));
                    break;

            }
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case POS_CLICK:
                    IntNumberInputDialog.OnNumberInputListener listener = new IntNumberInputDialog.OnNumberInputListener() {
                        @Override
                        public void onInput(String str) {
                            try {
                                // Any parsable integer is stored as entered; text that fails to
                                // parse shows an error dialog and leaves mClick unchanged.
                                mClick = Integer.parseInt(str);
                                notifyDataSetChanged();

                            } catch (NumberFormatException ex) {
                                DialogUtil.showMessage(SetupForceCloseActivity.this, "Error",
                                        getString(R.string.invalid_input_number));
                            }
                        }
                    };

                    // The dialog opens with the current click count as its starting value.
                    IntNumberInputDialog inputDialog = new IntNumberInputDialog(
                            SetupForceCloseActivity.this,
                            "Number of clicks",
                            getString(R.string.number_click_to_unlock_fc_sum),
                            mClick,
                            listener);
                    inputDialog.show();
                    break;
                case POS_TIME:
                    IntNumberInputDialog.OnNumberInputListener listener2 = new IntNumberInputDialog.OnNumberInputListener() {
                        @Override
                        public void onInput(String str) {
                            try {
                                // Values below 2 are turned into -1: entering 0 stores -1 and
                                // shows a note, entering -1 stores it silently, and 30 stores 30.
                                // The list refreshes only when the stored value changes, so
                                // entering 0 again while mTime is already -1 does nothing.
                                int value = Integer.parseInt(str);
                                if (value < 2 && value != -1) {
                                    value = -1;
                                    if (mTime != value) {
                                        mTime = value;
                                        DialogUtil.showMessage(SetupForceCloseActivity.this,
                                                "Note",
                                                getString(R.string.unvalid_time));
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    if (mTime != value) {
                                        mTime = value;
                                        notifyDataSetChanged();
                                    }
                                }
                            } catch (NumberFormatException ex) {
                                DialogUtil.showMessage(SetupForceCloseActivity.this, "Error",
                                        getString(R.string.invalid_input_number));
                            }

                        }
                    };

                    IntNumberInputDialog inputDialog2 = new IntNumberInputDialog(
                            SetupForceCloseActivity.this,
                            "Available time",
                            getString(R.string.available_time_sumary),
                            mTime,
                            listener2);
                    inputDialog2.show();
                    break;
            }
        }
    }
}
