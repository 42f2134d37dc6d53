/*
 * Holds the formatting of one text span as plain getters and setters: text color, size, alignment,
 * background color, link URL and whether the span is an image. The defaults mean no styling:
 * transparent colors, size 0, normal alignment and an empty URL.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import android.text.Layout;

public class SpanBean {
    /** テキスト色 */
    private String textColor = COLOR_NONE;
    /** 文字サイズ */
    private int textSize = 0;
    /** テキスト揃え */
    private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    /** テキスト背景色 */
    private String textBackgroundColor = COLOR_NONE;
    /** Url */
    private String url = "";
    /** ImageSpanかどうか */
    private boolean flgImageSpan = false;

    /**
     * ARGB strings: COLOR_NONE has zero alpha and is fully transparent. The other three share
     * alpha 0x33 and differ only in hue (red, green, blue), so each stays distinguishable when
     * used as a background color.
     */
    public static final String COLOR_NONE = "#00000000";// 色指定なし_透明
    public static final String COLOR_BLINK = "#33ff0000";// シャドウ赤
    public static final String COLOR_MARQUEE_LEFT = "#3300ff00";// シャドウ緑
    public static final String COLOR_MARQUEE_ALTERNATE = "#330000ff";// シャドウ青

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public Layout.Alignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(Layout.Alignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    public String getTextBackgroundColor() {
        return textBackgroundColor;
    }

    public void setTextBackgroundColor(String textBackgroundColor) {
        this.textBackgroundColor = textBackgroundColor;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isFlgImageSpan() {
        return flgImageSpan;
    }

    public void setFlgImageSpan(boolean flgImageSpan) {
        this.flgImageSpan = flgImageSpan;
    }

}
