/*
 * Paints a column of section labels down the right edge of a ListView and lets a tap on a label
 * jump the list to that section. Labels come from the adapter when it implements SectionIndexer.
 * draw lays them out from the text size and margins, and onTouchEvent hit-tests a DOWN against the
 * same geometry. It holds the target position until UP and then selects it. A wrapping scroll
 * listener keeps mCurrentSectionIndex in step with the first visible row, so the highlighted label
 * follows scrolling.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * SearchIndex付きListView。<br>
 * XMLにて属性を指定し、セクションインデックスを描画します。<br>
 * 属性については以下の通り。
 *   <ul>
 *    <li>selectedIndexTextColor</li>
 *    <li>indexTextColor</li>
 *    <li>indexTextFontSize(デフォルト24px)</li>
 *   </ul>
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class SearchIndexListView extends ListView {

    /** マスク */
    public static final int ACTION_MASK = 0xff;

    /** 文字サイズ */
    private int mTextPixelSize = 24;

    /** 右マージン */
    int mRightMargin = 10;

    /** 上マージン */
    private int mTopMargin = 10;

    /** アダプタ */
    SectionIndexer mSectionIndexer;

    /** セクション一覧 */
    private Object[] mSections;

    /** 選択時Paint */
    private Paint mSelectedIndexTextPaint;

    /** 非選択時Paint */
    private Paint mIndexTextPaint;

    /** 選択位置 */
    private int mSelectedPosition = -1;

    /** タッチマージン */
    private int mTouchMargin = 5;

    /** 幅 */
    private int mWidth;

    /** インデックス */
    int mCurrentSectionIndex = 0;

    /**
     * Constructor
     * @param context context
     */
    public SearchIndexListView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Constructor
     * @param context context
     * @param attrs attrs
     */
    public SearchIndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Constructor
     * @param context context
     * @param attrs attrs
     * @param defStyle defStyle
     */
    public SearchIndexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 初期化
     * @param context context
     * @param attrs 属性
     */
    private void init(Context context, AttributeSet attrs) {
        // Attributes are read with a null namespace. indexTextFontSize must be a dimension
        // resource reference, and -1 means it is absent, which keeps the 24px default.
        if (attrs != null) {
            Resources res = context.getResources();
            final int indexTextSize = attrs.getAttributeResourceValue(null, "indexTextFontSize", -1);
            // The paints get the float dimension, while layout and hit-testing use the rounded
            // pixel size, so glyphs and spacing can differ by a fraction of a pixel.
            final float textSize = (indexTextSize == -1) ? 24 : res.getDimension(indexTextSize);
            mTextPixelSize = (indexTextSize == -1) ? 24 : res.getDimensionPixelSize(indexTextSize);
            // Colours are raw int attribute values. The selected default of -1 is 0xFFFFFFFF as
            // ARGB, which is opaque white.
            final int selectedIndexTextColor = attrs.getAttributeIntValue(null, "selectedIndexTextColor", -1);
            final int indexTextColor = attrs.getAttributeIntValue(null, "indexTextColor", 0xFF999999);
            mSelectedIndexTextPaint = new Paint();
            mSelectedIndexTextPaint.setAntiAlias(true);
            mSelectedIndexTextPaint.setTextSize(textSize);
            mSelectedIndexTextPaint.setColor(selectedIndexTextColor);
            mIndexTextPaint = new Paint();
            mIndexTextPaint.setAntiAlias(true);
            mIndexTextPaint.setTextSize(textSize);
            mIndexTextPaint.setColor(indexTextColor);
        } else {
            // Without attributes, both paints use the 24px field default.
            mSelectedIndexTextPaint = new Paint();
            mSelectedIndexTextPaint.setAntiAlias(true);
            mSelectedIndexTextPaint.setTextSize(mTextPixelSize);
            mSelectedIndexTextPaint.setColor(-1);
            mIndexTextPaint = new Paint();
            mIndexTextPaint.setAntiAlias(true);
            mIndexTextPaint.setTextSize(mTextPixelSize);
            mIndexTextPaint.setColor(0xFF999999);
        }
        // This goes through the override below, so the section-tracking wrapper is installed even
        // if the caller never sets a listener.
        setOnScrollListener(null);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Sections are captured only here, together with the indexer. Because of this, mSections
        // being non-null implies mSectionIndexer is non-null in onTouchEvent.
        if (adapter instanceof SectionIndexer) {
            mSectionIndexer = (SectionIndexer) adapter;
            mSections = mSectionIndexer.getSections();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cached width is shared by draw and onTouchEvent to place the label column.
        mWidth = getMeasuredWidth();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super paints the labels over the rows.
        super.draw(canvas);
        if (mSections == null) {
            return;
        }
        // Example: width 480, text 24 and right margin 10 give x = 446. Baselines then fall at 34,
        // 68, 102 and so on, 34 apart.
        final int x = mWidth - mTextPixelSize - mRightMargin;
        final int yIncrement = mTextPixelSize + mTopMargin;
        int y = yIncrement;
        final int length = mSections.length;
        for (int i = 0; i < length; i++) {
            final Object section = mSections[i];
            canvas.drawText(section.toString(), x, y, (mCurrentSectionIndex == i) ? mSelectedIndexTextPaint : mIndexTextPaint);
            y += yIncrement;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = true;
        // The mask drops the pointer-index bits so multi-touch DOWN/UP variants still compare by
        // action.
        switch (ev.getAction() & ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float x = ev.getX();
                int left = mWidth - mTextPixelSize - mRightMargin;
                // The horizontal hit band runs from left minus the touch margin to left plus the
                // text size. With the example above that is 441 to 470.
                if (mSections != null
                        && x >= (left - mTouchMargin)
                        && x <= (left + mTextPixelSize)) {
                    final float curY = ev.getY();
                    final int offset = mTextPixelSize + mTopMargin;
                    int y = offset;
                    final int length = mSections.length;
                    for (int i = 0; i < length; i++) {
                        // Label i accepts y from its baseline minus the text size to its baseline
                        // plus the touch margin; for i = 0 that is 10 to 39. A hit consumes the
                        // DOWN, so the ListView never starts its own gesture for it.
                        if (y - mTextPixelSize <= curY && curY <= y + mTouchMargin) {
                            mSelectedPosition = mSectionIndexer.getPositionForSection(i);
                            return ret;
                        }
                        y += offset;
                    }
                }
                // Touches outside the column, or between labels, fall through to normal list
                // handling.
                break;
            case MotionEvent.ACTION_UP:
                // Only an UP that follows a label hit acts here. The highlight is recomputed from
                // the adapter position, and the reset to -1 stops a later UP from jumping again.
                if (mSelectedPosition >= 0) {
                    if (mSectionIndexer != null) {
                        mCurrentSectionIndex = mSectionIndexer.getSectionForPosition(mSelectedPosition);
                    }
                    setSelection(mSelectedPosition);
                    mSelectedPosition = -1;
                    return ret;
                }
                break;
            default:
                break;
        }
        
        ret = super.onTouchEvent(ev);
        return ret;
    }
    
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Every listener, null included, is wrapped, so index tracking runs alongside the caller's
        // own listener.
        super.setOnScrollListener(new IndexableOnScrollListener(listener));
    }

    /**
     * 上マージン設定を行います。
     * @param topMargin topMargin
     */
    public void setTopMargin(int topMargin) {
        // Row spacing is shared by drawing and hit-testing. There is no invalidate here, so the
        // change shows on the next draw.
        mTopMargin = topMargin;
    }

    /**
     * タッチマージン設定を行います。
     * @param touchMargin タッチマージン
     */
    public void setTouchMargin(int touchMargin) {
        mTouchMargin = touchMargin;
    }

    /**
     * onScrollのListener
     */
    static class IndexableOnScrollListener implements OnScrollListener {

        /** リスナ */
        OnScrollListener mListener;
        
        /**
         * Constructor
         * @param listener リスナ
         */
        IndexableOnScrollListener(OnScrollListener listener) {
            // The delegate may be null; each callback checks it before forwarding.
            mListener = listener;
        }
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mListener != null) {
                mListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mListener != null) {
                mListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Tracking stops once the last row is visible. For example, 100 items with first 90
            // and 10 visible gives 100 < 100, which is false, so the highlight keeps its previous
            // section.
            if (firstVisibleItem + visibleItemCount < totalItemCount) {
                updateCurrentSectionIndex(view, firstVisibleItem);
            }
        }
        
        /**
         * インデックスの更新
         * @param view view
         * @param index インデックス
         */
        private void updateCurrentSectionIndex(AbsListView view, int index) {
            // This cast holds because only this view's setOnScrollListener creates the wrapper.
            SearchIndexListView listView = (SearchIndexListView) view;
            if (listView.mSectionIndexer != null) {
                listView.mCurrentSectionIndex = listView.mSectionIndexer.getSectionForPosition(index);
            }
        }
    }
}
