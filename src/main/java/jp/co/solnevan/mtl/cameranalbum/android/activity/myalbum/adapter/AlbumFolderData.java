/*
 * Holds one album entry: a content URI, a file path, date and time strings, and a duration.
 * getPath prefers resolving the URI through ImageManager and falls back to the stored path.
 * Equality and hashing use only the URI and the path, so entries for the same media match in sets
 * and maps whatever their date or duration.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter;

import android.content.Context;
import android.net.Uri;

import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

public class AlbumFolderData {
	public Uri contentsUri;
	public String filePath;
	public String fileDate;
	public String fileTime;
	/**
	 * Neither constructor sets this; it stays null until a caller assigns it.
	 */
	public String durationStr;
	public double duration;
	
	public AlbumFolderData(Uri contentsUri, String filePath, String fileDate, String fileTime,double duration) {
        this.contentsUri = contentsUri;
        this.filePath = filePath;
        this.fileDate = fileDate;
        this.fileTime = fileTime;
        this.duration = duration;
    }
	
	
	/**
	 * Date, time and duration keep their defaults of null and zero.
	 */
	public AlbumFolderData(Uri contentsUri, String filePathUri) {
		this.contentsUri = contentsUri;
        this.filePath = filePathUri;
    }
	
	
	public String getPath(Context c){
		if(contentsUri!=null) return ImageManager.getPath(c, contentsUri);
		return filePath;
	}
	
	/**
	 * URIとファイルパスを連結した文字列のハッシュ値
	 */
	public int hashCode() {
		// Appends the URI text, if any, and then the path; a null path is appended as "null".
		// Equal objects give the same string.
		StringBuffer s = new StringBuffer();
		if(contentsUri!=null) s.append(contentsUri.toString());
		s.append(filePath);
		return s.toString().hashCode();
	};
	
	public boolean equals(Object o){
		if(o == null){ // nullチェック
			return false;
		}
		if (this==o) {
			return true; // 自身と同一オブジェクトなら同値。
		}
		// Exact class comparison, so an instance of a subclass never equals an AlbumFolderData.
		if (this.getClass() != o.getClass()) {
			return false; // クラスが異なれば非同値。
		}
		AlbumFolderData data = (AlbumFolderData)o; // オブジェクトのキャスト
		
		if((contentsUri == null ? data.contentsUri == null : contentsUri.equals(data.contentsUri))
				&& (filePath == null ? data.filePath == null : filePath.equals(data.filePath))){
			return true;
		}else{
			return false;
		}
	}
}
