/*
 * Immutable record of an app id, a log environment and Android app info. Device model and OS
 * release are not stored; they are read from the platform's Build fields on each call to equals,
 * hashCode and toString.
 */
package unnamed;

import android.os.Build;

public final class ApplicationInfo2 {

	public final String appId;

	public final LogEnvironment logEnvironment;

	public final AndroidAppInfo androidAppInfo;

	public ApplicationInfo2(String appId, LogEnvironment logEnvironment, AndroidAppInfo androidAppInfo) {
		String str = Build.MODEL;
		String str2 = Build.VERSION.RELEASE;
		// Each getClass() call acts as a null check, throwing NullPointerException before any
		// field is assigned. androidAppInfo gets no such check.
		appId.getClass();
		str.getClass();
		str2.getClass();
		logEnvironment.getClass();
		this.appId = appId;
		this.logEnvironment = logEnvironment;
		this.androidAppInfo = androidAppInfo;
	}

	@Override
	public boolean equals(Object other) {
		if(this != other) {
			if(other instanceof ApplicationInfo2) {
			  ApplicationInfo2 other2 = (ApplicationInfo2)other;
			  // logEnvironment is compared by reference, while androidAppInfo.equals is called
			  // directly, so a null androidAppInfo throws here.
			  if(IntCompare.equal(appId, other2.appId) && IntCompare.equal(Build.MODEL, Build.MODEL) && IntCompare.equal(Build.VERSION.RELEASE, Build.VERSION.RELEASE) && logEnvironment == other2.logEnvironment && androidAppInfo.equals(other2.androidAppInfo)) {
					return true;
			  } else
					return false;
			} else
				return false;
		} else
			return true;
	}

	@Override
	public int hashCode() {
		int result = appId.hashCode();
		int result2 = Build.MODEL.hashCode();
		// Components are folded in with a factor of 31, in the usual polynomial style. The device
		// terms come from Build, so they are identical for every instance in one process.
		result2 = (result2 + result * 31) * 31;
		result = 48517561;
		result2 = StringUtils.combineHash((result2 + result) * 31, 31, Build.VERSION.RELEASE);
		return (result2 + logEnvironment.hashCode()) * 31 + androidAppInfo.hashCode();
	}

	@Override
	public String toString() {
		return "ApplicationInfo(appId=" + appId + ", deviceModel=" + Build.MODEL + ", sessionSdkVersion=3.0.2" + ", osVersion=" + Build.VERSION.RELEASE + ", logEnvironment=" + logEnvironment + ", androidAppInfo=" + androidAppInfo + ')';
	}
}
