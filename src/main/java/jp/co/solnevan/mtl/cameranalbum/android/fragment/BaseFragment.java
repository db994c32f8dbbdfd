/*
 * Shared base for the app's screen fragments: it inflates a layout chosen by the subclass, picks
 * up optional navigation-bar views, and sets up analytics, user logging and tracking data. The
 * host activity is captured in onAttach and cleared in onDetach, so the custom onCreateView
 * overload depends on onAttach having run first. The skin is applied once after the first layout
 * pass with a nonzero width, and again on each resume through a posted runnable. Resume and pause
 * update the application object's tap gate and security timeout, and startActivityForResult
 * launches only while that tap gate is open.
 */
package jp.co.solnevan.mtl.cameranalbum.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.common.android.util.GoogleAnalyticsUtil;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumFolderActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumListActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumSkin;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum.AlbumFolderFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.myalbum.AlbumListFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.others.OthersFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.skin.SkinListViewFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.skin.SkinViewPagerFragment;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableItemData;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableScreenData;
import jp.co.solnevan.mtl.userlog.MTLUserLogger;

public class BaseFragment extends Fragment {

    protected Context appContext;

    protected BaseFragmentActivity activity;

    protected TrackableScreenData screenData;

    protected TrackableItemData itemData;

    protected MTLUserLogger logger;

    protected GoogleAnalyticsUtil googleAnalytics;

    /**
     * Application object cast to AppData; it holds the tap gate and the timeout state shared by
     * all fragments.
     */
    private AppData appData;

    protected ImageButton menuButton;

    protected ImageButton backButton;

    protected ImageButton closeButton;

    protected ImageButton dropDownButton;

    protected ImageView dropIconView;

    protected Button doneButton;

    protected TextView titleText;

    /**
     * Skin id last applied by setSkin; null until the first application, and compared with the new
     * id to skip redundant reskinning.
     */
    protected String currentSkin;

    /**
     * Root view inflated by onCreateView; subclasses look up their own views under it.
     */
    protected View baseView;

    /**
     * This is not the framework override; subclasses call it from their own onCreateView with
     * their layout id, and it needs activity already set by onAttach.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layout) {

        super.onCreateView(inflater, container, savedInstanceState);

        baseView = inflater.inflate(layout, container, false);

        // The navigation bar is optional: when a layout lacks it, every bar field stays null, and
        // any single button missing from a bar is also null, so subclasses must null-check them.
        RelativeLayout barLayout = (RelativeLayout) baseView.findViewById(R.id.common_navibation_bar);
        if (barLayout != null) {
            menuButton = (ImageButton) barLayout.findViewById(R.id.common_navigation_bar_menu_imagebutton);
            backButton = (ImageButton) barLayout.findViewById(R.id.common_navigation_bar_back_imagebutton);
            closeButton = (ImageButton) barLayout.findViewById(R.id.common_navigation_bar_close_imagebutton);
            dropDownButton = (ImageButton) barLayout.findViewById(R.id.common_navigation_bar_dropdown_imagebutton);
            dropIconView = (ImageView) barLayout.findViewById(R.id.common_navigation_bar_dropicon_imageview);
            doneButton = (Button) barLayout.findViewById(R.id.common_navigation_bar_right_imagebutton);
            titleText = (TextView) barLayout.findViewById(R.id.common_navigation_bar_title_textview);
        }

        // The Application instance is cast to AppData, so the app must run with that Application
        // class or this throws.
        appData = (AppData) activity.getApplication();
        appContext = activity.getApplicationContext();
        
        googleAnalytics = new GoogleAnalyticsUtil(appContext);
        
        logger = MTLUserLogger.getInstance(appContext);
        
        screenData = new TrackableScreenData();
        // getScreenName reads the activity type and its intent extras, so it can only run after
        // onAttach; it returns null for fragments it does not map.
        screenData.setScreenName(getScreenName());
        
        itemData = new TrackableItemData();

        return baseView;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = (BaseFragmentActivity) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Waits for a layout pass that gives the root a positive width, then unregisters itself so
        // skinning and the pager adapter setup happen once; passes where the root is still zero
        // width are skipped.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (getView().getWidth() > 0) {
                    getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    setSkin();
                    // SkinViewPagerFragment builds its adapter only after the skin has been
                    // applied.
                    if (BaseFragment.this instanceof SkinViewPagerFragment) {
                        ((SkinViewPagerFragment) BaseFragment.this).setAdapter();
                    }
                }
            }
        });
    }

    public void onResume() {
        super.onResume();

        if (appContext == null) {
            appContext = activity.getApplicationContext();
        }
        
        // Reopens the tap gate that startActivityForResult closes, so coming back to this screen
        // allows another launch.
        appData.setIsTapAble(true);
        appData.openSecurityTimeout(activity);
        
        // Reapplying after the current layout work lets a skin chosen on another screen take
        // effect on return; setSkin returns early when nothing changed.
        getView().post(new Runnable() {
            @Override
            public void run() {
                BaseFragment.this.setSkin();
            }
        });
    }
    
    public void onPause() {
        super.onPause();
        
        // Stores the pause time in the application object, alongside the timeout opened in
        // onResume.
        appData.setLastTimeout(System.currentTimeMillis());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A fragment implementing AlbumSkin with a non-null album skin id uses that id and ignores the
     * preference; otherwise the globally selected skin is read. Example: currentSkin "a" and
     * preference "a" leave a generic fragment untouched, but AlbumFolderFragment,
     * AlbumListFragment and OthersFragment reapply "a" anyway.
     */
    private void setSkin() {
        if (this instanceof AlbumSkin) {
            String skinId = ((AlbumSkin)this).getAlbumSkinId();
            if (skinId != null) {
                if(currentSkin!=null&&currentSkin.equals(skinId)){
                    return;
                }
                currentSkin = skinId;
                SkinUtil.setSkin(BaseFragment.this, currentSkin);
                return;
            }
        }
        String newSkin = SharedPreferencesHelper.getCurrentSkin(activity);
        if (currentSkin==null||!currentSkin.equals(newSkin)
                || this instanceof AlbumFolderFragment
                || this instanceof AlbumListFragment
                || this instanceof OthersFragment) {
            currentSkin = newSkin;
            SkinUtil.setSkin(BaseFragment.this, currentSkin);
        }
    }
    
    public void onDestroy() {
        super.onDestroy();

        // Ends the session of the GoogleAnalyticsUtil created in onCreateView.
        googleAnalytics.stopSession();
        
    }
    
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The first call closes the tap gate and launches; later calls are dropped until onResume
        // reopens it, which blocks double launches from rapid taps. Plain startActivity is not
        // gated.
        if (appData.getIsTapAble()) {
            appData.setIsTapAble(false);
            super.startActivityForResult(intent, requestCode);
        }
    }
    
    public BaseFragmentActivity getBaseFragmentActivity() {
        return activity;
    }

    public Context getAppContext() {
        return appContext;
    }
    
    public TrackableScreenData getScreenData() {
        return screenData;
    }

    public void setScreenData(TrackableScreenData screenData) {
        this.screenData = screenData;
    }
    
    public TrackableItemData getItemData() {
        return itemData;
    }

    public void setItemData(TrackableItemData itemData) {
        this.itemData = itemData;
    }

    /**
     * Maps the fragment class, the host activity and the mode extra to an analytics screen name;
     * combinations not listed return null.
     */
    private String getScreenName() {
        if (this instanceof AlbumListFragment) {
            if (activity instanceof HomeActivity) {
                return "My Albums";
            } else if (activity instanceof AlbumListActivity) {
                int activityMode = 0;
                Bundle extras = activity.getIntent().getExtras();
                // Without extras the mode is 0; only ACTIVITY_MODE_DEL_FOLDER gives a different
                // name, and every other mode gives Album Selection.
                if (extras == null) {
                    activityMode = 0;
                } else {
                    activityMode = extras.getInt("E_LIST_MODE");
                }
            
                switch (activityMode) {
                case AlbumListFragment.ACTIVITY_MODE_DEL_FOLDER:
                    return "Albums Delete Selection";
                default:
                    break;
                }
            
                return "Album Selection";
            }
        } else if (this instanceof AlbumFolderFragment) {
            if (activity instanceof HomeActivity) {
                return "All Photos";
            } else if (activity instanceof AlbumFolderActivity) {

                int activityMode = 0;

                Bundle extras = activity.getIntent().getExtras();
                // Without extras the mode defaults to ACTIVITY_MODE_ALL_ALBUM; only
                // ACTIVITY_MODE_MYALBUM gives Photos, and all other modes give Photos Selection.
                if (extras == null) {
                    activityMode = AlbumFolderFragment.ACTIVITY_MODE_ALL_ALBUM;
                } else {
                    activityMode = extras.getInt("E_FOLDER_MODE");
                }

                switch (activityMode) {
                case AlbumFolderFragment.ACTIVITY_MODE_MYALBUM:
                    return "Photos";

                default:
                    break;
                }

                return "Photos Selection";
            }
        } else if (this instanceof OthersFragment) {
            return "More";
        } else if (this instanceof SkinViewPagerFragment ||
                this instanceof SkinListViewFragment) {
            return "Skin Selection";
        }
        
        return null;
    }
}
