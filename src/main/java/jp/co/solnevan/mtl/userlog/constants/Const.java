package jp.co.solnevan.mtl.userlog.constants;

/**
 * 定数クラス<br />
 */
public class Const {
	
	/** SES Key */
	public static final String UUID_Key = "MTLUserLogUUIDIdentifier";
	
	/** Vendor SES Key */
	public static final String VENDOR_UUID_Key = "MTLUserLogVendorUUIDIdentifier";
	
	/** SEPARATOR url */
	public static final String SEPARATOR_URL = "&";
	
	/** SEPARATOR timestamp */
	public static final String SEPARATOR_DUMP = ",";
	
	/** default user key */
    public static final String DEFAULT_MTL_APP_USER_NAME = "mtlapp";
    
    /** default timestamps key */
    public static final String DEFAULT_MTL_APP_USER_TIMESTAMS_KEY = "MTLUserLogTimeStampsIdentifier";

    /** vendor uuid path */
    public static final String VENDOR_UUID_FILE_PATH = "/recruitmtl/mtlconfig.txt";
    
    /** num of items */
    public static final int SAVE_DUMP_ITEM_NUM = 100;
}
