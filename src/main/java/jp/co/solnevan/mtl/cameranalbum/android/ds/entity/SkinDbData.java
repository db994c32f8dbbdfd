package jp.co.solnevan.mtl.cameranalbum.android.ds.entity;

/**
 * スキンDB
 */
public class SkinDbData {
	
	/**
	 * One row of the skin table. The boolean fields stand for the INTEGER flag columns, and skinId
	 * stands for the text primary key.
	 */
	private String skinId = null;
	// 新着フラグ
	private boolean isMakerdAsNew;
	// ダウンロード必要フラグ
	private boolean needsDownload;
	// ロック解除要フラグ
	private boolean needsUnlock;
	// 解凍必要フラグ
	private boolean needsDecomp;
	// リソース情報
	private String resourceProperties;
	// APIの情報
	private String apiProperties;
	// New BADGEのバージョン
	private String newBadgeVersion;
	// 最終更新日
	private String skinLastUpdate;
	// 並び順
	private int sortRank;
	
	// コンストラクタ
	public SkinDbData(){
		// Leaves every flag false, sortRank 0 and all strings null.
		super();
	}
	
	// コンストラクタ
	public SkinDbData(String athSkinId, String athNewBadgeVersion, String athResourceProperties, int athSortRank) {
		// In the table every flag defaults to 1. This constructor instead marks the skin new but
		// clears the download, unlock and decomp flags. apiProperties and skinLastUpdate stay
		// null.
		skinId = athSkinId;
		newBadgeVersion = athNewBadgeVersion;
		sortRank = athSortRank;
		resourceProperties = athResourceProperties;
		
		isMakerdAsNew = true;
		needsDownload = false;
		needsUnlock = false;
		needsDecomp = false;
	}

	/**
	 * @return skinId
	 */
	public String getSkinId() {
		return skinId;
	}

	/**
	 * @param athSkinId セットする skinId
	 */
	public void setSkinId(String athSkinId) {
		skinId = athSkinId;
	}

	/**
	 * @return isMakerdAsNew
	 */
	public boolean isMakerdAsNew() {
		// The field and accessors spell it isMakerdAsNew while the column is isMarkedAsNew, so the
		// two do not line up by name.
		return isMakerdAsNew;
	}

	/**
	 * @param athIsMakerdAsNew セットする isMakerdAsNew
	 */
	public void setMakerdAsNew(boolean athIsMakerdAsNew) {
		this.isMakerdAsNew = athIsMakerdAsNew;
	}

	/**
	 * @return needsDownload
	 */
	public boolean isNeedsDownload() {
		return needsDownload;
	}

	/**
	 * @param athNeedsDownload セットする needsDownload
	 */
	public void setNeedsDownload(boolean athNeedsDownload) {
		this.needsDownload = athNeedsDownload;
	}

	/**
	 * @return needsUnlock
	 */
	public boolean isNeedsUnlock() {
		return needsUnlock;
	}

	/**
	 * @param athNeedsUnlock セットする needsUnlock
	 */
	public void setNeedsUnlock(boolean athNeedsUnlock) {
		this.needsUnlock = athNeedsUnlock;
	}

	/**
	 * @return needsDecomp
	 */
	public boolean isNeedsDecomp() {
		return needsDecomp;
	}

	/**
	 * @param athNeedsDecomp セットする needsDecomp
	 */
	public void setNeedsDecomp(boolean athNeedsDecomp) {
		this.needsDecomp = athNeedsDecomp;
	}

	/**
	 * @return resourceProperties
	 */
	public String getResourceProperties() {
		return resourceProperties;
	}

	/**
	 * @param athResourceProperties セットする resourceProperties
	 */
	public void setResourceProperties(String athResourceProperties) {
		this.resourceProperties = athResourceProperties;
	}

	/**
	 * @return apiProperties
	 */
	public String getApiProperties() {
		return apiProperties;
	}

	/**
	 * @param athApiProperties セットする apiProperties
	 */
	public void setApiProperties(String athApiProperties) {
		this.apiProperties = athApiProperties;
	}

	/**
	 * @return newBadgeVersion
	 */
	public String getNewBadgeVersion() {
		return newBadgeVersion;
	}

	/**
	 * @param athNewBadgeVersion セットする newBadgeVersion
	 */
	public void setNewBadgeVersion(String athNewBadgeVersion) {
		this.newBadgeVersion = athNewBadgeVersion;
	}

	/**
	 * @return skinLastUpdate
	 */
	public String getSkinLastUpdate() {
		return skinLastUpdate;
	}

	/**
	 * @param athSkinLastUpdate セットする skinLastUpdate
	 */
	public void setSkinLastUpdate(String athSkinLastUpdate) {
		this.skinLastUpdate = athSkinLastUpdate;
	}

	/**
	 * @return sortRank
	 */
	public int getSortRank() {
		// An int cannot be null, so the NOT NULL sortRank column always gets a value, 0 if never
		// set.
		return sortRank;
	}

	/**
	 * @param athSortRank セットする sortRank
	 */
	public void setSortRank(int athSortRank) {
		this.sortRank = athSortRank;
	}
}
