/*
 * Gathers device, SIM, network, build and package details into public static fields that the rest
 * of the app reads after getNumFromTel has run. Stable identifiers and system properties are
 * cached in a private preferences file. Each one is read from there first, queried from the system
 * only when the stored value is empty, and then all new values are written in one commit. Network
 * type, versions, manifest metadata, MAC address, app name and certificate serial are recomputed
 * on every call. The nested SystemProperties class reads build properties by reflection, and
 * getSecurityNum with getAppSecurityNum takes the signing certificate serial from the installed
 * package file.
 */
package com.lordenor.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lordenor.chinahairshow.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Every value is static, so all callers share the results of the most recent getNumFromTel call.
 * Before the first call, each field is an empty string.
 */
public class GetPhoneInfo {
	/**
	 * 移动设备国际识别号
	 */
	public static String imei = "";
	/**
	 * 手机的卡号,用于判断运营商
	 */
	public static String imsi = "";
	/**
	 * CPUID
	 */
	public static String cpuid = "";
	/**
	 * 这个是自动生成的ID，用来代替设备号
	 */
	public static String uid = "";
	/**
	 * sim串号
	 */
	public static String simNum = "";
	/**
	 * 手机卡号
	 */
	public static String telNum = "";
	/**
	 * 网络类型
	 */
	public static String network_type = "";
	/**
	 * 版本号
	 */
	public static String cversion = "";
	/**
	 * 版本名称
	 */
	public static String versionName = "";
	/**
	 * 渠道号
	 */
	public static String channel = "";
	/**
	 * 运营商渠道号
	 */
	public static String unpackid = "";
	/**
	 * appid
	 */
	public static String dyd_appid = "";
	/**
	 * 时间
	 */
	public static String time = "";
	/**
	 * 设备名
	 */
	public static String device = "";
	/**
	 * 主板
	 */
	public static String platform = "";
	/**
	 * 型号
	 */
	public static String model = "";
	/**
	 * 设备开发商
	 */
	public static String manufacturer = "";
	/**
	 * cpu型号
	 */
	public static String cpu = "";
	/**
	 * 系统版本号
	 */
	public static String version_sdk = "";
	/**
	 * 发布版本号
	 */
	public static String version_release = "";
	/**
	 * 包名
	 */
	public static String packagename = "";
	/**
	 * root
	 */
	public static String root = "";
	/**
	 * 运营商正式名称
	 * 中国联通
	 * 中国移动
	 * 中国电信
	 */
	public static String network_operator = "";
	/**
	 * 运营商代号
	 * 46000 中国移动
	 * 46001 中国联通
	 * 46003 中国电信
	 * 46002 中国移动
	 */
	public static String sim_operator = "";
	/**
	 * 运营商名称
	 * 中国联通
	 * 中国移动
	 * 中国电信
	 */
	public static String operator = "";
	/**
	 * 屏幕分辨率
	 */
	public static String screen = "";
	/**
	 * mac地址
	 */
	public static String mac = "";
	/**
	 * 应用的名称
	 */
	public static String appname = "";
	/**
	 * 签名证书序列号
	 */
	public static String signature = "";
	/**
	 * 屏幕分辨率的宽度和高度
	 */
	public static String resolution = "";
	/**
	 * This is rebound to the preferences file on each getNumFromTel call, and that method is its
	 * only user.
	 */
	static SharedPreferences mPreferences = null;

	/**
	 * 获取手机基本信息
	 * 
	 * @param context
	 */
	public static synchronized void getNumFromTel(Activity context) {
		// Calls are serialized because the method is synchronized. All steps run in one try block,
		// so the first exception skips every later step: fields after the failing one keep their
		// previous values, and the cache commit may not happen.
		try {
			// 获取屏幕分辨率
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Stored as width*height in pixels, for example "1080*1920".
			resolution = dm.widthPixels + "*" + dm.heightPixels;
			TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			mPreferences = context.getSharedPreferences("DHotel", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPreferences.edit();
			// 生成设备ID
			uid = mPreferences.getString("uid", "");
			// The uid is generated once and then reused from preferences, so it stays the same
			// across launches while the app data exists.
			if (uid == null || uid.equals("")) {
				// 生成唯一标识符
				Random random = new Random();
				random.setSeed(System.currentTimeMillis());
				// nextInt(10000000) gives 0 to 9999999. Adding 10000000 forces eight digits, and
				// substring(1) drops the leading 1, leaving a zero-padded seven-digit number. For
				// example, 42 becomes "0000042", and the current time in milliseconds is appended
				// after it.
				uid = String.valueOf(Math
						.abs(random.nextInt(10000000)) + 10000000)
						.substring(1)
						+ String.valueOf(System.currentTimeMillis());
				editor.putString("uid", uid);
			}
			imei = mPreferences.getString("imei", "");
			// The same pattern applies to every cached value below: the stored value wins, and the
			// system is queried only when the stored value is null or empty.
			if (imei == null || imei.equals("")) {
				imei = phoneMgr.getDeviceId();
				editor.putString("imei", imei);
			}
			imsi = mPreferences.getString("imsi", "");
			if (imsi == null || imsi.equals("")) {
				imsi = phoneMgr.getSubscriberId();
				editor.putString("imsi", imsi);
			}
			simNum = mPreferences.getString("simnum", "");
			if (simNum == null || simNum.equals("")) {
				simNum = phoneMgr.getSimSerialNumber();
				editor.putString("simnum", simNum);
			}
			telNum = mPreferences.getString("telnum", "");
			if (telNum == null || telNum.equals("")) {
				telNum = phoneMgr.getLine1Number();
				editor.putString("telnum", telNum);
			}
			operator = mPreferences.getString("operator", "");
			if (operator == null || operator.equals("")) {
				// If the SIM operator code is null, the name stays empty. The empty value is
				// stored, so the lookup is retried on the next call. Any code not listed maps to
				// 未知.
				String ope = phoneMgr.getSimOperator();
				if (ope != null) {
					if (ope.equals("46000") || ope.equals("46002")) {
						operator = "中国移动";
					} else if (ope.equals("46001")) {
						operator = "中国联通";
					} else if (ope.equals("46003")) {
						operator = "中国电信";
					} else {
						operator = "未知";
					}
				}
				editor.putString("operator", operator);
			}
			device = mPreferences.getString("device", "");
			if (device == null || device.equals("")) {
				// Build properties come through the reflective helper, which returns an empty
				// string on failure. A failed read is therefore stored as empty and retried on the
				// next call.
				device = SystemProperties.get("ro.product.device");
				editor.putString("device", device);
			}
			cpu = mPreferences.getString("cpu", "");
			if (cpu == null || cpu.equals("")) {
				cpu = SystemProperties.get("ro.product.cpu.abi");
				editor.putString("cpu", cpu);
			}
			platform = mPreferences.getString("plf", "");
			if (platform == null || platform.equals("")) {
				platform = SystemProperties.get("ro.board.platform");
				editor.putString("plf", platform);
			}
			model = mPreferences.getString("model", "");
			if (model == null || model.equals("")) {
				model = SystemProperties.get("ro.product.model");
				editor.putString("model", model);
			}
			manufacturer = mPreferences.getString("manufacturer", "");
			if (manufacturer == null || manufacturer.equals("")) {
				manufacturer = SystemProperties
						.get("ro.product.manufacturer");
				editor.putString("manufacturer", manufacturer);
			}
			version_sdk = mPreferences.getString("version_sdk", "");
			if (version_sdk == null || version_sdk.equals("")) {
				version_sdk = SystemProperties.get("ro.build.version.sdk");
				editor.putString("version_sdk", version_sdk);
			}
			version_release = mPreferences.getString("version_release", "");
			if (version_release == null || version_release.equals("")) {
				version_release = SystemProperties
						.get("ro.build.version.release");
				editor.putString("version_release", version_release);
			}
			cpuid = mPreferences.getString("cpuid", "");
			if (cpuid == null || cpuid.equals("")) {
				String str = "", strCPU = "", cpuAddress = "0000000000000000";
				// 读取CPU信息
				FileReader fr = new FileReader("/proc/cpuinfo");
				BufferedReader br = new BufferedReader(fr);
				while ((str = br.readLine()) != null) {
					if (str.startsWith("Serial")) {
						strCPU = str; // 找到序列号的那一行
						cpuAddress = strCPU.split(": ")[1].trim();
						break;
					}
				}
				br.close();
				// An empty serial or the placeholder default is stored as empty, which makes the
				// next call read the file again.
				if (cpuAddress == null || cpuAddress.trim().equals("")
						|| cpuAddress.equals("0000000000000000")) {
					cpuAddress = "";
				}
				cpuid = cpuAddress;
				editor.putString("cpuid", cpuid);
			}
			// One commit writes every value gathered above. Values computed after this point are
			// never cached.
			editor.commit();
			// 判断是否获得网络
			ConnectivityManager conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info_mobile = conManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo info_wifi = conManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// 没有移动网络或wifi的设备上对应的NetworkInfo为null
			if (info_mobile != null && (info_mobile.getState() == NetworkInfo.State.CONNECTED
					|| info_mobile.getState() == NetworkInfo.State.CONNECTING)) {
				// For a mobile connection, the type text comes from the network's extra info.
				network_type = info_mobile.getExtraInfo();
			}
			// Wi-Fi is checked after mobile, so it wins when both are connected or connecting. If
			// neither is, network_type keeps its previous value.
			if (info_wifi != null && (info_wifi.getState() == NetworkInfo.State.CONNECTED
					|| info_wifi.getState() == NetworkInfo.State.CONNECTING)) {
				network_type = "wifi";
			}
			ApplicationInfo info;
			Context con = context.getApplicationContext();
			packagename = con.getPackageName();
			// The package info is fetched twice, once for versionCode (turned into a string) and
			// once for versionName.
			cversion = String.valueOf(context.getPackageManager()
					.getPackageInfo(packagename,
							PackageManager.GET_CONFIGURATIONS).versionCode);
			versionName = context.getPackageManager().getPackageInfo(
					packagename, PackageManager.GET_CONFIGURATIONS).versionName;
			info = context.getPackageManager().getApplicationInfo(packagename,
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data, and the next line then
			// throws, skipping the MAC, app name and signature steps. A missing integer key gives
			// 0, which becomes "0".
			Bundle bundle = info.metaData;
			// 获取渠道号
			channel = String.valueOf(bundle.getInt("CHANNEL_ID"));
			// 获取运营商渠道号
			unpackid = String.valueOf(bundle.getInt("UNPACK_ID"));
			// 获取APPID
			dyd_appid = bundle.getString("DYD_APPID");
			// 获取mac地址
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info2 = manager.getConnectionInfo();
			mac = info2.getMacAddress();
			// 获取app应用名称
			appname = context.getString(R.string.app_name);
			// 获取签名证书序列号
			signature = getSecurityNum(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls android.os.SystemProperties.get(String) through reflection. The Method is looked up
	 * once and cached in get_Method for later calls.
	 */
	public static class SystemProperties {
		private static Method get_Method = null;

		public static String get(String key) {
			String value = "";
			Class<?> cls = null;
			String getMethod = "get";
			Method hideMethod = null;
			try {
				if (get_Method == null) {
					cls = Class.forName("android.os.SystemProperties");
					hideMethod = cls.getMethod(getMethod, new Class<?>[] { String.class });
					get_Method = hideMethod;
				}
				// The target method is static, so invoke gets a null receiver. Any failure,
				// including a missing class, leaves value as the empty string.
				value = (String) get_Method.invoke(null, new String[] { new String(key) });
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
			}
			return value;
		}
	}

	/** 获取应用程序签名证书的序列号，十六进制，a--f小写 */
	public static String getSecurityNum(Context context) {
		// Resolves the installed package path of the calling app and passes it to
		// getAppSecurityNum. If the package is not found, the result is the empty string.
		String str = "";
		// 包管理
		PackageManager phm = context.getPackageManager();
		try {
			PackageInfo pi = null;
			// 拿到全包名
			pi = phm.getPackageInfo(context.getPackageName(), 0);
			// 去找对应的应用程序签名文件
			str = getAppSecurityNum(pi.applicationInfo.sourceDir);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Opens the package as a verifying jar and returns, in hex, the serial number of the first
	 * certificate on the first signed entry it finds.
	 */
	public static String getAppSecurityNum(String sourceDir) {
		File pkgfile = new File(sourceDir);
		try {
			JarFile jarFile = new JarFile(pkgfile, true);
			Enumeration<JarEntry> entries = jarFile.entries();
			InputStream is = null;
			while (entries.hasMoreElements()) {
				JarEntry jarEntry = entries.nextElement();

				// 证书只有在条目被完整读取后才可获得
				byte[] readBuffer = new byte[8192];
				// Reading the stream to its end into a throwaway buffer is what makes the jar
				// verify this entry.
				try {
					is = jarFile.getInputStream(jarEntry);
					while (is.read(readBuffer, 0, readBuffer.length) != -1) {
					}
				} catch (Exception e) {
					throw e;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
							return "";
						}
					}
				}

				// Entries without certificates are skipped, so the loop keeps going until it
				// reaches a signed one.
				Certificate[] cers = jarEntry.getCertificates();
				if (cers == null) {
					continue;
				}
				Certificate cer = cers[0];
				X509Certificate x509Certificate = (X509Certificate) cer;
				// BigInteger.toString(16) gives lowercase hex digits with no leading zeros.
				return x509Certificate.getSerialNumber().toString(16);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no entry is signed, or when opening or reading the jar fails.
		return "";
	}

}
