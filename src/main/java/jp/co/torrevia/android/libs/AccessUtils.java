/*
 * Wraps the app's HTTP traffic with its web server: checking connectivity, posting forms through
 * Apache HttpClient with identifying headers, checking login result pages, saving a page to a
 * local file, fetching raw bytes and reading a JSON mail reply. doPost and getMail both go through
 * postRequestHeader. It builds the client parameters with makeHttpParams or
 * makeHttpParamsMallType, each of which calls makeUniqueId, and refuses to send when isConnected
 * is false. After a non-API request it copies cookies into the WebView CookieManager through
 * createCookie or createCookieMallType. The request methods share the static mHttpClient, and a
 * response body must be buffered before that client is shut down; doPost does this so getPage can
 * read the body later.
 */
package jp.co.torrevia.android.libs;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.activity.AppConstant;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AccessUtils {

	/**
	 * Holds the client of the most recent request. postRequestHeader and getMail each assign a new
	 * one, and doPost assigns one before calling postRequestHeader. doPost and getMail shut down
	 * whichever client the field holds when they finish.
	 */
	private static DefaultHttpClient mHttpClient;
	private static String TAG = "AccessUtils";
	/**
	 * Used as the reader buffer size, the stream buffer size and the chunk size in every copy
	 * loop.
	 */
	private static final int BUF_SIZE = 1024;

	/**
	 * ネットワーク接続判定
	 * @return true 接続している, false 接続していない
	 */
	public static boolean isConnected(Context context) {
		// The result is true only when an active network exists, is connected, and the mobile or
		// Wi-Fi network reports CONNECTED. With no active network it stays false, and it is also
		// false when only another network type is connected.
		boolean flg = false;
		ConnectivityManager cm =
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm.getActiveNetworkInfo() != null){
			if (cm.getActiveNetworkInfo().isConnected()) {
				// A device without a mobile (or Wi-Fi) radio has no NetworkInfo of that type.
				NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
				NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
				if (mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED) {
					flg = true;
				} else {
					flg = false;
				}
			}
		}
		return flg;
	}

	/**
	 * ログイン成否判定
	 * @param httpResp
	 * @param myPage
	 * @param urlMemberLogin
	 * @throws Exception
	 */
	public static void checkPage(HttpResponse httpResp, String myPage, String urlMemberLogin)
			throws Exception {
		// Reads the body as UTF-8, line by line, and checks each line against the markers in
		// order. myPage is tested first, so a line holding both myPage and urlMemberLogin counts
		// as success. If the body ends without any marker, the method returns without throwing,
		// the same as on success.
		InputStream in = null;
		BufferedReader br = null;
		try {
			try {
				in = httpResp.getEntity().getContent();
				br = new BufferedReader(new InputStreamReader(in, "UTF-8"), BUF_SIZE);

				String strTmp;
				while((strTmp = br.readLine()) != null) {
					// マイページに遷移できたらログイン成功
					if(strTmp.contains(myPage)){
						Log.i(TAG, "Login Success!");
						break;
					// マイページに遷移できない
					} else if(strTmp.contains(urlMemberLogin)){
						Log.e(TAG, "Wrong ID or Pass...");
						throw new Exception("Wrong ID or Pass...");
					} else if(strTmp.contains("OTZ") || strTmp.contains("OWT")){
						Log.e(TAG, "OTZ or OWT");
						// The whole matching line becomes the exception message, so callers can
						// show or inspect it.
						throw new Exception(strTmp);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} finally {
			// Runs on success and on every thrown exception, so the entity stream is released
			// either way.
			if (in != null) {
				in.close();
			}
			if (br != null) {
				br.close();
			}
		}

	}

	/**
	 * ログイン成否判定
	 * @param httpResp
	 * @param myPage
	 * @param urlMemberLogin
	 * @param urlMemberRegist
	 * @throws Exception
	 */
	public static void checkPage(HttpResponse httpResp, String myPage, String urlMemberLogin,
			String urlMemberRegist) throws Exception {
		// Same scan as the three-argument overload, except that a line containing either
		// urlMemberLogin or urlMemberRegist fails the login. For example, a body that reaches the
		// registration URL before the my-page URL throws "Wrong ID or Pass...".
		InputStream in = null;
		BufferedReader br = null;
		try {
			try {
				in = httpResp.getEntity().getContent();
				br = new BufferedReader(new InputStreamReader(in, "UTF-8"), BUF_SIZE);

				String strTmp;
				while((strTmp = br.readLine()) != null) {
					// マイページに遷移できたらログイン成功
					if(strTmp.contains(myPage)){
						Log.i(TAG, "Login Success!");
						break;
					// マイページに遷移できない
					} else if(strTmp.contains(urlMemberLogin) || strTmp.contains(urlMemberRegist)){
						Log.e(TAG, "Wrong ID or Pass...");
						throw new Exception("Wrong ID or Pass...");
					} else if(strTmp.contains("OTZ") || strTmp.contains("OWT")){
						Log.e(TAG, "OTZ or OWT");
						throw new Exception(strTmp);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (br != null) {
				br.close();
			}
		}

	}

	/**
	 * HttpClient POST通信
	 * @param url
	 * @param nameValuePair
	 * @param mainContext
	 * @param pAppCons
	 * @param mNotify
	 * @param uniqueID
	 * @return httpResp
	 * @throws Exception
	 */
	public static HttpResponse doPost(String url,
			List<NameValuePair> nameValuePair, Context mainContext, AppConstant pAppCons, NotificationManager mNotify, String uniqueID) throws Exception {
		Log.v(TAG, "doPost Start!");

		HttpResponse httpResp = null;
		// This client is replaced inside postRequestHeader, so the shutdown in the finally block
		// applies to the client that actually sent the request.
		mHttpClient = new DefaultHttpClient();
		// The notification appears only when there is form data to send. The finally block cancels
		// it under the same condition, so a call with null data neither shows nor cancels it.
		if (nameValuePair != null) {
			SystemUtils.showNotification("Posting Data…", "Posting Data…",
					"", mainContext, pAppCons, mNotify);
		}
		try {
			httpResp = postRequestHeader(url, nameValuePair, mainContext, pAppCons, uniqueID);
			// The body is read into memory here, so the caller can still read it after the
			// client is shut down below.
			httpResp.setEntity(new BufferedHttpEntity(httpResp.getEntity()));
			Log.i(TAG, "Post Success!!");
			return httpResp;
		} catch (Exception e) {
			Log.e(TAG, "dopost Failure...(" + e.toString() + ")");
			throw e;
		} finally {
			// Runs after the body has been buffered on success, and also on failure, so
			// connections never outlive this call.
			mHttpClient.getConnectionManager().shutdown();
			if (nameValuePair != null) {
				SystemUtils.cancelNotification(mNotify);
			}
		}
	}

	/**
	 * post呼び出し
	 * @param url
	 * @param nameValuePair
	 * @param mainContext
	 * @param pAppCons
	 * @param uniqueID
	 * @return resHttp
	 * @throws Exception
	 */
	public static HttpResponse postRequestHeader(String url,
			List<NameValuePair> nameValuePair, Context mainContext, AppConstant pAppCons, String uniqueID) throws Exception {
		Log.v(TAG, "postRequestHeader Start!");
		// Each call starts a fresh client, so cookies reach the request only through the
		// parameters built below, not from an earlier call.
		mHttpClient = new DefaultHttpClient();
		Log.v(TAG, "post to: " + url);

		HttpPost httpPost = new HttpPost(url);
		HttpParams httpParams;

		// A cookie-name resource id of -1 selects the normal setup; any other id selects the mall
		// type, which seeds the client from the WebView cookie with that name.
		if (pAppCons.getCookieName() == -1) {
			httpParams = makeHttpParams(mHttpClient, mainContext, pAppCons, uniqueID);
		} else { // モールタイプの場合
			httpParams = makeHttpParamsMallType(mHttpClient, mainContext, pAppCons, uniqueID);
		}
		try {
			httpPost.setParams(httpParams);
			if (nameValuePair != null) {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
			}
			HttpResponse httpResp;
			// Connectivity is checked only after the parameters are built. When offline, the
			// localized disconnect message is thrown and nothing is sent.
			if (isConnected(mainContext)) {
				httpResp = mHttpClient.execute(httpPost);
			} else {
				Log.e(TAG, "postRequestHeader Failure...(Network disconnected.)");
				throw new Exception(mainContext.getString(R.string.msg_disconnect_network));
			}

			int stat = httpResp.getStatusLine().getStatusCode();
			// Status 399 and below, including redirects, count as success; 404, for example,
			// throws with 404 formatted into the localized failure message.
			if(stat >= 400){
				Log.e(TAG, "postRequestHeader Failure...(" + stat + ")");
				throw new Exception(String.format(mainContext.getString(R.string.msg_failed_connect_to_server), stat));
			} else {
				Log.i(TAG, "postRequestHeader Success!!(" + stat +  ")");

				// Cookies are copied to the WebView only when the URL does not contain the API
				// path string, so API calls leave WebView cookies untouched.
				if (!url.contains(mainContext.getString(pAppCons.getUrlAppapiPart()))) { // API以外の場合
					if (pAppCons.getCookieName() == -1) {
						createCookie(mHttpClient, mainContext, pAppCons);
					} else { // モールタイプの場合
						createCookieMallType(mHttpClient, mainContext, pAppCons);
					}
				}
				return httpResp;
			}

		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "postRequestHeader Failure...(" + e.toString() + ")");
			throw e;
		} catch (ClientProtocolException e) {
			Log.e(TAG, "postRequestHeader Failure...(" + e.toString() + ")");
			throw e;
		} catch (UnknownHostException e) {
			Log.e(TAG, "postRequestHeader Failure...(" + e.toString() + ")");
			throw e;
		} catch (IOException e) {
			Log.e(TAG, "postRequestHeader Failure...(" + e.toString() + ")");
			throw e;
		}
	}

	/**
	 * post用パラメタ作成
	 * @param mHttpClient
	 * @param mainContext
	 * @param pAppCons
	 * @param uniqueID
	 * @return httpParams
	 */
	public static HttpParams makeHttpParams(DefaultHttpClient mHttpClient,
			Context mainContext, AppConstant pAppCons, String uniqueID) {
		Log.v(TAG, "makeHttpParams Start!");
		// These are the client's own parameters, so every setting below changes the client that
		// was passed in.
		HttpParams httpParams = mHttpClient.getParams();
		httpParams.setParameter("http.protocol.cookie-policy", "compatibility");
		//タイムアウトの設定
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		//ユーザエージェントの設定
		httpParams.setParameter("http.useragent", ProtocolUtils.makeStrUserAgent(mainContext, pAppCons.getUserAgent()));
		//アプリケーションのバージョンを追加
		httpParams.setParameter("APP_VERSION", SystemUtils.getMyVer(mainContext));
		//ヘッダ情報の設定
		StringBuffer hashedUnique = new StringBuffer();
		StringBuffer encodedUnique = new StringBuffer();
		try {
			// Failures are only printed, so the request still goes out. The headers then carry
			// whatever makeUniqueId appended, which may be empty.
			makeUniqueId(uniqueID, mainContext, pAppCons, hashedUnique, encodedUnique);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<Header> arrHeader = new ArrayList<Header>();
		arrHeader.add(new BasicHeader("x_torrevia_id_1", hashedUnique.toString()));
		arrHeader.add(new BasicHeader("x_torrevia_id_2", encodedUnique.toString()));
		// Default headers go out on every request this client sends, including the form POST.
		httpParams.setParameter("http.default-headers", arrHeader);
		return httpParams;
	}

	/**
	 * モールタイプ用パラメタ作成
	 * CookieはWebViewのCookieManagerから取得する
	 * @param mHttpClient
	 * @param mainContext
	 * @param pAppCons
	 * @param uniqueID
	 * @return httpParams
	 */
	public static HttpParams makeHttpParamsMallType(DefaultHttpClient mHttpClient,
			Context mainContext, AppConstant pAppCons, String uniqueID) {
		Log.v(TAG, "makeHttpParamsMallType Start!");
		// Same setup as makeHttpParams, plus seeding the client with the WebView's session cookie,
		// so a mall-type request continues the session the WebView holds.
		HttpParams httpParams = mHttpClient.getParams();
		httpParams.setParameter("http.protocol.cookie-policy", "compatibility");
		//タイムアウトの設定
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		//ユーザエージェントの設定
		httpParams.setParameter("http.useragent", ProtocolUtils.makeStrUserAgent(mainContext, pAppCons.getUserAgent()));
		//アプリケーションのバージョンを追加
		httpParams.setParameter("APP_VERSION", SystemUtils.getMyVer(mainContext));
		//Cookie処理
		CookieSyncManager.createInstance(mainContext);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeExpiredCookie();
		CookieSyncManager.getInstance().sync();

		// getCookie returns null when the WebView has no cookie for the host; the client then
		// sends none.
		String cookies = cookieManager.getCookie(mainContext.getString(pAppCons.getUrlHost()));
		if(cookies != null){
			// The WebView returns "a=1; b=2"; each pair is split at its first "=", so a value
			// may itself hold "=". A pair with no "=" has no value and is passed over.
			String[] cookieSetList = cookies.split("; ");

			for(int i=0; i<cookieSetList.length; i++){
				Log.d(TAG + ".makeHttpParams", "cookieSet0[0] = " + cookieSetList[0]);
				String[] cookieSet = cookieSetList[i].split("=", 2);
				if (cookieSet.length < 2) {
					continue;
				}
				Log.d(TAG + ".makeHttpParams", "cookieSet[0] = " + cookieSet[0]);
				Log.d(TAG + ".makeHttpParams", "cookieSet[1] = " + cookieSet[1]);
				// Only the first cookie whose name equals the configured name is copied, then the
				// loop stops. For "sid=a=b; x=1" with the name sid, the client gets sid with the
				// value "a=b".
				if(cookieSet[0].equals(mainContext.getString(pAppCons.getCookieName()))){
					BasicClientCookie bCookie = new BasicClientCookie(cookieSet[0], cookieSet[1]);
					// The domain is set to the host resource and the path to "/", so the cookie
					// store attaches it to any path on that host.
					bCookie.setDomain(mainContext.getString(pAppCons.getUrlHost()));
					bCookie.setPath("/");

					// Cookieを保存
					CookieStore cookieStore = mHttpClient.getCookieStore();
					cookieStore.addCookie(bCookie);
					break;
				}
			}
		}
		//ヘッダ情報の設定
		StringBuffer hashedUnique = new StringBuffer();
		StringBuffer encodedUnique = new StringBuffer();
		try {
			// Same handling as in makeHttpParams: failures are printed and the headers may be
			// empty.
			makeUniqueId(uniqueID, mainContext, pAppCons, hashedUnique, encodedUnique);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<Header> arrHeader = new ArrayList<Header>();
		arrHeader.add(new BasicHeader("x_torrevia_id_1", hashedUnique.toString()));
		arrHeader.add(new BasicHeader("x_torrevia_id_2", encodedUnique.toString()));
		httpParams.setParameter("http.default-headers", arrHeader);
		return httpParams;
	}


	/**
	 * Cookie作成
	 * @param mHttpClient
	 * @param mainContext
	 * @param pAppCons
	 */
	public static void createCookie(DefaultHttpClient mHttpClient, Context mainContext, AppConstant pAppCons) {
		// Pushes every cookie the client received in the last request into the WebView
		// CookieManager for the host, so pages loaded in a WebView share the session.
		Log.v(TAG, "createCookie Start!");
		// Cookie処理
		CookieSyncManager.createInstance(mainContext);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeExpiredCookie();

		// With no store there is nothing to copy; the WebView cookies stay as they are.
		CookieStore cookieStr = mHttpClient.getCookieStore();
		if (cookieStr != null) {
			List<Cookie> cookies = cookieStr.getCookies();
			StringBuilder strBuf = new StringBuilder(256);
			if (!cookies.isEmpty()) {
				for (Cookie cookie : cookies) {
					// The first cookie is always written; later ones are set one at a time, as
					// setCookie takes one cookie, unless named "__utmmobile". For cookies s=1 and
					// t=2 on host h that is "t=2; domain=h", then "s=1; domain=h" below.
					if ("".equals(strBuf.toString())) {
						strBuf.append(cookie.getName()).append("=").append(
								cookie.getValue()).append("; domain=").append(
								cookie.getDomain());
					} else {
						if (!"__utmmobile".equals(cookie.getName())) {
							cookieManager.setCookie((String) mainContext.getText(pAppCons.getUrlHost()),
									cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain());
						}
					}
				}
				// strBuf holds at least "=; domain=" after the first cookie, so this branch runs
				// whenever the list was non-empty, and the sync happens there.
				if (!"".equals(strBuf.toString())) {
					String cookieString = strBuf.toString();
					cookieManager.setCookie(
							(String) mainContext.getText(pAppCons.getUrlHost()), cookieString);
					CookieSyncManager.getInstance().sync();
				}
			}
		}
	}

	/**
	 * モールタイプ用Cookie作成
	 * WebViewにCookieがない場合のみ作成する
	 * @param mHttpClient
	 * @param mainContext
	 * @param pAppCons
	 */
	public static void createCookieMallType(DefaultHttpClient mHttpClient, Context mainContext, AppConstant pAppCons) {
		// The WebView is written only when it has no cookie for the host, so an existing session
		// there is never overwritten.
		Log.v(TAG, "createCookieMallType Start!");
		// Cookie処理
		CookieSyncManager.createInstance(mainContext);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if(cookieManager.getCookie(mainContext.getString(pAppCons.getUrlHost())) == null){
			CookieStore cookieStr = mHttpClient.getCookieStore();
			Cookie cookie = null;
			if (cookieStr != null) {
				List<Cookie> cookies = cookieStr.getCookies();
				if (!cookies.isEmpty()) {
					// 先頭のCookieを取得する
					cookie = cookies.get(0);
				}

				// Only the first stored cookie is copied. Further cookies from the response stay
				// in the client store only.
				if (cookie != null) {
					String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
					cookieManager.setCookie(
							mainContext.getString(pAppCons.getUrlHost()), cookieString);
					CookieSyncManager.getInstance().sync();
				}
			}
		}
	}

	/**
	 * unique_idに乱数を付けて暗号化する
	 * @param strUniqueID
	 * @param mainContext
	 * @param pAppCons
	 * @param hashedUnique
	 * @param encodedUnique
	 * @throws Exception
	 */
	public static void makeUniqueId(String strUniqueID, Context mainContext, AppConstant pAppCons, StringBuffer hashedUnique, StringBuffer encodedUnique) throws Exception {
		// The results are appended to the caller's buffers, which act as output parameters. Both
		// must be empty on entry or the old contents stay in front.
		Log.v(TAG, "makeUniqueId Start!");
		// unique_idを暗号化して、hashedUnique, encodedUniqueに詰める。
		String randomNumber = Integer.toString(CryptUtils.getRandamInt());
    	// An id "abc" with the random value 42 gives "abc,42". Because the number is drawn on
    	// every call, both header values differ from request to request.
    	String strUniqueIdWithRandom = strUniqueID + "," + randomNumber;

		// Exceptions from the two crypt calls are logged here and never reach the caller. If crypt
		// succeeds and encrypt fails, hashedUnique is filled and encodedUnique stays empty. Only
		// an exception from getRandamInt, outside this try, propagates.
		try {
			hashedUnique.append(CryptUtils.crypt(strUniqueIdWithRandom));
			encodedUnique.append(CryptUtils.encrypt(strUniqueIdWithRandom,
					mainContext.getString(pAppCons.getSeqletKey1())));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "makeUniqueId : Encodeing failure... " + e.toString());
		}

	}

	/**
	 * 外部リソースの取得
	 * @param strSourceURL
	 * @return 取得したデータ
	 */
	public byte[] getData(String strSourceURL, Context mainContext, AppConstant pAppCons) throws Exception{
		// Unlike the other methods, this one is an instance method. It downloads the whole body
		// with a plain GET into memory, without the client, headers or cookies used by the POST
		// methods.
		Log.v(TAG, "getData Start!");
		NotificationManager mNotify = (NotificationManager) mainContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is shown before connecting and cancelled in the finally block, whether
		// the download succeeds or throws.
		SystemUtils.showNotification("Downloading Data…", "Downloading Data…", "", mainContext, pAppCons, mNotify);
		byte[] rtnByte;
	    byte[] buf = new byte[BUF_SIZE];
	    HttpURLConnection urlConn = null;
	    InputStream in = null;
	    ByteArrayOutputStream baos = null;
	    try {
	      URL url = new URL(strSourceURL);
	      urlConn = (HttpURLConnection) url.openConnection();
	      urlConn.setRequestMethod("GET");
	      urlConn.connect();
	      in = urlConn.getInputStream();

	      baos = new ByteArrayOutputStream();
	      int length;

	      // Copies at most BUF_SIZE bytes per read until end of stream, so the returned array
	      // holds the full body.
	      while (( length = in.read(buf) ) != -1) {
	        baos.write(buf, 0, length );
	      }
	      baos.close();
	      in.close();
	      urlConn.disconnect();
	      rtnByte = baos.toByteArray();
	    } catch (Exception e) {
	    	throw e;
	    } finally {
	    	SystemUtils.cancelNotification(mNotify);

	    	// Errors while closing are ignored, so a download that already produced its bytes
	    	// still returns them.
	    	try {
	    		if( urlConn != null )
	    			urlConn.disconnect();
	    		if( in !=null )
	    		in.close();
	    		if( baos !=null )
	    		baos.close();
	    	}catch( Exception ex ) {
	    	}
	    }
	    return rtnByte;
	}

	/**
	 * PCサイトからパスを残して取得
	 * @param strUrl
	 * @param loginId
	 * @param loginPass
	 * @param mainContext
	 * @param pAppCons
	 * @param uniqueID
	 * @return ファイルパス
	 */
	public String getPassPage(String strUrl, String loginId,
			String loginPass, Context mainContext, AppConstant pAppCons, String uniqueID) throws Exception{
		Log.v(TAG, "getPassPage Start!");
		// Posts the login form fields login_id, login_pw and mode=idpw to strUrl, then saves the
		// resulting page with getPage.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("login_id", loginId));
		nameValuePair.add(new BasicNameValuePair("login_pw", loginPass));
		nameValuePair.add(new BasicNameValuePair("mode", "idpw"));

		NotificationManager mNotify = (NotificationManager) mainContext.getSystemService(Context.NOTIFICATION_SERVICE);

		String filePath;
		try {
			// doPost has already buffered the body, so getPage can read it after doPost has shut
			// down the client.
			HttpResponse httpResp = doPost(strUrl, nameValuePair, mainContext, pAppCons, mNotify, uniqueID);

			int stat = httpResp.getStatusLine().getStatusCode();
			if(stat >= 400){
				Log.e(TAG, "editPass Failure...(" + stat + ")");
				throw new Exception("editPass Failure...(" + stat + ")");
			}

			filePath = getPage(httpResp, strUrl, mainContext, pAppCons);
			Log.v(TAG, "filePath=" + filePath);
			return filePath;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 通信して受け取ったstreamからファイル作成
	 * @param httpResp
	 * @param strSourceURL
	 * @param mainContext
	 * @param pAppCons
	 * @return String filePath
	 * @throws Exception
	 */
	public static String getPage(HttpResponse httpResp, String strSourceURL, Context mainContext, AppConstant pAppCons) throws Exception{
		Log.v(TAG, "getPage Start!");
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		// The file name is the URL's last path segment plus ".html"; a path "/a/mypage" gives
		// "mypage.html". A URL with no path yields a null segment, which concatenates to
		// "null.html".
		Uri uri = Uri.parse(strSourceURL);
		String tmpFilePath = null;
		String tmpBaseDirPath = null;

		// Without mounted external storage the page is written to the app cache directory;
		// otherwise to a folder named after the app in the app's own files directory, created if
		// absent. Either stays private to the app.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			// 外部ストレージがない場合はキャッシュディレクトリに保存
			tmpBaseDirPath = mainContext.getCacheDir().toString();
			tmpFilePath = tmpBaseDirPath + "/" + uri.getLastPathSegment() + ".html";
		}else{
			String tmpDirPath = mainContext.getFilesDir().toString() + "/" +
					mainContext.getString(pAppCons.getAppName());
			if(! (new File(tmpDirPath)).exists()){
				(new File(tmpDirPath)).mkdir();
			}
			tmpBaseDirPath = tmpDirPath;
			tmpFilePath = tmpDirPath + "/" + uri.getLastPathSegment() + ".html";
 	    }
		Log.d(TAG, "tmpFilePath:" + tmpFilePath);
		// The last segment is decoded, so an encoded "/" plus ".." could resolve outside the base
		// directory. Any path not under it is refused before a file is opened.
		if (!isInsideDir(new File(tmpBaseDirPath), new File(tmpFilePath))) {
			Log.e(TAG, "getPage Failure...(invalid file path)");
			throw new IOException("invalid file path: " + tmpFilePath);
		}
		try {
			try {
				File file = new File(tmpFilePath);
				bis = new BufferedInputStream(httpResp.getEntity().getContent(), BUF_SIZE);
				// Opened with append false, so a page saved earlier under the same name is
				// overwritten.
				bos = new BufferedOutputStream(new FileOutputStream(file, false), BUF_SIZE);

				byte[] data = new byte[BUF_SIZE];
				int length;
				while ((length = bis.read(data)) != -1) {
					bos.write(data, 0, length);
				}
				bos.flush();

			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} finally {
				try {
					// A close failure is rethrown. When it happens during an earlier exception, it
					// replaces that exception.
					if( bos != null )
						bos.close();
					if( bis != null )
						bis.close();
				} catch( IOException e ) {
					e.printStackTrace();
					throw e;
				}
		}
		return "file://"+tmpFilePath;
	}

	/**
	 * ファイルがディレクトリ配下にあるか判定
	 * @param dir
	 * @param file
	 * @return true 配下にある, false 配下にない
	 * @throws IOException
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links before comparing, so the test uses the
		// real locations.
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator stops a sibling from passing: "/data/app2/x" is not under
		// "/data/app". The directory itself also returns false.
		return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
	}

	/**
	 * メールアドレス取得
	 * @param urlGetAddress
	 * @param addressType
	 * @param mainContext
	 * @param pAppCons
	 * @param uniqueID
	 * @return メールデータ
	 */
	public static MailData getMail(String urlGetAddress, String addressType, Context mainContext, AppConstant pAppCons, String uniqueID){
		Log.v(TAG, "getMail Start!");

		// This empty MailData is returned unchanged on any failure, so callers get a non-null
		// object and must check for empty fields.
		MailData mailData = new MailData("", "", "");
		// This client is replaced inside postRequestHeader; the finally block shuts down the one
		// that sent the request.
		mHttpClient = new DefaultHttpClient();
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("type", addressType));

		try {
			HttpResponse httpResp = postRequestHeader(urlGetAddress, nameValuePair, mainContext, pAppCons, uniqueID);
			String respEntity = EntityUtils.toString(httpResp.getEntity());
			JSONObject jsonResp = new JSONObject(respEntity);
			if(jsonResp != null ){
				// Only result_status 1 counts as success. optString gives "" for any missing key,
				// so partial replies still produce a MailData.
				if(jsonResp.optInt("result_status") == 1){
					// 成功
					String address = jsonResp.optString("mail_address");
					String subject = jsonResp.optString("subject");
	    			String body = jsonResp.optString("body");
	    			mailData = new MailData(address, subject, body);
	    			Log.i(TAG, "address get Success!!");
				}else{
					// 失敗
					Log.i(TAG, "address get failure!!");
				}
			}
		} catch (Exception e) {
			// Every failure, including network, HTTP status and JSON parsing, is logged here and
			// not thrown.
			Log.e(TAG,"address get Failure...(" + e.toString() + ")");
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}

		return mailData;

	}
}
