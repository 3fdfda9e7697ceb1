/*
 * Records lock state for one package: a time, whether it was unlocked, a validity period, the
 * unlock-one-all flag, the lock method type and the profile id.
 */
package com.mivavan.applocker.engine.model;

public class LockInfo {
	public String mPkg = "";
	public long mTime = -1;
	public boolean mHasUnlocked = false;
	/**
	 * Defaults until set: validity -2, time and profile id -1, lock method NONE's type 0.
	 */
	public int mValidity = -2;
	public boolean mUnlockOneAll = false;
	public int mLockMethod = LockMethod.NONE.getType();
	public int mProfileId = -1;
	public LockInfo() {
	}
	public LockInfo(String pkg,
			long time,
			boolean isUnlocked,
			int validityPeriod,
			boolean unlockOneAll,
			int lockMethod,
			int profileId) {
		this.mPkg = pkg;
		this.mTime = time;
		this.mHasUnlocked = isUnlocked;
		this.mValidity = validityPeriod;
		this.mUnlockOneAll = unlockOneAll;
		this.mLockMethod = lockMethod;
		this.mProfileId = profileId;
	}
	/**
	 * Updates every field except mPkg, so an existing entry is refreshed in place for the same
	 * package.
	 */
	public void editValue(long time,
			boolean isUnlocked,
			int validityPeriod,
			boolean unlockOneAll,
			int lockMethod,
			int profileId) {
		this.mTime = time;
		this.mHasUnlocked = isUnlocked;
		this.mValidity = validityPeriod;
		this.mUnlockOneAll = unlockOneAll;
		this.mLockMethod = lockMethod;
		this.mProfileId = profileId;
	}
}
