/*
 * Holds three strings: a package name, a URL substring and a class name. Each starts as an empty
 * string rather than null, so its getter returns empty until its setter runs.
 */
package jp.co.torrevia.android.libs;

/**
 * URLに含まれる文字列と、それを開く関連アプリのパッケージ名・クラス名の組.
 */
public class TORREVIAPackageInfo {

	private String pkgName = "";
	private String urlContains = "";
	private String clsName = "";

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getUrlContains() {
		return urlContains;
	}

	public void setUrlContains(String urlContains) {
		this.urlContains = urlContains;
	}

	public String getClsName() {
		return clsName;
	}

	public void setClsName(String clsName) {
		this.clsName = clsName;
	}
}
