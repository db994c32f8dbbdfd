/*
 * Pages through skins in a ViewPager, filling name, summary, size, end date and footer buttons for
 * the current page, and runs the unlock, download, link and apply actions. Under SkinActivity it
 * shows every skin from SkinDao; under SkinDetailActivity it shows one skin and hides the page
 * counter. onPageSelected renders a page from the Gson-parsed JSON in SkinDbData and stores the
 * shared position field. onClick and onActivityResult then act on list.get(position).
 * connectDownload checks storage and network, downloads a zip, extracts it and updates the DAO
 * flags. It then re-renders the page, flags the list view for an update, and moves on to applying
 * the skin.
 */
package jp.co.solnevan.mtl.cameranalbum.android.fragment.skin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipException;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinDecideActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinDetailActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinTweetActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinApiData;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinResourceData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.dao.SkinDao;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.BaseFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.skin.adapter.SkinViewPagerAdapter;
import jp.co.solnevan.mtl.cameranalbum.android.sns.AbstractSnsManager;
import jp.co.solnevan.mtl.cameranalbum.android.sns.TwitterManager;
import jp.co.solnevan.mtl.cameranalbum.android.task.FileDownloadTask;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.DateUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.FileUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.ParamUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableEvent;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableItemData;

public class SkinViewPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewpager;
    private TextView countText;
    private ArrayList<SkinDbData> list;
    /**
     * Most recent tracker event; toDecideActivity passes it as the display source when opening the
     * decide screen.
     */
    private TrackableEvent event;
    /**
     * Index of the page currently shown; updated in onPageSelected and used by every click and
     * result handler.
     */
    private int position;
    private TextView nameText;
    private TextView summaryText;
    private TextView limitText;
    private Button oneButton;
    private LinearLayout twoButtonLayout;
    private Button leftButton;
    private Button rightButton;
    private TextView sizeText;
    /**
     * Zero until setAdapter reads the laid-out pager size, so the adapter built in onCreateView
     * receives 0 for both dimensions.
     */
    private int viewPagerHeight;
    private int viewPagerWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState, R.layout.skin_viewpager);
        View v = inflater.inflate(R.layout.skin_viewpager, container, false);

        countText = (TextView) v.findViewById(R.id.skin_viewpager_page_count_textview);
        // The detail host holds a single skin, so a page counter would always read one of one.
        if (activity instanceof SkinDetailActivity) {
            countText.setVisibility(View.GONE);
        }
        nameText = (TextView) v.findViewById(R.id.skin_viewpager_name_textview);
        summaryText = (TextView) v.findViewById(R.id.skin_viewpager_summary_textview);
        limitText = (TextView) v.findViewById(R.id.skin_viewpager_limit_textview);
        sizeText = (TextView) v.findViewById(R.id.skin_viewpager_size_textview);
        oneButton = (Button) v.findViewById(R.id.skin_view_pager_footter_one_button);
        oneButton.setOnClickListener(this);
        leftButton = (Button) v.findViewById(R.id.skin_view_pager_footter_left_button);
        leftButton.setOnClickListener(this);
        rightButton = (Button) v.findViewById(R.id.skin_view_pager_footter_right_button);
        rightButton.setOnClickListener(this);
        twoButtonLayout = (LinearLayout) v.findViewById(R.id.skin_view_pager_footter_two_button_layout);

        viewpager = (ViewPager) v.findViewById(R.id.skin_viewpager_viewpager);
        list = SkinDao.getSkinDataList(appContext);
        // viewPagerWidth and viewPagerHeight are still 0 at this point; setAdapter later rebuilds
        // the adapter with the measured size.
        SkinViewPagerAdapter adapter = new SkinViewPagerAdapter(appContext, list, viewPagerWidth, viewPagerHeight);
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-rendering on resume also reruns the installed-app check in onPageSelected, so a skin
        // with lock value 3 is unlocked once its package is present on return.
        onPageSelected(position);
    }

    /**
     * SkinViewPagerAdapterをセットする。
     */
    public void setAdapter() {

        // The pager only has a size after layout, so this must be called after layout or the
        // adapter again gets zeros.
        viewPagerHeight = viewpager.getHeight();
        viewPagerWidth = viewpager.getWidth();

        SkinViewPagerAdapter adapter = new SkinViewPagerAdapter(appContext, list, viewPagerWidth, viewPagerHeight);
        viewpager.setAdapter(adapter);

        if (activity instanceof SkinActivity) {
            // Jumps to the page of the skin SkinActivity reports as current.
            updateList(((SkinActivity)activity).getSkinId());
        }
    }

    /**
     * 表示リスト最新化
     *
     * @param skinId {@link String} スキンID
     */
    public void updateList(String skinId) {

        if (activity != null) {

            if (activity instanceof SkinActivity) {

                // A null id means keep the current skin. It is read from the old list before
                // reloading, so the same skin is found at its index in the new list.
                if (skinId == null) {
                    SkinDbData data = list.get(position);
                    skinId = data.getSkinId();
                }

                list = SkinDao.getSkinDataList(appContext);

                SkinViewPagerAdapter adapter = new SkinViewPagerAdapter(appContext, list, viewPagerWidth, viewPagerHeight);
                viewpager.setAdapter(adapter);

                int listSize = list.size();
                // Linear search over the reloaded list; the first match selects and renders that
                // page and returns.
                for (int i = 0; i < listSize; i++) {
                    if (skinId.equals(list.get(i).getSkinId())) {
                        viewpager.setCurrentItem(i);
                        onPageSelected(i);
                        return;
                    }
                }
            } else if (activity instanceof SkinDetailActivity) {
                // The detail host gets a one-element list, so position is always 0 there.
                list = new ArrayList<SkinDbData>();
                list.add(SkinDao.getSkinData(activity, skinId));

                SkinViewPagerAdapter adapter = new SkinViewPagerAdapter(activity, list, viewPagerWidth, viewPagerHeight);
                viewpager.setAdapter(adapter);

                onPageSelected(0);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (activity instanceof SkinActivity) {
            // SkinActivity renders its first page here; the detail host renders through updateList
            // instead.
            onPageSelected(0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {

        itemData.setItemName("skin page");
        // The previous position is passed as the scroll origin before this.position is
        // overwritten.
        event = MicroTracker.trackScrollForItem(itemData, this.position, position, activity.getScreenData(), null);
        this.position = position;
        countText.setText(getString(
                R.string.baseskinselectcontroller_label_page_format,
                position + 1, list.size()));

        Gson gson = new Gson();
        SkinDbData data = list.get(position);
        SkinApiData.SkinApiInfoData apiInfoData = gson
                .fromJson(data.getApiProperties(),
                        SkinApiData.SkinApiInfoData.class);
        // A skin locked with value 3 whose app package is installed is unlocked in the DAO and the
        // list is reloaded. The reload calls onPageSelected again, which then takes the else
        // branch because needsUnlock is now false. Under the detail host, RESULT_OK also tells the
        // caller something changed.
        if (data.isNeedsUnlock()
                && Integer.parseInt(apiInfoData.getLock()) == 3
                && CommonUtils.isInstalledApp(appContext,
                    apiInfoData.getAppPackage())) {

            String skinId = data.getSkinId();
            SkinDao.updateUnlock(appContext, skinId, false);
            if (activity instanceof SkinActivity) {
                updateList(null);
            } else {
                updateList(skinId);
                activity.setResult(Activity.RESULT_OK);
            }
        } else {
            // Not downloaded, or a local directory that is missing or nearly empty: show API
            // metadata with download or unlock actions.
            if (data.isNeedsDownload()
                    || (apiInfoData != null && isLostSkin(data))) {
                nameText.setText(SkinUtil.getLocaleStr(appContext,
                        apiInfoData.getSkinName()));
                summaryText.setText(SkinUtil.getLocaleStr(appContext,
                        apiInfoData.getSkinDesc()));

                int size = apiInfoData.getSkinSize();
                String sizeStr;
                // Sizes under 1 MiB are shown in KB, the rest in MB. For example, 512000 bytes
                // gives "500.0 KB" and 3145728 gives "3.0 MB".
                if (size < (1 << 20)) {
                    sizeStr = String.format(Locale.getDefault(), "%.1f KB", (double) size / (1 << 10));
                } else {
                    sizeStr = String.format(Locale.getDefault(), "%.1f MB", (double) size / (1 << 20));
                }
                sizeText.setText(sizeStr);
                sizeText.setVisibility(View.VISIBLE);

                // 外部URLVISIBLE
                if (SkinUtil.getLocaleStr(appContext,
                        apiInfoData.getUrl()) == null) {
                    oneButton.setVisibility(View.VISIBLE);
                    twoButtonLayout.setVisibility(View.GONE);

                    if (data.isNeedsUnlock()) {
                        oneButton.setText(SkinUtil.getLocaleStr(appContext,
                                apiInfoData.getUnlockTitle()));
                    } else {
                        oneButton.setText(R.string.baseskinselectcontroller_button_download);
                    }
                } else {
                    oneButton.setVisibility(View.GONE);
                    twoButtonLayout.setVisibility(View.VISIBLE);

                    leftButton.setText(R.string.baseskinselectcontroller_button_link);
                    if (data.isNeedsUnlock()) {
                        rightButton.setText(SkinUtil.getLocaleStr(appContext,
                                apiInfoData.getUnlockTitle()));
                    } else {
                        rightButton.setText(R.string.baseskinselectcontroller_button_download);
                    }
                }
            } else {
                sizeText.setVisibility(View.GONE);
                // Downloaded skins take their name and summary from the resource JSON stored by
                // connectDownload, not from the API data.
                SkinResourceData resData = gson.fromJson(
                        data.getResourceProperties(),
                        SkinResourceData.class);
                nameText.setText(SkinUtil.getLocaleStr(appContext, resData.getName()));
                summaryText.setText(SkinUtil.getLocaleStr(appContext, resData.getSummary()));

                // 外部URLVISIBLE
                if (apiInfoData != null
                        && SkinUtil.getLocaleStr(appContext,
                                apiInfoData.getUrl()) != null) {
                    oneButton.setVisibility(View.GONE);
                    twoButtonLayout.setVisibility(View.VISIBLE);

                    leftButton.setText(R.string.baseskinselectcontroller_button_link);
                    rightButton.setText(R.string.baseskinselectcontroller_button_apply);
                } else {
                    oneButton.setVisibility(View.VISIBLE);
                    twoButtonLayout.setVisibility(View.GONE);

                    oneButton.setText(R.string.baseskinselectcontroller_button_apply);
                }
            }

            // The end date is parsed with a literal 'Z' pattern and shown as a year-date string;
            // with no end date the label is hidden.
            if (apiInfoData != null && apiInfoData.getEndDatetime() != null) {
                limitText.setVisibility(View.VISIBLE);
                Date limitDate = DateUtil.toDate(
                        apiInfoData.getEndDatetime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                limitText.setText(getString(R.string.skindetails_label_downloadenddate_format,
                        DateUtil.getYearDate(appContext, limitDate)));
            } else {
                limitText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 紛失したSkinであるかを判定する
     *
     * @param data {@link SkinDbData} ローカルSkin情報
     * @return 紛失したSkinであればtrue
     */
    private boolean isLostSkin(SkinDbData data) {
        // Builds the path app directory + ".skin_" + id. A skin counts as lost when the directory
        // is absent, cannot be listed, or holds two or fewer entries; for example, a directory
        // with exactly 2 files returns true.
        boolean flag = false;
        String skinPath = CommonUtils.concat(
                FileUtil.getSDCardAppPath(appContext), ".skin_",
                data.getSkinId());
        File skinPathFile = new File(skinPath);
        if (skinPathFile.exists()) {
            File[] skinFiles = skinPathFile.listFiles();
            if ((skinFiles == null)
                    || (skinFiles.length <= 2)) {
                flag = true;
            }
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onClick(View v) {

        // Every button acts on the skin of the page currently shown.
        final SkinDbData data = list.get(position);
        switch (v.getId()) {
        case R.id.skin_view_pager_footter_one_button:
        // Both buttons carry the main action: one in the single-button layout, right in the
        // two-button layout.
        case R.id.skin_view_pager_footter_right_button:
            onClickDownloadBtn(data);
            break;
        case R.id.skin_view_pager_footter_left_button:
            // The left button is only visible when a localized URL exists, and it opens that URL
            // with ACTION_VIEW.
            Gson gson = new Gson();
            SkinApiData.SkinApiInfoData apiInfoData = gson.fromJson(
                    data.getApiProperties(), SkinApiData.SkinApiInfoData.class);
            String url = SkinUtil.getLocaleStr(appContext,
                    apiInfoData.getUrl());

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        default:
            break;
        }
    }

    private void setSkin(String skinId) {
        // Applying the skin is delegated to whichever host activity type is present.
        if (activity instanceof SkinActivity) {
            ((SkinActivity) activity).setSkin(skinId);
        } else if (activity instanceof SkinDetailActivity) {
            ((SkinDetailActivity) activity).setSkin(skinId);
        }
    }

    private void onClickDownloadBtn(final SkinDbData data) {
        Gson gson = new Gson();
        SkinApiData.SkinApiInfoData apiInfoData = gson.fromJson(
                data.getApiProperties(), SkinApiData.SkinApiInfoData.class);
        // Unlock takes priority, then download or re-download of a lost skin, then apply.
        if (data.isNeedsUnlock()) {
            int lock = Integer.valueOf(apiInfoData.getLock());
            // Every lock value except 3 is logged as a share tap; value 3 opens the store page
            // instead.
            if (lock != 3) {
                sendLogClickBtn("skin share button");
            }
            // Lock values 1 and 4 go through Twitter. With a valid session the tweet screen opens
            // at once; otherwise it opens only after authorization succeeds, and cancel or error
            // does nothing. Other values fall through with no action.
            switch (lock) {
            case 1:
            case 4: {
                TwitterManager manager = new TwitterManager(activity);
                if (manager.isSessionValid()) {
                    toTweetActivity(data.getSkinId());
                } else {
                    manager.authorize(0,
                            new AbstractSnsManager.AuthCallback() {

                                @Override
                                public void onCancel() {}

                                @Override
                                public void onAuthSuccess(String snsName) {
                                    toTweetActivity(data.getSkinId());
                                }

                                @Override
                                public void onAuthError(String message) {}

                            });
                }
                break;
            }
            case 3:
                CommonUtils.gotoPlayStroe(activity, "market://details?id=" + apiInfoData.getAppPackage());
                break;
            }
        } else if (data.isNeedsDownload()
                || (apiInfoData != null && isLostSkin(data))) {
            sendLogClickBtn("skin download button");
            connectDownload(data.getSkinId());
        } else {
            // Choosing the skin already in use under SkinActivity just closes it instead of
            // opening the decide screen.
            if (activity instanceof SkinActivity
                    && data.getSkinId().equals(
                            ((SkinActivity)activity).getSkinId())) {
                activity.finish();
            } else {
                sendLogClickBtn("skin select button");
                toDecideActivity(data.getSkinId());
            }
        }
    }

    private void sendLogClickBtn(String itemName) {
        itemData.setItemName(itemName);
        // The tap event is kept so a later selection can name it as its display source.
        event = MicroTracker.trackTapForItem(itemData, activity.getScreenData(), null);
    }

    private void toTweetActivity(String skinId) {

        Intent intent = new Intent(activity, SkinTweetActivity.class);
        intent.putExtra("E_SKIN_ID",
                skinId);
        // Started from the fragment so the result reaches this fragment's onActivityResult under
        // 1060.
        startActivityForResult(intent,
                1060);
    }

    private void toDecideActivity(String skinId) {

        // Skinダウンロード通知より起動された画面の場合は、そのままスキンを適用する
        if (activity.getIntent().hasExtra(
                "E_SKIN_DOWNLOAD_FROM_NOTIFICATION")) {
            setSkin(skinId);
        } else {
            // A new item record replaces the shared one, and its display source ties this
            // selection to the previous tracked event.
            itemData = new TrackableItemData();
            itemData.setItemName("skin");
            itemData.setDisplaySource(event);
            event = MicroTracker.trackSelectionForItem(itemData, activity.getScreenData(), null);

            Intent intent = new Intent(activity, SkinDecideActivity.class);
            intent.putExtra("E_SKIN_ID", skinId);
            intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", event);
            startActivityForResult(intent,
                    1063);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1060:
                SharedPreferencesHelper.setSkinListViewUpdate(
                        appContext, true);

                // After a tweet the skin is unlocked, the list view is flagged to rebuild, and the
                // download starts. The id is read before updateList because updateList replaces
                // list.
                final String skinId = list.get(position).getSkinId();
                SkinDao.updateUnlock(appContext, skinId, false);

                if (activity instanceof SkinActivity) {
                    updateList(null);
                } else {
                    updateList(skinId);
                }

                connectDownload(skinId);
                break;
            case 1063:
                // A null intent from the decide screen closes the detail host without applying
                // anything; SkinActivity stays open.
                if (data == null) {
                    if (activity instanceof SkinDetailActivity) {
                        activity.finish();
                    }
                    return;
                }

                // Applies the skin at the current page, which is the one sent to the decide
                // screen.
                setSkin(list.get(position).getSkinId());
                break;
            }
        }
    }

    /**
     * コンテンツの有効性をチェックし、ダウンロード処理を実施
     *
     * @param skinId {@link String} スキンID
     */
    private void connectDownload(final String skinId) {

        // Checks run in order: storage mounted, free space for the skin size, network. The first
        // failure shows an error dialog and stops.
        if (!FileUtil.isMountedSDCard()) {
            DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error, getString(R.string.common_sdcard_not_mount),
                    null).show(activity.getSupportFragmentManager(), "dialog");

        } else {
            SkinApiData.SkinApiInfoData apiInfoData = SkinUtil.getApiInfoData(appContext, skinId);
            if (!FileUtil.existsSDCardFreeSize(apiInfoData.getSkinSize())) {
                DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error, getString(R.string.common_sdcard_not_free_block),
                        null).show(activity.getSupportFragmentManager(), "dialog");

            } else if (!CommonUtils.isConnected(appContext)) {
                DialogIconMessageButton.getInstance(R.drawable.dialog_icon_error, getString(R.string.baseshakedetectorcontroller_dialog_partnernotfound_tips),
                        null).show(activity.getSupportFragmentManager(), "dialog");

            } else {

                // The archive is saved as app directory + skin id + ".zip", next to the ".skin_"
                // extraction directory.
                final String zipPath = CommonUtils.concat(FileUtil.getSDCardAppPath(appContext), skinId, ".zip");
                FileDownloadTask task = new FileDownloadTask(activity, "https://api.example/v1/skins/download", zipPath);
                task.setParams(ParamUtil.getSkinDownload(appContext, skinId));
                task.setOnSuccessTask(new FileDownloadTask.OnSuccessTask() {

                    @Override
                    public void onSuccess() {

                        try {

                            // Any old extraction is deleted first. Each later step runs only if
                            // the previous delete succeeded, and a ZipException or IOException
                            // ends the callback before the DAO flags change.
                            final String newDirPath = CommonUtils.concat(FileUtil.getSDCardAppPath(appContext), ".skin_", skinId, "/");
                            boolean result = FileUtil.deleteFile(newDirPath);
                            if (result) {

                                FileUtil.unzip(zipPath, newDirPath);
                                if (FileUtil.deleteFile(zipPath)) {

                                    String properties = FileUtil
                                            .getStringFromFile(CommonUtils.concat(newDirPath, "/",
                    "properties.json"));
                                    // properties.json from the archive becomes the stored resource
                                    // data that onPageSelected reads for downloaded skins.
                                    SkinDao.updateProperties(appContext, skinId, properties);

                                    SkinDao.updateNeedsDownload(appContext,
                                            skinId, false);

                                    SkinDao.updateNeedsDecomp(appContext,
                                            skinId, false);

                                    SkinDbData data = SkinDao.getSkinData(appContext, skinId);
                                    if (data.isMakerdAsNew()) {
                                        SkinDao.updateMarkAsNew(appContext, skinId, false);

                                    }
                                    // Re-renders this page, flags the list fragment to rebuild,
                                    // then opens the decide screen or applies the skin directly.
                                    updateList(skinId);
                                    SharedPreferencesHelper.setSkinListViewUpdate(appContext, true);

                                    toDecideActivity(skinId);
                                }
                            }
                        } catch (ZipException e) {

                        } catch (IOException e) {}
                    }
                });
                task.execute();
            }
        }
    }

    /**
     * @return the viewPagerHeight
     */
    public int getViewPagerHeight() {
        // Returns 0 until setAdapter has read the pager size.
        return viewPagerHeight;
    }

    /**
     * @return the viewPagerWidth
     */
    public int getViewPagerWidth() {
        return viewPagerWidth;
    }
}
