/*
 * Plain data holder for one album record, filled by one constructor that copies each argument into
 * the public field of the same name.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ds;

public class DbAddedAlbum{
    public static final int LIST_MODE_DAYS = 0;
    public static final int LIST_MODE_LIST = 1;
    public static final int LIST_MODE_MONTH = 2;

    public int id;
    public String sdCardCid;
    public String folderPath;
    public String folderName;
    public int photoNum;
    public int tagColor;
    public String skinId;
    public String thumbnailPath;
	public int sortIndex;
	public int albumType;
    public String lastUpdate;

    /**
     * Argument order differs from field order: skinId and thumbnailPath come before tagColor, so
     * callers must follow this signature rather than the field list.
     */
    public DbAddedAlbum(int id
    		,String sdCardCid
    		,String folderPath
    		,String folderName
    		,int photoNum
    		,String skinId
    		,String thumbnailPath
    		,int tagColor
    		,int sortIndex
    		,int albumType
    		,String lastUpdate
    		){
        this.id=id;
        this.sdCardCid=sdCardCid;
        this.folderPath=folderPath;
        this.folderName=folderName;
        this.photoNum=photoNum;
        this.tagColor=tagColor;
        this.skinId=skinId;
        this.thumbnailPath=thumbnailPath;
        this.sortIndex=sortIndex;
        this.albumType=albumType;
        this.lastUpdate=lastUpdate;
    }

}
