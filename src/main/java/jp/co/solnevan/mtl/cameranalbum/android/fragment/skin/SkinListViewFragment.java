/*
 * Shows the stored skins in a pull-to-refresh list and sends row taps to the detail screen, the
 * decide screen, or back out of the host activity. A pull resets the saved scroll offset and asks
 * the hosting SkinActivity to call the skin API; the host calls onRefreshComplete to stop the
 * refresh indicator. The list is rebuilt from SkinDao only when a shared-preferences flag is set.
 * updateList clears that flag first, so each set causes one rebuild.
 */
package jp.co.solnevan.mtl.cameranalbum.android.fragment.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinDecideActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinDetailActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.dao.SkinDao;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.BaseFragment;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.skin.adapter.SkinListViewAdapter;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;

public class SkinListViewFragment extends BaseFragment {

    private PullToRefreshListView listview;
    private ArrayList<SkinDbData> list;
    private SkinListViewAdapter adapter;
    /**
     * Last non-zero scroll state (row index and pixel offset of the top row), reapplied after the
     * adapter is replaced.
     */
    private int position;
    private int y;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState, R.layout.skin_listview);
        View v = inflater.inflate(R.layout.skin_listview, container, false);

        listview = (PullToRefreshListView) v.findViewById(R.id.skin_listview_listview);

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Zeroing the saved state means that when the next rebuild reads row 0, offset 0
                // from the view, it stays at the top instead of jumping back to an older saved
                // offset.
                position = 0;
                y = 0;
                ((SkinActivity)activity).connectSkinApi();
            }
        });
        CommonUtils.setPullToRefreshViewTextColor(appContext, listview);

        // The list is loaded here so onItemClick can index it, but no adapter is attached until
        // updateList runs with the update flag set.
        list = SkinDao.getSkinDataList(appContext);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateList();
    }

    public void updateList() {

        // The flag is cleared before the rebuild, so a second onResume without a new set leaves
        // the list untouched.
        if (SharedPreferencesHelper.getSkinListViewUpdate(appContext)) {
            SharedPreferencesHelper.setSkinListViewUpdate(appContext, false);

            if (activity != null) {

                // The scroll state must be read before setAdapter, because the new adapter returns
                // the list to its top.
                int position = listview.getRefreshableView().getFirstVisiblePosition();
                int y = 0;
                if (listview.getRefreshableView().getChildCount() > 0) {
                    y = listview.getRefreshableView().getChildAt(0).getTop();
                }

                list = SkinDao.getSkinDataList(appContext);
                adapter = new SkinListViewAdapter(activity, list, ((SkinActivity)activity).getSkinId());
                listview.setAdapter(adapter);

                // Only a non-zero reading overwrites the saved state. For example, with saved 5
                // and -30 and a view reading 0 and 0, the list is restored to row 5, 30 pixels up.
                if (position != 0 || y != 0) {
                    this.position = position;
                    this.y = y;
                }

                listview.getRefreshableView().setSelectionFromTop(this.position, this.y);
            }
        }
    }

    /**
     * ListView行押下
     *
     * @param position 押下された行の位置
     */
    public void onItemClick(int position) {

        // The position is used directly as an index into list, so it relies on list holding the
        // same rows as the adapter.
        SkinDbData data = list.get(position);
        // Not yet downloaded opens the detail screen; the skin already in use just closes the
        // host; any other skin opens the decide screen.
        if (data.isNeedsDownload()){
            Intent intent = new Intent(activity, SkinDetailActivity.class);
            intent.putExtra("E_SKIN_ID", data.getSkinId());
            activity.startActivityForResult(intent, 1059);
        } else if (data.getSkinId().equals(((SkinActivity)activity).getSkinId())){
            activity.finish();
        } else {
            Intent intent = new Intent(activity, SkinDecideActivity.class);
            intent.putExtra("E_SKIN_ID", data.getSkinId());
            activity.startActivityForResult(intent, 1063);
        }
    }

    public void onRefreshComplete(){
        listview.onRefreshComplete();
    }
}
