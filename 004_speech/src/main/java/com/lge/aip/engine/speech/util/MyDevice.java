/*
 * Collects device and app details into static fields that any caller can read later.
 * saveDeviceInfo fills the cache: getDeviceId reads a hardware address and records it in
 * mMacAddress, the result is hashed with MyEncryption.encodeSHA512, and then the model, package
 * name, package version and OS version are stored. The getters return the cached values, which
 * stay null until saveDeviceInfo runs or a setter writes them. Headset type and network state are
 * not cached and are read again on each call.
 */
package com.lge.aip.engine.speech.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 단말 정보를 제공하는 Class
 */
public class MyDevice {
	private static final String TAG = "MyDevice";

	/**
	 * Holds the raw, unhashed address found by loadMacAddressFromDevice; it becomes "" when no
	 * address was found or the lookup failed.
	 */
	private static String mMacAddress = null;
	private static String mDeviceId = null;
	private static String mDeviceModel = null;
	private static String mPackageName = null;
	private static String mPackageVersion = null;
	private static String mOsVersion = null;
	private static String mDevelopeStage = "development";

	/**
	 * getDeviceId must run before the hash because it also sets mMacAddress as a side effect, so
	 * both fields are filled together.
	 */
	public static void saveDeviceInfo(Context context) {
		// SHA-512 형태로 단말 고유아이디를 변환하여 저장
		mDeviceId = MyEncryption.encodeSHA512(getDeviceId(context));

		mDeviceModel = loadDeviceModel();
		mPackageName = loadPackageName(context);
		mPackageVersion = loadPackageVersion(context);

		MyLog.d(TAG, "mPackageVersion=" + mPackageVersion);

    	mOsVersion = loadOsVersion();
	}

	/*
	* 가능한 경우 단말의 mac address, 없는경우 NO_DEVICE_ID 반환
	* */
	private static String getDeviceId(Context context) {
		// The fallback is used when the lookup returns "", null or "0", so the hash input is never
		// empty.
		String deviceUniqueId = "NO_DEVICE_ID";
		mMacAddress = loadMacAddressFromDevice();
		if (mMacAddress != null && !mMacAddress.equals("0") && !mMacAddress.equals("")) {
			deviceUniqueId = mMacAddress;
		}
		return deviceUniqueId;
	}

	//하드에 접근하므로 쓰레드에서 수행하는 것이 바람직
	public static String loadMacAddressFromDevice()
	{
		// The lookup makes up to three passes over one interface list: wlan interfaces, then eth,
		// then every interface. Within a pass, each non-empty address overwrites the previous one,
		// so the last match wins.
		String macAddress = null;
		try{
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if(intf.getName().startsWith("wlan")) {
					byte[] mac = intf.getHardwareAddress();
		            if (mac==null) continue;
		            StringBuilder buf = new StringBuilder();
		            // A negative byte is printed as its unsigned value, so the bytes {0x00, 0x1A,
		            // 0xAB} become "00:1A:AB:" before the trailing colon is removed.
		            for (int idx=0; idx<mac.length; idx++)
		            	buf.append(String.format("%02X:", mac[idx]));
		            // This drops the trailing colon; an address with zero bytes leaves buf empty,
		            // so the check below skips it.
		            if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
		            if (buf.toString()!=null && !"".equals(buf.toString())) {
		            	macAddress = buf.toString();//마지막 주소로 설정
		            	MyLog.d(TAG, "mac : " + intf.getName() + ", " + macAddress);
		            }
		        }
			}
			if(macAddress!=null && !"".equals(macAddress)) return macAddress;
			for (NetworkInterface intf : interfaces) {
				if(intf.getName().startsWith("eth")) {
					byte[] mac = intf.getHardwareAddress();
		            if (mac==null) continue;
		            StringBuilder buf = new StringBuilder();
		            for (int idx=0; idx<mac.length; idx++) buf.append(String.format("%02X:", mac[idx]));
		            if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
		            if (buf.toString()!=null && !"".equals(buf.toString())) {
		            	macAddress = buf.toString();//마지막 주소로 설정
		            	MyLog.d(TAG, "mac : " + intf.getName() + ", " + macAddress);
		            }
				}
			}
			if(macAddress!=null && !"".equals(macAddress)) return macAddress;
			// This last pass has no name filter, so it is reached only when neither wlan nor eth
			// interfaces gave an address.
			for (NetworkInterface intf : interfaces) {
				byte[] mac = intf.getHardwareAddress();
	            if (mac==null) continue;
	            StringBuilder buf = new StringBuilder();
	            for (int idx=0; idx<mac.length; idx++) buf.append(String.format("%02X:", mac[idx]));
	            if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
	            if (buf.toString()!=null && !"".equals(buf.toString())) {
	            	macAddress = buf.toString();//마지막 주소로 설정
	            	MyLog.d(TAG, "mac : " + intf.getName() + ", " + macAddress);
	            }
			}
			// Returning "" instead of null lets getDeviceId treat "no address" and "error" the
			// same way.
			if(macAddress==null || "".equals(macAddress)) return "";//null 대신 공백 반환
		}catch (Exception e) {
			// Any exception, including a failed interface enumeration, also gives "".
			return "";
		}
		return macAddress;
	}

	public static String loadDeviceModel() {
		String deviceModel;
		deviceModel = Build.MODEL;
		MyLog.d(TAG, "deviceModel : " + deviceModel);
		return deviceModel;
	}

	public static String loadOsVersion() {
		String osVersion;
		osVersion = Build.VERSION.RELEASE;
		MyLog.d(TAG, "os : " + osVersion);
		return osVersion;
	}

	/**
	 * The result is "earphone" only when a wired headset is reported; a null context, a missing
	 * AudioManager or no headset all give "phone".
	 */
	public static String loadHeadsetType(Context context) {
		String headsetType;
		if (context != null) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am != null && am.isWiredHeadsetOn()) {
				headsetType = "earphone";
				MyLog.d(TAG, "headsetType: " + headsetType);
				return headsetType;
			}
		}
		headsetType = "phone";
		MyLog.d(TAG, "headsetType: " + headsetType);
		return headsetType;
	}

	/**
	 * This asks the PackageManager about the context's own package with no flags. Any failure is
	 * logged and turns into null, and a null context ends the same way.
	 */
	public static String loadPackageName(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Log.w(TAG, "Could not get package name of this context", e);
		}
		return (packageInfo != null ? packageInfo.packageName : null);
	}

	/**
	 * This works the same as loadPackageName but returns versionName, which may itself be null.
	 */
	public static String loadPackageVersion(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Log.w(TAG, "Could not get package version of this context", e);
		}
		return (packageInfo != null ? packageInfo.versionName : null);
	}

	/**
	 * The result is true only when an active network exists and reports both available and
	 * connected; a missing service or any exception gives false.
	 */
	public static boolean isNetworkConnection(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean status = false;
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				status = (ni != null && ni.isAvailable() && ni.isConnected());
			}
			return status;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getMacAddress() {
		return mMacAddress;
	}

	public static void setMacAddress(String macAddress) {
		mMacAddress = macAddress;
	}

	/**
	 * This returns the SHA-512 form stored by saveDeviceInfo, or null before that call.
	 */
	public static String getDeviceId() {
		return mDeviceId;
	}

	/**
	 * The value is stored as given, without hashing, so it replaces the hashed id.
	 */
	public static void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	public static String getDeviceModel() {
		return mDeviceModel;
	}

	public static void setDeviceModel(String deviceModel) { mDeviceModel = deviceModel; }

	public static String getPackageName() {
		return mPackageName;
	}

	public static void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public static String getPackageVersion() {
		return mPackageVersion;
	}

	public static void setPackageVersion(String packageVersion) {
		mPackageVersion = packageVersion;
	}

	public static String getOsVersion() {
		return mOsVersion;
	}

	public static void setOsVersion(String osVersion) {
		mOsVersion = osVersion;
	}
}
