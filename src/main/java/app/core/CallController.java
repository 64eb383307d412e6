/*
 * Manages the phone's ringing and incoming calls, and reads call-log data about a caller. It can
 * end a call, mute or restore the ring volume, and turn call-log rows into a counted summary that
 * is stored as text in the application configs. The single shared instance keeps one content
 * observer. That observer waits for the next call-log change, passes the newest entry to a
 * listener, and then unregisters itself. readCallDetailsFromLog runs on its own thread. It queries
 * the caller's history, lets fillCallStats add up the rows, and then builds a summary sentence.
 */
package app.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.TelephonyUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

@SuppressWarnings("WeakerAccess")
public class CallController {

	private static final String TAG = "Fed";
	private final Context context;
	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a partly built
	 * instance to another thread.
	 */
	private static volatile CallController instance = null;
	/**
	 * Holds the observer created by registerCallLogObserver so that unregisterCallLogListener can
	 * remove it, and is set back to null when that happens.
	 */
	private ContentObserver callLogObserver;

	/**
	 * Used only to stamp log lines in readLastCallLog.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

	private CallController(Context ctx) {
		context = ctx;
	}

	/**
	 * The context from the first call is kept for the life of the instance, and contexts passed on
	 * later calls are ignored.
	 */
	public static CallController getInstance(Context ctx) {
		if (instance == null) {
			synchronized (CallController.class) {
				if (instance == null) {
					instance = new CallController(ctx);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns true only when the hidden telephony interface ends the call, or when the telecom
	 * fallback reports success. The listed device models skip reflection and go straight to the
	 * simulated key press, as do devices where the reflected interface is null, and that path
	 * always returns false.
	 */
	public boolean ignoreCall() {
		AppLog.logDebug(TAG, "ignoreCall()");

		boolean done = false;

		String[] modelsToUseOldHangUpMethod = new String[]{
				"DROIDX",
				"P500", "LW690", "MS690", "LS670", "P509",
				"US670", "VM670", "P505", "VS660"};

		for (int i = 0; i < modelsToUseOldHangUpMethod.length && !done; i++) {
			if (Build.MODEL.contains(modelsToUseOldHangUpMethod[i])) {
				done = true;
			}
		}

		if (!done) {
			try {
				AppLog.logDebug(TAG, "hangUpMethod 2");

				TelephonyManager mTm;
				mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Reaches the hidden getITelephony method by reflection, because TelephonyManager
				// does not expose it publicly.
				Method m = Class.forName(mTm.getClass().getName()).getDeclaredMethod("getITelephony");
				m.setAccessible(true);
				ITelephony telephonyService = (ITelephony) m.invoke(mTm);

				if (telephonyService != null) {
					// On API 23 and above the ringer is silenced before endCall, and if that call
					// throws, the method falls back to TelecomManager.
					if (Build.VERSION.SDK_INT >= 23) {
						try {
							telephonyService.silenceRinger();
						} catch (NoSuchMethodError e) {
							return hangUpWithTelecom();
						} catch (Exception e) {
							e.printStackTrace();
							AppLog.logDebug(TAG, "Exception when hanging up call using classic reflection method");
							return hangUpWithTelecom();
						}
					}
					telephonyService.endCall();
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppLog.logDebug(TAG, "Exception when hanging up call using classic reflection method");

				return hangUpWithTelecom();
			}
		}
		// Fall back to a simulated headset hook key press
		try {
			// Broadcasts a long press of the headset hook key, which needs the CALL_PRIVILEGED
			// permission to be received. Failures are only printed.
			Intent safetyIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent safetyKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
			safetyKey = KeyEvent.changeFlags(safetyKey, KeyEvent.FLAG_LONG_PRESS);
			safetyKey = KeyEvent.changeTimeRepeat(safetyKey, 0, 1);
			safetyIntent.putExtra(Intent.EXTRA_KEY_EVENT, safetyKey);
			context.getApplicationContext().sendOrderedBroadcast(safetyIntent, "android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressLint("MissingPermission")
	private boolean hangUpWithTelecom() {
		boolean endcallDone = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && PermissionHelper.hasPermission(context, Manifest.permission.ANSWER_PHONE_CALLS)) {
			AppLog.logDebug(TAG, "hangUpMethod 1 for Pie devices");
			try {
				TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
				if (tm != null) {
					endcallDone = tm.endCall();
				}
			} catch (Exception e) {
				AppLog.logDebug(TAG, "Failed to hang up call using special Pie method");
			}
		} else {
			AppLog.logDebug(TAG, "Failed to hang up call due exception and device being less than 9.0");
		}
		return endcallDone;
	}

	@SuppressWarnings("deprecation")
	private void setVolume(AudioManager mAudioManager, int volumeLevel, boolean muteState) {
		AppLog.logDebug(TAG, "setVolume() - volumeLevel=" + volumeLevel + ", muteState=" + muteState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			AppLog.logDebug(TAG, "Device has fixed volume = " + mAudioManager.isVolumeFixed());
			if (mAudioManager.isVolumeFixed()) {
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_TOGGLE_MUTE, 0);
			} else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_RING, volumeLevel, muteState ? AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE : 0);
			}
		} else {
			AppLog.logDebug(TAG, "Setting stream mute (<M devices)");
			mAudioManager.setStreamMute(AudioManager.STREAM_RING, muteState);
		}
	}

	/**
	 * Sorts each call-log row into today, this week or this month, then writes cumulative counts
	 * and durations into callLogObject, where weekly includes daily and monthly includes both. The
	 * rows must be ordered newest first for the limitTo30days early stop to be correct. The stop
	 * happens at the first row older than the first day of the month. A null cursor leaves
	 * callLogObject untouched.
	 */
	private void fillCallStats(Cursor cursor, boolean limitTo30days, CallLogEntry callLogObject) {
		AppLog.logDebug(TAG, "getCallDuration(3)");
		int daily_total = 0;
		int weekly_total = 0;
		int monthly_total = 0;
		int daily_counter = 0;
		int weekly_counter = 0;
		int monthly_counter = 0;

		if (cursor != null) {
			// Rewinds to just before the first row, so every row is read even if the cursor was
			// moved earlier.
			cursor.moveToPosition(-1);

			int duration;
			long date;
			int callCount = 0;

			int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
			int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);

			boolean keepGoing = true;
			// Midnight at the start of today. Milliseconds are not cleared, so a call in the first
			// second of the day can be sorted as earlier than today.
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);

			Calendar weekAgo = Calendar.getInstance();
			weekAgo.setTimeInMillis(today.getTimeInMillis());
			// Moves to the Monday of the current calendar week, as defined by the default locale's
			// week, which marks where weekly counting starts.
			weekAgo.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

			Calendar monthAgo = Calendar.getInstance();
			monthAgo.setTimeInMillis(today.getTimeInMillis());
			// The first day of the current month, which marks where monthly counting starts.
			monthAgo.set(Calendar.DAY_OF_MONTH, 1);
			AppLog.logError(TAG, weekAgo.getTime().toString());
			AppLog.logError(TAG, monthAgo.getTime().toString());
			ArrayList<Long> dateList = new ArrayList<>();
			while (cursor.moveToNext() && keepGoing) {
				AppLog.logDebug(TAG, "called = " + callCount);
				date = cursor.getLong(dateIndex);
				duration = cursor.getInt(durationIndex);
				dateList.add(date);
				callCount++;
				Calendar callTime = Calendar.getInstance();
				callTime.setTimeInMillis(date);
				if (callTime.after(today)) {
					AppLog.logDebug(TAG, "daily       duration = " + duration);
					daily_total = daily_total + duration;
					daily_counter++;
				} else if (daily_counter > 6000) {
					if (limitTo30days) {
						keepGoing = false;
					}
				} else if (callTime.after(weekAgo)) {
					AppLog.logDebug(TAG, "weekly       duration = " + duration);
					weekly_total = weekly_total + duration;
					weekly_counter++;
				} else if (weekly_counter > 6000) {
					if (limitTo30days) {
						keepGoing = false;
					}
				} else if (callTime.after(monthAgo)) {
					monthly_total = monthly_total + duration;
					monthly_counter++;
				} else if (limitTo30days) {
					keepGoing = false;
				}
			}
			// The depth limits the randomly chosen time span. For example, two calls today give a
			// depth of 3, so the span is 0, 1 or 2, while a single call this month keeps the depth
			// at 1 and the span at 0.
			int callLogDepth = 1;
			if (weekly_counter > 1) {
				callLogDepth = 2;
			}
			if (daily_counter > 1) {
				callLogDepth = 3;
			}
			Random random = new Random();
			callLogObject.setTimeSpan(random.nextInt(callLogDepth));

			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			AppLog.logInfo(TAG, "Called: " + callCount + " times");
			StringBuilder builder = new StringBuilder();
			for (Long datesCalledOn : dateList) {
				builder.append(sdf.format(datesCalledOn)).append(", ");
			}
			AppLog.logInfo(TAG, "Dates this was called: " + builder.toString());
			AppLog.logInfo(TAG, "--------------------------------");
			callLogObject.setDailyCounter(daily_counter);
			// Counts are made cumulative here. For example, with 2 calls today, 1 earlier this
			// week and 3 earlier this month, the results are daily 2, weekly 3 and monthly 6.
			callLogObject.setWeeklyCounter(weekly_counter + daily_counter);
			callLogObject.setMonthlyCounter(monthly_counter + weekly_counter + daily_counter);
			callLogObject.setDailyDuration(daily_total);
			callLogObject.setWeeklyDuration(weekly_total + daily_total);
			callLogObject.setMonthlyDuration(monthly_total + weekly_total + daily_total);
		}
	}

	/**
	 * Muting saves the current ring volume in the features config before setting it to 0. Unmuting
	 * resets the audio mode to normal and restores that saved volume. Any exception is printed and
	 * swallowed.
	 */
	public void muteCall(boolean mute) {
		AppLog.logInfo(TAG, "muteCall() mute = " + mute);
		try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			AppLog.logDebug(TAG, "muteCall() currentVolume=" + currentVolume);
			Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
			if (mute) {
				// Remember the ring volume so it can be restored when unmuting
				configs.getFeaturesConfig().setRingerVolume(currentVolume);
				setVolume(audioManager, 0, mute);
			} else {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				setVolume(audioManager, configs.getFeaturesConfig().getRingerVolume(), mute);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("MissingPermission")
	public void registerCallLogObserver(final CallLogListener listener) {
		if (PermissionHelper.hasPermission(context, Manifest.permission.READ_CALL_LOG)) {
			callLogObserver = new ContentObserver(listener) {
				@Override
				public boolean deliverSelfNotifications() {
					return super.deliverSelfNotifications();
				}

				@Override
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);
				}

				@Override
				public void onChange(boolean selfChange, Uri uri) {
					AppLog.logDebug(TAG, "onChange: selfChange=" + selfChange + ", uri=" + uri.toString());
					listener.getCallback().onCallLogRead(readLastCallLog());
					context.getApplicationContext().getContentResolver().unregisterContentObserver(this);
					super.onChange(selfChange, uri);
				}
			};
			context.getApplicationContext().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
		}
	}

	/**
	 * Does nothing if no observer is stored. Otherwise it unregisters the observer and clears the
	 * field, so calling it twice is harmless.
	 */
	public void unregisterCallLogListener(Context context) {
		if (callLogObserver != null) {
			AppLog.logDebug(TAG, "unregisterCallLogListener: ");
			context.getApplicationContext().getContentResolver().unregisterContentObserver(callLogObserver);
			callLogObserver = null;
		}
	}

	/**
	 * Runs the query on a new thread and returns at once. The result arrives only as the call-info
	 * cache string in the aftercall config, which is cleared first so that no text from an earlier
	 * caller remains if the work stops early.
	 */
	public void readCallDetailsFromLog(final String phoneNumber, final String callerName) {
		if (PermissionHelper.hasPermission(context, Manifest.permission.READ_CALL_LOG)) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (phoneNumber == null) {
							AppLog.logWarning(TAG, "Phonenumber is null, can't readCallDetailsFromLog");
							return;
						}

						CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setCallInfoCache("");

						String callerNameToUse = !TextUtils.isEmpty(callerName) ? callerName : phoneNumber;
						AppLog.logDebug(TAG, "readCallDetails thread callerName = " + callerNameToUse);

						// splitPhoneNumber is called twice: element 0 gives the number without its
						// country code and element 1 gives the country code.
						String nakedNumber = TelephonyUtil.splitPhoneNumber(context, phoneNumber)[0].trim();
						String countryCode = TelephonyUtil.splitPhoneNumber(context, phoneNumber)[1].trim();

						//Set up the different phone number formats that a call can come in as.
						String countryCodeAppended = countryCode + nakedNumber;
						String plusSign = "+" + countryCode + nakedNumber;
						String zeroZero = "00" + countryCode + nakedNumber;
						AppLog.logDebug(TAG, "Phonenumbers to query are: " + nakedNumber + ", " + countryCodeAppended + ", " + plusSign + ", " + zeroZero);

						//Create the query
						String selection = CallLog.Calls.NUMBER + " " + "in" + "(?,?,?,?)";
						String[] selectionArgs = new String[]{nakedNumber, countryCodeAppended, plusSign, zeroZero};
						String[] EXIST_COLUMNS = {CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls.TYPE};

						// Ordered newest first, because fillCallStats with limitTo30days stops at
						// the first row older than the current month.
						Cursor cursor = context.getApplicationContext().getContentResolver().query(
								CallLog.Calls.CONTENT_URI,
								EXIST_COLUMNS,
								selection,
								selectionArgs,
								CallLog.Calls.DATE + " DESC"
						);

						if (cursor != null) {
							AppLog.logDebug(TAG, "cursor count = " + cursor.getCount());

							// An info-card setting of 0 picks a random message type from 0 to 2,
							// and any other value n selects type n-1. So a setting of 4 gives type
							// 3, which can be reduced to 0 or 1 below. If it is not reduced, it
							// reaches the default case and the cache is cleared.
							int maxDateType = CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getInfoCardDisplay();
							int callType;
							Random random = new Random();
							if (maxDateType == 0) {
								callType = random.nextInt(3);
							} else {
								callType = maxDateType - 1;
							}
							CallLogEntry callLogObject = new CallLogEntry();
							fillCallStats(cursor, true, callLogObject);
							AppLog.logDebug(TAG, "callLogObject: " + callLogObject);

							int callCounter;
							long callCallDuration;
							long totalCallDuration = callLogObject.getMonthlyDuration();
							// A zero monthly duration forces the call-count message (type 0),
							// since a duration message would have nothing to show.
							if (totalCallDuration != 0) {
								if (callType == 3) {
									if (totalCallDuration >= 1000) {
										if (callLogObject.getDuration() > 0) {
											callType = random.nextInt(2);
										} else {
											callType = 0;
										}
									}
								}
							} else {
								callType = 0;
							}
							AppLog.logDebug(TAG, "totalDuration = " + totalCallDuration + ",       random = " + callType);
							switch (callType) {
								case 1:
									callCallDuration = callLogObject.getDuration();
									String callDurationPeriod = callLogObject.getSpanDescription(context);
									AppLog.logDebug(TAG, "callDuration = " + callCallDuration + ",    callDurationPeriod = " + callDurationPeriod);

									if (callDurationPeriod != null && callCallDuration != -1) {
										// The localized text uses xxx as a placeholder for the
										// caller's name, or for the number when no name was given.
										callDurationPeriod = callDurationPeriod.replace("xxx", callerNameToUse);
										CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setCallInfoCache(callDurationPeriod + formatDuration(callCallDuration));
										break;
									}
									break;
								case 2:
									if (totalCallDuration != -1) {
										String totalCallDurationDescription = LocalizedStrings.getInstance(context).totalCallDurationText;
										totalCallDurationDescription = totalCallDurationDescription.replace("xxx", callerNameToUse);
										AppLog.logDebug(TAG, "totalDuration = " + totalCallDuration + ",    totalCallDuration = " + totalCallDurationDescription);
										CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setCallInfoCache(totalCallDurationDescription + formatDuration(totalCallDuration));
									}
									break;
								case 0:
									callCounter = callLogObject.getCounter();
									String callCounterPeriod = callLogObject.getSpanTitle(context);
									AppLog.logDebug(TAG, "callCount = " + callCounter + ",    callCounterPeriod = " + callCounterPeriod);

									if (callCounterPeriod != null && callCounter != -1) {
										callCounterPeriod = callCounterPeriod.replace("xxx", callerNameToUse);
										CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setCallInfoCache(callCounterPeriod + callCounter);
										break;
									}
									break;
								default:
									CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setCallInfoCache("");
									break;

							}
							cursor.close();
							AppLog.logDebug(TAG, "callInfoCache = " + CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getCallInfoCache());
							return;
						} else {
							AppLog.logWarning(TAG, "Cursor null, can't query contact");
							return;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		} else {
			AppLog.logWarning(TAG, "readCallDetailsFromLog: Not permitted to use call log");
		}
	}

	/**
	 * Formats seconds as minutes:seconds, with both parts padded to two digits. For example, 45
	 * gives 00:45, 125 gives 02:05 and 605 gives 10:05. Zero or negative input gives 00:00, and
	 * minutes are never split into hours.
	 */
	private String formatDuration(long totalCallDuration) {
		if(totalCallDuration <= 0) {
			return "00:00";
		}

		String timeString;
		int timeValue = (int) totalCallDuration;
		int minutes = timeValue / 60;
		int seconds = timeValue % 60;
		AppLog.logDebug(TAG, "minutes = " + minutes + ",     secs = " + seconds);

		if (minutes < 1) {
			timeString = "00:";
		} else if (minutes < 1 || minutes >= 10) {
			timeString = minutes + ":";
		} else {
			timeString = "0" + minutes + ":";
		}
		if (seconds == 0) {
			timeString = timeString + "00";
		} else if (1 <= seconds && seconds < 10) {
			timeString = timeString + "0" + seconds;
		} else {
			timeString = timeString + seconds;
		}
		AppLog.logDebug(TAG, "getDurationString()    timeString = " + timeString);
		return timeString;
	}

	/**
	 * Returns the most recent call-log row as an entry. It returns null when the permission is
	 * missing, the query fails or the log is empty, and also when the stored number is the literal
	 * "-1" or "-2". The cursor is always closed in the finally block.
	 */
	private CallLogEntry readLastCallLog() {
		CallLogEntry latestEntry = null;
		if (PermissionHelper.hasPermission(context, Manifest.permission.READ_CALL_LOG)) {
			AppLog.logDebug(TAG, "readCallDurationFromLog at: " + timeFormat.format(new Date()));
			Cursor cursor = null;
			try {
				String[] columns = new String[]{CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE};
				cursor = context.getApplicationContext().getContentResolver().query(
						CallLog.Calls.CONTENT_URI,
						columns,
						null, null, CallLog.Calls.DATE + " DESC"
				);
				if (cursor == null) {
					return latestEntry;
				}

				int numberIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
				int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
				int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
				int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);

				if (cursor.moveToFirst()) {
					String number = cursor.getString(numberIndex);
					int duration = cursor.getInt(durationIndex);
					int type = cursor.getInt(typeIndex);
					long date = cursor.getLong(dateIndex);

					if (TextUtils.equals("-2", number)) return latestEntry;

					if (TextUtils.equals("-1", number)) return latestEntry;

					latestEntry = new CallLogEntry(number, duration, type, date);
					AppLog.logDebug(TAG, "readCallLog: " + latestEntry.toString());
				}
			} catch (SQLiteDatabaseCorruptException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		return latestEntry;
	}
}
