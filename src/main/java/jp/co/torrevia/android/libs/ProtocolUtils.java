/*
 * Provides URL helpers: choosing the app that should open a link, building the User-Agent,
 * building request URLs from resource ids, and decoding percent-encoded text of unknown charset.
 * selectBrowser pairs three string arrays into TORREVIAPackageInfo entries and picks the first
 * whose substring occurs in the URL. decodeUrl tries the static charset list in order until one
 * decodes without error. makeUrl and makeStrUserAgent assemble strings from resources. The charset
 * list is filled once when the class loads and only read afterwards.
 */
package jp.co.torrevia.android.libs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.activity.AppConstant;

/**
 * プロトコルユーティリティクラス.
 */
public class ProtocolUtils {

    /** 基準のキャラクラセットリスト. */
    private static List<Charset> decodeCharsets;

    /**
     * 静的初期化ブロック.
     */
    static {
        // Order decides the result: the first charset whose decoder accepts the bytes wins. Bytes
        // also valid in an earlier charset are decoded with it even if a later one was meant.
        ProtocolUtils.decodeCharsets = new ArrayList<Charset>();
        ProtocolUtils.decodeCharsets.add(Charset.forName("ISO-2022-JP"));
        ProtocolUtils.decodeCharsets.add(Charset.forName("EUC-JP"));
        ProtocolUtils.decodeCharsets.add(Charset.forName("UTF-8"));
        ProtocolUtils.decodeCharsets.add(Charset.forName("windows-31j"));
    }

    /** ログ用TAG. */
    private static final String TAG = "ProtocolUtils";

    /**
     * 関連アプリケーション向けブラウザ選択.
     * 該当URLが特定のアプリケーションで処理するためのものだった場合、そのアプリを利用しようとする
     *
     * @param context Context
     * @param url URL（Stringか、URIのtoString()したものが対象)
     * @return Intent Intent
     */
    public static Intent selectBrowser(final Context context, final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        String pkNameMyself = context.getApplicationContext().getPackageName();
        String pkName = "";
        String clsName = "";

        ArrayList<TORREVIAPackageInfo> torreviaPackageInfos = new ArrayList<TORREVIAPackageInfo>();
        // 同じ添字の要素を組み合わせて設定を読み込む
        String[] urlContains = context.getResources().getStringArray(R.array.TORREVIAPackageInfoUrlContains);
        String[] pkNames = context.getResources().getStringArray(R.array.TORREVIAPackageInfoPkgName);
        String[] clsNames = context.getResources().getStringArray(R.array.TORREVIAPackageInfoClsName);

        for (int i = 0; i < urlContains.length; i++) {
            TORREVIAPackageInfo packageInfo = new TORREVIAPackageInfo();
            packageInfo.setPkgName(pkNames[i]);
            packageInfo.setUrlContains(urlContains[i]);
            packageInfo.setClsName(clsNames[i]);
            torreviaPackageInfos.add(packageInfo);
        }

        for (TORREVIAPackageInfo pkgInfo : torreviaPackageInfos) {
            if (url.contains(pkgInfo.getUrlContains())) {
                pkName = pkgInfo.getPkgName();
                // The class entry is appended to the package name, so package "com.example.app"
                // with ".Main" targets "com.example.app.Main".
                clsName = pkName + pkgInfo.getClsName();
                break;
            }
        }

        if (!("".equals(pkName))) {
            /** 同一アプリの場合は、クラスを指定しない. */
            if (!(pkNameMyself.equals(pkName))) {
                intent.setClassName(pkName, clsName);
            }
        }

        return intent;
    }
    /**
     * ユーザーエージェント生成.
     *
     * @param context コンテキスト
     * @param userAgentId User-Agent設定文字列ID
     * @return 生成後ユーザーエージェント
     */
    public static String makeStrUserAgent(final Context context, final int userAgentId) {
        StringBuilder strBuf = new StringBuilder(256);

        strBuf.append(context.getString(R.string.useragent_title))
            .append(context.getString(R.string.useragent_lib_version));
        // Produces "<title><libversion> (<app id string>/<app version>; <model>;
        // Android/<release>);".
        strBuf.append(" (").append(context.getString(userAgentId)).append("/").append(SystemUtils.getMyVer(context)).
            append("; ");
        strBuf.append(Build.MODEL).append("; ");
        strBuf.append("Android/").append(Build.VERSION.RELEASE).append(");");
        String userAgent = strBuf.toString();
        Log.i(TAG + "makeStrUserAgent()", userAgent);

        return userAgent;
    }

    /**
     * URLエンコードされた文字列をデコードする（いい加減な文字列にも可能な限り対応）.
     * @param url URL
     * @return デコードされた文字列
     * @throws UnsupportedEncodingException 変換例外
     */
    public static String decodeUrl(final String url) throws UnsupportedEncodingException {

        if (url == null || url.trim().equals("")) {
            return url;
        }

        String decodedUrl = url;
        byte[] b = null;
        try {
            /* URLデコードして1Byteのバイト列としデコードされた文字列を取り出す */
            b = URLDecoder.decode(url, "iso-8859-1").getBytes("iso-8859-1");
        } catch (IllegalArgumentException e) {
        }
        // A malformed escape such as "%zz" throws inside decode and the input is returned
        // unchanged.
        if (b == null) {
            /* URLデコードできない場合はそのまま返す */
            return url;
        }

        for (Charset charset : decodeCharsets) {
            // A fresh decoder reports malformed input instead of replacing it, which lets the loop
            // try the next charset. "%41%42" decodes as "AB" in ISO-2022-JP, while bytes of 0x80
            // and above are invalid there and move on to EUC-JP.
            CharsetDecoder decoder = charset.newDecoder();
            try {
                decodedUrl = decoder.decode(ByteBuffer.wrap(b)).toString();
                return decodedUrl;
            } catch (CharacterCodingException e) {
            }
        }

        /* 基本のどのキャラクターセットでも文字化けする場合はそのまま返す */
        decodedUrl = new String(b);

        return decodedUrl;
    }

    /**
     * passIdを元に、接続先のURLを生成する。
     *
     * @param context コンテキスト
     * @param passId passId
     * @param appConstant AppConstant
     * @return URL
     */
    public static String makeUrl(final Context context, final int passId, final AppConstant appConstant) {
        StringBuilder strBuf = new StringBuilder(256);

        strBuf.append(context.getString(appConstant.getUrlScheme()));

        // A passId equal to the scheme's resource id selects the API host; any other value uses
        // the normal host.
        if (passId == appConstant.getUrlScheme()) {
            strBuf.append(context.getString(appConstant.getUrlApiHost()));
        } else {
            strBuf.append(context.getString(appConstant.getUrlHost()));
        }

        // passId 0 yields the root path "/"; otherwise passId names the path resource.
        if (passId == 0) {
            strBuf.append("/");
        } else {
            strBuf.append(context.getString(passId));
        }

        return strBuf.toString();
    }

}
