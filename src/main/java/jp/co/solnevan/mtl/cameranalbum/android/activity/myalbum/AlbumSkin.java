package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

/**
 * 
 * 画像詳細アクティビティ上の
 * スキンを共通化するためのインターフェース
 * 各アクティビティはこのインターフェースをimplementsし、
 * 自身のデータからスキンIDを取得する。
 *
 */
public interface AlbumSkin {

	/**
	 * スキンIDを返す
	 *
	 *@return スキンID
	 */
	public abstract String getAlbumSkinId();
}
