/*
 * Shows the tutorial pages in a ViewPager with back and next/done buttons, and sends tracking for
 * taps, swipes and page displays. Swipes and button taps both end in onPageSelected, which stores
 * position, sets the buttons and page-number image, then logs. isFlickSlide tells the two apart: a
 * button tap clears it before calling setCurrentItem, and onPageSelected sets it back. Opening the
 * activity turns the show-tutorial preference off, the back key does nothing, and the done button
 * on the last page finishes the activity.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.adapter.TutorialViewPagerAdapter;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableEvent;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableItemData;

public class TutorialActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

    /** ViewPager。チュートリアルの画像はVPから読み込む */
    private ViewPager viewPager;
    /** ページポジション（前・後ボタンから設定される） */
    private int position = 0;
    /** ViewPagerの最終ページのインデックス */
    private int pageSize;
    /** フリックかボタンタッチか */
    private boolean isFlickSlide = true;
    /** 前回のポジション */
    private int previousIndex;
    /** 初回onResume判定 */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_tutorial);

        viewPager = (ViewPager)findViewById(R.id.activity_tutorial_viewpager);
        // The listener is registered before the adapter is set. pageSize below is the last index,
        // so four pages give 3.
        viewPager.setOnPageChangeListener(this);
        // アダプター設定
        viewPager.setAdapter(new TutorialViewPagerAdapter(appContext));
        // 最終ページのインデックス
        pageSize = viewPager.getAdapter().getCount() - 1;

        // Tracker：初期化
        screenData.setIsEnabled(true);
        screenData.setDisplaySource(new TrackableEvent(null));
        // A fresh TrackableItemData per activity. Its item name and display source are rewritten
        // before each tracking call.
        itemData = new TrackableItemData();

        // 次回以降チュートリアルを表示しない
        SharedPreferencesHelper.setShowTutorial(appContext, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called by hand once so the first page gets its buttons, number image and display log at
        // start. Later resumes keep the current page untouched.
        if(isFirst) {
            onPageSelected(viewPager.getCurrentItem());
            isFirst = false;
        }
    }

    /**
     * チュートリアル表示中は戻るボタンを押しても戻れないようにする
     */
    @Override
    public void onBackPressed() {}

    /** ボタンが押された時は、ポジションをすぐに設定しておく */
    public void onClickBtn(View v) {
        // Cleared so that the onPageSelected triggered by setCurrentItem logs no scroll event.
        // onPageSelected sets it back to true.
        isFlickSlide = false;

        switch (v.getId()) {
            case R.id.activity_tutorial_left_button:// 前ボタン
                // On the first page position stays at 0, but the tap tracking and setCurrentItem
                // below still run.
                if (position != 0) {

                    // Item names use the 1-based page before the move, so back from position 2
                    // logs "p3 back button".
                    itemData.setItemName(String.format("p%d back button", position + 1));
                    position--;

                }
                break;
            case R.id.activity_tutorial_right_button:// 次ボタン

                // On the last page the right button acts as done: it tracks the tap and finishes
                // without moving the pager.
                if(position == pageSize) {

                    // 完了ボタン
                    itemData.setItemName("done button");
                    TrackableEvent event = MicroTracker.trackTapForItem(itemData, screenData, null);
                    itemData.setDisplaySource(event);
                    this.finish();
                    return;
                }

                itemData.setItemName(String.format("p%d next button", position + 1));
                // position moves at once, so quick taps advance one page each, even before the
                // pager animation calls onPageSelected.
                position++;

                break;
        }

        // ボタンタッチ
        TrackableEvent event = MicroTracker.trackTapForItem(itemData, screenData, null);
        itemData.setDisplaySource(event);
        // 画面遷移
        viewPager.setCurrentItem(position, true);
    }

    /** ページ選択時にボタン・現在ページ表示を設定し、ログを送る */
    @Override
    public void onPageSelected(int position) {
        // Keeps the button field in step with swipes, so the buttons work from the page actually
        // shown.
        this.position = position;

        Button leftBtn = (Button)findViewById(R.id.activity_tutorial_left_button);
        Button rightBtn = (Button)findViewById(R.id.activity_tutorial_right_button);
        ImageView currentPage = (ImageView)findViewById(R.id.activity_tutorial_current_page_imageview);
        FrameLayout balloonLayout = (FrameLayout)findViewById(R.id.activity_tutorial_balloon_layout);

        if(position == 0) { // 最初ページへ

            // 吹き出し表示
            balloonLayout.setVisibility(View.VISIBLE);
            // 戻ボタン非表示
            leftBtn.setVisibility(View.GONE);
        } else {
            // 吹き出し非表示
            balloonLayout.setVisibility(View.GONE);
            // 戻ボタン表示
            leftBtn.setVisibility(View.VISIBLE);
        }

        // 完了・次ボタン文言設定
        if(position == pageSize) {
            rightBtn.setText(R.string.shared_done);
        } else {
            rightBtn.setText(R.string.shared_next);
        }

        // 数字イメージ変える
        switch (position) {
            // Only positions 0 to 3 have a number image. Any other page keeps the last image set.
            case 0:
                currentPage.setImageResource(R.drawable.page_num1);
                break;
            case 1:
                currentPage.setImageResource(R.drawable.page_num2);
                break;
            case 2:
                currentPage.setImageResource(R.drawable.page_num3);
                break;
            case 3:
                currentPage.setImageResource(R.drawable.page_num4);
                break;
        }

        // フリック時はスクロールログ
        itemData.setItemName(String.format("page %d", position + 1));
        if(isFlickSlide) {
            // Swipes only: logged as a scroll from previousIndex+1 to position+1, for example 1 to
            // 2. A null event is replaced by an empty TrackableEvent so the display log below
            // still has a source.
            TrackableEvent event = MicroTracker.trackScrollForItem(itemData,
                    previousIndex + 1, position + 1, screenData, null);
            itemData.setDisplaySource(event == null ? new TrackableEvent(null) : event);
        }

        // 表示ログ
        isFlickSlide = true;
        MicroTracker.trackDisplayForItem(itemData, screenData, null);
        // The source is cleared after the display log, and previousIndex is saved so the next
        // scroll reports where it came from.
        itemData.setDisplaySource(null);
        previousIndex = position;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
