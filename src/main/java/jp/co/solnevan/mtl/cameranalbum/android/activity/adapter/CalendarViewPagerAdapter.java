/*
 * Pager adapter that shows one month per page as a grid of day cells, covering every month from
 * the first to the last given to the constructor. Each page is a RelativeLayout tagged with its
 * position, holding the leading blank cells and then one cell per day, placed in seven columns by
 * margins. Days for which the owning fragment has thumbnails get a click handler that moves the
 * selection and reports it to the fragment; other days are grey and disabled. The selected date is
 * a single year/month/day shared by all pages, so pages built later also show it.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import calvizo.core.util.DisplayUtil;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum.AlbumFolderFragment;
import jp.co.solnevan.mtl.cameranalbum.android.util.DateUtil;

/**
 * 写真のある日付の月カレンダーを1ページ1か月で並べるアダプター。
 * ページはポジションをタグに持つRelativeLayoutで、子は月曜始まりの日セル（月初前の空セルを含む）。
 */
public class CalendarViewPagerAdapter extends PagerAdapter {

	/** 1ページの月 */
	public static class MonthBook {
		public int year;
		public int month;

		public MonthBook(int year, int month) {
			this.year = year;
			this.month = month;
		}
	}

	private AlbumFolderFragment fragment;
	private LayoutInflater inflater;
	/**
	 * Filled once in the constructor; its index is the pager position.
	 */
	private ArrayList<MonthBook> monthLists = new ArrayList<MonthBook>();
	/** 日セルの幅・高さ */
	private int cellWidth;
	private int cellHeight;
	/** 選択中の年月日 */
	private int selectYear;
	private int selectMonth;
	private int selectDay;

	public CalendarViewPagerAdapter(AlbumFolderFragment fragment, Context context, int firstYear, int firstMonth, int lastYear, int lastMonth) {
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(context);
		// Seven columns share the full display width, and integer division drops the remainder;
		// for example, 1080 px gives 154 px cells with 2 px unused.
		this.cellWidth = DisplayUtil.getDisplayWidth(context) / 7;
		this.cellHeight = DisplayUtil.dipToPx(context, 40);

		int year = firstYear;
		int month = firstMonth;
		// Adds every month up to and including the last, wrapping month 12 to month 1 of the next
		// year. For example, month 11 of one year to month 2 of the next gives four pages; a start
		// after the end gives none.
		while (year < lastYear || (year == lastYear && month <= lastMonth)) {
			monthLists.add(new MonthBook(year, month));
			if (++month > 12) {
				month = 1;
				year++;
			}
		}
	}

	public ArrayList<MonthBook> getMonthLists() {
		return monthLists;
	}

	public void setSelectYmd(int year, int month, int day) {
		this.selectYear = year;
		this.selectMonth = month;
		this.selectDay = day;
	}

	public int getSelectDay() {
		return selectDay;
	}

	/** 月初前の空セルの数（月曜始まり） */
	private int getOffset(int year, int month) {
		// Shifts the weekday value from DateUtil by (w + 6) % 7, so a value of 1 gives 0 blank
		// cells and a value of 0 gives 6.
		return (DateUtil.getFirstDayWeek(year, month) + 6) % 7;
	}

	/**
	 * 月カレンダーの高さ（週数×セルの高さ）
	 */
	public int getViewHeight(int year, int month) {
		int cells = getOffset(year, month) + DateUtil.getDaysOfYearMonth(year, month);
		// Rounds the cell count up to whole weeks; for example, 6 blanks plus 31 days is 37 cells,
		// and (37 + 6) / 7 = 6 rows.
		return (cells + 6) / 7 * cellHeight;
	}

	/**
	 * 日付の文字色を選択・非選択にする
	 */
	public void setCalendarTextSelected(TextView tvDay, boolean selected) {
		tvDay.setTextColor(selected ? Color.WHITE : Color.BLACK);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MonthBook book = monthLists.get(position);
		RelativeLayout calendar = new RelativeLayout(container.getContext());
		// The position tag identifies which month a page view shows.
		calendar.setTag(position);

		int offset = getOffset(book.year, book.month);
		int days = DateUtil.getDaysOfYearMonth(book.year, book.month);
		for (int i = 0; i < offset + days; i++) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
			// Cell i sits in column i % 7 and row i / 7. Blank cells and day cells share one index
			// sequence, so a day's child index in the page is offset + day - 1.
			lp.leftMargin = (i % 7) * cellWidth;
			lp.topMargin = (i / 7) * cellHeight;
			if (i < offset) {
				// Blank cells are plain empty layouts, added so child indexes stay aligned with
				// grid positions.
				calendar.addView(new RelativeLayout(container.getContext()), lp);
				continue;
			}
			// Final copies captured by the click listener below.
			final int year = book.year;
			final int month = book.month;
			final int day = i - offset + 1;
			final RelativeLayout cell = (RelativeLayout) inflater.inflate(R.layout.album_folder_calendar_day, calendar, false);
			TextView tvDay = (TextView) cell.findViewById(R.id.calendar_view_day_textview);
			ImageButton btnDay = (ImageButton) cell.findViewById(R.id.calendar_view_image_imagebutton);
			tvDay.setText(String.valueOf(day));
			btnDay.setBackgroundResource(R.drawable.btn_alpha);
			btnDay.setImageResource(R.drawable.btn_alpha);

			// A day counts as having photos when the fragment returns a thumbnail map for its date
			// string.
			if (fragment.getThumbnailMap(fragment.getStrYmd(year, month, day)) == null) {
				// 写真のない日
				tvDay.setTextColor(Color.LTGRAY);
				btnDay.setEnabled(false);
			} else {
				setCalendarTextSelected(tvDay, false);
				btnDay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 同じ月の前の選択を解除する
						if (year == selectYear && month == selectMonth) {
							// The previously selected day is unselected only if it is in this same
							// month, found by its child index in this page; a selection in another
							// month is not touched here.
							setCellSelected((RelativeLayout) ((ViewGroup) cell.getParent()).getChildAt(getOffset(year, month) + selectDay - 1), false);
						}
						setCellSelected(cell, true);
						// The new date is stored before the fragment is told, so getSelectDay
						// already returns it when setChangedDay runs.
						setSelectYmd(year, month, day);
						fragment.setChangedDay(year, month, day);
					}
				});
			}
			// Applies the stored selection while a page is built, which also restores it on pages
			// recreated after scrolling away.
			if (year == selectYear && month == selectMonth && day == selectDay) {
				setCellSelected(cell, true);
			}
			calendar.addView(cell, lp);
		}
		container.addView(calendar);
		return calendar;
	}

	/** 日セルの選択表示を切り替える */
	private void setCellSelected(RelativeLayout cell, boolean selected) {
		// Switches the text color and the button image together.
		setCalendarTextSelected((TextView) cell.findViewById(R.id.calendar_view_day_textview), selected);
		((ImageButton) cell.findViewById(R.id.calendar_view_image_imagebutton))
				.setImageResource(selected ? R.drawable.bg_calendar_view_selected : R.drawable.btn_alpha);
	}

	/**
	 * Removes the page view that instantiateItem added; isViewFromObject depends on that view also
	 * being the returned key object.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return monthLists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself as the key, and View does not override
		// equals, so this is an identity check.
		return view.equals(obj);
	}
}
