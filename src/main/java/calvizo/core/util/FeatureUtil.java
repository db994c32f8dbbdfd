/*
 * Answers whether the device offers a named hardware or software feature, or has the Google Maps
 * system shared library, and remembers each answer in one process-wide map keyed by the feature or
 * library string. Every public check first looks in that map. On a miss, a feature check on
 * devices at or below the Donut API level either answers false outright or probes a system
 * service, a default sensor or the camera. Newer devices ask PackageManager.hasSystemFeature
 * through reflection. No call order is required; the first call for a key pays the cost of the
 * probe.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static-only helper with no per-instance state; all answers live in the shared cache field, so
 * results from one Context are reused for calls made with any other Context.
 */
@TargetApi(4)
public class FeatureUtil {

	/**
	 * Used both as the library name searched for and as its cache key, so it must not equal any of
	 * the feature strings below.
	 */
	private static final String PACKAGE_NAME_MAPS_GOOGLE = "com.google.android.maps";

	/**
	 * Platform feature identifiers, each passed to hasSystemFeature and reused as its own cache
	 * key; two checks given the same string would share one cached answer.
	 */
	private static final String FEATURE_SENSOR_BAROMETER = "android.hardware.sensor.barometer";
	private static final String FEATURE_SENSOR_COMPASS = "android.hardware.sensor.compass";
	private static final String FEATURE_SENSOR_GYROSCOPE = "android.hardware.sensor.gyroscope";
	private static final String FEATURE_SENSOR_LIGHT = "android.hardware.sensor.light";
	private static final String FEATURE_SENSOR_PROXIMITY = "android.hardware.sensor.proximity";
	private static final String FEATURE_SENSOR_ACCELEROMETER = "android.hardware.sensor.accelerometer";
	private static final String FEATURE_AUDIO_LOW_LATENCY = "android.hardware.audio.low_latency";
	private static final String FEATURE_TELEPHONY = "android.hardware.telephony";
	private static final String FEATURE_TELEPHONY_CDMA = "android.hardware.telephony.cdma";
	private static final String FEATURE_TELEPHONY_GSM = "android.hardware.telephony.gsm";
	private static final String FEATURE_BLUETOOTH = "android.hardware.bluetooth";
	private static final String FEATURE_CAMERA = "android.hardware.camera";
	private static final String FEATURE_CAMERA_AUTOFOCUS = "android.hardware.camera.autofocus";
	private static final String FEATURE_CAMERA_FLASH = "android.hardware.camera.flash";
	private static final String FEATURE_CAMERA_FRONT = "android.hardware.camera.front";
	private static final String FEATURE_USB_HOST = "android.hardware.usb.host";
	private static final String FEATURE_USB_ACCESSORY = "android.hardware.usb.accessory";
	private static final String FEATURE_SIP = "android.software.sip";
	private static final String FEATURE_SIP_VOIP = "android.software.sip.voip";
	private static final String FEATURE_WIFI = "android.hardware.wifi";
	private static final String FEATURE_WIFI_DIRECT = "android.hardware.wifi.direct";
	private static final String FEATURE_TOUCHSCREEN = "android.hardware.touchscreen";
	private static final String FEATURE_TOUCHSCREEN_MULTITOUCH = "android.hardware.touchscreen.multitouch";
	private static final String FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT = "android.hardware.touchscreen.multitouch.distinct";
	private static final String FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND = "android.hardware.touchscreen.multitouch.jazzhand";
	private static final String FEATURE_FAKETOUCH = "android.hardware.faketouch";
	private static final String FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT = "android.hardware.faketouch.multitouch.distinct";
	private static final String FEATURE_FAKETOUCH_MULTITOUCH_JAZZHAND = "android.hardware.faketouch.multitouch.jazzhand";
	private static final String FEATURE_SCREEN_PORTRAIT = "android.hardware.screen.portrait";
	private static final String FEATURE_SCREEN_LANDSCAPE = "android.hardware.screen.landscape";
	private static final String FEATURE_LIVE_WALLPAPER = "android.software.live_wallpaper";
	private static final String FEATURE_LOCATION = "android.hardware.location";
	private static final String FEATURE_LOCATION_GPS = "android.hardware.location.gps";
	private static final String FEATURE_LOCATION_NETWORK = "android.hardware.location.network";
	private static final String FEATURE_TELEVISION = "android.hardware.type.television";
	private static final String FEATURE_NFC = "android.hardware.nfc";
	private static final String FEATURE_MICROPHONE = "android.hardware.microphone";

	/**
	 * Maps a feature or library string to its first computed answer; entries are never removed.
	 * ConcurrentHashMap rejects null values, so every put here carries Boolean.TRUE, Boolean.FALSE
	 * or a boxed primitive. Two threads that miss at the same moment may both run the probe, and
	 * the later put simply replaces the earlier value.
	 */
	private static final ConcurrentHashMap<String, Boolean> cache = new ConcurrentHashMap<String, Boolean>();

	/**
	 * Computed once at class load. Because the test is <=, a device reporting SDK_INT 4 (Donut)
	 * takes the legacy branches, while SDK_INT 5 uses hasSystemFeature.
	 */
	private static final boolean LOWER_THAN_DONUT = Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT;

	/**
	 * Protected rather than private, so subclasses and same-package code can still construct it,
	 * although every member is static.
	 */
	protected FeatureUtil() {
	}

	/**
	 * Searches the system shared library list instead of the feature list, and has no API-level
	 * branch, so it behaves the same on every version.
	 */
	public static boolean hasGoogleMap(Context context) {

		Boolean result = cache.get(PACKAGE_NAME_MAPS_GOOGLE);
		if (result == null) {
			PackageManager pm = context.getPackageManager();
			String[] libraries = pm.getSystemSharedLibraryNames();
			// getSystemSharedLibraryNames can return null; swapping in an empty array skips the
			// loop, so false is cached and returned.
			for (String s : libraries != null ? libraries : new String[0]) {
				if (s.equals(PACKAGE_NAME_MAPS_GOOGLE)) {
					// Stops at the first exact match and caches true; the string comparison is
					// case-sensitive.
					cache.put(PACKAGE_NAME_MAPS_GOOGLE, true);
					return true;
				}
			}
			cache.put(PACKAGE_NAME_MAPS_GOOGLE, false);
			return false;
		} else {
			return result;
		}
	}

	/**
	 * The pattern shared by most checks: a cached value is returned as is; otherwise the answer is
	 * computed once, cached, then returned.
	 */
	public static boolean hasAudioLowLatency(Context context) {

		Boolean result = cache.get(FEATURE_AUDIO_LOW_LATENCY);
		if (result != null) {
			return result;
		}

		// Legacy devices answer false without probing.
		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_AUDIO_LOW_LATENCY);
		}

		// False is cached too, so a device without the feature does not repeat the reflective call
		// on every request.
		cache.put(FEATURE_AUDIO_LOW_LATENCY, result);

		return result;
	}

	/**
	 * Same pattern as hasAudioLowLatency; legacy devices report no Bluetooth.
	 */
	public static boolean hasBluetooth(Context context) {

		Boolean result = cache.get(FEATURE_BLUETOOTH);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_BLUETOOTH);
		}

		cache.put(FEATURE_BLUETOOTH, result);

		return result;
	}

	/**
	 * Unlike most checks, the legacy branch probes real hardware by trying to open the camera.
	 */
	public static boolean hasCamera(Context context) {

		Boolean result = cache.get(FEATURE_CAMERA);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			try {
				// The camera may be unavailable or held by another process; a null result counts
				// as no camera.
				Camera camera = Camera.open();
				if (camera == null) {
					result = Boolean.FALSE;
				} else {
					// Released at once so this probe does not keep the camera from the rest of the
					// app.
					camera.release();
					result = Boolean.TRUE;
				}

			} catch (Exception e) {
				// Any failure to open, such as the camera being busy, is logged and counts as
				// absent. That false is cached, so it stays false for the life of the process even
				// if the camera is freed later.
				Log.w("r2core", e);
				result = Boolean.FALSE;
			}
		} else {
			result = hasSystemFeature(context, FEATURE_CAMERA);
		}

		cache.put(FEATURE_CAMERA, result);

		return result;
	}

	/**
	 * Legacy devices report no autofocus, with no hardware probe.
	 */
	public static boolean hasCameraAutofocus(Context context) {

		Boolean result = cache.get(FEATURE_CAMERA_AUTOFOCUS);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_CAMERA_AUTOFOCUS);
		}

		cache.put(FEATURE_CAMERA_AUTOFOCUS, result);

		return result;
	}

	/**
	 * Legacy devices report no flash.
	 */
	public static boolean hasCameraFlash(Context context) {

		Boolean result = cache.get(FEATURE_CAMERA_FLASH);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_CAMERA_FLASH);
		}

		cache.put(FEATURE_CAMERA_FLASH, result);

		return result;
	}

	/**
	 * Legacy devices report no front camera.
	 */
	public static boolean hasCameraFront(Context context) {

		Boolean result = cache.get(FEATURE_CAMERA_FRONT);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_CAMERA_FRONT);
		}

		cache.put(FEATURE_CAMERA_FRONT, result);

		return result;
	}

	/**
	 * Legacy devices report no faketouch support.
	 */
	public static boolean hasFaketouch(Context context) {

		Boolean result = cache.get(FEATURE_FAKETOUCH);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_FAKETOUCH);
		}

		cache.put(FEATURE_FAKETOUCH, result);

		return result;
	}

	/**
	 * Same pattern, keyed by the distinct-multitouch faketouch string.
	 */
	public static boolean hasFaketouchMultitouchDistinct(Context context) {

		Boolean result = cache.get(FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context,
					FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
		}

		cache.put(FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT, result);

		return result;
	}

	/**
	 * Same pattern, keyed by the jazzhand faketouch string.
	 */
	public static boolean hasFaketouchMultitouchJazzhand(Context context) {

		Boolean result = cache.get(FEATURE_FAKETOUCH_MULTITOUCH_JAZZHAND);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context,
					FEATURE_FAKETOUCH_MULTITOUCH_JAZZHAND);
		}

		cache.put(FEATURE_FAKETOUCH_MULTITOUCH_JAZZHAND, result);

		return result;
	}

	/**
	 * Legacy devices report no live wallpaper support.
	 */
	public static boolean hasLiveWallpaper(Context context) {

		Boolean result = cache.get(FEATURE_LIVE_WALLPAPER);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_LIVE_WALLPAPER);
		}

		cache.put(FEATURE_LIVE_WALLPAPER, result);

		return result;
	}

	/**
	 * On legacy devices, the mere presence of a LocationManager service counts as location
	 * support, whatever providers it holds.
	 */
	public static boolean hasLocation(Context context) {

		Boolean result = cache.get(FEATURE_LOCATION);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			try {
				LocationManager lm = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				// A null service means the platform offered no location manager, so the answer is
				// false.
				if (lm == null) {
					result = Boolean.FALSE;
				} else {
					result = Boolean.TRUE;
				}

			} catch (Exception e) {
				// A lookup failure is logged and cached as false.
				Log.w("r2core", e);
				result = Boolean.FALSE;
			}
		} else {
			result = hasSystemFeature(context, FEATURE_LOCATION);
		}

		cache.put(FEATURE_LOCATION, result);

		return result;
	}

	/**
	 * Legacy devices need both a LocationManager and a registered GPS provider; for example, a
	 * manager with only a network provider yields false.
	 */
	public static boolean hasLocationGps(Context context) {

		Boolean result = cache.get(FEATURE_LOCATION_GPS);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			try {
				LocationManager lm = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				// The && short-circuits, so getProvider is never called on a null manager.
				if (lm != null
						&& lm.getProvider(LocationManager.GPS_PROVIDER) != null) {
					result = Boolean.TRUE;
				} else {
					result = Boolean.FALSE;
				}

			} catch (Exception e) {
				Log.w("r2core", e);
				result = Boolean.FALSE;
			}
		} else {
			result = hasSystemFeature(context, FEATURE_LOCATION_GPS);
		}

		cache.put(FEATURE_LOCATION_GPS, result);

		return result;
	}

	/**
	 * Same as hasLocationGps, but tests for the network provider instead.
	 */
	public static boolean hasLocationNetwork(Context context) {

		Boolean result = cache.get(FEATURE_LOCATION_NETWORK);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			try {
				LocationManager lm = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				// Both a manager and a network provider are required for true.
				if (lm != null
						&& lm.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
					result = Boolean.TRUE;
				} else {
					result = Boolean.FALSE;
				}

			} catch (Exception e) {
				Log.w("r2core", e);
				result = Boolean.FALSE;
			}
		} else {
			result = hasSystemFeature(context, FEATURE_LOCATION_NETWORK);
		}

		cache.put(FEATURE_LOCATION_NETWORK, result);

		return result;
	}

	/**
	 * Folds the cache lookup and the legacy branch into one if/else chain; legacy devices get
	 * false, which is cached before returning.
	 */
	public static boolean hasMicrophone(Context context) {

		Boolean result = cache.get(FEATURE_MICROPHONE);
		if (result != null) {
			return result;
		} else if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
			cache.put(FEATURE_MICROPHONE, result);
			return result;
		} else {
			// Newer devices return the reflective answer directly from this branch.
			return hasSystemFeature(context, FEATURE_MICROPHONE);
		}
	}

	/**
	 * Legacy devices report no NFC.
	 */
	public static boolean hasNFC(Context context) {

		Boolean result = cache.get(FEATURE_NFC);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_NFC);
		}

		cache.put(FEATURE_NFC, result);

		return result;
	}

	/**
	 * Legacy devices report no landscape support, although on newer devices this key is checked
	 * independently of portrait.
	 */
	public static boolean hasScreenLandscape(Context context) {

		Boolean result = cache.get(FEATURE_SCREEN_LANDSCAPE);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_SCREEN_LANDSCAPE);
		}

		cache.put(FEATURE_SCREEN_LANDSCAPE, result);

		return result;
	}

	/**
	 * Legacy devices report no portrait support.
	 */
	public static boolean hasScreenPortrait(Context context) {

		Boolean result = cache.get(FEATURE_SCREEN_PORTRAIT);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_SCREEN_PORTRAIT);
		}

		cache.put(FEATURE_SCREEN_PORTRAIT, result);

		return result;
	}

	/**
	 * Legacy devices ask the SensorManager for a default accelerometer; a missing service or a
	 * null sensor gives false.
	 */
	public static boolean hasSensorAccelerometer(Context context) {

		Boolean result = cache.get(FEATURE_SENSOR_ACCELEROMETER);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			try {
				SensorManager sm = (SensorManager) context
						.getSystemService(Context.SENSOR_SERVICE);
				if (sm == null) {
					result = Boolean.FALSE;
				} else {
					// getDefaultSensor returns null when no sensor of that type exists.
					Sensor accelerometer = sm
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					if (accelerometer == null) {
						result = Boolean.FALSE;
					} else {
						result = Boolean.TRUE;
					}
				}

			} catch (Exception e) {
				// Any failure is logged and the sensor is treated as absent.
				Log.w("r2core", e);
				result = Boolean.FALSE;
			}
		} else {
			result = hasSystemFeature(context, FEATURE_SENSOR_ACCELEROMETER);
		}

		cache.put(FEATURE_SENSOR_ACCELEROMETER, result);

		return result;
	}

	/**
	 * Legacy probe uses the pressure sensor type to stand for the barometer feature.
	 */
	public static boolean hasSensorBarometer(Context context) {

		Boolean result = cache.get(FEATURE_SENSOR_BAROMETER);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			try {
				SensorManager sm = (SensorManager) context
						.getSystemService(Context.SENSOR_SERVICE);
				if (sm == null) {
					result = Boolean.FALSE;
				} else {
					Sensor accelerometer = sm
							.getDefaultSensor(Sensor.TYPE_PRESSURE);
					if (accelerometer == null) {
						result = Boolean.FALSE;
					} else {
						result = Boolean.TRUE;
					}
				}

			} catch (Exception e) {
				Log.w("r2core", e);
				result = Boolean.FALSE;
			}
		} else {
			result = hasSystemFeature(context, FEATURE_SENSOR_BAROMETER);
		}

		cache.put(FEATURE_SENSOR_BAROMETER, result);

		return result;
	}

	/**
	 * Legacy probe uses the magnetic-field sensor type to stand for the compass feature.
	 */
	public static boolean hasSensorCompass(Context context) {

		Boolean result = cache.get(FEATURE_SENSOR_COMPASS);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			try {
				SensorManager sm = (SensorManager) context
						.getSystemService(Context.SENSOR_SERVICE);
				if (sm == null) {
					result = Boolean.FALSE;
				} else {
					Sensor accelerometer = sm
							.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
					if (accelerometer == null) {
						result = Boolean.FALSE;
					} else {
						result = Boolean.TRUE;
					}
				}

			} catch (Exception e) {
				Log.w("r2core", e);
				result = Boolean.FALSE;
			}
		} else {
			result = hasSystemFeature(context, FEATURE_SENSOR_COMPASS);
		}

		cache.put(FEATURE_SENSOR_COMPASS, result);

		return result;
	}

	/**
	 * Legacy probe looks up the default gyroscope sensor.
	 */
	public static boolean hasSensorGyroscope(Context context) {

		Boolean result = cache.get(FEATURE_SENSOR_GYROSCOPE);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			try {
				SensorManager sm = (SensorManager) context
						.getSystemService(Context.SENSOR_SERVICE);
				if (sm == null) {
					result = Boolean.FALSE;
				} else {
					Sensor accelerometer = sm
							.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
					if (accelerometer == null) {
						result = Boolean.FALSE;
					} else {
						result = Boolean.TRUE;
					}
				}

			} catch (Exception e) {
				Log.w("r2core", e);
				result = Boolean.FALSE;
			}
		} else {
			result = hasSystemFeature(context, FEATURE_SENSOR_GYROSCOPE);
		}

		cache.put(FEATURE_SENSOR_GYROSCOPE, result);

		return result;
	}

	/**
	 * Legacy probe looks up the default light sensor.
	 */
	public static boolean hasSensorLight(Context context) {

		Boolean result = cache.get(FEATURE_SENSOR_LIGHT);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			try {
				SensorManager sm = (SensorManager) context
						.getSystemService(Context.SENSOR_SERVICE);
				if (sm == null) {
					result = Boolean.FALSE;
				} else {
					Sensor accelerometer = sm
							.getDefaultSensor(Sensor.TYPE_LIGHT);
					if (accelerometer == null) {
						result = Boolean.FALSE;
					} else {
						result = Boolean.TRUE;
					}
				}

			} catch (Exception e) {
				Log.w("r2core", e);
				result = Boolean.FALSE;
			}
		} else {
			result = hasSystemFeature(context, FEATURE_SENSOR_LIGHT);
		}

		cache.put(FEATURE_SENSOR_LIGHT, result);

		return result;
	}

	/**
	 * Legacy probe looks up the default proximity sensor.
	 */
	public static boolean hasSensorProximity(Context context) {

		Boolean result = cache.get(FEATURE_SENSOR_PROXIMITY);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			try {
				SensorManager sm = (SensorManager) context
						.getSystemService(Context.SENSOR_SERVICE);
				if (sm == null) {
					result = Boolean.FALSE;
				} else {
					Sensor accelerometer = sm
							.getDefaultSensor(Sensor.TYPE_PROXIMITY);
					if (accelerometer == null) {
						result = Boolean.FALSE;
					} else {
						result = Boolean.TRUE;
					}
				}

			} catch (Exception e) {
				Log.w("r2core", e);
				result = Boolean.FALSE;
			}
		} else {
			result = hasSystemFeature(context, FEATURE_SENSOR_PROXIMITY);
		}

		cache.put(FEATURE_SENSOR_PROXIMITY, result);

		return result;
	}

	/**
	 * Legacy devices report no SIP support.
	 */
	public static boolean hasSip(Context context) {

		Boolean result = cache.get(FEATURE_SIP);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_SIP);
		}

		cache.put(FEATURE_SIP, result);

		return result;
	}

	/**
	 * Legacy devices report no SIP VoIP support.
	 */
	public static boolean hasSipVoip(Context context) {

		Boolean result = cache.get(FEATURE_SIP_VOIP);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_SIP_VOIP);
		}

		cache.put(FEATURE_SIP_VOIP, result);

		return result;
	}

	/**
	 * On legacy devices, the presence of a TelephonyManager service counts as telephony support.
	 */
	public static boolean hasTelephony(Context context) {

		Boolean result = cache.get(FEATURE_TELEPHONY);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// A null service yields false; any non-null manager yields true without checking
				// the phone type.
				if (tm == null) {
					result = Boolean.FALSE;
				} else {
					result = Boolean.TRUE;
				}

			} catch (Exception e) {
				Log.w("r2core", e);
				result = Boolean.FALSE;
			}
		} else {
			result = hasSystemFeature(context, FEATURE_TELEPHONY);
		}

		cache.put(FEATURE_TELEPHONY, result);

		return result;
	}

	/**
	 * Legacy devices report no CDMA, even where hasTelephony reports true.
	 */
	public static boolean hasTelephonyCdma(Context context) {

		Boolean result = cache.get(FEATURE_TELEPHONY_CDMA);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_TELEPHONY_CDMA);
		}

		cache.put(FEATURE_TELEPHONY_CDMA, result);

		return result;
	}

	/**
	 * Legacy devices report no GSM, even where hasTelephony reports true.
	 */
	public static boolean hasTelephonyGsm(Context context) {

		Boolean result = cache.get(FEATURE_TELEPHONY_GSM);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_TELEPHONY_GSM);
		}

		cache.put(FEATURE_TELEPHONY_GSM, result);

		return result;
	}

	/**
	 * Legacy devices report not being a television.
	 */
	public static boolean hasTelevision(Context context) {

		Boolean result = cache.get(FEATURE_TELEVISION);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_TELEVISION);
		}

		cache.put(FEATURE_TELEVISION, result);

		return result;
	}

	/**
	 * Legacy devices report no touchscreen, since no probe is made.
	 */
	public static boolean hasTouchscreen(Context context) {

		Boolean result = cache.get(FEATURE_TOUCHSCREEN);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_TOUCHSCREEN);
		}

		cache.put(FEATURE_TOUCHSCREEN, result);

		return result;
	}

	/**
	 * Legacy devices report no multitouch.
	 */
	public static boolean hasTouchscreenMultitouch(Context context) {

		Boolean result = cache.get(FEATURE_TOUCHSCREEN_MULTITOUCH);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_TOUCHSCREEN_MULTITOUCH);
		}

		cache.put(FEATURE_TOUCHSCREEN_MULTITOUCH, result);

		return result;
	}

	/**
	 * Same pattern, keyed by the distinct-multitouch touchscreen string.
	 */
	public static boolean hasTouchscreenMultitouchDistinct(Context context) {

		Boolean result = cache.get(FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context,
					FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
		}

		cache.put(FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, result);

		return result;
	}

	/**
	 * Same pattern, keyed by the jazzhand touchscreen string.
	 */
	public static boolean hasTouchscreenMultitouchJazzhand(Context context) {

		Boolean result = cache
				.get(FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context,
					FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND);
		}

		cache.put(FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND, result);

		return result;
	}

	/**
	 * Legacy devices report no USB accessory mode.
	 */
	public static boolean hasUsbAccessory(Context context) {

		Boolean result = cache.get(FEATURE_USB_ACCESSORY);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_USB_ACCESSORY);
		}

		cache.put(FEATURE_USB_ACCESSORY, result);

		return result;
	}

	/**
	 * Legacy devices report no USB host mode.
	 */
	public static boolean hasUsbHost(Context context) {

		Boolean result = cache.get(FEATURE_USB_HOST);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_USB_HOST);
		}

		cache.put(FEATURE_USB_HOST, result);

		return result;
	}

	/**
	 * On legacy devices, the presence of a WifiManager service counts as Wi-Fi support.
	 */
	public static boolean hasWifi(Context context) {

		Boolean result = cache.get(FEATURE_WIFI);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			try {
				WifiManager wm = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				if (wm == null) {
					result = Boolean.FALSE;
				} else {
					result = Boolean.TRUE;
				}

			} catch (Exception e) {
				// A failed service lookup is logged and cached as false.
				Log.w("r2core", e);
				result = Boolean.FALSE;
			}
		} else {
			result = hasSystemFeature(context, FEATURE_WIFI);
		}

		cache.put(FEATURE_WIFI, result);

		return result;
	}

	/**
	 * Legacy devices report no Wi-Fi Direct.
	 */
	public static boolean hasWifiDirect(Context context) {

		Boolean result = cache.get(FEATURE_WIFI_DIRECT);
		if (result != null) {
			return result;
		}

		if (LOWER_THAN_DONUT) {
			result = Boolean.FALSE;
		} else {
			result = hasSystemFeature(context, FEATURE_WIFI_DIRECT);
		}

		cache.put(FEATURE_WIFI_DIRECT, result);

		return result;
	}

	/**
	 * The method name looked up by reflection on the PackageManager's runtime class.
	 */
	private static final String METHOD_HAS_SYSTEM_FEATURE = "hasSystemFeature";

	// Calls PackageManager.hasSystemFeature(String) by reflection; any failure counts as absent.
	private static boolean hasSystemFeature(Context context, String feature) {
		// A null context fails here, outside the try block, so that exception reaches the caller.
		PackageManager pm = context.getPackageManager();
		Class<?>[] paramTypes = new Class[] { String.class };
		// Stays false unless the reflective call succeeds, so every failure path below returns
		// false.
		boolean booleanValue = false;
		try {
			// getMethod finds public methods, including inherited ones; if none matches,
			// NoSuchMethodException is caught below.
			Method method = pm.getClass().getMethod(METHOD_HAS_SYSTEM_FEATURE,
					paramTypes);
			Object result = method.invoke(pm, feature);
			// A null return would fail on unboxing with a NullPointerException; it is caught below
			// and leaves the answer false.
			booleanValue = (Boolean) result;
		} catch (Exception e) {
			// Logged under the same tag as the legacy probes; the caller then caches the false it
			// gets back.
			Log.w("r2core", e);
		}
		return booleanValue;
	}

}
