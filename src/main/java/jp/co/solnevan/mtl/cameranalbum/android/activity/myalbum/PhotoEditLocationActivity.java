/*
 * Lets the user pick, search for or remove a photo's location on a Google map, then save it to the
 * image's EXIF tags and database records. onCreate reads the starting coordinates and image path
 * from the intent extras, using 1000 to mean "unset" and falling back to a GPS fix, then wires the
 * long-press, search, clear, delete and done handlers. setMaker is the shared step that redraws
 * the single marker and, when an address is wanted, fills sLat, sLng and sAddress. The done
 * handler later reads those three fields. Without a map, the editing controls are hidden or
 * disabled.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.media.ExifInterface;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.GpsManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.ReverseGeocode;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;

public class PhotoEditLocationActivity extends BaseFragmentActivity implements LocationListener, AlbumSkin {

	// 位置情報
	 private String sLat = null;
	 /**
	  * With sLat, holds a coordinate as converted by GpsManager.convertDEG2DMS in setMaker. Both
	  * stay null until a marker is placed with an address, and the delete button sets them back to
	  * null.
	  */
	 private String sLng = null;
	 /**
	  * Filled by reverse geocoding in setMaker or by the search text, and written to the database
	  * on save even when null.
	  */
	 private String sAddress = null;
	// 地図調節用（1000 は未設定を表す）
	 private double mLat;
	 /**
	  * With mLat, the starting point. 1000 lies outside every valid latitude and longitude, so it
	  * can safely mean "not set".
	  */
	 private double mLng;
	 /**
	  * Last point chosen by long-press, search or GPS.
	  */
	 private LatLng photoLatLng;
	 private String mImagePath;

	// Googleマップ
	private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_photo_edit_location);

        // 左上「メニュー」ボタン、中央「戻る」ボタン, close を非表示
		menuButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		doneButton.setVisibility(View.VISIBLE);


		doneButton.setText(R.string.shared_save);
		titleText.setText(R.string.photoeditmapcontroller_title);


        // Both branches read the same intent extras, so a recreated activity starts again from the
        // launch values and not from saved state.
        if (savedInstanceState == null) {
    		// 地図調節用(変更済みLat/Lngがセットされている場合
    		Bundle b = getIntent().getExtras();
    		if (b == null) {
    			mLat = 1000;
    			mLng = 1000;
    			mImagePath = null;
    		} else {
    			// Bundle.getDouble returns 0.0 for a missing key, so extras without these keys
    			// give the point 0,0 rather than the 1000 sentinel.
    			mLat = b.getDouble("E_PHOTO_LAT");
    			mLng = b.getDouble("E_PHOTO_LNG");
    			mImagePath = b.getString("E_IMAGE_PATH");
    		}
        } else {
			Bundle b = getIntent().getExtras();
			mLat = (b == null) ? 1000 : b.getDouble("E_PHOTO_LAT");
			mLng = (b == null) ? 1000 : b.getDouble("E_PHOTO_LNG");
			mImagePath = (b == null) ? null : b.getString("E_IMAGE_PATH");
        }


		final EditText etSearch = (EditText)findViewById(R.id.photo_edit_location_eidttext_search);
		final Button btnClear = (Button)findViewById(R.id.photo_edit_location_button_search_del);
		final Button btnDel = (Button)findViewById(R.id.photo_edit_location_del_button);

		// 地図取得
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.photo_edit_location_map)).getMap();
		// A null map falls through to the branch that hides the editing controls.
		if (map != null) {
			map.getUiSettings().setZoomControlsEnabled(false);
			map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				@Override
				public void onMapLongClick(LatLng point) {
					itemData.setItemName("map pin");
					MicroTracker.trackChangeForItem(itemData, screenData, null);

					// The pin moves only when showConnectError returns false.
					if (!CommonUtils.showConnectError(PhotoEditLocationActivity.this)) {
						photoLatLng = point;
						// isMoveCamera is false, so the view stays where the user pressed.
						setMaker(appContext, photoLatLng, true, false);
					}
				}
			});

			// For example, extras of 35.6 and 139.7 place an addressed marker at zoom 15. Without
			// extras both values are 1000, so the GPS path runs.
			if (mLat != 1000 && mLng != 1000) {
				photoLatLng = new LatLng(mLat, mLng);
				setMaker(appContext, photoLatLng, true, true);
			} else {
				// GPSから位置情報を取得
				try {
					// The GPS point uses isAddress false: the camera moves to zoom 8, but no
					// marker is drawn and sLat stays null. Any failure here is swallowed and the
					// map keeps its default view.
					photoLatLng = GpsManager.getLocation(this);
					mLat = photoLatLng.latitude;
					mLng = photoLatLng.longitude;
					setMaker(appContext, photoLatLng, false, true);
				} catch (Exception e) {
				}
			}

			MicroTracker.trackTapForEditText(etSearch, screenData, itemData, "address searchbar");
			etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// IME_NULL also covers the Enter key from a hardware keyboard.
					if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL) {
						// ソフトキーボードを隠す
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

						if (!CommonUtils.showConnectError(PhotoEditLocationActivity.this)) {
							// 検索
							sAddress = etSearch.getText().toString().trim();

							LatLng latLng = ReverseGeocode.address2point(sAddress, appContext);
							if (latLng == null) {
							    final DialogIconMessageButton dialog =
							    		DialogIconMessageButton.getInstance(
										R.drawable.dialog_icon_error,
										getString(R.string.photoeditmapcontroller_dialog_searchfailed),
										getString(R.string.shared_ok));
							    dialog.setCancelable(false);
							    dialog.setOkBtnListener(new View.OnClickListener() {
								  @Override
								  public void onClick(View v) {
									  dialog.dismiss();
								  }
							  	});
							    dialog.show(getSupportFragmentManager(), "dialog");
							} else {
								photoLatLng = latLng;
								setMaker(appContext, photoLatLng, true, true);
							}
						}
						// Returning true consumes the action so the default editor handling does
						// not run.
						return true;
					} else {
						return false;
					}
				}
			});

			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			btnClear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					etSearch.setText("");
				}
			});

			doneButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 写真へ位置情報を保存
					if (sLat != null && sLng != null) {
						try {
							ExifInterface ei = new ExifInterface(mImagePath);
							ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, sLat);
							ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, sLng);
							ei.saveAttributes();
						} catch (IOException e) {
						}
					}

					itemData.setItemName("done barbutton");
					MicroTracker.trackTapForItem(itemData, screenData, null);
					// These four updates run whether or not a point was chosen, so null fields are
					// stored as null. Location code and weather are always reset to null. Each
					// call takes its own timestamp.
					DaoImageFile.updateImageLatLng(appContext, mImagePath, SharedPreferencesHelper.getSdCardCID(appContext), sLat, sLng, String.valueOf(System.currentTimeMillis()));
					DaoImageFile.updateImageLocation(appContext, mImagePath, SharedPreferencesHelper.getSdCardCID(appContext), sAddress, String.valueOf(System.currentTimeMillis()));
					DaoImageFile.updateImageLocationCd(appContext, mImagePath, SharedPreferencesHelper.getSdCardCID(appContext), null, String.valueOf(System.currentTimeMillis()));
					DaoImageFile.updateImageWeather(appContext, mImagePath, SharedPreferencesHelper.getSdCardCID(appContext), null, String.valueOf(System.currentTimeMillis()));

				    final DialogIconMessageButton dialog =
				    		DialogIconMessageButton.getInstance(
							R.drawable.dialog_icon_success,
							getString(R.string.basephotoeditcontroller_dialog_savecompleted),
							getString(R.string.shared_ok));
				    dialog.setCancelable(false);
				    dialog.setOkBtnListener(new View.OnClickListener() {
						  @Override
						  public void onClick(View v) {
							  MicroTracker.trackTapForDialogButton("Photo Location Edit Completion Popup", "ok button");
							  dialog.dismiss();
							  // 編集保存によりFinish
				    		  setResult(Activity.RESULT_OK);
				    		  finish();
						  }
				  	});
				    dialog.show(getSupportFragmentManager(), "dialog");
				}
			});

			btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemData.setItemName("delete pin button");
					MicroTracker.trackTapForItem(itemData, screenData, null);
					// After delete, saving clears the database location, but the EXIF write is
					// skipped, so tags already in the file remain.
					map.clear();
					sLat = null;
					sLng = null;
					sAddress = null;
				}
			});
		} else {
			// Without a map there is nothing to save, so saving, deleting and searching are
			// blocked.
			doneButton.setVisibility(View.GONE);
			btnDel.setVisibility(View.GONE);
			btnClear.setVisibility(View.GONE);
			etSearch.setEnabled(false);
		}
    }

    /**
     * Clears the map first, so at most one marker is shown. With isAddress false, only the camera
     * moves, at zoom 8, and the fields are left untouched. With isAddress true, the fields are
     * refilled, a titled marker is shown, and zoom 15 is used.
     */
    protected void setMaker(Context context, LatLng point, boolean isAddress, boolean isMoveCamera) {
    	map.clear();

    	if (isAddress) {
			// Marker追加
			sLat = GpsManager.convertDEG2DMS(point.latitude);
			sLng = GpsManager.convertDEG2DMS(point.longitude);
			// An empty string comes back if geocoding fails with an IOException.
			sAddress = getAddress(point, context);

			Marker maker = map.addMarker(new MarkerOptions()
											.position(point)
											.title(sAddress));
			maker.showInfoWindow();
		}

		if (isMoveCamera) {
			int zoom = 8;
			if (isAddress) {
				zoom = 15;
			}
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
		}
    }

    /**
     * Wraps ReverseGeocode.point2address and returns "" instead of propagating an IOException.
     */
    private String getAddress(LatLng point, Context context) {
    	String addressStr = "";

		try {
			addressStr = ReverseGeocode.point2address(point.latitude, point.longitude, context);
		} catch (IOException e) {
		}

		return addressStr;
    }

	/**
	 * These LocationListener callbacks do nothing. The starting GPS point comes from
	 * GpsManager.getLocation instead.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public String getAlbumSkinId() {
		// Uses the image's directory as the skin key. For example, "/sdcard/DCIM/a.jpg" gives
		// "/sdcard/DCIM". This needs mImagePath to be non-null and to contain "/".
		return SkinUtil.getSkinId(appContext, mImagePath.substring(0,mImagePath.lastIndexOf("/")));
	}

	PhoneStateListener callStateListener;
	TelephonyManager myTelephonyManager;
}
