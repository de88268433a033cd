/*
 * Groups shared constants under nested classes: cache key names, SMS code type values and
 * function-name strings. It also holds public, non-final static fields that any code can read or
 * overwrite as process-wide state, such as the logged-in user's name and uid.
 */
package com.lanvivia;

public class Consts {

    public static final String sysdkPwd = "SYSDKPWD";

    public static final boolean debug = false;

    public static class Cache {

        public static final String CONFIG = "configuration";

        public static final String UDID = "udid";

        /**
         * A format pattern: String.format(TOKEN_NAME, "42") yields "token_42", giving one cache
         * key per id.
         */
        public static final String TOKEN_NAME = "token_%1$s";

        public static final String LOCATION = "uesr_location";

        public static final String SHIELD_LIST = "shield_list";

        public static final String USERNAME_LIST = "username_list";
    }

    /**
     * The codes are strings, and the defined values skip "4".
     */
    public static class SmsCodeType {

        //短信验证码获取类型
        //注册
        public static final String REG = "1";

        //登录
        public static final String LOGIN = "2";

        //找回密码
        public static final String FINDPWD = "3";

        //绑定手机号
        public static final String BIND = "5";
        
        //删除账号
        public static final String DELACCOUNT = "6";

    }

    public static class SySdkFunc{
        public static final String GetThirdGiftCode = "GetThirdGiftCode";
        public static final String OpenThirdUpdate = "OpenThirdUpdate";
        public static final String OpenThirdReview = "OpenThirdReview";
        public static final String ShowUserCenter = "ShowUserCenter";
        public static final String SaveToAlbum = "SaveToAlbum";

        /**
         * From here on, several values differ from their field names, e.g. SHARE_TAPTAP holds
         * "shareTap", so match on the value.
         */
        public static final String THIRD_SHARE = "thirdShare";
        public static final String THIRD_TYPE = "thirdType";
        /**
         * Use the value, not the field name: SaveToMedia is "saveMedia".
         */
        public static final String SCREEN_SHOT_PATH = "ScreenShotPath";
        public static final String SHARE_TYPE = "shareType";
        public static final String SaveToMedia = "saveMedia";
        public static final String SHARE_TAPTAP = "shareTap";
        public static final String GetPackageInfo = "GetPackageInfo";
        public static final String GETPN = "getPN";
    }

    /**
     * These start as empty strings rather than null and are non-final, so any code may overwrite
     * them.
     */
    public static String loginUserName = "";
    public static String loginUid = "";
    public static String easyRegName = "";
    public static String realName = "";
    public static int counter=0;
    
    /**
     * Despite the names, both are non-final and can be reassigned.
     */
    public static boolean flagOn = true;
    public static boolean flagOff = false;
}
