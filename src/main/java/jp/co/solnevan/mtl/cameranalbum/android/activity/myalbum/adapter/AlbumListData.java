/*
 * Holds one album's grid row: its path, thumbnail, display name, photo count, type, tag color and
 * skin. Equality and hashing depend only on folderPath, so entries with the same path match even
 * when their other fields differ.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter;

public class AlbumListData {
	// アルバムのフォルダパス
	public String folderPath;
	// アルバムのサムネイル
	public String thumbnail;
	// アルバム名
	public String folderShowName;
	// アルバムに含まれる画像の数
	public int albumPhotoNum;
	// アルバムの種類（公開されているか否か）
	public int albumType;
	// アルバムのタグ色データ
	public int tagColor = 1;
	// アルバムに設定されたスキンのID
	public String skinId;
	/**
	 * Leaves tagColor at its default of 1 and skinId null.
	 */
	public AlbumListData(String folderPath, String thumbnail,
			String folderShow, int photoNum, int type) {
		this.folderPath = folderPath;
		this.thumbnail = thumbnail;
		this.folderShowName = folderShow;
		this.albumPhotoNum = photoNum;
		this.albumType = type;
	}

	public AlbumListData(String folderPath, String thumbnail,
			String folderShow, int photoNum, int type, int tagColor, String skinId) {
		this.folderPath = folderPath;
		this.thumbnail = thumbnail;
		this.folderShowName = folderShow;
		this.albumPhotoNum = photoNum;
		this.albumType = type;
		this.tagColor = tagColor;
		this.skinId = skinId;
	}	

	/**
	 * The hash is that of folderPath's text. A null path is appended as "null", so it hashes like
	 * the string "null".
	 */
	@Override
	public int hashCode() {
		StringBuffer sb = new StringBuffer();
		sb.append(folderPath);
		String string = sb.toString();
		return string.hashCode();
	}

	/**
	 * Two entries are equal when they are the same class and their folderPath-based hashes match;
	 * name, count, type and color are ignored.
	 */
	@Override
	public boolean equals(Object eq) {
		boolean result = false;
		if ((eq != null)) {
			if (eq == this) {
				result = true;
			} else if ((this.getClass() == eq.getClass())) {
				AlbumListData data = (AlbumListData) eq;
				if (this.hashCode() == data.hashCode()) {
					result = true;
				}
			}
		}
		return result;
	}
}
