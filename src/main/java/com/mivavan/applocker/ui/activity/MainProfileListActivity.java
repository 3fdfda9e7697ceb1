/*
 * Shows the stored lock profiles and routes the user to the scan, new-profile, profile-detail,
 * theme, settings and help screens. onCreate starts the watcher service and adds ads when the
 * stored license status is invalid. It may send the user to the app scan or the simple-mode
 * profile screen, then builds the action bar, the on/off controls and the list. onActivityResult
 * matches request codes to decide whether to refill the list, open a new profile's detail or close
 * this screen. Between onStart and onStop a license receiver adds or removes the ad container as
 * license checks answer.
 */
package com.mivavan.applocker.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.LockerApplication;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.engine.service.AppLockerService;
import com.mivavan.applocker.theme.AppLockerThemeManager;
import com.mivavan.applocker.ui.adapter.ProfileListAdapter;
import com.mivavan.applocker.ui.view.OnOffSwitchView;
import com.mivavan.applocker.utils.L;
import com.mivavan.common.actionbar.ActionBar;
import com.mivavan.common.dialog.AdDialog;
import com.mivavan.common.dialog.TogglableMessageDialog;
import com.mivavan.common.pref.MCBooleanPreference;
import com.mivavan.common.quickactions.AdvancedQuickActionICS;
import com.mivavan.common.utils.Intents;
import com.mivavan.common.utils.LicenseUtil;
import com.mivavan.store.ui.MivaVanStoreActivity;

import org.dalritro.ad.AdUtil;
import org.dalritro.ad.R;

/**
 * List clicks arrive through the OnItemClickListener interface, so onItemClick opens a profile's
 * detail screen.
 */
public class MainProfileListActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * The request codes below are passed to startActivityForResult and matched again in
     * onActivityResult. ACTIVITY_DELETE also serves as the context-menu item id.
     */
    private static final int ACTIVITY_ADD_PROFILE = 104;

    private static final int ACTIVITY_DELETE = 105;
    public static final int ACTIVITY_ITEM = 102;

    private static final int ACTIVITY_SCAN = 101;

    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog.
     */
    private static final int APPGUARD_HELPER_TIPS = 1;

    private static final int CHANGE_LOG = 2;

    /**
     * Used as a request code in onActivityResult and also compared with
     * AppConfiguration.getClickType() to choose the drag-and-drop detail screen.
     */
    private static final int LOCK_INTENT = 103;

    /**
     * Created on first use by getAboutPopupWindow and reused afterwards.
     */
    private AdvancedQuickActionICS mAboutPopupWindow;

    /**
     * View of the help action in the action bar; the social popup is anchored to it.
     */
    private View mAboutView;

    private AppConfiguration mConfig;

    private DataHelper mDbHelper;

    /**
     * Registered in each onStart and unregistered in onStop.
     */
    private BroadcastReceiver mLicenseStatusReceiver;

    private OnOffSwitchView mLockSwitch;

    private ImageButton mOnOffBtn;

    private TextView mOnOffStatusText;

    private ViewSwitcher mOnOffViewSwitcher;

    private ListView mProfileList;

    private AdvancedQuickActionICS mSocialWindow;

    private AppLockerThemeManager mThemeManager;

    /**
     * Reads the persisted license status stored under license_status_key; needs only a Context, so
     * it is static.
     */
    public static boolean isInvalidLicense(Context context) {
        return LicenseUtil.isInvalidLicenseStatus(context, R.string.license_status_key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        {
            // Runs on every creation, before the layout is set, so the watcher service is
            // requested even if this screen is later finished by checkMode.
            AppLockerService.startActivityWatcherService(getApplicationContext());
        }

        setContentView(R.layout.activity_main);
        // Ads are set up here only from the persisted status; a later license answer can still add
        // or remove them through the receiver handlers.
        if (isInvalidLicense(this)) {
            AdUtil.setup(this, (LinearLayout) findViewById(R.id.ad_container), true);
        }

        // done init core variables
        mConfig = AppConfiguration.getInstance(getApplicationContext());
        mDbHelper = DataHelper.getInstance(this);
        mThemeManager = AppLockerThemeManager.getInstance(getApplicationContext());

        // checkImport returns false when it has launched the app scan, so checkMode is deferred
        // until the ACTIVITY_SCAN result. checkMode may finish this activity and open a profile
        // instead.
        if (checkImport()) {
            checkMode();
        }

        setupActionBar();

        setUpOnOffSwitch();

        // Sets the slider's initial position from the stored locker state; onResume repeats this
        // so it stays in sync.
        if (mConfig.isLockerActive()) {
            mLockSwitch.setUpOn();
        } else {
            mLockSwitch.setUpOff();
        }

        mProfileList = (ListView) findViewById(R.id.listProfile);
        // The empty view is shown instead of the list while the adapter has no rows.
        mProfileList.setEmptyView(findViewById(R.id.empty));
        mProfileList.setOnItemClickListener(this);
        // Enables the long-press menu whose only added item is delete.
        registerForContextMenu(mProfileList);

        fillList();

        // show app guard helper tips
        final MCBooleanPreference first = new MCBooleanPreference(this, "first_run_me");
        // The flag defaults to true, so the first launch only stores false and shows no dialogs.
        // Every later launch may show both the change-log and helper-tips dialogs, each suppressed
        // by its own preference.
        if (!first.getValue(true))// not first
        {
            showAppChangedDialog();

            showAppGuardHelperTipsDialog();

        } else {
            first.setValue(false);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new receiver is registered on each start; its callbacks change ads only through
        // runOnUiThread, so they do not depend on the thread they are called on.
        mLicenseStatusReceiver = LicenseUtil.register(getApplicationContext(),
                new LicenseUtil.LicenseStatusCallBack() {

                    @Override
                    public void onLicenseRejected() {
                        handleOnLicenseRejected();
                    }

                    @Override
                    public void onLicenseAccepted() {
                        handleOnLicenseAccepted();
                    }
                });

        // Asks for a fresh license check; the answer comes back through the callbacks registered
        // above.
        LicenseUtil.sendLicenseCheckingRequest(getApplicationContext());

    }

    /**
     * Persists the valid status so the next onCreate skips ad setup, then removes the ad container
     * on the UI thread.
     */
    protected void handleOnLicenseAccepted() {
        L.e("handleOnLicenseAccepted: try to disable ads");
        LicenseUtil.setLicenseStatus(this, R.string.license_status_key,
                LicenseUtil.LICENSE_STATUS_VALID);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AdUtil.remove(MainProfileListActivity.this, R.id.ad_container);

            }
        });
    }

    /**
     * Persists the rejected status and sets up the ad container on the UI thread.
     */
    protected void handleOnLicenseRejected() {
        L.e("handleOnLicenseRejected: try to display ads");
        LicenseUtil.setLicenseStatus(this, R.string.license_status_key, LicenseUtil.LICENSE_STATUS_NO);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AdUtil.setup(MainProfileListActivity.this, R.id.ad_container);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Any failure from unregisterReceiver is swallowed, so onStop completes even if the
        // receiver is not registered.
        try {
            unregisterReceiver(mLicenseStatusReceiver);
        } catch (Throwable e) {
        }

    }

    /**
     * Managed-dialog factory used by showDialog. Unknown ids fall through to the Activity default.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Built before the switch for every id; only the helper-tips buttons write it.
        final MCBooleanPreference appguard = new MCBooleanPreference(this,
                R.string.appguard_helper_key);
        switch (id) {
            case APPGUARD_HELPER_TIPS: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.appguard_helper_title)
                .setMessage(R.string.appguard_helper_message)
                .setPositiveButton(R.string.download,
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intents.startMarketAppActivity(getApplicationContext(),
                                getString(R.string.ag_helper_package));
                        // Both buttons set this preference to true, so
                        // showAppGuardHelperTipsDialog does not offer the helper again.
                        appguard.setValue(true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int id) {
                        appguard.setValue(true);
                        dialog.cancel();
                    }
                });
                dialog = builder.create();
                break;
            }
            case CHANGE_LOG: {
                // The dialog receives upgrade_warning_key, the same key showAppChangedDialog reads
                // to decide whether to show it.
                dialog = new TogglableMessageDialog(this, R.string.upgrade_warning_title,
                        R.string.upgrade_warning_message, getString(R.string.upgrade_warning_key),
                        null);
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;

    }

    /**
     * The preference defaults to false, so the change log is shown until that key is set to true.
     */
    private void showAppChangedDialog() {
        MCBooleanPreference changlog = new MCBooleanPreference(this, R.string.upgrade_warning_key);
        if (!changlog.getValue(false)) {
            showDialog(CHANGE_LOG);
        }
    }

    /**
     * Shown until either button of the helper dialog sets appguard_helper_key to true.
     */
    private void showAppGuardHelperTipsDialog() {
        MCBooleanPreference appguard = new MCBooleanPreference(this, R.string.appguard_helper_key);
        if (!appguard.getValue(false)) {
            showDialog(APPGUARD_HELPER_TIPS);
        }
    }

    /**
     * Builds a new adapter from a fresh query of all profiles on each call. It runs after a scan,
     * add or delete and on every resume.
     */
    private void fillList() {

        mProfileList.setAdapter(new ProfileListAdapter(this, mDbHelper.getAllProfiles()));
    }

    /**
     * A scan is started only when the app has not yet been scanned and the profile table is empty.
     * If profiles already exist, no scan is started and the result stays true, even when the scan
     * flag is unset.
     */
    private boolean checkImport() {
        boolean result = true;
        if (!mConfig.isAppScan()) {
            if (mDbHelper.isProfileEmpty()) {
                // go to scan app
                final Intent scanIntent = new Intent(this, AppScanActivity.class);
                startActivityForResult(scanIntent, ACTIVITY_SCAN);
                result = false;
            }
        }

        return result;
    }

    /**
     * In simple mode, opens the single simple-mode profile's detail screen and closes this list.
     * If no such profile exists, the list stays open.
     */
    private void checkMode() {
        if (!mConfig.isProfileMode()) {
            final Profile profile = DataHelper.getInstance(getApplicationContext())
                    .getSimpleModeProfile();
            if (profile != null) {
                final Intent detailIntent = new Intent(this, ProfileDetailActivity.class);
                detailIntent.putExtra("PROFILE", profile);
                startActivity(detailIntent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK results are acted on by request code. A non-OK result is handled only
        // when its request code is LOCK_INTENT, which closes this screen.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case ACTIVITY_SCAN:
                    // checkMode may already have finished this activity for simple mode; the list
                    // is still refilled.
                    checkMode();
                    fillList();
                    break;
                case ACTIVITY_ADD_PROFILE:
                    fillList();

                    // NewProfileActivity returns the created profile in the "PROFILE" extra. Its
                    // detail screen is opened with the same click-type rule as onItemClick.
                    Profile profile = intent.getParcelableExtra("PROFILE");
                    if (profile != null) {
                        // A click type of 103 (LOCK_INTENT) selects the drag-and-drop detail
                        // screen; any other value selects ProfileDetailActivity.
                        if(mConfig.getClickType() == LOCK_INTENT)
                        {
                          Intent detailIntent = new Intent(this, ProfileDetail4DragDropActivity.class);
                          detailIntent.putExtra("PROFILE", profile);
                          startActivityForResult(detailIntent, ACTIVITY_ITEM);
                        }
                        else
                        {
                        final Intent detailIntent = new Intent(this, ProfileDetailActivity.class);
                        detailIntent.putExtra("PROFILE", profile);
                        startActivityForResult(detailIntent, ACTIVITY_ITEM);
                        }
                    }
                    break;
                // Results from a profile's detail screen need no action here, because onResume
                // refills the list anyway.
                case ACTIVITY_ITEM:
                    break;
                case ACTIVITY_DELETE:
                    fillList();
                    break;
                // REQUEST_SETTING is the request code used by startAppSettingsActivity, so an OK
                // result from settings closes this screen too. This is the last case, so falling
                // off the switch is harmless.
                case AppSettingActivity.REQUEST_SETTING:
                    finish();

            }
        } else if(requestCode == LOCK_INTENT)
        {
            finish();
            return;
        }

    }

    /**
     * Adds four actions in order: add profile, theme, secret box and help. The view returned for
     * help is kept as the social popup's anchor.
     */
    private void setupActionBar() {

        final ActionBar actionBar = (ActionBar) findViewById(R.id.actBarMain);
        actionBar.setTitle(R.string.app_locker);

        final ActionBar.Action addNewProfileAction = new ActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.icon_add;
            }

            @Override
            public void performAction(View view) {
                final Intent intent = new Intent(MainProfileListActivity.this,
                        NewProfileActivity.class);
                // The created profile comes back through the ACTIVITY_ADD_PROFILE case of
                // onActivityResult.
                startActivityForResult(intent, ACTIVITY_ADD_PROFILE);
            }
        };
        actionBar.addAction(addNewProfileAction);

        final ActionBar.Action changeTheme = new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                startActivity(new Intent(MainProfileListActivity.this, AGThemeManagerActivity.class));
            }

            @Override
            public int getDrawable() {
                return R.drawable.icon_theme;
            }

        };

        actionBar.addAction(changeTheme);

        final ActionBar.Action secretBoxAction = new ActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.icon_secretbox;
            }

            @Override
            public void performAction(View view) {
                // Hands the secret box title, description, icon and package string to
                // AdDialog.launchOrShowApp.
                AdDialog.launchOrShowApp(MainProfileListActivity.this, R.string.secret_box,
                        R.string.secret_box_desc, R.drawable.icon_secretbox,
                        R.string.secret_box_pkg);
            }
        };

        actionBar.addAction(secretBoxAction);

        final ActionBar.Action help = new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                // add popup window about
                getAboutPopupWindow().show(view);

            }

            @Override
            public int getDrawable() {
                return R.drawable.icon_help;
            }

        };
        // getSocialWindow's popup is shown at this view when the about popup's app-center item is
        // picked.
        mAboutView = actionBar.addAction(help);
    }

    /**
     * Wires up two alternative on/off controls: the slider and an icon button with a status text.
     * refreshOnOff chooses which one the ViewSwitcher displays.
     */
    private void setUpOnOffSwitch() {
        mOnOffViewSwitcher = (ViewSwitcher) findViewById(R.id.switcher_onoff_view);
        mLockSwitch = (OnOffSwitchView) findViewById(R.id.onoff_main);
        // The on-state message offers deactivation and the off-state message offers activation,
        // matching what a slide does next.
        mLockSwitch.setOnMsg(getString(R.string.slide_2_deactive));
        mLockSwitch.setOffMsg(getString(R.string.slide_2_active));
        mLockSwitch.setStatusSwitchListener(new OnOffSwitchView.OnStatusSwitchListener() {

            @Override
            public void onSwitch(boolean status) {
                // status true activates the locker and false deactivates it.
                if (status) {
                    LockerApplication.activeLocker(MainProfileListActivity.this);
                } else {
                    LockerApplication.deactiveLocker(MainProfileListActivity.this);
                }
            }
        });

        mOnOffBtn = (ImageButton) findViewById(R.id.btn_onoff);
        mOnOffStatusText = (TextView) findViewById(R.id.text_onoff_msg);

        mOnOffBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles from the state stored in the configuration, not from the button's icon.
                if (mConfig.isLockerActive()) {
                    LockerApplication.deactiveLocker(MainProfileListActivity.this);
                } else {
                    LockerApplication.activeLocker(MainProfileListActivity.this);
                }
                // Re-reads the configuration so the icon and text follow the toggle.
                refreshOnOff();

            }
        });
        refreshOnOff();

    }

    /**
     * With the slider option active, child 1 is displayed. Otherwise child 0 is displayed and its
     * icon and text are set from the locker state.
     */
    private void refreshOnOff() {
        if (mConfig.isSliderActive()) {
            mOnOffViewSwitcher.setDisplayedChild(1);

        } else {
            mOnOffViewSwitcher.setDisplayedChild(0);
            if (mConfig.isLockerActive()) {
                mOnOffBtn.setImageResource(R.drawable.icon_lock);
                mOnOffStatusText.setText(R.string.locker_active);
            } else {
                mOnOffBtn.setImageResource(R.drawable.icon_unlock);
                mOnOffStatusText.setText(R.string.locker_unactive);
            }
        }

    }

    /**
     * An OK result for REQUEST_SETTING closes this screen in onActivityResult.
     */
    protected void startAppSettingsActivity() {
        Intent i = new Intent(this, AppSettingActivity.class);
        startActivityForResult(i, AppSettingActivity.REQUEST_SETTING);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Calls the store's show each time the options menu is prepared, then keeps the default
        // menu behaviour.
        MivaVanStoreActivity.show(this);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item id reuses ACTIVITY_DELETE so onContextItemSelected can match it.
        menu.add(Menu.NONE, ACTIVITY_DELETE, Menu.NONE, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case ACTIVITY_DELETE: {
                final AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
                        .getMenuInfo();
                // The long-pressed row's position comes from the adapter context info and is
                // mapped back to its Profile.
                final Profile profile = (Profile) mProfileList
                        .getItemAtPosition(contextMenuInfo.position);
                mDbHelper.deleteProfile(profile);

                // Clears the unlocked-state cache for the deleted profile's id after the profile
                // is removed.
                mConfig.clearUnlockedCache(profile.getId());

                // The adapter holds its own query result, so the list must be rebuilt to drop the
                // deleted row.
                fillList();
                result = true;
                break;
            }
            default: {
                result = super.onContextItemSelected(item);
                break;
            }
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Clicks with an invalid position open nothing.
        if (pos != AdapterView.INVALID_POSITION) {
          // Same click-type rule as after a profile is added. Both screens use ACTIVITY_ITEM,
          // whose result is ignored.
          if(mConfig.getClickType() == LOCK_INTENT)
          {
            Intent detailIntent = new Intent(this, ProfileDetail4DragDropActivity.class);
            detailIntent.putExtra("PROFILE", (Profile) adapterView.getItemAtPosition(pos));
            startActivityForResult(detailIntent, ACTIVITY_ITEM);
          }
          else
          {
            Intent detailIntent = new Intent(this, ProfileDetailActivity.class);
            detailIntent.putExtra("PROFILE", (Profile) adapterView.getItemAtPosition(pos));
            startActivityForResult(detailIntent, ACTIVITY_ITEM);
          }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills and resyncs on every resume, so changes made on other screens show up. At
        // startup this follows onCreate, so the list is filled twice.
        fillList();
        if (mConfig.isLockerActive()) {
            mLockSwitch.setUpOn();
        } else {
            mLockSwitch.setUpOff();
        }
    }

    /**
     * Builds the about popup on first call and reuses it afterwards. Each handled item dismisses
     * the popup before acting.
     */
    protected AdvancedQuickActionICS getAboutPopupWindow() {
        if (mAboutPopupWindow == null) {
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View root = inflater.inflate(R.layout.popup_about, null);
            final View.OnClickListener actionListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {

                        case R.id.action_settings: {
                            mAboutPopupWindow.dismiss();
                            {
                                startAppSettingsActivity();
                            }
                            break;
                        }
                        case R.id.action_buy_key: {
                            mAboutPopupWindow.dismiss();

                            Intents.startMarketAppActivity(MainProfileListActivity.this,
                                    getString(R.string.pro_package));
                            break;
                        }
                        case R.id.action_store: {
                            mAboutPopupWindow.dismiss();

                            MivaVanStoreActivity.show(MainProfileListActivity.this);
                            break;
                        }
                        case R.id.action_app_center: {
                            mAboutPopupWindow.dismiss();
                            // Switches from the about popup to the social popup, anchored at the
                            // help action's view.
                            getSocialWindow().show(mAboutView);
                            break;
                        }
                    }
                }
            };
            final View buyPro = root.findViewById(R.id.action_buy_key);
            // Whether the buy-key item is visible depends on the license status when the popup is
            // first built; later status changes do not affect it.
            if (isInvalidLicense(this)) {
                buyPro.setOnClickListener(actionListener);
            } else {
                buyPro.setVisibility(View.GONE);
            }
            root.findViewById(R.id.action_settings).setOnClickListener(actionListener);

            root.findViewById(R.id.action_app_center).setOnClickListener(actionListener);

            root.findViewById(R.id.action_store).setOnClickListener(actionListener);

            mAboutPopupWindow = new AdvancedQuickActionICS(this, root);

        }
        return mAboutPopupWindow;
    }

    /**
     * Builds the social popup once and reuses it. The listener reads mSocialWindow when clicked,
     * after it has been assigned.
     */
    protected AdvancedQuickActionICS getSocialWindow() {
        if (mSocialWindow == null) {
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View root = inflater.inflate(R.layout.popup_social, null);
            mSocialWindow = new AdvancedQuickActionICS(this, root);

            final View.OnClickListener actionListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.action_user_guide:
                            Intents.openUrl(MainProfileListActivity.this,
                                    getString(R.string.use_guide_url));
                            mSocialWindow.dismiss();
                            break;
                        case R.id.action_changelog: {

                            mSocialWindow.dismiss();
                            Intents.openUrl(MainProfileListActivity.this,
                                    getString(R.string.changelogs_url));
                            break;
                        }
                        case R.id.action_ask_question:
                            Intents.openUrl(MainProfileListActivity.this,
                                    getString(R.string.questions_url));
                            mSocialWindow.dismiss();
                            break;
                        case R.id.action_rate_it: {
                            Intents.startMarketAppActivity(MainProfileListActivity.this,
                                    getPackageName());
                            mSocialWindow.dismiss();
                            break;
                        }
                        case R.id.action_tell_friend: {
                            mSocialWindow.dismiss();
                            // Starts an email with a fixed subject and a body whose market link is
                            // built by formatting http_market_pkg_prefix with this app's package
                            // name.
                            Intents.startEmailIntent(
                                    MainProfileListActivity.this,
                                    " ",
                                    "Ultimate App Guard - recommendation app for you",
                                    "Check out this cool app: "
                                            + getString(R.string.http_market_pkg_prefix,
                                            getPackageName()));

                            break;
                        }
                        case R.id.action_visit_us: {
                            Intents.openUrl(MainProfileListActivity.this,
                                    getString(R.string.http_dev_website));
                            mSocialWindow.dismiss();
                            break;
                        }

                    }
                }
            };
            root.findViewById(R.id.action_changelog).setOnClickListener(actionListener);
            root.findViewById(R.id.action_user_guide).setOnClickListener(actionListener);
            root.findViewById(R.id.action_ask_question).setOnClickListener(actionListener);
            root.findViewById(R.id.action_rate_it).setOnClickListener(actionListener);
            root.findViewById(R.id.action_tell_friend).setOnClickListener(actionListener);
            root.findViewById(R.id.action_visit_us).setOnClickListener(actionListener);

        }
        return mSocialWindow;
    }
}
