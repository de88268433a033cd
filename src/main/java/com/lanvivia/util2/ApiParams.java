/*
 * Shared constant names for request parameters, configuration URL entries, intent action strings
 * and server result codes. There is also one mutable switch, sdkEnabled. The String and int
 * constants are compile-time constants, so javac copies their values into the classes that use
 * them. Changing a value therefore needs those classes rebuilt as well. Several constants share
 * one value, and code comparing against either name sees the same string.
 */
package com.lanvivia.util2;

public final class ApiParams {
    /**
     * Each value must match the server or configuration key exactly, character for character.
     */
    public static final String instruct = "instruct";
    public static final String otopGame = "otopGame";
    public static final String phoneNum = "phoneNum";
    public static final String callnumber = "callnumber";
    public static final String platform = "platform";
    public static final String retmsg = "retmsg";
    /**
     * The value is used as written; its parts are not split or parsed here.
     */
    public static final String tmpStorageKey = "_2y9y/tmp";
    public static final String xlCompany = "xlcompany";

    public static final String xunleCompanyLock = "xunlecompanylock";

    public static final String daojianOl = "daojianol";

    public static final String prefixUrl = "prefix_url";

    public static final String user = "user";
    public static final String registerUrl = "register_url";

    public static final String registerQuickUrl = "register_quick_url";
    /**
     * token and tokenKey hold the same string "token".
     */
    public static final String token = "token";

    public static final String loginUrl = "login_url";

    public static final String loginAutoUrl = "login_auto_url";
    public static final String agreementUrl = "agreement_url";

    public static final String gameActivity = "gameactivity";
    /**
     * A broadcast action name. Senders and receivers must use the identical string for the
     * broadcast to be delivered.
     */
    public static final String broadcastAction = "com.xunle.action.broadcast";
    public static final String apiTimeUrl = "api_time_url";
    public static final String ignoreChangeUrl = "ignore_change_url";
    public static final String forgetPasswordUrl = "forget_password_url";
    public static final String loginOtherUcappUrl = "login_other_ucapp_url";
    public static final String shareRecordUrl = "share_record_url";
    public static final String rankUrl = "rank_url";
    public static final String regist = "regist";
    public static final String mobile = "mobile";
    public static final String server = "server";
    public static final String currency = "currency";
    public static final String gold = "gold";
    public static final String amount = "amount";
    public static final String agentOrder = "agentOrder";
    public static final String agentMoney = "agentMoney";
    public static final String sku = "sku";
    public static final String itemType = "itemType";
    public static final String description = "description";
    public static final String payTime = "payTime";
    public static final String callbackInfo = "callbackInfo";
    public static final String tid = "tid";
    public static final String content = "content";
    public static final String sid = "sid";
    public static final String key = "key";
    /**
     * The receiver and service actions are plain strings. A manifest intent filter declaring them
     * must match them exactly.
     */
    public static final String receiverAction = "otopgame.sdk.receive.OUTORECEIVE";
    public static final String serviceAction = "otopgame.sdk.service.OUTOSERVICE";
    /**
     * The signature data and signature keys are sent with exactly these spellings, so the values
     * must stay as they are.
     */
    public static final String signatureData = "signtrue_data";
    public static final String signature = "signtrue";
    public static final String veriCode = "veriCode";
    public static final String changePasswordUrl = "change_password_url";
    public static final String changePasswordAutoUrl = "change_password_auto_url";
    public static final String newPassword = "newpassword";
    public static final String newEmail = "newemail";
    public static final String depositsUrl = "deposits_url";
    public static final String gameListUrl = "game_list_url";
    public static final String autoRegist = "autoRegist";
    public static final String login = "login";
    public static final String autoLogin = "autoLogin";
    public static final String changeAutoPassword = "changeAutoPassword";
    public static final String changePassword = "changePassword";
    public static final String forgetPassword = "forgetPassword";
    /**
     * An alias of forgetPasswordUrl, with the same value "forget_password_url".
     */
    public static final String forgetPasswordUrlAlt = forgetPasswordUrl;
    public static final String isSubmit = "isSubmit";
    public static final String openid = "openid";
    /**
     * userId and userIdParam both hold "userid".
     */
    public static final String userId = "userid";
    public static final String openidUrl = "openid_url";
    /**
     * facebookLogin and facebookParam both hold "facebook".
     */
    public static final String facebookLogin = "facebook";
    public static final String openLogin = "openLogin";
    /**
     * resultTypeFour and the 4001–4006 codes are fixed numeric result values compared against
     * server replies.
     */
    public static final int resultTypeFour = 4;
    public static final int resultCode4001 = 4001;
    public static final int resultCode4002 = 4002;
    public static final int resultCode4003 = 4003;
    public static final int resultCode4004 = 4004;
    public static final int resultCode4005 = 4005;
    public static final int resultCode4006 = 4006;
    public static final String callback = "callback";
    public static final String oid = "oid";
    /**
     * timestampParam and timestamp both hold "timestamp".
     */
    public static final String timestampParam = "timestamp";
    /**
     * username and usernameKey both hold "username".
     */
    public static final String username = "username";
    public static final String target = "target";
    public static final String role = "role";
    public static final String phoneId = "phoneid";
    public static final String adListUrl = "ad_list_url";
    public static final String gameDetailUrl = "game_detail_url";
    public static final String bindingAccountUrl = "binding_account_url";
    public static final String getSmsCodeUrl = "get_sms_code_url";
    public static final String valSmsCodeUrl = "val_sms_code_url";
    public static final String getServiceTypeUrl = "get_service_type_url";
    public static final String getComQuestionsUrl = "get_com_questions_url";
    /**
     * The value is the exact key string looked up. Edits change which entry is found.
     */
    public static final String submitIssuesUrl = "submiti_ssues_url";
    public static final String downloadRecordUrl = "download_record_url";
    public static final int valueOne = 1;
    public static final int valueSixteen = 16;
    /**
     * These four are JSON field names used when reading server responses.
     */
    public static final String dataKey = "data";
    public static final String codeKey = "code";
    public static final String rowsKey = "rows";
    public static final String nextKey = "next";
    /**
     * Numeric result codes kept separate from the 4001–4006 group.
     */
    public static final int resultCode10021 = 10021;
    public static final int resultCode10022 = 10022;
    public static final int resultCode10020 = 10020;
    public static final String smsType = "sms";
    public static final String timestamp = "timestamp";
    public static final String channel = "channel";
    public static final String pvc = "pvc";
    public static final String sign = "sign";
    public static final String android = "android";
    public static final String openUid = "openuid";
    public static final String openIdChannel = "openidchannel";
    public static final String openIdInfo = "openidinfo";
    public static final String userIdParam = "userid";
    public static final String accessToken = "accesstoken";
    public static final String facebookParam = "facebook";
    public static final String game = "game";
    public static final String action = "action";
    public static final String usernameKey = "username";
    public static final String verifyKey = "verifykey";
    public static final String tokenKey = "token";
    public static final String password = "password";
    public static final String mid = "mid";
    public static final String email = "email";
    public static final String nickname = "nickname";
    public static final String sex = "sex";
    public static final String time = "time";
    public static final String retcode = "retcode";
    /**
     * The only non-final member. It starts true, and any code may change it at run time for every
     * reader.
     */
    public static boolean sdkEnabled = true;
}
