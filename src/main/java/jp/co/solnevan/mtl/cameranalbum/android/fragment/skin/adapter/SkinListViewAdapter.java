/*
 * Feeds a list view that shows skins three to a row, each cell with a thumbnail, a name and status
 * badges. The constructor parses each entry's JSON properties once into two lists kept at the same
 * indexes as the skin list. getView maps a row position to up to three consecutive entries and
 * hands each to getViewSub. getViewSub fills the cell and attaches a tap handler that opens a
 * detail or decide screen on the hosting activity. It loads the thumbnail from bundled assets, a
 * shared in-memory cache, local storage, or a download that is then saved locally.
 */
package jp.co.solnevan.mtl.cameranalbum.android.fragment.skin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinDecideActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.SkinDetailActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinApiData;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinResourceData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetUrlImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.FileUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableEvent;
import jp.co.solnevan.mtl.cameranalbum.android.util.TrackableItemData;

public class SkinListViewAdapter extends ArrayAdapter<SkinDbData>{

	LayoutInflater inflater = null;
	
	Context context;
	
	ArrayList<SkinDbData> list;
	/**
	 * Parsed API info for each skin, at the same index as list; holds null where the entry has no
	 * API properties.
	 */
	ArrayList<SkinApiData.SkinApiInfoData> apiInfoList;
	/**
	 * Parsed resource data for each skin, at the same index as list.
	 */
	ArrayList<SkinResourceData> resDataList;
	
	/**
	 * Id of the currently applied skin; the cell with this id shows the current badge.
	 */
	private String skinId;
	/**
	 * Edge length in pixels of the square thumbnails.
	 */
	private int thumbnailSize;
	
	public SkinListViewAdapter(Context context,ArrayList<SkinDbData> list, String skinId) {
		// 項目リストの内容をこのAdapterに設定します

		super(context, 0, 0, list);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
		this.list=list;
		apiInfoList=new ArrayList<SkinApiData.SkinApiInfoData>();
		resDataList=new ArrayList<SkinResourceData>();
		Gson gson = new Gson();
		// Each entry appends exactly one value to each parsed list, which is what keeps both lists
		// aligned with list.
		for(SkinDbData data : list) {
			if(data.getApiProperties()==null) {
				apiInfoList.add(null);
			} else {
				apiInfoList.add(gson.fromJson(data.getApiProperties(), SkinApiData.SkinApiInfoData.class));
			}
			resDataList.add(gson.fromJson(data.getResourceProperties(), SkinResourceData.class));
		}
		this.skinId=skinId;
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	    int screenWidth = display.getWidth();
	    // One third of the screen width, so three cells fit across a row; a 1080-pixel-wide screen
	    // gives 360.
	    this.thumbnailSize=screenWidth/3;
	}

	@Override
	public int getCount() {
		// Rows needed at three cells each, rounded up: 7 skins give 2 + 1 = 3 rows, and 0 skins
		// give 0 rows.
		return (list.size()/3)+(list.size()%3==0?0:1);
	}
	
	/**
	 * Holds the three cells of an inflated row so that findViewById runs only when a row is first
	 * created, not on every reuse.
	 */
	static class ViewHolder {
		Item item1;
		Item item2;
		Item item3;
		static class Item {
			View layout;
			ImageView progress;
			ImageView thumbnail;
			ImageView newSkin;
			ImageView current;
			ImageView lock;
			TextView name;
		}
	}

	/**
	 * Looks up the badge, thumbnail, progress and name views inside one cell layout and stores
	 * them in the given holder item.
	 */
	private void setItem(View convertView,ViewHolder.Item item) {
		item.layout=convertView;
		item.progress = (ImageView)convertView.findViewById(R.id.skin_gridview_item_progress_imageview);
		item.thumbnail=(ImageView)convertView.findViewById(R.id.skin_gridview_item_thumbnail_imageview);
		item.newSkin = (ImageView)convertView.findViewById(R.id.skin_gridview_item_new_imageview);
		item.current = (ImageView)convertView.findViewById(R.id.skin_gridview_item_current_imageview);
		item.lock = (ImageView)convertView.findViewById(R.id.skin_gridview_item_lock_imageview);
		item.name = (TextView)convertView.findViewById(R.id.skin_gridview_item_name_textview);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder ;
		/* 特に統合されていない場合は、新しくViewを作成して返す*/
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.skin_listview_row, null);
			
			holder=new ViewHolder();
			
			holder.item1=new ViewHolder.Item();
			holder.item2=new ViewHolder.Item();
			holder.item3=new ViewHolder.Item();
			
			setItem(convertView.findViewById(R.id.skin_listview_item1),holder.item1);
			setItem(convertView.findViewById(R.id.skin_listview_item2),holder.item2);
			setItem(convertView.findViewById(R.id.skin_listview_item3),holder.item3);

			// The tag lets a recycled row recover its holder in the else branch below.
			convertView.setTag(holder);
			
		} else {
			holder=(ViewHolder)convertView.getTag();
		}
		
		// The first cell always has an entry, because getCount counts only rows that start inside
		// the list. Cells two and three are reset to VISIBLE because a recycled row may have
		// hidden them; with 7 skins, row 2 shows only index 6.
		getViewSub(list.get(position*3+0), holder.item1);
		if((position*3+1)<list.size()) {
			holder.item2.layout.setVisibility(View.VISIBLE);
			getViewSub(list.get(position*3+1), holder.item2);
			if((position*3+2)<list.size()) {
				holder.item3.layout.setVisibility(View.VISIBLE);
				getViewSub(list.get(position*3+2), holder.item3);
			} else {
				holder.item3.layout.setVisibility(View.GONE);
			}
		} else {
			holder.item2.layout.setVisibility(View.GONE);
			holder.item3.layout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private void getViewSub(final SkinDbData data,final ViewHolder.Item item) {
		// indexOf returns the first equal entry, and that index is used to read the aligned parsed
		// data.
		final int position = list.indexOf(data);
		// The tag records which skin this thumbnail view is showing, so a download that finishes
		// after the view was reused can tell whether it is still wanted.
		item.thumbnail.setTag(data.getSkinId());
		item.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final SkinActivity activity = (SkinActivity) context;
				TrackableItemData pageItem = new TrackableItemData();
				pageItem.setItemName("skin grid cell");
				TrackableEvent pageEvent = MicroTracker.trackTapForItem(pageItem, activity.getScreenData(), null);
				
				// Skins that need downloading open the detail screen with request code 1059. The
				// skin already in use just closes the activity. Any other skin opens the decide
				// screen with request code 1063, together with the selection tracking event.
				if(data.isNeedsDownload()){
					
					Intent intent = new Intent(activity, SkinDetailActivity.class);
					intent.putExtra("E_SKIN_ID", data.getSkinId());
					activity.startActivityForResult(intent, 1059);
				} else {
					if(data.getSkinId().equals(activity.getSkinId())){
						activity.finish();
					} else {
						
						TrackableItemData skin = new TrackableItemData();
						skin.setItemName("skin");
						skin.setDisplaySource(pageEvent);
						TrackableEvent skinEvent = MicroTracker.trackSelectionForItem(skin, activity.getScreenData(), null);
						
						Intent intent = new Intent(activity,SkinDecideActivity.class);
						intent.putExtra("E_SKIN_ID", data.getSkinId());
						intent.putExtra("E_SCREENDATA_DISPLAYSOURCE", skinEvent);
						activity.startActivityForResult(intent, 1063);
					}
				}
			}
		});
		
		if(data.getSkinId().equals(skinId)){
			item.current.setVisibility(View.VISIBLE);
		} else {
			item.current.setVisibility(View.GONE);
		}
		
		if(data.isNeedsDownload()) {
			// This branch reads the API info, which is non-null only when the entry had API
			// properties.
			SkinApiData.SkinApiInfoData apiInfoData = apiInfoList.get(position);
			item.name.setText(SkinUtil.getLocaleStr(this.context, apiInfoData.getSkinName()));
			if(data.isNeedsUnlock()) {
				item.lock.setVisibility(View.VISIBLE);
			} else {
				item.lock.setVisibility(View.GONE);
			}
		} else {
			SkinResourceData resData = resDataList.get(position);
			item.name.setText(SkinUtil.getLocaleStr(this.context, resData.getName()));
			item.lock.setVisibility(View.GONE);
		}
		if(data.isMakerdAsNew()){
			item.newSkin.setVisibility(View.VISIBLE);
		} else {
			item.newSkin.setVisibility(View.GONE);
		}
		
		// Entries without API properties are bundled assets under skin_<id>/thumbnail.png. The
		// decoded and resized bitmap is cached only if it is not null.
		if(data.getApiProperties()==null){
			String thumbnailPath = CommonUtils.concat("skin_",data.getSkinId(),"/","thumbnail.png");
			Bitmap thumbBmp = SkinUtil.getLruCacheInstance().get(thumbnailPath);
			if(thumbBmp==null) {
				thumbBmp=ImageManager.getBitmapFormAssetsPath(this.context, thumbnailPath);
				thumbBmp=ImageManager.resize(thumbBmp, this.thumbnailSize, this.thumbnailSize);
				if(thumbBmp!=null) {
					SkinUtil.getLruCacheInstance().put(thumbnailPath,thumbBmp);
				}
			}
			item.thumbnail.setImageBitmap(thumbBmp);
			item.thumbnail.setVisibility(View.VISIBLE);
			item.progress.setVisibility(View.GONE);
		} else {
			// Downloaded skins keep their thumbnail under the app storage path at
			// .skin_<id>/thumbnail.png.
			String thumbnailPath = CommonUtils.concat(FileUtil.getSDCardAppPath(this.context)
					,".skin_",data.getSkinId(),"/","thumbnail.png");
			if(FileUtil.exsistsFile(thumbnailPath)) {
				Bitmap thumbBmp = SkinUtil.getLruCacheInstance().get(thumbnailPath);
				if(thumbBmp==null) {
					thumbBmp = ImageManager.getBitmapFormPath(thumbnailPath);
					thumbBmp=ImageManager.resize(thumbBmp, this.thumbnailSize, this.thumbnailSize);
				}
				// A cache hit is put again under the same key. Returning here skips the progress
				// spinner and the download below.
				if(thumbBmp!=null) {
					SkinUtil.getLruCacheInstance().put(thumbnailPath,thumbBmp);
					item.thumbnail.setImageBitmap(thumbBmp);
					item.thumbnail.setVisibility(View.VISIBLE);
					item.progress.setVisibility(View.GONE);
					return;
				}
			}
			// Reached when the local file is absent or could not be decoded: the spinner is shown
			// and the thumbnail is fetched from its URL.
			item.thumbnail.setVisibility(View.GONE);
			item.progress.setVisibility(View.VISIBLE);
			// Starting the frame animation is posted to the view's queue, so it runs on the UI
			// thread after this binding returns.
			item.progress.post(new Runnable() {
		        @Override
		        public void run() {
		        	AnimationDrawable frameAnimation = (AnimationDrawable) item.progress.getBackground();
		        	frameAnimation.start();
		        }
		    });
			SkinApiData.SkinApiInfoData apiInfoData = apiInfoList.get(position);
			GetUrlImageTask task = new GetUrlImageTask(apiInfoData.getThumbnail());
			task.setOnSuccessTask(new GetUrlImageTask.OnSuccessTask() {
				@Override
				public void onSuccess(Bitmap bmp) {
					Bitmap bitmap = ImageManager.resize(bmp, thumbnailSize, thumbnailSize);
					// The image is set only if the view still shows this skin; the file is saved
					// either way.
					if(data.getSkinId().equals(item.thumbnail.getTag())) {
						item.thumbnail.setImageBitmap(bitmap);
						item.thumbnail.setVisibility(View.VISIBLE);
						item.progress.setVisibility(View.GONE);
					}
					// Saving the file means the next binding of this skin takes the local-file
					// branch instead of downloading.
					String dirPath = CommonUtils.concat(FileUtil.getSDCardAppPath(context),".skin_",data.getSkinId());
					if(FileUtil.mkdir(dirPath)) {
						ImageManager.saveBitmapToSd(context,bitmap,dirPath,"thumbnail.png");
					}
				}
			});
			task.doExecute();
		}
	}
}
