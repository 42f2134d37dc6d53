package jp.co.torrevia.android.libs;

/**
 * 文字列関連の共通サービスクラス.
 */
public class StringUtils {

    /**
     * 空文字判定.
     * 引数のチェック対象がnull or 空文字なら結果にtrueを返却。
     * それ以外はfalseを返却。
     *
     * @param str チェック対象
     * @return 判定結果が格納された boolean値
     */
    public static boolean isEmpty(final String str) {

        boolean ret = false;
        // Whitespace-only strings count as not empty.
        if (str == null || str.length() < 1) {
            ret = true;
        }
        return ret;
    }
}
