/*
 * Supplies this app's configuration to code written against the AppConstant interface. Each getter
 * returns an Android resource ID from R.string or R.drawable, or a fixed number, and the caller
 * looks that ID up in its own resources. Public static constants also carry result codes, request
 * codes, online states and error codes. All fields are static and are set when the class loads, so
 * every instance returns the same values and the same address-part list.
 */
package jp.co.torrevia.android.appxcroozeditor;

import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.activity.AppConstant;

public class XTorreviaEditConstant implements AppConstant
{
    public final static int RESULT_SUCCESS = 1;
    public final static int RESULT_FAILURE = 0;
    /**
     * Each request code has its own value, 1 to 4, so a returned result can be matched to the
     * request that started it.
     */
    public final static int REQUEST_BLOG_SELECT = 1;
    public final static int REQUEST_BLOG_MENU = 2;
    public final static int REQUEST_WEB_VIEW = 3;
    public final static int REQUEST_POST = 4;
    public final static int OFF_LINE = 0;
    public final static int ON_LINE = 1;
    /**
     * These error codes are plain strings, not resource IDs, so unlike the private fields below
     * they need no resource lookup.
     */
    public final static String ERR_CAN_NOT_OBTAIN = "OTZ030002";
    public final static String ERR_NOT_PARAMETER = "OTZ030001";
    public final static String ERR_DB = "OWT030101";

    /**
     * These hold resource IDs, not the text itself; the getters pass the ID on and the string is
     * resolved from resources at run time.
     */
    private static int URL_SCHEME = R.string.url_scheme;
    private static int URL_MEMBER_REGIST = R.string.url_member_regist;
    private static int URL_API_HOST = R.string.url_api_host;
    private static int URL_HOST = R.string.url_host;
    private static int URL_GET_VER = R.string.url_get_ver;
    private static int URL_LOGIN_RTNPASS = R.string.url_login_rtnpass;
    private static int APP_NAME = R.string.app_name;
    private static int APP_ICON = R.drawable.icon;
    private static int SEQLET_KEY1 = R.string.seqlet_key1;
    private static int SEQLET_KEY2 = R.string.seqlet_key2;
    private static int URL_APPAPI_PART = R.string.url_appapi_part;
    private static int USER_AGENT = R.string.user_agent;

    /**
     * Filled once by the static block below; the order of the adds is the order callers see,
     * because getAddrPartsId hands out this list itself.
     */
    private static List<Integer> ADDR_PARTS_ID = new ArrayList<Integer>();
    static {
        ADDR_PARTS_ID.add(R.string.addr_album_good_friend);
        ADDR_PARTS_ID.add(R.string.addr_album_friend);
        ADDR_PARTS_ID.add(R.string.addr_album);
        ADDR_PARTS_ID.add(R.string.addr_top_img);
        ADDR_PARTS_ID.add(R.string.addr_top_img_2nd);
        ADDR_PARTS_ID.add(R.string.addr_tmp_img);
        ADDR_PARTS_ID.add(R.string.addr_sub_img);
        ADDR_PARTS_ID.add(R.string.addr_line);
        ADDR_PARTS_ID.add(R.string.addr_acs_cnt_reg);
        ADDR_PARTS_ID.add(R.string.addr_rdr_cnt_reg);
        ADDR_PARTS_ID.add(R.string.addr_article_category);
        ADDR_PARTS_ID.add(R.string.addr_article_icon);
        ADDR_PARTS_ID.add(R.string.addr_readclip_icon);
        ADDR_PARTS_ID.add(R.string.addr_prof_send);
        ADDR_PARTS_ID.add(R.string.addr_album_tmp);
        ADDR_PARTS_ID.add(R.string.addr_album_top);
        ADDR_PARTS_ID.add(R.string.addr_album_line);
    }
    private static int ADDR_HOST = R.string.addr_host;

    @Override
    public int getUrlScheme()
    {
        return URL_SCHEME;
    }

    @Override
    public int getUrlMemberRegist()
    {
        return URL_MEMBER_REGIST;
    }

    @Override
    public int getUrlApiHost()
    {
        return URL_API_HOST;
    }

    @Override
    public int getUrlHost()
    {
        return URL_HOST;
    }

    @Override
    public int getUrlGetVer()
    {
        return URL_GET_VER;
    }

    /**
     * Returns the fixed value -1 instead of referring to any resource.
     */
    @Override
    public int getApiGetAddress()
    {
        return -1;
    }

    @Override
    public int getAppName()
    {
        return APP_NAME;
    }

    @Override
    public int getAppIcon()
    {
        return APP_ICON;
    }

    @Override
    public int getSeqletKey1()
    {
        return SEQLET_KEY1;
    }

    @Override
    public int getSeqletKey2()
    {
        return SEQLET_KEY2;
    }

    @Override
    public int getUrlAppapiPart()
    {
        return URL_APPAPI_PART;
    }

    @Override
    public int getUserAgent()
    {
        return USER_AGENT;
    }

    @Override
    public int getCookieName()
    {
        // Like getApiGetAddress, this returns -1 rather than a resource ID.
        return -1;
    }

    @Override
    public List<Integer> getAddrPartsId()
    {
        // The same static list object is returned on every call, with no copy, so a change made
        // through one caller's reference shows up for all later callers.
        return ADDR_PARTS_ID;
    }

    @Override
    public int getUrlHostProf()
    {
        // Returns 0, not a resource reference, unlike the other URL and host getters.
        return 0;
    }

    @Override
    public int getAddrHost()
    {
        return ADDR_HOST;
    }

    @Override
    public int getUrlLoginRtnpass()
    {
        // Returns the resource ID of the url_login_rtnpass string, which the caller resolves like
        // the other URL getters.
        return URL_LOGIN_RTNPASS;
    }

}
