/*
 * Builds the More screen: each fixed grid button records a tap through MicroTracker and then opens
 * its screen, and a second grid of app cells is built from the metadata passed to setMetaData. The
 * badge setters and setMetaData use views and fields set in onCreateView, so they must be called
 * after it. Cell colours and backgrounds follow the current skin from shared preferences, and
 * onResume recolours the metadata cells when that skin changed while the screen was away. Icons
 * load asynchronously, are cached to storage on success, and are read back from that cache on
 * failure.
 */
package jp.co.solnevan.mtl.cameranalbum.android.fragment.others;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.PassCodeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumFolderActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersAboutActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersInviteActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersNotificationsActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersOptionActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersShakeRecevieActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersSupportActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinResourceData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.BaseFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum.AlbumFolderFragment;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetMetadataJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetUrlImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.util.AnimeManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.FileUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableEvent;

import calvizo.core.util.DisplayUtil;

public class OthersFragment extends BaseFragment {


	/**
	 * Preferences store read for the saved pass code when the passcode cell is tapped.
	 */
	private SharedPreferences pref;
    private TextView tvAboutBadge;
    private TextView tvNotificationBadge;
    /**
     * Display width from DisplayUtil, read once in onCreateView and used to size every metadata
     * cell.
     */
    private int displayWidth;
    /**
     * Container for metadata cells; it stays null until setMetaData runs, and onResume skips
     * recolouring while it is null.
     */
    private RelativeLayout metaDataLayout;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base inflation also creates itemData and screenData, which every click handler below
        // reuses.
        super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_others);
        
        // appContext is available here because the base onCreateView has just set it.
        pref = appContext.getSharedPreferences("CameranPrefs", Context.MODE_PRIVATE);
        displayWidth = DisplayUtil.getDisplayWidth(appContext);
        // about
        ImageButton btnAbout = (ImageButton) baseView.findViewById(R.id.other_about_imagebutton);
        btnAbout.setOnClickListener(new View.OnClickListener() {          
            @Override
            public void onClick(View v) {
                
                // itemData is a single shared object, so each handler sets its own item name right
                // before tracking.
                itemData.setItemName("about grid cell");
                MicroTracker.trackTapForItem(itemData, screenData, null);
                
                startActivity(new Intent(activity, OthersAboutActivity.class));
            }
        });
        
        // news,notifications
        ImageButton btnNotification = (ImageButton) baseView.findViewById(R.id.other_notifications_imagebutton);
        btnNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                itemData.setItemName("news grid cell");
                MicroTracker.trackTapForItem(itemData, screenData, null);
                
                                
                // Only this launch goes through the gated startActivityForResult, so a second tap
                // is ignored until onResume reopens the gate; request code 1058 tags its result.
                startActivityForResult(new Intent(activity, OthersNotificationsActivity.class),
                        1058);
            }
        });
        tvAboutBadge = (TextView) baseView.findViewById(R.id.other_other_about_badge_textview);
        tvNotificationBadge = (TextView) baseView.findViewById(R.id.other_other_notifications_badge_textview);

        // shakeAlbum
        ImageButton btnShake = (ImageButton) baseView.findViewById(R.id.other_shakealbum_imagebutton);
        btnShake.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                itemData.setItemName("shake accept grid cell");
                MicroTracker.trackTapForItem(itemData, screenData, null);
                
                Intent intent = new Intent(activity, OthersShakeRecevieActivity.class);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });

        // settings
        ImageButton btnOption = (ImageButton) baseView.findViewById(R.id.other_settings_imagebutton);
        btnOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                itemData.setItemName("settings grid cell");
                MicroTracker.trackTapForItem(itemData, screenData, null);
                
                Intent intent = new Intent(activity, OthersOptionActivity.class);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });

        // invite
        ImageButton btnInvite = (ImageButton) baseView.findViewById(R.id.other_invite_imagebutton);
        btnInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                itemData.setItemName("invite grid cell ");
                MicroTracker.trackTapForItem(itemData, screenData, null);
                
                Intent intent = new Intent(activity, OthersInviteActivity.class);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });

        // passcode
        ImageButton btnPasscode = (ImageButton) baseView.findViewById(R.id.other_security_imagebutton);
        btnPasscode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                itemData.setItemName("passcode grid cell");
                MicroTracker.trackTapForItem(itemData, screenData, null);
                
                Intent intent = new Intent(activity, PassCodeActivity.class);

                // A stored pass code of NONE, or no stored pass code, opens PassCodeActivity in
                // mode 0; any other stored value opens it in mode 3.
                String passcode = pref.getString("CameranPrefsPassCode", "NONE");
                if (passcode.equals("NONE")) {
                    intent.putExtra("E_PASSCODE_MODE", 0);
                } else {
                    intent.putExtra("E_PASSCODE_MODE", 3);
                }
                intent.setAction(android.content.Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });
        
        // support
        ImageButton btnSupport = (ImageButton) baseView.findViewById(R.id.other_support_imagebutton);
        btnSupport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                itemData.setItemName("support grid cell");
                MicroTracker.trackTapForItem(itemData, screenData, null);
                
                Intent intent = new Intent(activity, OthersSupportActivity.class);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });

        // theme
        ImageButton btnSkin = (ImageButton) baseView.findViewById(R.id.other_skin_imagebutton);
        btnSkin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                itemData.setItemName("app themes grid cell");
                // The tracking event returned for this tap is forwarded to SkinActivity as its
                // display source.
                TrackableEvent displaySource = MicroTracker.trackTapForItem(itemData, screenData, null);
                
                Intent intent = new Intent(activity, SkinActivity.class);
                intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", displaySource);
                
                startActivity(intent);
            }
        });
        
        // trash
        ImageButton btnTrash = (ImageButton) baseView.findViewById(R.id.other_trash_imagebutton);
        btnTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                itemData.setItemName("recycle bin grid cell");
                MicroTracker.trackTapForItem(itemData, screenData, null);

                Intent intent = new Intent(activity, AlbumFolderActivity.class);
                // Reuses AlbumFolderActivity in trash-show mode, pointed at the trash folder path
                // and titled with the recycle bin string.
                intent.putExtra("E_FOLDER_MODE", AlbumFolderFragment.ACTIVITY_MODE_OTHER_TRASH_SHOW);
                intent.putExtra("E_FOLDER_PATH", Const.TRASH_FOLDER_PATH);
                intent.putExtra("E_FOLDER_NAME", getString(R.string.recyclebinalbum_title));
                intent.putExtra("E_FOLDER_PROPERTY", 2);

                intent.setAction(android.content.Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });
        
        return baseView;
    }

    /**
     * Always shows the text NEW, then styles the badge for the current skin.
     */
    public void setAboutBadge() {
        tvAboutBadge.setText("NEW");
        tvAboutBadge.setVisibility(View.VISIBLE);
        String skinId = SharedPreferencesHelper.getCurrentSkin(appContext);
        SkinUtil.setAboutBadge(appContext, skinId, tvAboutBadge);
    }
    
    /**
     * A positive count becomes the badge text; zero or a negative count hides the badge with GONE
     * so it takes no space.
     */
    public void setNotificationBadge(int numbers) {
        if (numbers > 0) {
            tvNotificationBadge.setText(String.valueOf(numbers));
            tvNotificationBadge.setVisibility(View.VISIBLE);
            String skinId = SharedPreferencesHelper.getCurrentSkin(appContext);
            SkinUtil.setNotificationBadge(appContext, skinId, tvNotificationBadge);
        } else {
            tvNotificationBadge.setVisibility(View.GONE);
        }
    }
    
    public void onResume() {
        super.onResume();
        // Only the metadata cells are recoloured here; the rest of the screen is reskinned by the
        // base class's posted setSkin, which still runs after currentSkin is updated here because
        // OthersFragment always reapplies there. Example: the skin changes from "a" to "b"
        // elsewhere, and on return each cell's background and text colour are redone for "b".
        // While currentSkin is null nothing happens.
        if (metaDataLayout != null) {
            String newSkin = SharedPreferencesHelper.getCurrentSkin(appContext);
            if(currentSkin!=null&&!currentSkin.equals(newSkin)){
                currentSkin = newSkin;
                SkinResourceData resData = SkinUtil.getResData(appContext, currentSkin);
                int textColor = SkinUtil.getColor(resData.getOptions().getGrid_cell_extra_text_color());
                int childCnt = metaDataLayout.getChildCount();
                for(int i = 0;i < childCnt;i++){
                    // The casts assume every child is a cell added by setMetaData.
                    RelativeLayout layout = (RelativeLayout) metaDataLayout.getChildAt(i);
                    ImageButton btnCell = (ImageButton)layout.findViewById(R.id.activity_others_extra_cell_imagebutton);
                    TextView tvName = (TextView)layout.findViewById(R.id.activity_others_extra_cell_textview);
                    
                    SkinUtil.setOthersCellExtraBg(appContext, btnCell,currentSkin);
                    tvName.setTextColor(textColor);
                }
            }
        }
    }
    
    /**
     * Adds one grid cell per app entry to the metadata container, styled with the skin current at
     * the time of the call.
     */
    public void setMetaData(final GetMetadataJsonData.Apps[] apps){
        String skinId = SharedPreferencesHelper.getCurrentSkin(appContext);
        SkinResourceData resData = SkinUtil.getResData(appContext, skinId);
        int textColor = SkinUtil.getColor(resData.getOptions().getGrid_cell_extra_text_color());

        metaDataLayout = (RelativeLayout) baseView.findViewById(R.id.other_metadata_relativeLayout);
        for(int i = 0;i < apps.length;i++){
            RelativeLayout cellLayout = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.activity_others_extra_cell, null);
            // Cells are a third of the display width wide and 90/320 of it high; for example,
            // width 1080 gives 360 by 303, since 97200 / 320 truncates to 303.
            int cellWidth = displayWidth / 3;
            int cellHeight = displayWidth * 90 / 320;
            final ImageView ivIcon = (ImageView)cellLayout.findViewById(R.id.activity_others_extra_cell_imageview);
            final TextView tvName = (TextView)cellLayout.findViewById(R.id.activity_others_extra_cell_textview);
            ImageButton btnCell = (ImageButton)cellLayout.findViewById(R.id.activity_others_extra_cell_imagebutton);

            RelativeLayout.LayoutParams btnParamas = new RelativeLayout.LayoutParams(cellWidth,cellHeight);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cellWidth,cellHeight);
            btnCell.setLayoutParams(btnParamas);
            // Ids from 1000 let the rules below refer to neighbours: index i sits below i-3 and to
            // the right of i-1 within its row. Example: i=4 gets id 1004, goes below 1001 and
            // right of 1003, which is row 1, column 1; i=3 has i % 3 equal to 0, so it starts a
            // new row below 1000.
            cellLayout.setId(i + 1000);
            if(i / 3 != 0){
                layoutParams.addRule(RelativeLayout.BELOW, i + 1000 - 3);
            }
            if(i % 3 != 0){
                layoutParams.addRule(RelativeLayout.RIGHT_OF,i + 1000 - 1);
            }
            layoutParams.setMargins(0, 0, 0, 0);
            // set extra image
            ivIcon.setScaleType(ImageView.ScaleType.CENTER);
            // A frame-animated hourglass shows until the icon arrives; if the drawable is not an
            // AnimationDrawable, the cast fails, the exception is swallowed and the image stays
            // static.
            ivIcon.setImageResource(R.anim.hourglass_small);
            try {
                AnimationDrawable frameAnimation = (AnimationDrawable)ivIcon.getDrawable();
                frameAnimation.start();
            } catch (Exception e) {}

            // load the icon, falling back to the cached copy on failure
            GetUrlImageTask task = new GetUrlImageTask(apps[i].icon);
            final String url = apps[i].icon;
            task.setOnSuccessTask(new GetUrlImageTask.OnSuccessTask() {
                @Override
                public void onSuccess(Bitmap bmp) {
                    ivIcon.setImageBitmap(bmp);
                    AnimeManager.feedin(ivIcon,200,ivIcon.getWidth());
                    // The cache name is the URL's file name with a leading dot; the failure path
                    // rebuilds the same path, so the two must stay in step.
                    String fileName = "." + ImageManager.getFileName(url);
                    // Saving is skipped when FileUtil.mkdir returns false for the metadata folder.
                    if(FileUtil.mkdir(Const.METADATA_FOLDER_PATH)){
                        ImageManager.saveBitmapToSd(appContext,bmp,Const.METADATA_FOLDER_PATH,fileName);
                    }
                }
            });
            task.setOnFailedTask(new GetUrlImageTask.OnFailedTask() {
                @Override
                public void onFailed() {
                    String filePath = Const.METADATA_FOLDER_PATH + "/." + ImageManager.getFileName(url);
                    Bitmap icon = ImageManager.getBitmapFormPath(filePath);
                    // With no cached copy the hourglass stays in place.
                    if(icon != null){
                        ivIcon.setImageBitmap(icon);
                        AnimeManager.feedin(ivIcon,200,ivIcon.getWidth());
                    }
                }
            });
            task.doExecute();

            // The localised name is shown and also captured for the click handler.
            final String name = CommonUtils.getLocaleString(apps[i].name);

            tvName.setText(name);
            tvName.setTextColor(textColor);
            
            final String appPackage = apps[i].appPackage;
            final String appActivityClass = apps[i].appActivityClass;
            
            SkinUtil.setOthersCellExtraBg(appContext, btnCell,skinId);
            btnCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    itemData.setItemName("app grid cell");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("App", name);
                    MicroTracker.trackTapForItem(itemData, screenData, null);
                    
                    // Opens the external app using the package and activity class from the
                    // metadata.
                    CommonUtils.gotoOtherApp(activity,appPackage,appActivityClass);
                }
            });
            // The positioning rules travel with layoutParams on addView; the button keeps its own
            // params of the same size.
            metaDataLayout.addView(cellLayout,layoutParams);
        }
    }
}
