/*
 * Plain data holder for one image or video file record, with public mutable fields set by the
 * constructor.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ds;

public class DbImageFile{
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_VIDEO = 1;
	
    public int id;
    public String filePath;
    public String sdCardCid;
    public int fileType;
    public String fileComment;
    public int fileWidth;
    public int fileHeight;
    public double duration;
    public String fileDate;
    public String fileTime;
    public String fileLat;
    public String fileLng;
    public String location;
    public String locationCd;
    public String weather;
    public String lastUpdate;
    /**
     * This field is not a constructor argument, so it holds 0 until assigned after construction.
     * orientation below behaves the same way.
     */
    public long fileDateTimeMilliSeconds;
    public int orientation;

    /**
     * Takes sixteen values in field order, from id through lastUpdate. fileLat and fileLng are
     * kept as strings, not parsed to numbers.
     */
    public DbImageFile(int id
    		,String filePath
    		,String sdCardCid
    		,int fileType
    		,String fileComment
    		,int fileWidth
    		,int fileHeight
    		,double duration
    		,String fileDate
    		,String fileTime
    		,String fileLat
    		,String fileLng
    		,String location
    		,String locationCd
    		,String weather
    		,String lastUpdate){
        this.id=id;
        this.filePath=filePath;
        this.sdCardCid=sdCardCid;
        this.fileType=fileType;
        this.fileComment=fileComment;
        this.fileWidth=fileWidth;
        this.fileHeight=fileHeight;
        this.duration=duration;
        this.fileDate=fileDate;
        this.fileTime=fileTime;
        this.fileLat=fileLat;
        this.fileLng=fileLng;
        this.location=location;
        this.locationCd=locationCd;
        this.weather=weather;
        this.lastUpdate=lastUpdate;
    }

}
