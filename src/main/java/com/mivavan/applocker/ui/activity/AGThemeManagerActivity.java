/*
 * Applies a theme chosen in the inherited theme store screen, branching on the theme's version.
 * For themes below version 2, the restriction test is whether the theme comes from another
 * package. For later themes, the test is the proOnly flag. A restricted theme with an invalid
 * license gets a go-pro dialog. Otherwise the theme is stored through the app-specific theme
 * manager and a warning toast is shown.
 */
package com.mivavan.applocker.ui.activity;

import android.util.Log;
import android.widget.Toast;

import com.mivavan.applocker.theme.AppLockerThemeManager;
import com.mivavan.common.dialog.AdDialog;
import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.model.ThemeInfo;
import com.mivavan.store.ui.ThemeManagerActivity;

import org.dalritro.ad.R;

public class AGThemeManagerActivity extends ThemeManagerActivity {
	@Override
	public void onThemeChange(ThemeInfo theme) {
		if (theme != null) {
			if (theme.version < 2) {
				handleV1(theme);
			} else {
				handleOther(theme);
			}
		}
	}
	
	private void handleOther(ThemeInfo theme) {
		if (theme.proOnly && MainProfileListActivity.isInvalidLicense(this)) {
			AdDialog.showGoProDialog(this,
					R.string.theme_manager, R.string.theme_manager_msg, getString(R.string.pro_package));
		} else {
			// Only this version 2+ path closes the screen after a successful change; the version 1
			// path leaves it open.
			if (theme != null && getThemeManager().setChosenTheme(theme)) {
				Toast.makeText(this, R.string.change_theme_warning, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	
	private void handleV1(ThemeInfo theme) {
		Log.e("THEME", theme.packageName + ", " + theme.fileName);
		// A version 1 theme packaged outside this app counts as restricted.
		if (!getPackageName().equals(theme.packageName) && MainProfileListActivity.isInvalidLicense(this)) {
			AdDialog.showGoProDialog(this,
					R.string.theme_manager, R.string.theme_manager_msg, getString(R.string.pro_package));
		} else {
			if (theme != null && getThemeManager().setChosenTheme(theme)) {
				Toast.makeText(this, R.string.change_theme_warning, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected ThemeManager getThemeManager() {
		return AppLockerThemeManager.getInstance(this);
	}
}
