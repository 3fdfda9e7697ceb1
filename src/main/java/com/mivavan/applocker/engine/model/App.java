/*
 * Holds one application's identity (id, icon, name, package, version), its list of Profile
 * memberships, a selection flag for lists, and a set of public lock and lock-screen display
 * settings. Instances pass between Android components as Parcelables. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, and CREATOR connects them. Equality
 * is by package name, and shouldBeRemoved checks the package against the PackageManager.
 */
package com.mivavan.applocker.engine.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.dalritro.ad.R;

public class App implements Parcelable {
	public static final String APPS = "APPS";

	/**
	 * Integer forms of the chosen flag accepted by setChosen(int).
	 */
	public static final int FALSE = 0;
	public static final int TRUE = 1;

	public static final int IMAGE_SRC_BUILDIN = 1;
	public static final int IMAGE_SRC_GALLERY = 2;

	private int mId;
	private Bitmap mIcon;
	private String mName;
	private String mPackage;
	private String mVersion;
	private boolean mChosen = false;
	/**
	 * Stays null until setProfiles is called. getProfilesToString checks for null, while
	 * addProfile and isBelongToOtherActivatedProfiles use the list directly.
	 */
	private ArrayList<Profile> mProfiles = null;
	
	public int LockMethod;
	public int ValidityPeriod;
	public boolean IsLocked;
	public int Time;
	public int ImageExtraInfo;
	public int TextExtraInfo;
	public String DialNumber;
	public String LockContent="";
	public String ImagePath = "";
	public String ImagePkg = "";
	public String LockHint = "";
	public String Text = "";
	/**
	 * Holds a color resource id by default, not a color value.
	 */
	public int TextColor = R.color.light_green;
	public int TextSize = 16;
	public int TextFont;
	public int Background;
	public int ProfileId;

	public App() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. mChosen, mProfiles, IsLocked
	 * and DialNumber are not parcelled, so a copy gets false, null, false and null.
	 */
	protected App(Parcel in) {
		mId = in.readInt();
		mIcon = in.readParcelable(Bitmap.class.getClassLoader());
		mName = in.readString();
		mPackage = in.readString();
		mVersion = in.readString();
		LockMethod = in.readInt();
		ValidityPeriod = in.readInt();
		ImageExtraInfo = in.readInt();
		TextExtraInfo=in.readInt();
		LockContent = in.readString();
		ImagePath = in.readString();
		ImagePkg = in.readString();
		LockHint = in.readString();
		Text = in.readString();
		TextColor = in.readInt();
		TextSize = in.readInt();
		TextFont = in.readInt();
		Background = in.readInt();
		ProfileId = in.readInt();
		Time = in.readInt();
	}

	@Override
	public String toString() {
		return mName;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public Bitmap getIcon() {
		return mIcon;
	}

	public void setIcon(Bitmap icon) {
		this.mIcon = icon;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getPackage() {
		return mPackage;
	}

	public void setPackage(String packageName) {
		this.mPackage = packageName;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String ver) {
		this.mVersion = ver;
	}

	public ArrayList<Profile> getProfiles() {
		return mProfiles;
	}

	/**
	 * Joins profile names with ", ", so profiles named Work and Home give "Work, Home"; a null or
	 * empty list gives "".
	 */
	public String getProfilesToString() {
		String result = "";
		if (mProfiles != null && mProfiles.size() > 0) {
			boolean isFirst = true;
			for (Profile profile : mProfiles) {
				if (isFirst)
					isFirst = false;
				else
					result = result + ", ";
				result = result + profile.getName();
			}

		}
		return result;
	}

	public boolean isChosen() {
		return mChosen;
	}

	public void changeChosenState() {
		mChosen = !mChosen;
	}

	public void setChosen(boolean mark) {
		this.mChosen = mark;
	}

	/**
	 * Any value other than TRUE or FALSE leaves the flag unchanged.
	 */
	public void setChosen(int mark) {
		switch (mark) {
		case App.TRUE:
			this.mChosen = true;
			break;
		case App.FALSE:
			this.mChosen = false;
			break;
		}
	}

	public void setProfiles(ArrayList<Profile> pl) {
		this.mProfiles = pl;
	}

	public void addProfile(Profile p) {
		mProfiles.add(p);
	}

	/**
	 * Returns false when the list holds exactly one profile. Otherwise it returns true as soon as
	 * any listed profile is activated, and false for an empty list.
	 */
	public boolean isBelongToOtherActivatedProfiles() {
		if (mProfiles.size() == 1) {
			return false;
		}
		boolean result = false;
		for (Profile pro : mProfiles) {
			if (pro.isActivated())
				return true;
		}
		return result;
	}

	/**
	 * Returns true only when the PackageManager throws NameNotFoundException for mPackage. The
	 * exception is printed and not rethrown.
	 */
	public boolean shouldBeRemoved(Context context) {
		boolean result = true;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(this.mPackage, 0);
			if (info != null)
				result = false;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		// Two Apps are equal when their package strings match; non-App objects fall back to
		// identity comparison.
		if (o instanceof App) {
			return this.getPackage().equals(((App) o).getPackage());
		}
		return super.equals(o);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		// The icon is written as a nested Parcelable and may be null.
		dest.writeParcelable(mIcon, 0);
		dest.writeString(mName);
		dest.writeString(mPackage);
		dest.writeString(mVersion);
		dest.writeInt(LockMethod);
		dest.writeInt(ValidityPeriod);
		dest.writeInt(ImageExtraInfo);
		dest.writeInt(TextExtraInfo);
		dest.writeString(LockContent);
		dest.writeString(ImagePath);
		dest.writeString(ImagePkg);
		dest.writeString(LockHint);
		dest.writeString(Text);
		dest.writeInt(TextColor);
		dest.writeInt(TextSize);
		dest.writeInt(TextFont);
		dest.writeInt(Background);
		dest.writeInt(ProfileId);
		dest.writeInt(Time);
	}

	public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {
		@Override
		public App createFromParcel(Parcel in) {
			return new App(in);
		}

		@Override
		public App[] newArray(int size) {
			return new App[size];
		}
	};
}
