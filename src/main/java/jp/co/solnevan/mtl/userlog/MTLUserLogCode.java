/*
 * Defines the string codes for app events such as launch, foreground and background, signup,
 * shares and withdrawal; each is a distinct single-digit string, with "0" marked for testing.
 */
package jp.co.solnevan.mtl.userlog;

public class MTLUserLogCode {

    /** アプリ起動　*/
    public static final String RUN = "1";
    /** アプリフォアグラウンド */
    public static final String ENTER_FOREGROUND = "2";
    /** アプリバックグラウンド */
    public static final String ENTER_BACKGROUND = "3";
    /** 新規登録成功　*/
    public static final String SIGNUP = "4";
    /** Twitterシェア　*/
    public static final String TWITTER_SHARE = "5";
    /** Facebookシェア　*/
    public static final String FACEBOOK_SHARE = "6";
    /** その他シェア　*/
    public static final String OTHER_SHARE = "7";
    /** 退会 */
    public static final String SIGNOUT = "8";
    /** テスト用 */
    public static final String TEST = "0";
}
