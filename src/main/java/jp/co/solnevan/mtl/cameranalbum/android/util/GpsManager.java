/*
 * Checks whether any location provider is on, picks the freshest last-known fix, and converts
 * between decimal degrees and the EXIF degree/minute/second text form. The text form carries its
 * sign as a leading "-", matching what ImageManager.getImageInfo stores for southern and western
 * coordinates.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;

/**
 * 位置情報の取得と、EXIFの緯度経度（度分秒 "d/1,m/1,s/1000"）の変換
 */
public class GpsManager {

	protected GpsManager() {
	}

	/**
	 * 位置情報サービスが有効か判定し、無効ならエラーダイアログを表示する
	 * @return 有効ならtrue
	 */
	public static boolean chkGpsService(FragmentActivity activity) {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Either GPS or network location is enough; only when both are off is the error dialog
		// shown and false returned.
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return true;
		}
		final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(
				R.drawable.dialog_icon_error,
				activity.getString(R.string.albumshakedownloadcontroller_error_locationaccess),
				activity.getString(R.string.shared_ok));
		dialog.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show(activity.getSupportFragmentManager(), "dialog");
		return false;
	}

	/**
	 * 端末が最後に得た現在地を返す（新しい方のプロバイダを採用）
	 * @return 現在地、取得できなければnull
	 */
	public static LatLng getLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location loc = lm.getLastKnownLocation(provider);
			// Of all enabled providers, the fix with the latest timestamp wins; providers with no
			// fix are skipped, and null is returned if none has one.
			if (loc != null && (best == null || loc.getTime() > best.getTime())) {
				best = loc;
			}
		}
		if (best == null) {
			return null;
		}
		return new LatLng(best.getLatitude(), best.getLongitude());
	}

	/**
	 * 10進の度を度分秒の文字列 "d/1,m/1,s/1000" に変換する（南緯・西経は先頭に"-"）
	 */
	public static String convertDEG2DMS(double deg) {
		// Works in whole milliseconds of arc to avoid float drift: -139.7525 gives ms 503109000,
		// so 139 degrees, 2709000 / 60000 = 45 minutes, 9000 ms left, and the result is
		// "-139/1,45/1,9000/1000".
		long ms = Math.round(Math.abs(deg) * 3600000);
		return (deg < 0 ? "-" : "") + (ms / 3600000) + "/1," + (ms % 3600000 / 60000) + "/1,"
				+ (ms % 60000) + "/1000";
	}

	/**
	 * 度分秒の文字列 "d/1,m/1,s/1000" を10進の度に変換する
	 */
	public static Double convertDMS2DEG(String dms) {
		// Each comma-separated part is a rational "n/d" (or a bare number) and is weighted 1,
		// 1/60, 1/3600 in turn: "35/1,30/1,0/1000" gives 35 + 30/60 + 0 = 35.5.
		String[] parts = dms.trim().split(",");
		double deg = 0;
		double unit = 1;
		for (String part : parts) {
			String[] r = part.trim().split("/");
			// Each part is taken as absolute so a sign inside a part is ignored; the sign comes
			// only from a leading "-" on the whole string.
			double v = Math.abs(Double.parseDouble(r[0]));
			if (r.length > 1) {
				v /= Double.parseDouble(r[1]);
			}
			deg += v / unit;
			unit *= 60;
		}
		return dms.trim().startsWith("-") ? -deg : deg;
	}
}
