/*
 * Sends five blog-service requests, each from a static method that posts the caller's credentials
 * and fields synchronously. A 200 reply is read as UTF-8 JSON and decoded with JSONIC into a
 * matching bean, and the outcome goes to that method's own callback interface. Four methods go
 * through postMethod, which URL-encodes the form as Shift_JIS; the image upload builds its own
 * multipart request. In every method HTTP 404 leads to dataError, and any other non-200 status or
 * caught exception leads to postFailed. The three list calls invoke their success callback even
 * when result_status is not 1, passing the empty list they started with. The article post and the
 * image upload report postFailed in that case.
 */
package jp.co.torrevia.android.appxcroozeditor.TorreviaAPI;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.appxcroozeditor.croozhtmleditor.PostActivity;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * API通信するためのクラス
 * 
 */
public class TorreviaAPI {
	/** ログ用タグ */
	private static final String TAG = "TorreviaAPI";
	/** APIコール成功時に返されるステータス */
	private static final int TORREVIA_API_RESULT_OK = 1;
	/** APIコール失敗時に返されるステータス */
	private static final int TORREVIA_API_RESULT_NG = 0;

	/**
	 * 「新着」「縦方向」「横方向」のデータ取得時に使用
	 * 
	 * @param torreviaAPIInterface　コールバック用インターフェース
	 * @param login_id　ユーザーID
	 * @param login_pw　パスワード
	 * @param blog_id　ブログID
	 * @param type　取得タイプ
	 */
	@SuppressWarnings("static-access")
	public static void postForApiMemberBlogDecomeList(
			PostForApiMemberBlogDecomeListInterface torreviaAPIInterface,
			String login_id, String login_pw, String blog_id, String type) {
		// 返却用リスト定義
		ArrayList<ImageListBean> ret_ImageList = new ArrayList<ImageListBean>();
		// 接続先URL
		final String strUrl = "http://api.blogservice.example/svc/appAPI/ApiMemberBlogDecome";
		// POSTするデータセット（名前）と（値）
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();

		// Each pair becomes a form field. type is also passed back to the success callback, so one
		// listener can tell which request a result answers.
		post_params.add(new BasicNameValuePair("login_id", login_id));
		post_params.add(new BasicNameValuePair("login_pw", login_pw));
		post_params.add(new BasicNameValuePair("blog_id", blog_id));
		post_params.add(new BasicNameValuePair("type", type));

		// postMethod returns null instead of throwing when the send fails. The getStatusLine call
		// below then throws NullPointerException, and the catch turns it into postFailed.
		try {
			// POSTの実行
			HttpResponse response = postMethod(strUrl,
					post_params);

			// レスポンスの取得
			switch (response.getStatusLine().getStatusCode()) {
			// Only a 200 reply is decoded, and its body is read as UTF-8 even though the request
			// went out as Shift_JIS.
			case HttpStatus.SC_OK:
				Log.d("postForApiMemberBlogDecomeList",
						"getResponse OK");

				// JSON文字列を取得
				String json_string = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				Log.d("postForApiMemberBlogDecomeList",json_string);
				// JSONを変換
				ApiMemberBlogDecomeBean bean = JSON.decode(json_string,
						ApiMemberBlogDecomeBean.class);
				// 正常に処理ができたかチェック
				if (bean.getResult_status() == TORREVIA_API_RESULT_OK) {
					// 取得したデータを格納
					ret_ImageList = bean.getImg_list();
				} else {
					// 失敗したときにはログを出力
					Log.e("postForApiMemberBlogDecomeList",
							"error_code:" + bean.getError_code());
				}
				// Called for every 200 reply: with img_list when result_status is 1, and otherwise
				// with the empty list created at the start. A status-1 reply without img_list
				// passes null.
				torreviaAPIInterface.postForApiMemberBlogDecomeListSuccesed(
						ret_ImageList, type);
				break;
			// A 404 goes to dataError instead of postFailed, so the listener can handle it apart
			// from other failures.
			case HttpStatus.SC_NOT_FOUND:
				Log.d("postForApiMemberBlogDecomeList", "データが存在しない");
				torreviaAPIInterface.dataError();
				break;
			default:
				Log.e("postForApiMemberBlogDecomeList",
						"network error");
				torreviaAPIInterface.postFailed();
				break;
			}
		} catch (Exception e) {
			// Reached on I/O errors, on malformed JSON from JSON.decode and on a null response. An
			// exception thrown by the success callback also lands here, so that listener then
			// receives postFailed after its success call.
			Log.e("postForApiMemberBlogDecomeList", "post error");
			Log.e("postForApiMemberBlogDecomeList", e.toString());
			torreviaAPIInterface.postFailed();
		}
	}

	/**
	 * ブログキー一覧取得時に使用
	 * 
	 * @param torreviaAPIInterface　コールバック用インターフェース
	 * @param login_id　ユーザーID
	 * @param login_pw　パスワード 
	 * @param blog_id　ブログID
	 */
	@SuppressWarnings("static-access")
	public static void postForApiMemberBlogPassKeyList(
			PostForApiMemberBlogPassKeyListInterface torreviaAPIInterface,
			String login_id, String login_pw,
			String blog_id) {
		// 返却用リスト定義
		ArrayList<PassKeyListBean> ret_PassKeyList = new ArrayList<PassKeyListBean>();

		// 接続先URL
		final String strUrl = "http://api.blogservice.example/svc/appAPI/ApiMemberBlogPassKeyList";
		// POSTするデータセット（名前）と（値）
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();

		// Same three fields as the category request. There is no type field, so the success
		// callback gets only the list.
		post_params.add(new BasicNameValuePair("login_id", login_id));
		post_params.add(new BasicNameValuePair("login_pw", login_pw));
		post_params.add(new BasicNameValuePair("blog_id", blog_id));
		try {
			// A failed send again surfaces as a null response and then as a NullPointerException
			// in the next statement.
			HttpResponse response = postMethod(strUrl, post_params);
			// レスポンスの取得
			switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				Log.d("postForApiMemberBlogPassKeyList",
						"getResponse OK");

				// JSON文字列を取得
				String json_string = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				Log.d("postForApiMemberBlogPassKeyList",json_string);
				// JSONを変換
				ApiMemberBlogPassKeyBean bean = JSON.decode(json_string,
						ApiMemberBlogPassKeyBean.class);

				// 正常に処理ができたかチェック
				if (bean.getResult_status() == TORREVIA_API_RESULT_OK) {
					// 取得したデータを格納
					ret_PassKeyList = bean.getPassKey_list();
				} else {
					// 失敗したときにはログを出力
					Log.e("postForApiMemberBlogPassKeyList",
							"error_code:" + bean.getError_code());
				}
				// As in the image-list call, a non-1 result_status still reaches this success
				// callback with the empty list. A status-1 reply lacking passKey_list passes null.
				torreviaAPIInterface.postForApiMemberBlogPassKeyListSuccesed(ret_PassKeyList);
				break;
			case HttpStatus.SC_NOT_FOUND:
				// The other list calls log a 404 at debug level, while this one logs it at error
				// level; the callback is dataError either way.
				Log.e("postForApiMemberBlogPassKeyList", "データが存在しない");
				torreviaAPIInterface.dataError();
				break;
			default:
				Log.e("postForApiMemberBlogPassKeyList",
						"network error");
				torreviaAPIInterface.postFailed();
				break;
			}
		} catch (Exception e) {
			// Transport, decoding and null-response failures end in postFailed, and so does any
			// exception from the callbacks above.
			Log.e("postForApiMemberBlogPassKeyList", "post error");
			Log.e("postForApiMemberBlogPassKeyList", e.toString());
			torreviaAPIInterface.postFailed();
		}
	}

	/**
	 * ブログカテゴリー一覧取得時に使用
	 * 
	 * @param torreviaAPIInterface　コールバック用インターフェース
	 * @param login_id　ユーザーID
	 * @param login_pw　パスワード
	 * @param blog_id　ブログID
	 */
	@SuppressWarnings("static-access")
	public static void postForApiMemberBlogCategoryList(
			PostForApiMemberBlogCategoryListInterface torreviaAPIInterface,
			String login_id, String login_pw,
			String blog_id) {
		// 返却用リスト定義
		ArrayList<CategoryListBean> ret_CategoryList = new ArrayList<CategoryListBean>();

		// 接続先URL
		final String strUrl = "http://api.blogservice.example/svc/appAPI/ApiMemberBlogCategory";
		// POSTするデータセット（名前）と（値）
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();

		// The request body matches the key-list call field for field; only the endpoint differs.
		post_params.add(new BasicNameValuePair("login_id", login_id));
		post_params.add(new BasicNameValuePair("login_pw", login_pw));
		post_params.add(new BasicNameValuePair("blog_id", blog_id));

		try {
			HttpResponse response = postMethod(strUrl,
					post_params);
			// レスポンスの取得
			switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				Log.d("postForApiMemberBlogCategoryList",
						"getResponse OK");
				// JSON文字列を取得
				String json_string = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				Log.d("postForApiMemberBlogCategoryList",json_string);
				// JSONを変換
				ApiMemberBlogCategoryBean bean = JSON.decode(json_string,
						ApiMemberBlogCategoryBean.class);
				// 正常に処理ができたかチェック
				if (bean.getResult_status() == TORREVIA_API_RESULT_OK) {
					// 取得したデータを格納
					ret_CategoryList = bean.getCategory_list();
				} else {
					// 失敗したときにはログを出力
					Log.e("postForApiMemberBlogCategoryList",
							"error_code:" + bean.getError_code());
				}
				// Receives category_list only when result_status is 1, and otherwise the empty
				// list from the start.
				torreviaAPIInterface.postForApiMemberBlogCategoryListSuccesed(ret_CategoryList);
				break;
			case HttpStatus.SC_NOT_FOUND:
				Log.d("postForApiMemberBlogCategoryList",
						"データが存在しない");
				torreviaAPIInterface.dataError();
				break;
			default:
				Log.e("postForApiMemberBlogCategoryList",
						"network error");
				torreviaAPIInterface.postFailed();
				break;
			}
		} catch (Exception e) {
			// Also reached when JSON.decode cannot map the reply onto ApiMemberBlogCategoryBean.
			Log.e("postForApiMemberBlogCategoryList", "post error");
			Log.e("postForApiMemberBlogCategoryList", e.toString());
			torreviaAPIInterface.postFailed();
		}
	}

	/**
	 * ブログ新規投稿時に使用
	 * 
	 * @param torreviaAPIInterface　コールバック用インターフェース
	 * @param login_id　ユーザーID
	 * @param login_pw　パスワード
	 * @param blog_id　ブログID
	 * @param category_id　カテゴリーID
	 * @param is_friend_only　フレンズのみ公開
	 * @param key_no　キーNO
	 * @param title　タイトル
	 * @param body　ボディ
	 */
	@SuppressWarnings("static-access")
	public static void postForApiMemberBlogCommitHtmlBody(
			PostForApiMemberBlogCommitHtmlBodyInterface torreviaAPIInterface,
			String login_id, String login_pw,
			String blog_id, String category_id, String is_friend_only,
			String key_no, String title, String body) {
		// 接続先URL
		final String strUrl = "http://api.blogservice.example/svc/appAPI/ApiMemberBlogArticleAdd/";

		// Round-trips title and body through Shift_JIS bytes, so characters with no Shift_JIS
		// mapping become the encoder's replacement, a question mark, before postMethod encodes the
		// form in the same charset. Both must be non-null. A null throws NullPointerException,
		// which this catch does not handle, so it leaves the method with no callback.
		try {
			byte b[] = title.getBytes("SHIFT_JIS");
			title = new String(b, "SHIFT_JIS");

			b = body.getBytes("SHIFT_JIS");
			body = new String(b, "SHIFT_JIS");
		} catch (UnsupportedEncodingException e) {
			// Only reached if the runtime lacks Shift_JIS; title and body are then sent unchanged.
			e.printStackTrace();
		}

		// POSTするデータセット（名前）と（値）
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();

		// Eight fields in total. category_id, is_friend_only and key_no are sent exactly as the
		// caller formats them, with no checking here.
		post_params.add(new BasicNameValuePair("login_id", login_id));
		post_params.add(new BasicNameValuePair("login_pw", login_pw));
		post_params.add(new BasicNameValuePair("blog_id", blog_id));
		post_params.add(new BasicNameValuePair("category_id", category_id));
		post_params.add(new BasicNameValuePair("is_friend_only", is_friend_only));
		post_params.add(new BasicNameValuePair("key_no", key_no));
		post_params.add(new BasicNameValuePair("title", title));
		post_params.add(new BasicNameValuePair("body", body));

		try {
			HttpResponse response = postMethod(strUrl,
					post_params);
			// レスポンスの取得
			switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				Log.d("postForApiMemberBlogCommitHtmlBody",
						"getResponse OK");

				// JSON文字列を取得
				String json_string = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				Log.d("postForApiMemberBlogCommitHtmlBody",json_string);
				// JSONを変換
				ApiMemberBlogCommitHtmlBodyBean bean = JSON.decode(json_string,
						ApiMemberBlogCommitHtmlBodyBean.class);
				// 正常に処理ができたかチェック
				if (bean.getResult_status() == TORREVIA_API_RESULT_OK) {
					// Success is reported only for result_status 1, and no reply data is passed
					// on.
					torreviaAPIInterface.postForApiMemberBlogCommitHtmlBodySuccesed();
				} else {
					// 失敗したときにはログを出力
					Log.e("postForApiMemberBlogCommitHtmlBody",
							"error_code:" + bean.getError_code());
					// A rejected post shares postFailed with network errors; error_code shows up
					// only in the log.
					torreviaAPIInterface.postFailed();
				}
				break;
			case HttpStatus.SC_NOT_FOUND:
				Log.e("postForApiMemberBlogCommitHtmlBody",
						"データが存在しない");
				torreviaAPIInterface.dataError();
				break;
			default:
				Log.e("postForApiMemberBlogCommitHtmlBody",
						"network error");
				torreviaAPIInterface.postFailed();
				break;
			}
		} catch (Exception e) {
			// Also catches an exception thrown inside either callback invoked above.
			Log.e("postForApiMemberBlogCommitHtmlBody", "post error");
			Log.e("postForApiMemberBlogCommitHtmlBody", e.toString());
			torreviaAPIInterface.postFailed();
		}
	}

	/**
	 * ブログ新規投稿時の画像アップロードに使用
	 * 
	 * @param torreviaAPIInterface　コールバック用インターフェース
	 * @param login_id　ユーザーID
	 * @param login_pw　パスワード
	 * @param blog_id　ブログID
	 * @param is_friend_only　フレンズのみ公開 
	 */
	@SuppressWarnings("static-access")
	public static void postForApiMemberBlogCommitImages(
			PostForApiMemberBlogCommitImagesInterface torreviaAPIInterface,
			String login_id, String login_pw,
			String blog_id, String is_friend_only, String fileName) {
		// 接続先URL
		final String strUrl = "http://api.blogservice.example/svc/appAPI/ApiMemberBlogAlbumAdd/";

		// The file is resolved by name under PostActivity.EDIT_FOLDER_PATH without an existence
		// check. A missing file makes execute throw, which the catch reports as postFailed.
		File upfile;
		upfile = new File(PostActivity.EDIT_FOLDER_PATH + File.separator
				+ fileName);

		// A URL-encoded form cannot carry the file, so this call skips postMethod and builds a
		// multipart body with its own new DefaultHttpClient.
		try {
			// Httpクライアントを生成
			HttpClient httpClient = new DefaultHttpClient();
			// HttpPOSTメソッド生成
			HttpPost post = new HttpPost(strUrl);
			// postの内容を作る
			MultipartEntity reqEntity = new MultipartEntity();
			// POSTするデータセット（名前）と（値）
			reqEntity.addPart("login_id", new StringBody(login_id));
			// The text parts are built without a charset argument, so they do not get the
			// Shift_JIS encoding that postMethod applies to form fields.
			reqEntity.addPart("login_pw", new StringBody(login_pw));
			reqEntity.addPart("blog_id", new StringBody(blog_id));
			reqEntity.addPart("is_friend_only", new StringBody(is_friend_only));
			// FileBody reads the file only while the request is being written, not at this point.
			reqEntity.addPart("upfile", new FileBody(upfile));
			post.setEntity(reqEntity);
			// Blocks until the server answers. Unlike in postMethod, a send failure here throws
			// straight into the catch below instead of returning null.
			HttpResponse response = httpClient.execute(post);
			switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				Log.d("postForApiMemberBlogCommitImages",
						"getResponse OK");
				// JSON文字列を取得
				String json_string = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				Log.d("postForApiMemberBlogCommitImages",json_string);
				// JSONを変換
				ApiMemberBlogCommitImagesBean bean = JSON.decode(json_string,
						ApiMemberBlogCommitImagesBean.class);
				// 正常に処理ができたかチェック
				if (bean.getResult_status() == TORREVIA_API_RESULT_OK) {
					String ret_ImgOriginalTag = bean.getImg_original_tag();
					// Passes img_original_tag as returned; a status-1 reply without that key
					// passes null.
					torreviaAPIInterface.postForApiMemberBlogCommitImagesSuccesed(ret_ImgOriginalTag);
				} else {
					// 失敗したときにはログを出力
					Log.e("postForApiMemberBlogCommitImages",
							"error_code:" + bean.getError_code());
					// As with the article post, a non-1 result_status ends in postFailed rather
					// than an empty success.
					torreviaAPIInterface.postFailed();
				}
				break;
			case HttpStatus.SC_NOT_FOUND:
				Log.e("postForApiMemberBlogCommitImages",
						"データが存在しない");
				torreviaAPIInterface.dataError();
				break;
			default:
				Log.e("postForApiMemberBlogCommitImages",
						"network error");
				torreviaAPIInterface.postFailed();
				break;
			}
		} catch (Exception e) {
			// Covers transport errors, a missing upload file, decode failures and exceptions from
			// the callbacks.
			Log.e("postForApiMemberBlogCommitImages", "post error");
			Log.e("postForApiMemberBlogCommitImages", e.toString());
			torreviaAPIInterface.postFailed();
		}
	}
	
	/**
	 * POSTの実行
	 * 
	 * @param strUrl 接続先URL
	 * @param post_params POSTするデータセット（名前）と（値）
	 */
	public static HttpResponse postMethod(String strUrl,
			List<NameValuePair> post_params)
			throws Exception {
		// HTTP通信の実行開始

		Log.d(TAG, "post start");
		// リクエストURL
		java.net.URI url = new java.net.URI(strUrl);

		// new URI above throws URISyntaxException for a malformed address. Unlike send failures,
		// that exception propagates to the caller's catch.
		Log.d(TAG, "url OK");

		// URLの指定
		HttpPost request = new HttpPost(url);

		// Encodes the form as application/x-www-form-urlencoded using Shift_JIS bytes. For
		// example, あ, which is 0x82 0xA0 in Shift_JIS, is sent as %82%A0. An unsupported charset
		// name would throw UnsupportedEncodingException to the caller.
		request.setEntity(new UrlEncodedFormEntity(post_params, "SHIFT_JIS"));

		Log.d(TAG, "param OK");

		// リクエストの作成
		HttpResponse response = null;
		// A new client is created for each request, so no connection or cookie state carries over
		// between calls.
		DefaultHttpClient httpClient = new DefaultHttpClient();

		try {
			// POSTを送信
			Log.d(TAG, "post execute");
			// Runs synchronously on the calling thread and returns once the status line and
			// headers arrive. The body is read later by EntityUtils.toString in the caller.
			response = httpClient.execute(request);
			Log.d(TAG, "response:" + response.getStatusLine().getStatusCode());
		} catch (Exception e) {
			// エラー時処理
			Log.d(TAG, "post failed：" + e.toString());
			// Send failures are swallowed and returned as null, so every caller must cope with a
			// null response.
			response = null;
		}
		// A response is returned for any HTTP status, 404 and 500 included; the status check is
		// left to the caller.
		return response;
	}

	/**
	 * ブログ「新着」「縦方向」「横方向」一覧取得のコールバック用インターフェース
	 */
	public interface PostForApiMemberBlogDecomeListInterface {
		/**
		 * 処理が正常に完了した場合、コールされるメソッド
		 * 
		 * @param imageList
		 *            取得データ
		 * @param type
		 *            取得タイプ
		 */
		abstract void postForApiMemberBlogDecomeListSuccesed(
				ArrayList<ImageListBean> imageList, String type);

		/**
		 * エラーが発生した場合、コールされるメソッド
		 * 
		 */
		abstract void postFailed();

		/**
		 * データがない場合、コールされるメソッド
		 * 
		 */
		abstract void dataError();
	}

	/**
	 * ブログキー一覧取得のコールバック用インターフェース
	 */
	public interface PostForApiMemberBlogPassKeyListInterface {
		/**
		 * 処理が正常に完了した場合、コールされるメソッド
		 * 
		 * @param passKeyList
		 *            取得データ
		 */
		void postForApiMemberBlogPassKeyListSuccesed(
				ArrayList<PassKeyListBean> passKeyList);

		/**
		 * エラーが発生した場合、コールされるメソッド
		 * 
		 */
		void postFailed();

		/**
		 * データがない場合、コールされるメソッド
		 * 
		 */
		void dataError();
	}

	/**
	 * ブログカテゴリー一覧取得のコールバック用インターフェース
	 */
	public interface PostForApiMemberBlogCategoryListInterface {
		/**
		 * 処理が正常に完了した場合、コールされるメソッド
		 * 
		 * @param categoryList
		 *            取得データ
		 */
		void postForApiMemberBlogCategoryListSuccesed(
				ArrayList<CategoryListBean> categoryList);

		/**
		 * エラーが発生した場合、コールされるメソッド
		 * 
		 */
		void postFailed();

		/**
		 * データがない場合、コールされるメソッド
		 * 
		 */
		void dataError();
	}

	/**
	 * ブログ新規投稿のコールバック用インターフェース
	 */
	public interface PostForApiMemberBlogCommitHtmlBodyInterface {
		/**
		 * 処理が正常に完了した場合、コールされるメソッド
		 * 
		 */
		void postForApiMemberBlogCommitHtmlBodySuccesed();

		/**
		 * エラーが発生した場合、コールされるメソッド
		 * 
		 */
		void postFailed();

		/**
		 * データがない場合、コールされるメソッド
		 * 
		 */
		void dataError();
	}

	/**
	 * ブログ新規投稿時の画像アップロードのコールバック用インターフェース
	 */
	public interface PostForApiMemberBlogCommitImagesInterface {
		/**
		 * 処理が正常に完了した場合、コールされるメソッド
		 * 
		 * @param: imgOriginalTag　ブログ新規投稿時の画像アップロードで取得したimg_original_tagデータ
		 */
		void postForApiMemberBlogCommitImagesSuccesed(String imgOriginalTag);

		/**
		 * エラーが発生した場合、コールされるメソッド
		 * 
		 */
		void postFailed();

		/**
		 * データがない場合、コールされるメソッド
		 * 
		 */
		void dataError();
	}
}
