/*
 * Parses mail-trigger URLs into a map keyed address, subject and body, and matches an address
 * against configured prefixes. analizeUrlMailtoForm reads a fixed
 * MailtoForm?h=…&to=…&body=…&subject=… layout. analizeUrlMailto reads a URL with a caller-supplied
 * regex whose first three groups hold address, subject and body. Both URL-decode values through
 * ProtocolUtils.decodeUrl. analizeAddr compares an address with resource strings named by
 * AppConstant and returns the first prefix id that fits. Nothing is kept between calls.
 */
package jp.co.torrevia.android.libs;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.torrevia.android.activity.AppConstant;

/**
 * Mailルーティングクラス.
 */
public class MailUtils {

    /** ログに必要なTAG変数. */
    static final String TAG = "MailUtils";

    /**
     * MailトリガーURL解析.
     * 引数のURLからMailアプリ起動用に必要な情報を抜き出して、Mapに格納する。
     *
     * @param url String
     * @return 解析済みのmailMapデータ
     */
    public static HashMap<String, String> analizeUrlMailtoForm(final String url) {

        // The title is parsed but only logged; it never enters the map.
        String title = "";
        String[] mail_data = new String[4];

        HashMap<String, String> mailMap = new HashMap<String, String>();

        // The parts must appear in the order h, to, body, subject.
        // "MailtoForm?h=T&to=a%40b&body=hi&subject=S" splits into "MailtoForm?h=T&", "to=a%40b&",
        // "body=hi&" and "subject=S", giving address a@b, body hi and subject S.
        String regex = "(MailtoForm\\?h=.*\\&.*)(to=.*\\&.*)(body=.*\\&.*)(subject=.*$)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url);
        if (m.find()) {
            for (int i = 0; i < m.groupCount(); i++) {
                if (m.group(i + 1) != null) {
                    mail_data[i] = m.group(i + 1);

                    switch (i) {
                    case 0: // タイトル
                        // Values are cut at the first raw & before decoding, so an encoded %26
                        // inside a value survives as &.
                        title = mail_data[i].replaceFirst("MailtoForm\\?h=", "").replaceFirst("\\&.*", "");
                        break;

                    case 1: // TO
                        String address = mail_data[i].replaceFirst("to=", "").replaceFirst("\\&.*", "");
                        try {
                            // If decoding throws, put is skipped and the key stays absent.
                            mailMap.put("address", ProtocolUtils.decodeUrl(address));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2: // 本文
                        String body = mail_data[i].replaceFirst("body=", "").replaceFirst("\\&.*", "");
                        try {
                            mailMap.put("body", ProtocolUtils.decodeUrl(body));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 3: // 件名
                        String subject = mail_data[i].replaceFirst("subject=", "");
                        try {
                            mailMap.put("subject", ProtocolUtils.decodeUrl(subject));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                    }
                } else {
                    mail_data[i] = "null";
                }
            }
        }
        // Without a match, no keys are set and get returns null, so the logs show null.
        Log.v("MailUtils: analizeUrlMailtoForm", "title = " + title);
        Log.v("MailUtils: analizeUrlMailtoForm", "address = " + mailMap.get("address"));
        Log.v("MailUtils: analizeUrlMailtoForm", "subject = " + mailMap.get("subject"));
        Log.v("MailUtils: analizeUrlMailtoForm", "body = " + mailMap.get("body"));

        return mailMap;

    }

    /**
     * mailtoトリガーURL解析.
     * 引数のURLからMailアプリ起動用に必要な情報を抜き出して、Mapに格納する。
     *
     * @param url String
     * @param regex String
     * @return 解析済みのmailMapデータ
     */
    public static HashMap<String, String> analizeUrlMailto(
        final String url, final String regex) {

        HashMap<String, String> mailMap = new HashMap<String, String>();

        // Defaults guarantee all three keys exist even when nothing matches.
        mailMap.put("address", "");
        mailMap.put("subject", "");
        mailMap.put("body", "");

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url);

        // groupCount comes from the pattern itself, so the array can be sized before find runs.
        String[] mail_data = new String[m.groupCount()];

        if (m.find()) {
            for (int i = 0; i < m.groupCount(); i++) {
                // An optional group that took no part is null and leaves that key at its empty
                // default.
                if (m.group(i + 1) != null) {
                    mail_data[i] = m.group(i + 1);

                    String text;
                    switch (i) {
                    case 0: // mailto
                        // "mailto:a%40b?subject=Hi" becomes "a%40b" and decodes to a@b. Unlike
                        // analizeUrlMailtoForm, a failed decode stores the raw text here.
                        text = mail_data[i].replaceFirst("mailto:", "").replaceFirst("\\?.*", "");
                        try {
                            text = ProtocolUtils.decodeUrl(text);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        mailMap.put("address", text);
                        break;

                    case 1: // subject
                        // The greedy ".*subject=" strips up to the last occurrence, and the value
                        // ends at the next &.
                        text = mail_data[i].replaceFirst(".*subject=", "").replaceFirst("\\&.*", "");
                        try {
                            text = ProtocolUtils.decodeUrl(text);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        mailMap.put("subject", text);
                        break;

                    case 2: // 本文
                        // The body keeps everything after the last "body=", including any later &
                        // parameters.
                        text = mail_data[i].replaceFirst(".*body=", "");
                        try {
                            text = ProtocolUtils.decodeUrl(text);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        mailMap.put("body", text);
                        break;

                    default:
                        break;
                    }
                } else {
                    mail_data[i] = "null";
                }
            }
        }
        Log.v("MailUtils: analizeUrlMailto", "address = " + mailMap.get("address"));
        Log.v("MailUtils: analizeUrlMailto", "subject = " + mailMap.get("subject"));
        Log.v("MailUtils: analizeUrlMailto", "body = " + mailMap.get("body"));

        return mailMap;
    }

    /**
     * アドレス対処確認.
     * アドレスが一覧のいずれかで始まり、かつ対象ホストを含むかどうかを確認する。
     *
     * @param context Context
     * @param address アドレス
     * @param appConstant AppConstant
     * @return 動作ID
     */
    public static int analizeAddr(final Context context, String address, final AppConstant appConstant) {
        // 0 means no prefix matched together with a host.
        int returnId = 0;

        List<Integer> addrPartsId = appConstant.getAddrPartsId();
        for (int paId : addrPartsId) {
            // Prefixes are tried in list order. A prefix that matches without a host continues the
            // search, and the first prefix that also contains a host wins.
            if (address.startsWith(context.getString(paId))) {
                try {
                    if (address.contains(context.getString(appConstant.getUrlHost()))
                        || address.contains(context.getString(appConstant.getUrlHostProf()))) {
                        returnId = paId;
                        break;
                    }
                } catch (Resources.NotFoundException e) {
                    // Runs when a host resource id is missing. Because of ||, a missing profile
                    // host triggers this only after the main host check has failed.
                    try {
                        if (address.contains(context.getString(appConstant.getAddrHost()))) {
                            returnId = paId;
                            break;
                        }
                    } catch (Resources.NotFoundException e1) {
                        // Nothing to do
                    }
                }

            }
        }
        return returnId;
    }

}
