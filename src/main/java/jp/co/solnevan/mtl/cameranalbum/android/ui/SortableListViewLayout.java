/*
 * Lays album views out in a centred grid of fixed-width cells, scrolls the grid with scrollTo, and
 * reorders albums by long-press drag, saving the order when a drag ends. mItems and mViews are
 * moved together by index, so the saved order matches the screen. Touch positions gain the scroll
 * offset to become content coordinates, the same space the children are laid out in.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;

/**
 * アルバム並び替え画面のグリッド
 * 上下のドラッグでスクロールし、アルバムを長押ししてドラッグすると並びが変わり、
 * 指を離すと並び順をDBに保存する
 */
public class SortableListViewLayout extends ViewGroup {

	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	/** 並び順どおりのアイテムのビュー */
	private ArrayList<View> mViews = new ArrayList<View>();
	private int mGridSize = 1;
	private int mColumns = 1;
	private int mCellHeight = 1;
	private int mContentHeight = 0;

	/**
	 * Non-null only during a drag; onLayout skips this view so it stays under the finger.
	 */
	private View mDragView;
	private int mDragIndex;
	private float mDownX, mDownY, mLastY;
	private boolean mScrolling;
	private float mOffsetX, mOffsetY;
	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public SortableListViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 並び替えるアルバムを設定する
	 * @param adapter アイテムのビューを作るアダプタ
	 * @param items アイテム（"name"にAlbumListData）
	 * @param gridSize 1マスの幅
	 */
	public void setData(SimpleAdapter adapter, ArrayList<Map<String, Object>> items, int gridSize) {
		removeAllViews();
		mItems = items;
		mViews.clear();
		mGridSize = gridSize;
		scrollTo(0, 0);
		// The adapter should give one view per entry of items, in the same order, because both
		// lists are later reordered by the same index.
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, this);
			mViews.add(v);
			addView(v);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		mColumns = Math.max(1, width / mGridSize);
		mCellHeight = 1;
		int childWidthSpec = MeasureSpec.makeMeasureSpec(mGridSize, MeasureSpec.EXACTLY);
		for (View v : mViews) {
			v.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mCellHeight = Math.max(mCellHeight, v.getMeasuredHeight());
		}
		// Rows round up and every row takes the tallest child's height: 7 albums in 3 columns make
		// 3 rows.
		mContentHeight = (mViews.size() + mColumns - 1) / mColumns * mCellHeight;
		setMeasuredDimension(width, resolveSize(mContentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < mViews.size(); i++) {
			View v = mViews.get(i);
			if (v != mDragView) {
				int left = getLeftOfColumn(i % mColumns);
				int top = (i / mColumns) * mCellHeight;
				v.layout(left, top, left + mGridSize, top + v.getMeasuredHeight());
			}
		}
	}

	private int getLeftOfColumn(int col) {
		// Leftover width is split between both sides: a width of 1000 and a cell of 300 give 3
		// columns, a 50-pixel margin, and column 2 starting at 650.
		return (getWidth() - mColumns * mGridSize) / 2 + col * mGridSize;
	}

	/**
	 * 内容の座標にあるマスの番号
	 */
	private int getIndexAt(float x, float y) {
		int col = (int) ((x - getLeftOfColumn(0)) / mGridSize);
		col = Math.max(0, Math.min(mColumns - 1, col));
		// The column is clamped but the row is not, so the index can pass the last item; callers
		// clamp it or reject it.
		return Math.max(0, (int) (y / mCellHeight)) * mColumns + col;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY() + getScrollY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mViews.isEmpty()) {
				return false;
			}
			mDownX = x;
			mDownY = y;
			// Scrolling needs the finger's movement on screen, so mLastY keeps the raw view
			// coordinate rather than y.
			mLastY = event.getY();
			mScrolling = false;
			// The drag starts only if the finger stays within the touch slop until the long-press
			// timeout.
			postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragView == null) {
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (!mScrolling && (Math.abs(x - mDownX) > slop || Math.abs(y - mDownY) > slop)) {
					removeCallbacks(mLongPress);
					mScrolling = true;
				}
				if (mScrolling) {
					int max = Math.max(0, mContentHeight - getHeight());
					// The offset is clamped between 0 and the content height minus the view
					// height.
					scrollTo(0, Math.max(0, Math.min(max, getScrollY() + (int) (mLastY - event.getY()))));
				}
				mLastY = event.getY();
				return true;
			}
			int left = (int) (x - mOffsetX);
			int top = (int) (y - mOffsetY);
			mDragView.layout(left, top, left + mDragView.getWidth(), top + mDragView.getHeight());
			// A position past the last item counts as the last one, so dropping below the grid
			// moves the album to the end.
			int index = Math.min(getIndexAt(x, y), mViews.size() - 1);
			// Each list has the item removed and then inserted at the new index: moving index 1 to
			// 4 turns A,B,C,D,E into A,C,D,E,B.
			if (index != mDragIndex) {
				// ドラッグ中のアルバムを指の位置のマスへ移し、他を詰める
				mItems.add(index, mItems.remove(mDragIndex));
				mViews.add(index, mViews.remove(mDragIndex));
				mDragIndex = index;
				requestLayout();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			if (mDragView != null) {
				// Only a finished drag is saved; taps and scrolls change nothing, and the next
				// layout snaps the dropped view into its cell.
				mDragView.setAlpha(1.0f);
				mDragView = null;
				requestLayout();
				saveOrder();
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * 長押しされたアルバムのドラッグを始める
	 */
	private void startDrag() {
		mDragIndex = getIndexAt(mDownX, mDownY);
		if (mDragIndex >= mViews.size()) {
			return;
		}
		mDragView = mViews.get(mDragIndex);
		mOffsetX = mDownX - mDragView.getLeft();
		mOffsetY = mDownY - mDragView.getTop();
		mDragView.setAlpha(0.7f);
		// This changes only the drawing order; layout follows mViews, so grid positions are
		// unaffected.
		bringChildToFront(mDragView);
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	/**
	 * 今の並び順をアルバムの並び順インデックスとして保存する
	 */
	private void saveOrder() {
		Context context = getContext();
		String sdCardCid = SharedPreferencesHelper.getSdCardCID(context);
		// All albums share one timestamp, and position i becomes each album's index.
		String lastUpdate = String.valueOf(System.currentTimeMillis());
		for (int i = 0; i < mItems.size(); i++) {
			AlbumListData album = (AlbumListData) mItems.get(i).get("name");
			DaoAddedAlbum.updateAlbumIndex(context, sdCardCid, album.folderPath, i, lastUpdate);
		}
	}
}
