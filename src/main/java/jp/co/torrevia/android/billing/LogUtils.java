/*
 * Logging helpers for the billing package; both printLog overloads have empty bodies, so calls
 * produce no output.
 */
package jp.co.torrevia.android.billing;

/**
 * ログ出力
 *
 */
public class LogUtils {

    /** ログを出力するか */
    private static final boolean LOG_TAG_SWITCH = false;
    private static final String LOG_TAG = "jp.co.torrevia.android.billing";

    public static void printLog(Exception ex) {
    }

    public static void printLog(String message) {
    }
}
