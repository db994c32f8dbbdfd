/*
 * Edits the shooting date and time of a single image. The date is held as {year, month 1–12, day}
 * and the time as {hour, minute, second} string arrays. They come from intent extras on first
 * creation or from the saved bundle afterwards, and are saved back with the image path. They seed
 * a date picker and a 24-hour time picker, each in its own sliding panel that the date and time
 * buttons toggle, with at most one panel open after a toggle. Picker listeners rewrite the button
 * labels as values change. Saving reads both pickers, writes the date and time, clears the
 * location code, updates the image info, then shows a success dialog whose OK returns RESULT_OK.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import java.util.Calendar;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.AnimeManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.DateUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;

public class PhotoEditDateTimeActivity extends BaseFragmentActivity implements AlbumSkin {
	/**
	 * Each element is parsed with Integer.valueOf, so the arrays supplied through extras or state
	 * must hold decimal numbers.
	 */
	private String[] mDate = { "", "", "" };
	private String[] mTime = { "", "", "" };

	// component
	private Button btnDate;
	private Button btnTime;
	private RelativeLayout rlDatePicker;
	private RelativeLayout rlTimePicker;
	private DatePicker datePicker;
	private TimePicker timePicker;

	private String mImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_photo_edit_datetime);

		// hide menu, back, close buttons
		menuButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		// set title text
		titleText.setText(R.string.photoeditdatecontroller_title);

		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				mDate = extras.getStringArray("E_PHOTO_DATE");
				mTime = extras.getStringArray("E_PHOTO_TIME");
				mImagePath = extras.getString("E_IMAGE_PATH");
			}
		} else {
			mDate = savedInstanceState.getStringArray("E_PHOTO_DATE");
			mTime = savedInstanceState.getStringArray("E_PHOTO_TIME");
			mImagePath = savedInstanceState.getString("E_IMAGE_PATH");
		}

		// create Close Button
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		OnDateChangedListener dateSetListener = new OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Calendar.getInstance starts at the current time. Only the year, month and day
				// are replaced, so the label shows the picked date.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				String date = DateUtil.getYearDate(appContext, cal.getTime());
				btnDate.setText(getString(R.string.photoeditdatecontroller_cell_date_format, date));
			}
		};

		rlDatePicker = (RelativeLayout) findViewById(R.id.photo_edit_datetime_datepicker_relativelayout);
		rlTimePicker = (RelativeLayout) findViewById(R.id.photo_edit_datetime_timepicker_relativelayout);
		datePicker = (DatePicker) findViewById(R.id.photo_edit_datetime_datepicker);
		// Blocking descendant focus keeps the picker's inner child views from taking focus.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		// DatePicker months are zero-based, so a stored "07" becomes 6 here. The save step adds
		// one back.
		datePicker.init(Integer.valueOf(mDate[0]), Integer.valueOf(mDate[1]) - 1,
				Integer.valueOf(mDate[2]), dateSetListener);

		timePicker = (TimePicker) findViewById(R.id.photo_edit_datetime_timepicker);
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		// The 24-hour view keeps hours in 0–23, matching the HOUR_OF_DAY field the labels are
		// built from.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(Integer.valueOf(mTime[0]));
		timePicker.setCurrentMinute(Integer.valueOf(mTime[1]));

		OnTimeChangedListener timeSetListener = new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				String time = DateUtil.getTime(appContext, cal.getTime());
				btnTime.setText(getString(R.string.photoeditdatecontroller_cell_time_format, time));
			}
		};
		// The time listener is attached only after the initial hour and minute are set. Setting
		// them earlier would fire it while btnTime is still unassigned.
		timePicker.setOnTimeChangedListener(timeSetListener);

		btnDate = (Button) findViewById(R.id.photo_edit_datetime_date_button);
		// The starting label is built the same way as in the date listener, so it matches what the
		// picker will later produce.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.valueOf(mDate[0]));
		cal.set(Calendar.MONTH, Integer.valueOf(mDate[1]) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(mDate[2]));
		String date = DateUtil.getYearDate(appContext, cal.getTime());
		btnDate.setText(getString(R.string.photoeditdatecontroller_cell_date_format, date));
		btnDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// tracker
				itemData.setItemName("day picker");
				MicroTracker.trackTapForItem(itemData, screenData, null);

				showDatePickerView();
			}
		});

		btnTime = (Button) findViewById(R.id.photo_edit_datetime_time_button);
		// A fresh Calendar is used so the time label's date fields are not those just set for the
		// date label.
		cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(mTime[0]));
		cal.set(Calendar.MINUTE, Integer.valueOf(mTime[1]));
		String time = DateUtil.getTime(appContext, cal.getTime());
		btnTime.setText(getString(R.string.photoeditdatecontroller_cell_time_format, time));
		btnTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// tracker
				itemData.setItemName("time picker");
				MicroTracker.trackTapForItem(itemData, screenData, null);

				showTimePickerView();
			}
		});

		// done barbutton
		Button btnSave = (Button) findViewById(R.id.photo_edit_datetime_save_button);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// tracker
				itemData.setItemName("done barbutton");
				MicroTracker.trackTapForItem(itemData, screenData, null);

				// Months are shifted back to 1–12 and small values are padded, e.g. month index 2
				// becomes "03".
				mDate[0] = String.valueOf(datePicker.getYear());
				mDate[1] = get2DigitalNumber(datePicker.getMonth() + 1);
				mDate[2] = get2DigitalNumber(datePicker.getDayOfMonth());

				mTime[0] = get2DigitalNumber(timePicker.getCurrentHour());
				mTime[1] = get2DigitalNumber(timePicker.getCurrentMinute());
				// Seconds are always written as "00" because the picker has no seconds field.
				mTime[2] = get2DigitalNumber(0);

				// The combined string joins every field with colons, e.g. year, "03", "09", then
				// "14:05:00". It goes to ImageManager, while the date and time parts are stored
				// separately in the DAO.
				String datetime = mDate[0] + ":" + mDate[1] + ":" + mDate[2] + " "
						+ mTime[0] + ":" + mTime[1] + ":" + mTime[2];
				String date = mDate[0] + ":" + mDate[1] + ":" + mDate[2];
				String time = mTime[0] + ":" + mTime[1] + ":" + mTime[2];
				// A single timestamp is shared by all three writes so they carry the same edit
				// time.
				long currentTime = System.currentTimeMillis();

				DaoImageFile.updateImageDateTime(appContext, mImagePath,
						SharedPreferencesHelper.getSdCardCID(appContext), date, time, String
								.valueOf(currentTime));
				// Saving a new date and time also stores a null location code for the image.
				DaoImageFile.updateImageLocationCd(appContext, mImagePath,
						SharedPreferencesHelper.getSdCardCID(appContext), null, String
								.valueOf(currentTime));
				ImageManager.setImageInfo(appContext, mImagePath, datetime, currentTime);

				final DialogIconMessageButton dialog = DialogIconMessageButton.getInstance(
						R.drawable.dialog_icon_success,
						getString(R.string.basephotoeditcontroller_dialog_savecompleted),
						getString(R.string.shared_ok));
				// The dialog cannot be cancelled, so leaving goes through OK, which always sets
				// RESULT_OK.
				dialog.setCancelable(false);
				dialog.setOkBtnListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						setResult(RESULT_OK);
						finish();
					}
				});
				dialog.show(getSupportFragmentManager(), "dialog");
			}
		});
	}

	protected void showDatePickerView() {
		// This toggles the panel: an open panel is hidden, a hidden one is shown. Visibility is
		// set before the 200 ms slide starts.
		if (rlDatePicker.getVisibility() == View.VISIBLE) {
			rlDatePicker.setVisibility(View.INVISIBLE);
			AnimeManager.moveFeedout(rlDatePicker, 200, rlDatePicker.getHeight(), true);
		} else {
			rlDatePicker.setVisibility(View.VISIBLE);
			AnimeManager.moveFeedin(rlDatePicker, 200, 0, rlDatePicker.getHeight(), false);
			// Opening the date panel closes the time panel, so both are never left open together.
			if (rlTimePicker.getVisibility() == View.VISIBLE) {
				rlTimePicker.setVisibility(View.INVISIBLE);
				AnimeManager.moveFeedout(rlTimePicker, 200, rlTimePicker.getHeight(),
						true);
			}
		}
	}

	protected void showTimePickerView() {
		if (rlTimePicker.getVisibility() == View.VISIBLE) {
			rlTimePicker.setVisibility(View.INVISIBLE);
			AnimeManager.moveFeedout(rlTimePicker, 200, rlTimePicker.getHeight(), true);
		} else {
			rlTimePicker.setVisibility(View.VISIBLE);
			AnimeManager.moveFeedin(rlTimePicker, 200, 0, rlTimePicker.getHeight(), false);
			// This mirrors showDatePickerView: opening the time panel closes the date panel.
			if (rlDatePicker.getVisibility() == View.VISIBLE) {
				rlDatePicker.setVisibility(View.INVISIBLE);
				AnimeManager.moveFeedout(rlDatePicker, 200, rlDatePicker.getHeight(), true);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The date panel is toggled on every window focus gain. The first gain opens it, and a
			// later gain while it is open closes it.
			showDatePickerView();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The arrays hold the values last copied from the pickers on save, or the originals if
		// nothing was saved yet.
		outState.putStringArray("E_PHOTO_DATE", mDate);
		outState.putStringArray("E_PHOTO_TIME", mTime);
		outState.putString("E_IMAGE_PATH", mImagePath);
	}

	private String get2DigitalNumber(int number) {
		// Values below ten get a leading zero, e.g. 7 gives "07" and 12 stays "12".
		return (number < 10) ? "0" + number : "" + number;
	}

	@Override
	public String getAlbumSkinId() {
		// The skin comes from the image's parent folder. The path must be non-null and contain
		// '/', otherwise substring throws.
		return SkinUtil.getSkinId(appContext,
				mImagePath.substring(0, mImagePath.lastIndexOf("/")));
	}

}
