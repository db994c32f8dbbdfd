/*
 * Builds the rows of a photo list from a prepared list of RowInfo: date ribbon rows, rows with a
 * date cell followed by three thumbnails, and rows of four thumbnails. getView picks a layout by
 * row type and fills each cell through helper methods. These helpers size views from the display
 * width, load thumbnails from the AppData cache or from background tasks, and wire taps according
 * to the activity mode. Selection lives in AppData's checked image list, which per-image and
 * per-date check buttons change. After a change, notifyDataSetChanged and setTitleText refresh the
 * check marks, the count title and the fragment's select-all box. setThumbnailImage and
 * setThumbnailMap must be called before check-mode rows are drawn or tapped, because those paths
 * read both fields.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumDetailActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinResourceData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum.AlbumFolderFragment;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetBase64ImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetStorageImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetUrlImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.DateUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableItemData;

/**
 * 写真一覧のアダプタ
 */
public class AlbumFolderAdapter extends ArrayAdapter<AlbumFolderAdapter.RowInfo> {

    /**
     * Flat list of every image in the view; setTitleText counts checked entries in it and tests
     * whether all of them are checked.
     */
    private ArrayList<AlbumFolderData> thumbnailImage = null;
    /**
     * Images grouped by the ymd string of their date; per-date check handling looks groups up with
     * the same ymd text the rows carry, and it is handed to AppData before the detail screen
     * opens.
     */
    private Map<String, ArrayList<AlbumFolderData>> thumbnailMap = null;
    public static final int TYPE_SECTION_HEADER = 0;
    /**
     * Columns per row; the display width is divided by it to get each cell's width.
     */
    private final int GRID_COL = 4;
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();

    /**
     * One list row of up to four cells plus a type. Ribbon rows read only content01's ymd. Grid
     * rows use content01's ymd for the date cell and content02 to content04 as images. Image rows
     * use all four as images. A null cell is left invisible.
     */
    public static class RowInfo {
        public static final int ROW_INFO_TYPE_RIBBON = 0;
        public static final int ROW_INFO_TYPE_GRID = 1;
        public static final int ROW_INFO_TYPE_IMAGE = 2;

        RowContent content01;
        RowContent content02;
        RowContent content03;
        RowContent content04;
        public int type;

        public RowInfo(RowContent c01, RowContent c02, RowContent c03, RowContent c04, int t) {
            this.content01 = c01;
            this.content02 = c02;
            this.content03 = c03;
            this.content04 = c04;
            this.type = t;
        }
    }

    /**
     * One cell: the date key it belongs to and the image it shows; date-only cells read just ymd,
     * so imageData may be null there.
     */
    public static class RowContent {
        String ymd;
        AlbumFolderData imageData;

        public RowContent(String d, AlbumFolderData i) {
            this.ymd = d;
            this.imageData = i;
        }
    }

    /**
     * View lookups cached on a recycled row view through setTag, so findViewById runs only when
     * the row is first inflated.
     */
    static class RowImageHolder {
        RelativeLayout rlImage01;
        RelativeLayout rlImage02;
        RelativeLayout rlImage03;
        RelativeLayout rlImage04;
        ImageView ivDividerBottom;
    }
    static class RowGridHolder {
        RelativeLayout rlGrid;
        RelativeLayout rlImage02;
        RelativeLayout rlImage03;
        RelativeLayout rlImage04;
        ImageView ivDivider;
        ImageView ivDividerBottom;
    }
    static class RowRibbonHolder {
        ImageView ivDivider;
        View viewBackground;
        ImageButton btnCheck;
        TextView tvYear;
        TextView tvDate;
        ImageButton btnClick;
    }
    /**
     * Built fresh for each cell on every bind and never stored, so cell lookups repeat each time a
     * row is drawn.
     */
    static class ItemImageHolder {
        TextView tvDummy;
        ImageView background;
        ImageButton btnMask;
        ImageButton btnCheck;
        TextView tvVideo;
        ImageView ivVideo;
    }
    static class ItemGridHolder {
        TextView tvDummy;
        ImageView background;
        ImageButton btnMask;
        ImageButton btnCheck;
        TextView tvDate;
        TextView tvYear;
    }

    /**
     * Rows shown by the list; getCount, getItem and getItemViewType all read this list rather than
     * the one held by ArrayAdapter.
     */
    private ArrayList<RowInfo> rowList = new ArrayList<RowInfo>();
    /**
     * One of the AlbumFolderFragment ACTIVITY_MODE constants; isCheckMode, isRadioMode and
     * isNormalMode derive every mode-dependent branch from it.
     */
    private int activityMode;

    private Context mContext;

    private AppData appData;

    private LayoutInflater inflater;

    /**
     * Full cell width, display width divided by GRID_COL.
     */
    private int itemSize;
    /**
     * Frame (mask) size, 144/150 of the cell width; see the constructor for a worked example.
     */
    private int sizeMask;
    /**
     * Thumbnail and check overlay size, 130/144 of the mask size.
     */
    private int sizeImage;
    /**
     * Height of the spacer view above each cell, half the gap between mask and image.
     */
    private int sizeDummy;
    /** 曜日ごとに背景柄を切り替える */
    private boolean isDayOfWeek;
    /** 日付をグリッドで表示する */
    private boolean isDateGridMode;
    /** デイト表示の時、一番日付が一致しない時は表示背景柄を変える。変更した個所を記憶する */
    private HashMap<Integer, Integer> positionMap;
    /** デイト表示の時、一番日付が一致しない時は表示背景柄を変える。変更した個所を回すためのカウンター */
    private int iRibbonGridCnt = 0;
    /**
     * Number of rotating date backgrounds the skin offers; it is the modulus for iRibbonGridCnt
     * and is loaded only when isDayOfWeek is false, the only case that reads it.
     */
    private int maxRibbonGridNum;
    /**
     * Skin whose images and colors every cell uses; passed to each SkinUtil lookup.
     */
    private String skinId;

    /**
     * Skin colors resolved once here so each bind only applies them.
     */
    private int separatorColor;
    private int yearColor;
    private int dayColor;

    /**
     * Owning fragment; used for titles, tracking screen data, the folder path and the hosting
     * activity's result and finish.
     */
    private AlbumFolderFragment mAlbumFolderFragment;


    /**
     * コンストラクタ
     *
     * @param fragment フラグメント
     * @param row 写真一覧のアイテム情報
     * @param mode ギャラリーモード
     * @param displayWidth 画面幅
     * @param skinId スキンID
     */
    @SuppressLint("UseSparseArrays")
    public AlbumFolderAdapter(AlbumFolderFragment fragment, ArrayList<RowInfo> row, int mode, int displayWidth, String skinId) {
        // The row list is also handed to ArrayAdapter, but the overrides below read rowList, so
        // the two must stay the same object or the overrides decide.
        super(fragment.getAppContext(), 0, 0, row);

        rowList = row;

        mContext = fragment.getAppContext();
        mAlbumFolderFragment = fragment;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        activityMode = mode;

        appData = (AppData) fragment.getBaseFragmentActivity().getApplication();

        this.skinId = skinId;
        // Skin settings are read once; changing the skin needs a new adapter.
        SkinResourceData data = SkinUtil.getResData(mContext, skinId);
        isDateGridMode = data.getPhotos().isDate_grid_mode();
        isDayOfWeek = data.getPhotos().isWeekday_background_mode();
        separatorColor = SkinUtil.getColor(data.getPhotos().getSeparator_color());
        yearColor = SkinUtil.getColor(data.getPhotos().getDate_year_text_color());
        dayColor = SkinUtil.getColor(data.getPhotos().getDate_day_text_color());
        // With weekday backgrounds the image index comes from the date, so the rotation count is
        // only needed otherwise.
        if(!isDayOfWeek){
            maxRibbonGridNum = SkinUtil.getDateSkinNum(mContext, skinId);
        }
        // Worked example for a 1080 px display: itemSize 270, sizeMask 270*144/150 = 259 (integer
        // division drops .2), sizeImage 259*130/144 = 233, sizeDummy (259-233)/2 = 13.
        itemSize = displayWidth / GRID_COL;
        sizeMask = itemSize * 144 / 150;
        sizeImage = sizeMask * 130 / 144;
        sizeDummy = (sizeMask - sizeImage) / 2;

        // Keyed by list position, so a recycled row view drawn again for the same position gets
        // the same background it had before.
        positionMap = new HashMap<Integer, Integer>();
    }

    /**
     * Swaps the backing rows without redrawing; call notifyDataSetChanged afterwards so the list
     * asks for the new count and views.
     */
    public void steRowList(ArrayList<RowInfo> row) {
        rowList = row;
    }

    @Override
    public RowInfo getItem(int position) {
        return rowList.get(position);
    }

    @Override
    public int getCount() {
        return rowList.size();
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three RowInfo type values 0 to 2, which getItemViewType returns directly;
        // ListView then recycles a view only into a row of the same type, so the holder tag cast
        // in getView matches the layout.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type = rowList.get(position).type;
        return type;
    }

    public boolean areAllItemsSelectable() {
        // フォルダリスト項目が全部選択できる場合、このメソッドがtrueを返す。
        // ヘッダーは、選択不能にするため、ここはfalseを返す。
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // TYPE_SECTION_HEADER equals ROW_INFO_TYPE_RIBBON, so ribbon rows are disabled and grid
        // and image rows stay enabled.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each case either inflates its layout and caches a holder, or reuses the holder tagged on
        // the recycled view; the divider color is set only at inflation because it never changes.
        RowInfo row = rowList.get(position);
        switch (row.type) {
            case RowInfo.ROW_INFO_TYPE_RIBBON:
                RowRibbonHolder rowRibbonHolder;
                if (null == convertView) {
                    convertView = inflater.inflate(R.layout.album_folder_row_ribbon, parent, false);
                    rowRibbonHolder = new RowRibbonHolder();
                    convertView.setTag(rowRibbonHolder);
                    rowRibbonHolder.ivDivider = (ImageView)convertView.findViewById(R.id.album_folder_row_ribbon_line_imageview);
                    rowRibbonHolder.viewBackground = (RelativeLayout)convertView.findViewById(R.id.album_folder_row_ribbon_bg_relativelayout);
                    rowRibbonHolder.btnCheck = (ImageButton) convertView.findViewById(R.id.album_folder_row_ribbon_title_imagebutton);
                    rowRibbonHolder.tvYear = (TextView)convertView.findViewById(R.id.album_folder_row_ribbon_year_textview);
                    rowRibbonHolder.tvDate = (TextView)convertView.findViewById(R.id.album_folder_row_ribbon_date_textview);
                    rowRibbonHolder.btnClick = (ImageButton)convertView.findViewById(R.id.album_folder_row_ribbon_click_imagebutton);
                    rowRibbonHolder.ivDivider.setBackgroundColor(separatorColor);
                } else {
                    rowRibbonHolder = (RowRibbonHolder) convertView.getTag();
                }

                // The top divider is hidden on the first row so the list does not open with a
                // line.
                if(position == 0){
                    rowRibbonHolder.ivDivider.setVisibility(View.GONE);
                }else{
                    rowRibbonHolder.ivDivider.setVisibility(View.VISIBLE);
                }

                // In check modes the ribbon button shows check overlays set by setCheckBoxView, so
                // the skin icon is only put in the other modes.
                if(!isCheckMode()){
                    rowRibbonHolder.btnCheck.setImageBitmap(SkinUtil.getBitmap(mContext, skinId, "dateribbon_icon.png"));
                }
                // Weekday mode picks dateribbon_bg plus the weekday index from DateUtil. Otherwise
                // a rotating index is assigned on first display. For example, with
                // maxRibbonGridNum 3, ribbons first shown at positions 0, 5 and 10, and a grid
                // date cell at 15, get 0, 1, 2 and 0.
                if(isDayOfWeek){
                    rowRibbonHolder.viewBackground.setBackgroundDrawable(SkinUtil.getDrawable(mContext, skinId, String.format("dateribbon_bg%d.png", DateUtil.getDayOfWeek(mContext, row.content01.ymd))));
                }else{
                    int num = 0;
                    if(positionMap.containsKey(position)){
                        num = positionMap.get(position);
                    }else{
                        num = iRibbonGridCnt;
                        positionMap.put(position, num);
                        iRibbonGridCnt++;
                        iRibbonGridCnt %= maxRibbonGridNum;
                    }
                    rowRibbonHolder.viewBackground.setBackgroundDrawable(SkinUtil.getDrawable(mContext, skinId, String.format("dateribbon_bg%d.png", num)));
                }
                // Text, tap wiring and check state all key on the same ymd, which must match a
                // thumbnailMap key in check mode.
                setYmdText(rowRibbonHolder.tvYear, rowRibbonHolder.tvDate, row.content01.ymd);
                setYmdClick(rowRibbonHolder.btnClick, rowRibbonHolder.btnCheck, row.content01.ymd);
                setCheckBoxView(rowRibbonHolder.btnCheck, row.content01.ymd);
                break;
            case RowInfo.ROW_INFO_TYPE_GRID:
                RowGridHolder rowGridHolder;
                if (null == convertView) {
                    convertView = inflater.inflate(R.layout.album_folder_row_gird_image, parent, false);
                    rowGridHolder = new RowGridHolder();
                    convertView.setTag(rowGridHolder);
                    rowGridHolder.ivDivider = (ImageView) convertView.findViewById(R.id.album_folder_row_grid_line_imageview);
                    rowGridHolder.rlGrid = (RelativeLayout) convertView.findViewById(R.id.album_folder_row_grid_layout_grid);
                    rowGridHolder.rlImage02 = (RelativeLayout) convertView.findViewById(R.id.album_folder_row_grid_layout_image02);
                    rowGridHolder.rlImage03 = (RelativeLayout) convertView.findViewById(R.id.album_folder_row_grid_layout_image03);
                    rowGridHolder.rlImage04 = (RelativeLayout) convertView.findViewById(R.id.album_folder_row_grid_layout_image04);
                    rowGridHolder.ivDividerBottom =  (ImageView) convertView.findViewById(R.id.album_folder_row_grid_line_bottom_imageview);

                    rowGridHolder.ivDivider.setBackgroundColor(separatorColor);
                    rowGridHolder.ivDividerBottom.setBackgroundColor(separatorColor);
                }else{
                    rowGridHolder = (RowGridHolder) convertView.getTag();
                }

                if(position == 0){
                    rowGridHolder.ivDivider.setVisibility(View.GONE);
                }else{
                    rowGridHolder.ivDivider.setVisibility(View.VISIBLE);
                }

                // The first cell of a grid row is the date cell; INVISIBLE keeps its space so the
                // remaining cells stay in their columns.
                if (row.content01 == null) {
                    rowGridHolder.rlGrid.setVisibility(View.INVISIBLE);
                } else {
                    rowGridHolder.rlGrid.setVisibility(View.VISIBLE);
                    setItemGridView(rowGridHolder.rlGrid, row.content01.ymd, position);
                }

                if (row.content02 == null) {
                    rowGridHolder.rlImage02.setVisibility(View.INVISIBLE);
                } else {
                    rowGridHolder.rlImage02.setVisibility(View.VISIBLE);
                    setItemImageView(rowGridHolder.rlImage02, row.content02);
                }

                if (row.content03 == null) {
                    rowGridHolder.rlImage03.setVisibility(View.INVISIBLE);
                } else {
                    rowGridHolder.rlImage03.setVisibility(View.VISIBLE);
                    setItemImageView(rowGridHolder.rlImage03, row.content03);
                }

                if (row.content04 == null) {
                    rowGridHolder.rlImage04.setVisibility(View.INVISIBLE);
                } else {
                    rowGridHolder.rlImage04.setVisibility(View.VISIBLE);
                    setItemImageView(rowGridHolder.rlImage04, row.content04);
                }
                // Only the last row of the list draws the bottom divider; every other row hides
                // it, so a recycled view does not keep a stale line.
                if(position == getCount()-1){
                    rowGridHolder.ivDividerBottom.setVisibility(View.VISIBLE);
                }else{
                    rowGridHolder.ivDividerBottom.setVisibility(View.GONE);
                }
                break;
            case RowInfo.ROW_INFO_TYPE_IMAGE:
                RowImageHolder rowImageHolder;
                if (null == convertView) {
                    convertView = inflater.inflate(R.layout.album_folder_row_image, parent, false);
                    rowImageHolder = new RowImageHolder();
                    convertView.setTag(rowImageHolder);
                    rowImageHolder.rlImage01 = (RelativeLayout) convertView.findViewById(R.id.album_folder_row_image_layout_image01);
                    rowImageHolder.rlImage02 = (RelativeLayout) convertView.findViewById(R.id.album_folder_row_image_layout_image02);
                    rowImageHolder.rlImage03 = (RelativeLayout) convertView.findViewById(R.id.album_folder_row_image_layout_image03);
                    rowImageHolder.rlImage04 = (RelativeLayout) convertView.findViewById(R.id.album_folder_row_image_layout_image04);
                    rowImageHolder.ivDividerBottom =  (ImageView) convertView.findViewById(R.id.album_folder_row_image_line_bottom_imageview);

                    rowImageHolder.ivDividerBottom.setBackgroundColor(separatorColor);
                }else{
                    rowImageHolder = (RowImageHolder) convertView.getTag();
                }

                if (row.content01 == null) {
                    rowImageHolder.rlImage01.setVisibility(View.INVISIBLE);
                } else {
                    rowImageHolder.rlImage01.setVisibility(View.VISIBLE);
                    setItemImageView(rowImageHolder.rlImage01, row.content01);
                }

                if (row.content02 == null) {
                    rowImageHolder.rlImage02.setVisibility(View.INVISIBLE);
                } else {
                    rowImageHolder.rlImage02.setVisibility(View.VISIBLE);
                    setItemImageView(rowImageHolder.rlImage02, row.content02);
                }

                if (row.content03 == null) {
                    rowImageHolder.rlImage03.setVisibility(View.INVISIBLE);
                } else {
                    rowImageHolder.rlImage03.setVisibility(View.VISIBLE);
                    setItemImageView(rowImageHolder.rlImage03, row.content03);
                }

                if (row.content04 == null) {
                    rowImageHolder.rlImage04.setVisibility(View.INVISIBLE);
                } else {
                    rowImageHolder.rlImage04.setVisibility(View.VISIBLE);
                    setItemImageView(rowImageHolder.rlImage04, row.content04);
                }
                if(position == getCount()-1){
                    rowImageHolder.ivDividerBottom.setVisibility(View.VISIBLE);
                }else{
                    rowImageHolder.ivDividerBottom.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Fills the date cell of a grid row. It sizes the spacer and placeholder, picks the same
     * rotating or weekday background scheme as ribbons but with dategrid_bg images, and shows year
     * and date text. In check or radio modes it also sizes the check and mask overlays to the
     * thumbnail. Without a check button the mask is hidden and the later calls receive null.
     */
    private void setItemGridView(RelativeLayout rlGrid, String ymd, int position){
        ItemGridHolder itemGridHolder = new ItemGridHolder();
        itemGridHolder.tvDummy = (TextView)rlGrid.findViewById(R.id.album_folder_item_grid_img_dummy_textview);
        itemGridHolder.background = (ImageView)rlGrid.findViewById(R.id.album_folder_item_grid_img_photo_imageview);
        itemGridHolder.btnMask = (ImageButton)rlGrid.findViewById(R.id.album_folder_item_grid_img_mask_imagebutton);
        if (isCheckMode() || isRadioMode()) {
            itemGridHolder.btnCheck = (ImageButton)rlGrid.findViewById(R.id.album_folder_item_grid_img_checkbox_imagebutton);
        }
        itemGridHolder.tvDate = (TextView)rlGrid.findViewById(R.id.album_folder_item_grid_img_ymd_date_textview);
        itemGridHolder.tvYear = (TextView)rlGrid.findViewById(R.id.album_folder_item_grid_img_ymd_year_textview);

        setDummyView(itemGridHolder.tvDummy);
        // Null data only sizes the view and sets the placeholder background; no image is loaded
        // for a date cell.
        setThumbnailImageView(itemGridHolder.background,null,null, null);

        if(isDayOfWeek){
            itemGridHolder.background.setBackgroundDrawable(SkinUtil.getDrawable(mContext, skinId, String.format("dategrid_bg%d.png", DateUtil.getDayOfWeek(mContext, ymd))));
        }else{
            // Shares positionMap and iRibbonGridCnt with the ribbon rows, so ribbons and grid date
            // cells draw from one rotation sequence.
            int num = 0;
            if(positionMap.containsKey(position)){
                num = positionMap.get(position);
            }else{
                num = iRibbonGridCnt;
                positionMap.put(position, num);
                iRibbonGridCnt++;
                iRibbonGridCnt %= maxRibbonGridNum;
            }
            itemGridHolder.background.setBackgroundDrawable(SkinUtil.getDrawable(mContext, skinId, String.format("dategrid_bg%d.png", num)));
        }

        if (itemGridHolder.btnCheck != null) {
            itemGridHolder.btnCheck.getLayoutParams().width = sizeImage;
            itemGridHolder.btnCheck.getLayoutParams().height = sizeImage;
            itemGridHolder.btnMask.getLayoutParams().width = sizeImage;
            itemGridHolder.btnMask.getLayoutParams().height = sizeImage;
        }else{
            itemGridHolder.btnMask.setVisibility(View.GONE);
        }
        setYmdText(itemGridHolder.tvYear, itemGridHolder.tvDate, ymd);
        // The check button serves as both the tap target and the view whose overlay changes;
        // setYmdClick touches it only in check modes, where it was looked up above.
        setYmdClick(itemGridHolder.btnCheck, itemGridHolder.btnCheck, ymd);
        setCheckBoxView(itemGridHolder.btnCheck, ymd);
    }

    /**
     * Splits ymd into year, month and day. It accepts either three colon-separated parts or fixed
     * positions 0-4, 5-7 and 8-10. Without three colon parts, ymd must have at least 10
     * characters, or substring throws. The day and month are zero-padded and ordered as the device
     * date format orders them.
     */
    private void setYmdText(TextView tvYear, TextView tvDate, String ymd){
        String y = null;
        String m = null;
        String d = null;
        if(ymd.contains(":")){
            String[] ymdArray = ymd.split(":");
            if(ymdArray.length == 3){
                y = ymdArray[0];
                m = ymdArray[1];
                d = ymdArray[2];
            }
        }
        if(y == null){
            y = ymd.substring(0, 4);
            m = ymd.substring(5, 7);
            d = ymd.substring(8, 10);
        }
        // A fresh Calendar holds the current time, so when a part is not numeric the catch leaves
        // it unchanged and the text falls back to today's year, month and day.
        Calendar cal = Calendar.getInstance((Locale.US));
        try {
            cal.set(Integer.valueOf(y), Integer.valueOf(m)-1, Integer.valueOf(d));
        } catch (NumberFormatException e) {
            y = String.valueOf(cal.get(Calendar.YEAR));
            m = String.valueOf(cal.get(Calendar.MONTH)+1);
            d = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        }
        Date date = cal.getTime();
        // The device's date order decides day/month versus month/day. Month 7 and day 3 become
        // "07/03" when M comes before d, and "03/07" otherwise.
        String dateOrder = new String(android.text.format.DateFormat.getDateFormatOrder(mContext));
        String mDate = "";
        String mYear = y;
        if (dateOrder.indexOf('M') < dateOrder.indexOf('d')){
            mDate = get2Digital(m) + "/" + get2Digital(d);
        }else{
            mDate = get2Digital(d) + "/" + get2Digital(m);
        }

        // Ribbon mode appends the weekday as an upper-cased US abbreviation and prefixes the year
        // with "- "; grid mode shows only the bare date and year.
        if(!isDateGridMode){
            SimpleDateFormat dateWeekFormat = new SimpleDateFormat("EEE", Locale.US);
            String week = dateWeekFormat.format(date).toUpperCase(Locale.getDefault());
            mDate = mDate + " " + week;
            mYear = "- " + mYear;
        }
        tvDate.setText(mDate);
        tvDate.setTextColor(dayColor);
        tvYear.setText(mYear);
        tvYear.setTextColor(yearColor);
    }

    /**
     * Pads to two digits after parsing: "7" gives "07", "12" stays "12" and "007" gives "07".
     * Non-numeric text throws NumberFormatException.
     */
    private String get2Digital(String num){
        int iNum = Integer.valueOf(num);
        return iNum < 10 ? "0" + iNum : "" + iNum;
    }
    /**
     * Wires a date-level tap to clickYmdCheckButton, but only in check modes. SELECT_THUMBNAIL
     * counts as both normal and radio mode, so the outer test already excludes it.
     */
    private void setYmdClick(ImageButton btnClick, final ImageButton btnCheckView, final String ymd){
        if (!isNormalMode()) {
            if (isCheckMode() || isRadioMode()) {
                btnClick.setVisibility(View.VISIBLE);
                btnClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickYmdCheckButton(btnCheckView, ymd);
                    }
                });
            }
        }
    }

    /**
     * Fills one image cell. It finds the cell's views, adds a check toggle in check or radio
     * modes, then loads the thumbnail. It also wires the frame tap, sizes and sets the check
     * overlay, and shows the video duration or, in web-view modes, the image size.
     */
    private void setItemImageView(RelativeLayout rlImage, RowContent content) {
        final String ymd = content.ymd;
        final String filePath = content.imageData.getPath(mContext);
        ItemImageHolder itemImageHolder = new ItemImageHolder();
        itemImageHolder.tvDummy = (TextView)rlImage.findViewById(R.id.album_folder_item_image_img_dummy_textview);
        itemImageHolder.background = (ImageView)rlImage.findViewById(R.id.album_folder_item_image_img_photo_imageview);
        itemImageHolder.btnMask = (ImageButton)rlImage.findViewById(R.id.album_folder_item_image_img_mask_imagebutton);
        if (isCheckMode() || isRadioMode()) {
            itemImageHolder.btnCheck = (ImageButton)rlImage.findViewById(R.id.album_folder_item_image_img_checkbox_imagebutton);
            // Sets up the toggle before setCheckButtonView, which may then override visibility and
            // image in SELECT_THUMBNAIL mode.
            setCheckButtonFunc(ymd, itemImageHolder.btnCheck, content.imageData);
        }
        itemImageHolder.tvVideo = (TextView)rlImage.findViewById(R.id.album_folder_item_image_img_video_time_textview);
        itemImageHolder.ivVideo = (ImageView)rlImage.findViewById(R.id.album_folder_item_image_img_video_imageview);

        setDummyView(itemImageHolder.tvDummy);
        // setVideoView runs again on the next line, so the duration label is set whether or not
        // the thumbnail was cached.
        setThumbnailImageView(itemImageHolder.background, itemImageHolder.tvVideo, itemImageHolder.ivVideo, content.imageData);
        setMaskButton(itemImageHolder.btnMask, filePath);
        setCheckButtonView(itemImageHolder.btnCheck, filePath);
        setVideoView(itemImageHolder.tvVideo, itemImageHolder.ivVideo, content.imageData);
        // In web-view modes this replaces the duration text with the pixel size, so it must run
        // after setVideoView.
        setImageSizeView(itemImageHolder.tvVideo, itemImageHolder.ivVideo, filePath);
    }

    private void setDummyView(TextView tvDummy){
        tvDummy.getLayoutParams().width = itemSize;
        tvDummy.getLayoutParams().height = sizeDummy;
    }

    /**
     * Shows the thumbnail for data. First it tries the AppData cache. Then it starts a
     * GetStorageImageTask when thumbnail loading is on or fewer than 20 storage tasks are queued;
     * otherwise it keeps the placeholder. Web-view modes with no local file first fetch the image
     * by name, as Base64 data or from a mapped URL, and load it once the fetch succeeds.
     */
    private void setThumbnailImageView(final ImageView imageview, final TextView tvVideo, final ImageView ivVideo, AlbumFolderData data){
        imageview.getLayoutParams().width = sizeImage;
        imageview.getLayoutParams().height = sizeImage;
        imageview.setBackgroundResource(R.drawable.noimage_background);
        if (data == null){
            return;
        }else if (data.filePath != null) {
            final String path = data.filePath;
            // The path tag marks which image this view currently wants; async callbacks compare it
            // to drop results for a view that was recycled to another image.
            imageview.setTag(path);
            Bitmap bm = appData.getAlbumThumbnailImage(mContext, path);
            if (bm != null) {
                CommonUtils.setViewBackgroundBitmap(mContext, imageview, bm, sizeImage, sizeImage);
                setVideoView(tvVideo, ivVideo, data);
            } else if (appData.getLoadThumbnail() || appData.getLoadStorageImageTaskListSize() < 20) {
                // Skips starting a second load when this view's pending task already targets the
                // same path.
                if (cancelPotentialWork(path, imageview)) {
                    if (activityMode != AlbumFolderFragment.ACTIVITY_MODE_WEBVIEW_ADDFOLDER && activityMode != AlbumFolderFragment.ACTIVITY_MODE_WEBVIEW_ADDIMAGE) {
                        imageview.setTag(path);
                        GetStorageImageTask.doTask(mContext, appData, imageview, path, sizeImage);
                        setVideoView(tvVideo, ivVideo, data);
                    }else{
                        // Web-view images may not be on disk yet; a local copy is loaded directly,
                        // otherwise it is fetched first.
                        File file = new File(path);
                        if (file.exists()) {
                            imageview.setTag(path);
                            GetStorageImageTask.doTask(mContext, appData, imageview, path, sizeImage);
                        }else{
                            final String fileName = ImageManager.getFileName(path);
                            // Files are looked up by name alone, so two paths sharing a file name
                            // share one URL entry.
                            String imageUrl = appData.getWebviewImageUrlMap().get(fileName);
                            if (imageUrl == null) {
                                GetBase64ImageTask getItem = new GetBase64ImageTask(mContext, appData, fileName ,path);
                                getItem.setOnSuccessTask(new GetBase64ImageTask.OnSuccessTask() {
                                    @Override
                                    public void onSuccess(String bm) {
                                        // Returns early when the view now shows another path; the
                                        // fetched data is not displayed here.
                                        if (!path.equals(imageview.getTag())) return;
                                        imageview.setTag(path);
                                        GetStorageImageTask.doTask(mContext, appData, imageview, path, sizeImage);
                                        setImageSizeView(tvVideo, ivVideo, path);
                                    }
                                });
                                getItem.doExecute();
                            }else{
                                GetUrlImageTask getItem = new GetUrlImageTask(imageUrl);
                                getItem.setOnSuccessTask(new GetUrlImageTask.OnSuccessTask() {
                                    @Override
                                    public void onSuccess(Bitmap bm) {
                                        // The downloaded bitmap is written to the web image folder
                                        // before the tag check, so it is kept on disk even when
                                        // the view has moved on.
                                        ImageManager.saveBitmapToSd(mContext, bm, appData.getWebImageFolderPath(), fileName);
                                        if (!path.equals(imageview.getTag())) return;
                                        imageview.setTag(path);
                                        GetStorageImageTask.doTask(mContext, appData, imageview, path, sizeImage);
                                        setImageSizeView(tvVideo, ivVideo, path);
                                    }
                                });
                                getItem.doExecute();
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns false when the ImageView's pending task already loads mFilePath, so no duplicate is
     * started. A pending task for another path is cancelled and true returned, and true is also
     * returned when no task is attached.
     */
    public static boolean cancelPotentialWork(String mFilePath, ImageView imageView) {
        GetStorageImageTask getStorageImageTask = getStorageImageTask(imageView);
        if (null != getStorageImageTask) {
            final String bitmapData = getStorageImageTask.mFilePath;
            if (!bitmapData.equals(mFilePath)) {
                getStorageImageTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }
    /**
     * Drawable placed on an ImageView while its bitmap loads, linking the view to its
     * GetStorageImageTask; the weak reference lets a finished or dropped task be collected even
     * though the drawable remains.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<GetStorageImageTask> getStorageImageTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, GetStorageImageTask getStorageImageTask) {
            super(res, bitmap);
            getStorageImageTaskReference =
                    new WeakReference<GetStorageImageTask>(getStorageImageTask);
        }

        public GetStorageImageTask getStorageImageTask() {
            return getStorageImageTaskReference.get();
        }
    }
    /**
     * Returns null for a null view, for any drawable that is not an AsyncDrawable, and once the
     * weakly held task has been collected.
     */
    private static GetStorageImageTask getStorageImageTask(ImageView imageView) {
        if (null != imageView) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getStorageImageTask();
            }
        }
        return null;
    }

    /**
     * Sizes the skin frame to sizeMask and makes it the cell's tap target. SELECT_THUMBNAIL stores
     * the tapped path as the album thumbnail and finishes with RESULT_OK. SELECT_IMAGE returns the
     * image Uri. Other modes track the tap and open AlbumDetailActivity. Taps are ignored while
     * AppData reports taps disabled.
     */
    private void setMaskButton(ImageButton btnMask, final String filePath){
        btnMask.setBackgroundDrawable(SkinUtil.getDrawable(mContext, skinId, "photo_frame.png"));
        btnMask.getLayoutParams().width = sizeMask;
        btnMask.getLayoutParams().height = sizeMask;
        btnMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appData.getIsTapAble()) {
                    if (activityMode == AlbumFolderFragment.ACTIVITY_MODE_SELECT_THUMBNAIL) {
                        DaoAddedAlbum.updateAlbumThumbnail(mContext, SharedPreferencesHelper.getSdCardCID(mContext), mAlbumFolderFragment.getmImgFolderPath(), filePath);
                        mAlbumFolderFragment.getBaseFragmentActivity().setResult(Activity.RESULT_OK);
                        mAlbumFolderFragment.getBaseFragmentActivity().finish();
                    } else if (activityMode == AlbumFolderFragment.ACTIVITY_MODE_SELECT_IMAGE) {
                        Intent intent = new Intent();
                        intent.setData(ImageManager.getUri(mContext, filePath));
                        mAlbumFolderFragment.getBaseFragmentActivity().setResult(Activity.RESULT_OK, intent);
                        mAlbumFolderFragment.getBaseFragmentActivity().finish();
                    } else {
                        TrackableItemData itemData = new TrackableItemData();
                        itemData.setItemName("photo grid cell");
                        MicroTracker.trackTapForItem(itemData, mAlbumFolderFragment.getScreenDataFromViewMode(), null);
                        Intent intent = new Intent(mContext, AlbumDetailActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.putExtra("E_IMAGE_PATH", filePath);
                        if (activityMode == AlbumFolderFragment.ACTIVITY_MODE_MYALBUM) {
                            // The detail screen receives the grouped images through AppData rather
                            // than the intent; each of the three modes uses its own detail mode
                            // and request code, and any other mode starts no activity.
                            appData.setThumbnailMap(thumbnailMap);
                            intent.putExtra("E_DETAIL_MODE", AlbumDetailActivity.ACTIVITY_MODE_MYALBUM);
                            mAlbumFolderFragment.getBaseFragmentActivity().startActivityForResult(intent, 1018);
                        }else if (activityMode == AlbumFolderFragment.ACTIVITY_MODE_ALL_ALBUM) {
                            appData.setThumbnailMap(thumbnailMap);
                            intent.putExtra("E_DETAIL_MODE", AlbumDetailActivity.ACTIVITY_MODE_ALL_ALBUM);
                            mAlbumFolderFragment.getBaseFragmentActivity().startActivityForResult(intent, 1041);
                        }else if (activityMode == AlbumFolderFragment.ACTIVITY_MODE_OTHER_TRASH_SHOW) {
                            appData.setThumbnailMap(thumbnailMap);
                            intent.putExtra("E_DETAIL_MODE", AlbumDetailActivity.ACTIVITY_MODE_OTHER_TRASH);
                            mAlbumFolderFragment.getBaseFragmentActivity().startActivityForResult(intent, 1032);
                        }
                    }
                }
            }
        });
    }
    /**
     * Shows the check overlay and aligns AppData with it: a stored checked state is re-added and
     * any other result, including null, removes the image. A tap toggles the image, tracks the
     * switch, redraws rows so date checks follow, and updates the title. In SELECT_THUMBNAIL a tap
     * just finishes the activity.
     */
    private void setCheckButtonFunc(final String ymd, final ImageButton btnCheckView, final AlbumFolderData uri) {
        btnCheckView.setVisibility(View.VISIBLE);
        Boolean isChecked = appData.isCheckedImageListExist(uri);
        if (isChecked != null && isChecked) {
            btnCheckView.setBackgroundResource(R.drawable.photogridcell_overlay_checked);
            appData.addCheckedImageList(uri);
        } else {
            btnCheckView.setBackgroundResource(R.drawable.photogridcell_overlay_unchecked);
            appData.delCheckedImageList(uri);
        }
        btnCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activityMode == AlbumFolderFragment.ACTIVITY_MODE_SELECT_THUMBNAIL) {
                    mAlbumFolderFragment.getBaseFragmentActivity().finish();
                } else {
                    TrackableItemData itemData = new TrackableItemData();
                    itemData.setItemName("photo grid cell");
                    Boolean isChecked = appData.isCheckedImageListExist(uri);
                    if (isChecked) {
                        MicroTracker.trackStateSwitchForItem(itemData, false, mAlbumFolderFragment.getScreenData(), null);
                        btnCheckView.setBackgroundResource(R.drawable.photogridcell_overlay_unchecked);
                        appData.delCheckedImageList(uri);
                    } else {
                        MicroTracker.trackStateSwitchForItem(itemData, true, mAlbumFolderFragment.getScreenData(), null);
                        btnCheckView.setBackgroundResource(R.drawable.photogridcell_overlay_checked);
                        appData.addCheckedImageList(uri);
                    }
                    notifyDataSetChanged();
                    setTitleText();
                }
            }
        });
    }

    /**
     * Sizes the overlay in check and radio modes. In SELECT_THUMBNAIL it shows a checked mark only
     * on the image matching the album's stored thumbnail path and hides the button on every other
     * cell; this reads the database once per cell bound.
     */
    private void setCheckButtonView(ImageButton btnCheck, String filePath){
        if (isCheckMode() || isRadioMode()) {
            btnCheck.getLayoutParams().width = sizeImage;
            btnCheck.getLayoutParams().height = sizeImage;
        }
        switch (activityMode) {
            case AlbumFolderFragment.ACTIVITY_MODE_SELECT_THUMBNAIL:
                DbAddedAlbum dbAlbum = DaoAddedAlbum.getAlbum(mContext, SharedPreferencesHelper.getSdCardCID(mContext), mAlbumFolderFragment.getmImgFolderPath());
                if (dbAlbum.thumbnailPath != null && dbAlbum.thumbnailPath.equals(filePath)) {
                    btnCheck.setImageResource(R.drawable.photogridcell_overlay_checked);
                    btnCheck.setVisibility(View.VISIBLE);
                } else {
                    btnCheck.setImageBitmap(null);
                    btnCheck.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Shows the duration for files whose type code is 1 and hides both views otherwise. The text
     * is computed once and cached in durationStr. A zero duration is read from the file's metadata
     * in milliseconds and divided by 1000; a non-zero duration is floored as seconds. Any failure
     * caches "--:--".
     */
    private void setVideoView(TextView tvVideo, ImageView ivVideo, AlbumFolderData data){
        // video の時に時間をセットする
        if (ImageManager.getFileType(mContext, data.filePath)  == 1) {
            if(data.durationStr == null) {
                if(data.duration == 0) {
                    try {
                        String time = "";
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(data.filePath);
                        time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        data.durationStr = getVideoTime(Long.parseLong(time) / 1000);
                    } catch (Exception ex) {
                        data.durationStr ="--:--";
                    }
                }else{
                    data.durationStr = getVideoTime((long)Math.floor(data.duration));
                }
            }
            tvVideo.setText(data.durationStr);
            tvVideo.setVisibility(View.VISIBLE);
            ivVideo.setVisibility(View.VISIBLE);
        } else {
            tvVideo.setVisibility(View.GONE);
            ivVideo.setVisibility(View.GONE);
        }
    }
    /**
     * Formats seconds as mm:ss, or h:mm:ss from one hour up. 125 gives 2 minutes 5 seconds,
     * "02:05". 3725 gives hour 1, minute 2, second 5, "1:02:05"; hours are not padded.
     */
    private String getVideoTime(long time){
        String mTime;
        long hour = time / 3600;
        long minute = (time - hour * 3600) / 60;
        long second = time - (hour * 3600 + minute * 60);
        DecimalFormat df = new DecimalFormat("00");
        if(hour == 0){
            mTime = TextUtils.concat(df.format(minute),":",df.format(second)).toString();
        }else{
            mTime = hour + ":" +df.format(minute)+":"+df.format(second);
        }
        return mTime;
    }
    /**
     * Only in web-view modes: reuses the duration label to show width×height, hiding it when
     * either side is 0 or -1, and always hides the video icon there.
     */
    private void setImageSizeView(TextView tvVideo, ImageView ivVideo, String path){
        if (activityMode == AlbumFolderFragment.ACTIVITY_MODE_WEBVIEW_ADDFOLDER || activityMode == AlbumFolderFragment.ACTIVITY_MODE_WEBVIEW_ADDIMAGE){
            Point point = ImageManager.getImageSize(path);
            if (point.x == 0 || point.x == -1 || point.y == 0 || point.y == -1){
                tvVideo.setVisibility(View.GONE);
            }else {
                tvVideo.setText(point.x + "×" + point.y);
                tvVideo.setVisibility(View.VISIBLE);
            }
            ivVideo.setVisibility(View.GONE);
        }
    }

    /**
     * 日付単位の選択操作時の処理
     * @param btnCheck
     * @param ymd
     */
    protected void clickYmdCheckButton(final ImageView btnCheck, String ymd) {
        // All-or-nothing toggle: when every image of the date is already checked all are removed,
        // otherwise all are added, so a partly checked date becomes fully checked. Null entries
        // are skipped.
        ArrayList<AlbumFolderData> uris = thumbnailMap.get(String.valueOf(ymd));
        Boolean isChecked = appData.isAllCheckedImageList(uris);
        notifyDataSetChanged();
        for (AlbumFolderData uri : uris) {
            if (uri != null) {
                if (isChecked == true) {
                    appData.delCheckedImageList(uri);
                } else {
                    appData.addCheckedImageList(uri);
                }
            }
        }
        TrackableItemData itemData = new TrackableItemData();
        itemData.setItemName("photo date header");
        // The overlay follows the new state: unchecked after removing, checked after adding, with
        // grid or ribbon artwork per isDateGridMode.
        if (isChecked) {
            MicroTracker.trackStateSwitchForItem(itemData, false, mAlbumFolderFragment.getScreenData(), null);
            if(isDateGridMode){
                btnCheck.setBackgroundResource(R.drawable.photogridcell_overlay_unchecked);
            }else {
                btnCheck.setBackgroundResource(R.drawable.photodateribbon_overlay_unchecked);
            }
        } else {
            MicroTracker.trackStateSwitchForItem(itemData, true, mAlbumFolderFragment.getScreenData(), null);
            if(isDateGridMode) {
                btnCheck.setBackgroundResource(R.drawable.photogridcell_overlay_checked);
            }else{
                btnCheck.setBackgroundResource(R.drawable.photodateribbon_overlay_checked);
            }
        }
        setTitleText();
    }

    /**
     * チェックの状態を元にタイトルの設定と、全選択のチェック状態を設定
     */
    public void setTitleText() {
        // Zero checked images restores the mode's default title; any other count is formatted into
        // the selection count string.
        int num = appData.getCheckedImageListNumber(thumbnailImage);
        if (num == 0) {
            mAlbumFolderFragment.setTitleText(activityMode);
        } else {
            mAlbumFolderFragment.setTitleText(String.format(mContext.getString(R.string.shared_photoselectioncount_format), num));
        }
        // The fragment's select-all box is a static view, so this updates whichever fragment
        // instance set it last.
        if (appData.isAllCheckedImageList(thumbnailImage)) {
            AlbumFolderFragment.ivSelectAll.setBackgroundResource(R.drawable.checkbox_checked);
        } else {
            AlbumFolderFragment.ivSelectAll.setBackgroundResource(R.drawable.checkbox);
        }
    }

    /**
     * グリッド表示によって背景を切り替える
     *
     * @param btnCheck
     * @param ymd
     */
    protected void setCheckBoxView(ImageButton btnCheck, String ymd) {
        // Grid date cells outside check modes pass a null button, which is ignored here.
        if (btnCheck == null) return;
        if (!isNormalMode()) {
            // Only check modes show a date check; radio mode (SELECT_THUMBNAIL) is also a normal
            // mode and is excluded above. The state is recomputed from AppData on every bind, so
            // it follows changes made by single-image taps after notifyDataSetChanged.
            if (isCheckMode()) {
                btnCheck.setVisibility(View.VISIBLE);
                if(isDateGridMode){
                    btnCheck.setBackgroundResource(R.drawable.photogridcell_overlay_unchecked);
                }else{
                    btnCheck.setBackgroundResource(R.drawable.photodateribbon_overlay_unchecked);
                }
                ArrayList<AlbumFolderData> uris = thumbnailMap.get(String.valueOf(ymd));
                Boolean isChecked = appData.isAllCheckedImageList(uris);
                if (isChecked) {
                    if(isDateGridMode){
                        btnCheck.setBackgroundResource(R.drawable.photogridcell_overlay_checked);
                    }else {
                        btnCheck.setBackgroundResource(R.drawable.photodateribbon_overlay_checked);
                    }
                }else{
                    if(isDateGridMode){
                        btnCheck.setBackgroundResource(R.drawable.photogridcell_overlay_unchecked);
                    }else{
                        btnCheck.setBackgroundResource(R.drawable.photodateribbon_overlay_unchecked);
                    }
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Modes where several images can be selected; these show per-image and per-date check buttons.
     */
    private boolean isCheckMode() {
        boolean f = false;
        switch (activityMode) {
            case AlbumFolderFragment.ACTIVITY_MODE_ADD_FOLDER:
            case AlbumFolderFragment.ACTIVITY_MODE_ADD_IMAGE:
            case AlbumFolderFragment.ACTIVITY_MODE_MYALBUM_SELECT_PHOTO:
            case AlbumFolderFragment.ACTIVITY_MODE_OTHER_TRASH_MOVE:
            case AlbumFolderFragment.ACTIVITY_MODE_OTHER_TRASH_DEL:
            case AlbumFolderFragment.ACTIVITY_MODE_ALLALBUM_SELECT_PHOTO:
            case AlbumFolderFragment.ACTIVITY_MODE_WEBVIEW_ADDFOLDER:
            case AlbumFolderFragment.ACTIVITY_MODE_WEBVIEW_ADDIMAGE:
                f = true;
                break;
        }
        return f;
    }

    /**
     * Single-choice mode: only SELECT_THUMBNAIL, which isNormalMode also returns true for.
     */
    private boolean isRadioMode() {
        boolean f = false;
        switch (activityMode) {
            case AlbumFolderFragment.ACTIVITY_MODE_SELECT_THUMBNAIL:
                f = true;
                break;
        }
        return f;
    }

    /**
     * Modes whose frame tap opens or returns an image; date-level selection is disabled in all of
     * them.
     */
    private boolean isNormalMode() {
        boolean f = false;
        switch (activityMode) {
            case AlbumFolderFragment.ACTIVITY_MODE_MYALBUM:
            case AlbumFolderFragment.ACTIVITY_MODE_OTHER_TRASH_SHOW:
            case AlbumFolderFragment.ACTIVITY_MODE_SELECT_THUMBNAIL:
            case AlbumFolderFragment.ACTIVITY_MODE_ALL_ALBUM:
                f = true;
                break;
        }
        return f;
    }

    /**
     * Must be set before setTitleText runs, since counts and the select-all state read this list.
     */
    public void setThumbnailImage(ArrayList<AlbumFolderData> images) {
        thumbnailImage = images;
    }

    /**
     * Must be set before check-mode rows are bound, since date checks look groups up here; the
     * same map is later passed to AppData for the detail screen.
     */
    public void setThumbnailMap(Map<String, ArrayList<AlbumFolderData>> map) {
        thumbnailMap = map;
    }

    public boolean getIsGridMode(){
        return isDateGridMode;
    }
}
