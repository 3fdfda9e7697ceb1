/*
 * Holds one lock profile's settings, which are identity, activation flag, lock method with one
 * secret and hint per method, theme values and schedule flag, and carries them across Android
 * Parcels. Both plain constructors set text size 16, monospace font, black background, PIN as lock
 * method and activation on; the seven-argument one also takes the secrets, hints and dial number
 * from the caller. writeToParcel and the Parcel constructor handle the same fields in one fixed
 * order, and CREATOR calls that constructor. getLockContent picks the stored secret that matches
 * the current lock method, and equality is decided by id and name together.
 */
package com.mivavan.applocker.engine.model;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.mivavan.applocker.utils.LockParser;

public class Profile implements Parcelable {
    public static final String PROFILE = "PROFILE";
    private int mId;
    private String mName;
    private Bitmap mIcon;
    private boolean mIsActivated;

    // Locking stuffs
    private LockMethod mLockMethod;
    private boolean mUnlockOneAll;
    private int mValidityPeriod;
    private int mAmountOfApps;
    /**
     * Each lock method keeps its own stored value and hint side by side; getLockContent returns
     * only the value matching mLockMethod.
     */
    private String mDefPIN;
    private String mPINHint;
    private String mDefPass;
    private String mPassHint;
    private String mDefPattern;
    private String mPatternHint;
    /**
     * Default 3; getLockContent returns it as a decimal string for any lock method outside PIN,
     * PASSWORD, PATTERN and DIAL.
     */
    private int mTouchScreenAmount;
    private String mDialNumber;

    // Theme
    private int mTextSize;
    /**
     * Holds a Shared.FONT code, which Shared.getFont turns into a Typeface.
     */
    private int mTextFont;
    /**
     * Holds a Shared.BACKGROUND code.
     */
    private int mBackground;
    private String mText;
    private int mTextExtraInfo;
    private int mTextColor;
    private String mImagePath;
    private int mImageExtraInfo;

    // Schedule stuffs
    private boolean mIsScheduled;
    private int mTime;

    // Image
    private String mImagePackage;

    /**
     * mId stays 0, and mName, mIcon, mText, mImagePath and mImagePackage stay null until their
     * setters run.
     */
    public Profile() {
        mTextSize = 16; // DEFAULT
        mTextFont = Shared.FONT.MONOSPACE;
        mBackground = Shared.BACKGROUND.BLACK;
        mTime = 0;
        mIsActivated = true;

        mUnlockOneAll = false;
        mValidityPeriod = 0;
        mAmountOfApps = 0;
        mDefPIN = "";
        mPINHint = "";
        mDefPass = "";
        mPassHint = "";
        mDefPattern = "";
        mPatternHint = "";
        mTouchScreenAmount = 3;
        mDialNumber = "";
        mLockMethod = LockMethod.PIN;
        mIsScheduled = false;
    }

    /**
     * Secrets, hints and dial number are stored exactly as passed, null included; all other fields
     * get the same defaults as the no-argument constructor.
     */
    public Profile(String pin, String pinHint, String pass, String passHint,
            String pattern, String patternHint, String dial) {
        mTextSize = 16; // DEFAULT
        mTextFont = Shared.FONT.MONOSPACE;
        mBackground = Shared.BACKGROUND.BLACK;
        mTime = 0;
        mIsActivated = true;

        mUnlockOneAll = false;
        mValidityPeriod = 0;
        mAmountOfApps = 0;
        mDefPIN = pin;
        mPINHint = pinHint;
        mDefPass = pass;
        mPassHint = passHint;
        mDefPattern = pattern;
        mPatternHint = patternHint;
        mTouchScreenAmount = 3;
        mDialNumber = dial;
        mLockMethod = LockMethod.PIN;
        mIsScheduled = false;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    public boolean isActivated() {
        return mIsActivated;
    }

    public void setIsActivated(boolean b) {
        mIsActivated = b;
    }

    /**
     * 0 clears and 1 sets the flag; any other value leaves it unchanged, since case 1 falls into
     * the empty default.
     */
    public void setIsActivated(int i) {
        switch (i) {
            case 0:
                mIsActivated = false;
                break;
            case 1:
                mIsActivated = true;
            default:
                break;
        }
    }

    public void changeActivatedState() {
        mIsActivated = !mIsActivated;
    }

    public LockMethod getLockMethod() {
        return mLockMethod;
    }

    public void setLockMethod(LockMethod lm) {
        mLockMethod = lm;
    }

    /**
     * Example: with method DIAL it returns mDialNumber, and with a method outside the four named
     * cases and mTouchScreenAmount 3 it returns "3".
     */
    public String getLockContent() {
        String content;
        switch (mLockMethod) {
            case PIN:
                content = mDefPIN;
                break;
            case PASSWORD:
                content = mDefPass;
                break;
            case PATTERN:
                content = mDefPattern;
                break;
            case DIAL:
                content = mDialNumber;
                break;
            default:
                content = Integer.toString(mTouchScreenAmount);
                break;
        }
        return content;
    }

    public boolean isUnlockOneAll() {
        return mUnlockOneAll;
    }

    public void setUnlockOneAll(boolean b) {
        mUnlockOneAll = b;
    }
    
    /**
     * Same int mapping as setIsActivated: 0 is false, 1 is true, anything else changes nothing.
     */
    public void setUnlockOneAll(int i) {
        switch (i) {
            case 0:
                mUnlockOneAll = false;
                break;
            case 1:
                mUnlockOneAll = true;
            default:
                break;
        }
    }

    public void changeUnlockOneAll() {
        mUnlockOneAll = !mUnlockOneAll;
    }

    public int getValidityPeriod() {
        return mValidityPeriod;
    }

    public void setValidityPeriod(int i) {
        mValidityPeriod = i;
    }

    public int getAmountOfApps() {
        return mAmountOfApps;
    }

    public void setAmountOfApps(int i) {
        mAmountOfApps = i;
    }

    public int getTextExtraInfo() {
        return mTextExtraInfo;
    }

    public void setTextExtraInfo(int info) {
        mTextExtraInfo = info;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String path) {
        mImagePath = path;
    }

    public int getImageExtraInfo() {
        return mImageExtraInfo;
    }

    public void setImageExtraInfo(int info) {
        mImageExtraInfo = info;
    }

    public String getDefaultPIN() {
        return mDefPIN;
    }

    public void setDefaultPIN(String PIN) {
        mDefPIN = PIN;
    }

    public String getPinHint() {
        return mPINHint;
    }

    public void setPinHint(String hint) {
        mPINHint = hint;
    }

    public String getDefaultPass() {
        return mDefPass;
    }

    public void setDefaultPass(String pass) {
        mDefPass = pass;
    }

    public String getPassHint() {
        return mPassHint;
    }

    public void setPassHint(String passHint) {
        mPassHint = passHint;
    }

    public String getDefaultPattern() {
        return mDefPattern;
    }

    public void setDefaultPattern(String pattern) {
        mDefPattern = pattern;
    }

    public String getPatternHint() {
        return mPatternHint;
    }

    public void setPatternHint(String hint) {
        mPatternHint = hint;
    }

    public String getDialNumber() {
        return mDialNumber;
    }

    public void setDialNumber(String number) {
        mDialNumber = number;
    }

    public int getTouchScreenAmount() {
        return mTouchScreenAmount;
    }

    public void setTouchScreenAmount(int touch) {
        mTouchScreenAmount = touch;
    }

    public boolean isScheduled() {
        return mIsScheduled;
    }

    public void setSchedule(boolean active) {
        mIsScheduled = active;
    }

    /**
     * Reads must follow exactly the order and types written in writeToParcel, or every later field
     * is misread.
     */
    public Profile(Parcel source) {
        mTextSize = 16; // DEFAULT
        mTextFont = Shared.FONT.MONOSPACE;
        mBackground = Shared.BACKGROUND.BLACK;
        mTime = 0;
        // Each boolean arrives as an int, and only 1 reads as true, matching the 1 or 0 written by
        // writeToParcel.
        mId = source.readInt();
        mName = source.readString();
        mIsActivated = source.readInt() == 1 ? true : false;
        // Turns the int written by LockParser.parseToInt back into a LockMethod; both mappings
        // must agree or the method changes in transit.
        mLockMethod = LockMethod.getMethod(source.readInt());
        mUnlockOneAll = source.readInt() == 1 ? true : false;
        mValidityPeriod = source.readInt();
        mAmountOfApps = source.readInt();
        mDefPIN = source.readString();
        mPINHint = source.readString();
        mDefPass = source.readString();
        mPassHint = source.readString();
        mDefPattern = source.readString();
        mPatternHint = source.readString();
        mTouchScreenAmount = source.readInt();
        mDialNumber = source.readString();
        mText = source.readString();
        mTextExtraInfo = source.readInt();
        mImagePath = source.readString();
        mImageExtraInfo = source.readInt();
        mIsScheduled = source.readInt() == 1 ? true : false;
        // The icon travels inside a Bundle under the key "ICON", the same key writeToParcel uses.
        Bundle b = source.readBundle();
        mIcon = b.getParcelable("ICON");
        // Fields from mTime on come after the bundle; a new field must be added at the same
        // position here and in writeToParcel.
        mTime = source.readInt();
        mImagePackage = source.readString();
        mTextColor = source.readInt();
        mTextSize = source.readInt();
        mTextFont = source.readInt();
        mBackground = source.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeInt(mIsActivated ? 1 : 0);
        // The lock method goes out as an int code from LockParser and is rebuilt with
        // LockMethod.getMethod on reading.
        dest.writeInt(LockParser.parseToInt(mLockMethod));
        dest.writeInt(mUnlockOneAll ? 1 : 0);
        dest.writeInt(mValidityPeriod);
        dest.writeInt(mAmountOfApps);
        dest.writeString(mDefPIN);
        dest.writeString(mPINHint);
        dest.writeString(mDefPass);
        dest.writeString(mPassHint);
        dest.writeString(mDefPattern);
        dest.writeString(mPatternHint);
        dest.writeInt(mTouchScreenAmount);
        dest.writeString(mDialNumber);
        dest.writeString(mText);
        dest.writeInt(mTextExtraInfo);
        dest.writeString(mImagePath);
        dest.writeInt(mImageExtraInfo);
        dest.writeInt(mIsScheduled ? 1 : 0);
        Bundle b = new Bundle();
        b.putParcelable("ICON", mIcon);
        dest.writeBundle(b);
        dest.writeInt(mTime);
        dest.writeString(mImagePackage);
        dest.writeInt(mTextColor);
        dest.writeInt(mTextSize);
        dest.writeInt(mTextFont);
        dest.writeInt(mBackground);
    }

    /**
     * Android uses this to rebuild Profiles from a Parcel; newArray only allocates an array of the
     * given size with null entries.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {

        @Override
        public Profile createFromParcel(Parcel source) {
            return new Profile(source);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    /**
     * Two Profiles are equal when both id and name match, so a copy rebuilt from a Parcel equals
     * its source. For any other argument it falls back to Object.equals, which yields false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Profile) {
            Profile p = (Profile) o;
            return (getId() == p.getId() && getName().equals(p.getName()));
        } else {
            return super.equals(o);
        }
    }

    public void setTextSize(int mTextSize) {
        this.mTextSize = mTextSize;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextFont(int mTextFont) {
        this.mTextFont = mTextFont;
    }

    public int getTextFont() {
        return mTextFont;
    }

    public void setBackground(int mBackground) {
        this.mBackground = mBackground;
    }

    public int getBackground() {
        return mBackground;
    }

    public void setImagePackage(String mImagePackage) {
        this.mImagePackage = mImagePackage;
    }

    public String getImagePackage() {
        return mImagePackage;
    }

    public void setTime(int time) {
        mTime = time;
    }

    public int getTime() {
        return mTime;
    }

}
