/*
 * Collects device readings as plain numbers and Bundles: memory, CPU load, storage, doze,
 * power-save and background-data limits, screen interaction, battery, and battery-optimisation
 * exemption. Each method catches and logs its own failures through SdkRegistry. It then returns
 * SdkConfig's low sentinel, 0, an empty Bundle or an error code instead of throwing. Memory and
 * storage totals go through roundToBlockSize. Storage sizes come from getTotalBytes and
 * getAvailableBytes over the data directory, the primary external storage and any extra SD cards
 * that getExternalSdCardPaths finds. Two static fields keep state between calls: a flag that stops
 * CPU reads once /proc/stat is missing, and the time of the last storage check.
 */
package com.calldorado.sdk.framework;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class DeviceMetrics {

	// Minimum unit size used for rounding
	private static Long blockSize = Constants.BLOCK_UNIT * 100L;
	/**
	 * Cleared only when opening /proc/stat throws FileNotFoundException; other read or parse
	 * failures leave it set, so the next call tries again.
	 */
	private static boolean cpuStatReadable = true;

	// Time of the last data storage check, in ms
	private static long lastStorageCheckTime = 0;

	protected static Bundle getMemoryBundle(Context c) {
		// Low-sentinel defaults survive when the API level is too old, the service is missing or
		// the query throws. roundToBlockSize returns the sentinel unchanged, so all three keys
		// stay sentinels.
		long freeMem = SdkConfig.getLowSentinel();
		long totalMem = SdkConfig.getLowSentinel();
		long usedMem = SdkConfig.getLowSentinel();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
				if (activityManager != null) {
					ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
					activityManager.getMemoryInfo(memoryInfo);
					totalMem = memoryInfo.totalMem;
					freeMem = memoryInfo.availMem;
					// Free and used memory are reported exactly; only the total is rounded.
					usedMem = totalMem - freeMem;
				}
			} catch (Exception e) {
				SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceMetrics", "getDeviceMemory failed: " + e.getMessage(), e);
			}
		}
		Bundle memoryBundle = new Bundle();
		memoryBundle.putLong("MEMORY_FREE", freeMem);
		memoryBundle.putLong("MEMORY_USED", usedMem);
		memoryBundle.putLong("MEMORY_TOTAL", roundToBlockSize(totalMem));
		return memoryBundle;
	}

	// returns the total CPU load as a fraction between 0 and 1
	protected static double getCpuUsage() {
		// if we already know that cpu stat file is not accessible/readable, return low/-ve sentinel value and avoid retry attempts
		if (!cpuStatReadable) {
			return SdkConfig.getLowSentinel();
		}

		RandomAccessFile reader = null;
		try {
			// The first line of /proc/stat is the aggregate cpu line. After splitting on runs of
			// spaces, token 0 is the "cpu" label, tokens 1 to 7 are user, nice, system, idle,
			// iowait, irq and softirq, and token 4 is idle.
			reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			String[] toks = load.split(" +");

			long idle1 = Long.parseLong(toks[4]);
			long cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);

			// Blocks the calling thread for 360 ms so the two snapshots bracket a measurable
			// interval.
			Thread.sleep(360);

			// Rewinds to re-read the same line, because /proc/stat content is regenerated on each
			// read.
			reader.seek(0);
			load = reader.readLine();
			reader.close();

			toks = load.split(" +");

			long idle2 = Long.parseLong(toks[4]);
			long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);

			// Load is the busy delta divided by the total delta. For example, busy going from 1000
			// to 1090 and idle from 5000 to 5010 gives 90 / 100 = 0.9. A zero total delta gives
			// NaN, and the next check turns that into the sentinel.
			double loadValue = (double) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
			if (loadValue < 0 || loadValue > 1 || Double.isNaN(loadValue) || Double.isInfinite(loadValue)) {
				return SdkConfig.getLowSentinel();
			}
			BigDecimal bd = BigDecimal.valueOf(loadValue);
			// Keeps two decimals with half-up rounding, so 0.845 becomes 0.85.
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bd.doubleValue();
		} catch (Exception e) {
			if (e instanceof FileNotFoundException)
				cpuStatReadable = false;

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioex) {
					SdkRegistry.log(LogLevel.INFO.lowCode, "TUDeviceMetrics", ioex.getMessage(), ioex);
				}
			}
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceMetrics", e.getMessage(), e);
			return SdkConfig.getLowSentinel();
		}
	}

	protected static boolean isStorageSufficient(boolean isBoot, long currentTime) {
		long availStorageSpace = -1;

		// The disk is queried on boot, on the first call, or when more than 600000 ms (10 minutes)
		// have passed since the last query. Every other call returns true at once. The timestamp
		// is updated before the query, so a failed query also waits the full interval.
		if (isBoot || lastStorageCheckTime == 0 || currentTime > lastStorageCheckTime + 600000L) {
			lastStorageCheckTime = currentTime;
			try {
				availStorageSpace = getAvailableBytes(Environment.getDataDirectory().toString());
			} catch (Exception e) {
				SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceMetrics", "Cannot validate sufficient data storage space: " + e.getMessage(), e);
			}

			// An unknown size (-1, left by an exception) counts as sufficient. A path that is not
			// a directory yields 0, which is below the 20000000-byte minimum and returns false.
			if (availStorageSpace != -1 && availStorageSpace < 20000000L) {
				SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceMetrics", "Low data storage space to safely run SDK: " + availStorageSpace + ", Req:20000000", null);
				return false;
			}
		}
		return true;
	}

	static long[] getStorageSizes(Context c) {
		long internalTotalSize = 0;
		long internalAvailSize = 0;
		long totalSizeExtStorage = 0;
		long availSizeExtStorage = 0;
		List<String> externalPaths = null;

		try {
			internalTotalSize = getTotalBytes(Environment.getDataDirectory().toString());
			internalAvailSize = getAvailableBytes(Environment.getDataDirectory().toString());
		} catch (Exception e) {
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceMetrics", "Internal data storage not accessible: " + e.getMessage(), e);
		}

		// External storage is counted only with storage permission. Without it, the totals cover
		// internal storage alone.
		if (UtilityFunctions.hasStoragePermission(c)) {
			try {
				externalPaths = getExternalSdCardPaths();
			} catch (Exception e) {
				SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceMetrics", "Accessing proc/mounts failed: " + e.getMessage(), e);
			}

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// primary external storage is counted only when it is not emulated
					if (!Environment.isExternalStorageEmulated()) {
						totalSizeExtStorage = getTotalBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
						availSizeExtStorage = getAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
					}
				} else {
					if (!Environment.getExternalStorageDirectory().getAbsoluteFile().toString().contains("emulated")) {
						totalSizeExtStorage = getTotalBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
						availSizeExtStorage = getAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
					}
				}
			} catch (Exception e) {
				SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceMetrics", "Getting primary storage size failed: " + e.getMessage(), e);
			}

			if (externalPaths != null && externalPaths.size() != 0) {

				// A failing SD card path is logged and skipped, and the remaining paths still add
				// to the sums.
				for (String extSdPath : externalPaths) {
					try {
						totalSizeExtStorage += getTotalBytes(extSdPath);
						availSizeExtStorage += getAvailableBytes(extSdPath);
					} catch (Exception e) {
						SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceMetrics", "External SD card path not accessible: " + e.getMessage(), e);
					}
				}
			}
		}

		long totalStorage = internalTotalSize + totalSizeExtStorage;
		long availStorage = internalAvailSize + availSizeExtStorage;

		// A zero sum, for example when every size query failed, is reported as the low sentinel
		// instead of 0.
		if (availStorage == 0) {
			availStorage = SdkConfig.getLowSentinel();
		}
		if (totalStorage == 0) {
			totalStorage = SdkConfig.getLowSentinel();
		}
		// total storage size is rounded to multiples of the block size
		return new long[]{roundToBlockSize(totalStorage), availStorage};
	}

	private static long roundToBlockSize(long totalMemory) {
		if (totalMemory == 0) {
			return totalMemory;
		}

		// low sentinel -32768 or mid sentinel -16384 are returned as they are
		if (totalMemory == SdkConfig.getLowSentinel() || totalMemory == SdkConfig.getMidSentinel()) {
			return totalMemory;
		}
		try {
			// adaptive rounding -> adds half of block size and performs division and (integer) multiplication...
			totalMemory = (totalMemory + (blockSize / 2)) / blockSize;
			totalMemory = totalMemory * blockSize;
		} catch (Exception e) {
			// keep the unrounded value
		}
		return totalMemory;
	}

	private static List<String> getExternalSdCardPaths() throws Exception {
		List<String> mountedPaths = new ArrayList<>();
		File sourceFile = new File("/proc/mounts");
		BufferedReader reader = null;
		try {
			// A missing mounts file yields an empty list rather than an error.
			if (sourceFile.exists()) {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// The leading space in the match restricts it to a field that starts with
					// /storage/. In a mounts line the fields are device, mount point, type and so
					// on, so index 1 is the mount point.
					if (line.contains(" /storage/")) {
						String extSdPath = line.split(" ")[1];
						// ignore primary external storage path
						if (!extSdPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
							// skip emulated & self directories and paths already listed
							if (!extSdPath.contains("emulated") && !extSdPath.contains("self") && !mountedPaths.contains(extSdPath)) {
								mountedPaths.add(extSdPath);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Rethrown after the finally block closes the reader; getStorageSizes logs the failure
			// and carries on without extra SD cards.
			throw e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					SdkRegistry.log(LogLevel.INFO.lowCode, "TUDeviceMetrics", "Exception while closing BufferedReader.", null);
				}
			}
		}
		return mountedPaths;
	}

	/**
	 * StatFs object containing statistics is created at a point in time. Values are **not** dynamically updated.
	 * Use care when calling, as size will possibly be outdated.
	 **/
	@SuppressWarnings("deprecation")
	private static long getTotalBytes(String path) {
		// A path that is not a directory reports 0 bytes instead of throwing from StatFs.
		long sz = 0;
		File file = new File(path);
		if (file.isDirectory()) {
			StatFs stat = new StatFs(path);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
				sz = stat.getBlockCountLong() * stat.getBlockSizeLong();
			} else {
				// The cast to long comes before the multiplication, so a large block count times
				// the block size does not overflow int.
				sz = (long) stat.getBlockCount() * stat.getBlockSize();
			}
		}
		return sz;
	}

	@SuppressWarnings("deprecation")
	private static long getAvailableBytes(String path) {
		// Same rules as getTotalBytes, but counts only the blocks available to the app.
		long sz = 0;
		File file = new File(path);
		if (file.isDirectory()) {
			StatFs stat = new StatFs(path);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
				sz = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
			} else {
				sz = (long) stat.getAvailableBlocks() * stat.getBlockSize();
			}
		}
		return sz;
	}

	static int getDozeState(Context c) {
		// The codes are 1 below API 23, 0 when PowerManager is missing or throws, 2 when not idle
		// and 3 in doze.
		int dozeState = 1;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			dozeState = 0;
			try {
				PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
				if (pm != null) {
					// for M+ : true when device is in doze mode
					dozeState = pm.isDeviceIdleMode() ? 3 : 2;
				}
			} catch (Exception e) {
				SdkRegistry.log(LogLevel.ERROR.lowCode, "TUDeviceMetrics", "Ex in getDozeState method", e);
			}
		}
		return dozeState;
	}

	static int getNetworkRestrictions(Context context) {
		// Below API 21 the base code stays 1. From API 21 it is 0 without PowerManager, 1 normally
		// and 2 in power-save mode.
		int nwRestrictionState = 1;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				nwRestrictionState = 0; // 0: power manager unavailable
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				if (null != pm) {
					boolean nwRestricted = pm.isPowerSaveMode();
					nwRestrictionState = nwRestricted ? 2 : 1;
				}
			}
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager != null) {
					if (connectivityManager.isActiveNetworkMetered()) {
						switch (connectivityManager.getRestrictBackgroundStatus()) {
							case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
								// On a metered network with background data restricted, power-save
								// (2) becomes 4. Any other base value, including 0 for a missing
								// PowerManager, becomes 3.
								nwRestrictionState = nwRestrictionState == 2 ? 4 : 3;
								break;
							case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
							case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
							default:
								break;
						}
					}
				}
			}
		} catch (Exception e) {
			SdkRegistry.log(LogLevel.ERROR.lowCode, "TUDeviceMetrics", "Ex in getNetworkRestrictions method", e);
			// Any exception discards partial results and reports 0.
			return 0;
		}
		return nwRestrictionState;
	}

	static int getUserInteraction(Context context) {
		// The result stays 0 only when PowerManager is missing; 1 means the screen is interactive
		// and 2 means it is not.
		int userInteractionState = 0;
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (null != pm) {
				boolean isInteracted;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					isInteracted = pm.isInteractive();
				} else {
					//noinspection deprecation
					isInteracted = pm.isScreenOn();
				}
				userInteractionState = isInteracted ? 1 : 2;
			}
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
				if (null != usageStatsManager) {
					if (userInteractionState == 1) {
						// From API 23, an app the system marks inactive turns 1 into 3 and 2 into
						// 4. A 0 state is left unchanged.
						userInteractionState = usageStatsManager.isAppInactive(context.getPackageName()) ? 3 : 1;
					} else if (userInteractionState == 2) {
						userInteractionState = usageStatsManager.isAppInactive(context.getPackageName()) ? 4 : 2;
					}
				}
			}
		} catch (Exception e) {
			SdkRegistry.log(LogLevel.ERROR.lowCode, "TUDeviceMetrics", "Ex in getUserInteraction method", e);
		}
		return userInteractionState;
	}

	static Bundle getBatteryInfo(Context mContext) {
		int level;
		int scale;
		int status;
		int temperature;

		Bundle batteryInfo = new Bundle();

		try {
			// A null receiver registers nothing; it only returns the last sticky battery
			// broadcast, or null if there is none. A null result yields an empty Bundle.
			Intent batterystat = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (batterystat == null) {
				return batteryInfo;
			}
			level = batterystat.getIntExtra(BatteryManager.EXTRA_LEVEL, SdkConfig.getLowSentinel());
			scale = batterystat.getIntExtra(BatteryManager.EXTRA_SCALE, SdkConfig.getLowSentinel());
			status = batterystat.getIntExtra(BatteryManager.EXTRA_STATUS, SdkConfig.getLowSentinel());
			temperature = batterystat.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, SdkConfig.getLowSentinel());
			// The level is the fraction level / scale, so 45 out of 100 gives 0.45. The level is
			// stored before the status mapping, so an exception after this point leaves a partly
			// filled Bundle.
			batteryInfo.putDouble("BATTERY_LEVEL", (float) level / (float) scale);
			batteryInfo.putInt("BATTERY_TEMPERATURE", temperature);
			// A missing status extra is treated as code 1, the platform's unknown battery status,
			// so both map to the unknown state. Codes not listed below are stored unchanged.
			status = status == SdkConfig.getLowSentinel() ? 1 : status;
			if (status == 1) {
				status = BatteryState.TUDeviceBatteryStateUnknown.getCode();
			} else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				status = BatteryState.TUDeviceBatteryStateCharging.getCode();
			} else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
				status = BatteryState.TUDeviceBatteryStateDischarging.getCode();
			} else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
				status = BatteryState.TUDeviceBatteryStateNotCharging.getCode();
			} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
				status = BatteryState.TUDeviceBatteryStateFull.getCode();
			}
			batteryInfo.putInt("BATTERY_STATE", status);
		} catch (Exception e) {
			SdkRegistry.log(LogLevel.WARNING.lowCode, "TUDeviceMetrics", "Err retrieving battery level, status & temperature", e);
		}
		return batteryInfo;
	}

	static int isIgnoringBatteryOptimization(Context context) {
		// The exemption query needs API 23. Older devices report NOT_PERFORMED, while a missing
		// PowerManager or any exception reports ERROR.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return ResultCodes.Outcome.NOT_PERFORMED.getCode();
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (null == pm) return ResultCodes.Outcome.ERROR.getCode();

			return pm.isIgnoringBatteryOptimizations(context.getPackageName()) ? ResultCodes.Outcome.YES.getCode() : ResultCodes.Outcome.NO.getCode();
		} catch (Exception e) {
			SdkRegistry.log(LogLevel.ERROR.lowCode, "TUDeviceMetrics", "Ex in isIgnoringBatteryOptimization method", e);
		}
		return ResultCodes.Outcome.ERROR.getCode();
	}

}
