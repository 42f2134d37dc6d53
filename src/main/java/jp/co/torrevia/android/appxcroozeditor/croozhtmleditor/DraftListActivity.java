/*
 * Shows the saved drafts. setArrayList scans PostActivity.BLOG_FOLDER_PATH for directories whose
 * names contain Draft, reads each one's Post.json, and builds rows of title, formatted date and
 * folder name for ListAdapterWithButton. The adapter is kept in a static field so that it can call
 * notifyListAdapter after deleting a row.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.torrevia.android.appxcroozeditor.R;
import jp.co.torrevia.android.appxcroozeditor.Utils.Utils;

import net.arnx.jsonic.JSON;

public class DraftListActivity extends ListActivity {
	/**
	 * Holds the adapter from the latest onCreate; notifyListAdapter throws if it is called before
	 * any onCreate.
	 */
	private static ListAdapterWithButton<String, String> listAdapter;
	private List<HashMap<String, String>> arrayDraftList;
	private ArrayList<String> arrayDate;
	private ArrayList<String> arrayTitle;
	private ImageButton btnBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.draft_list);

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//戻るボタンOn
				finish();
			}
		});
		
		setArrayList();
		listAdapter = new ListAdapterWithButton<String, String>(this, arrayDraftList);
		setListAdapter(listAdapter);
	}

	public void setArrayList(){//ArrayListをセットするメソッド
		//下書きフォルダのディレクトリを取得
		File[] fileList = Utils.GetFileList(PostActivity.BLOG_FOLDER_PATH);
		String jsonStr;
		String jsonPath;
		arrayTitle = new ArrayList<String>();
		arrayDate = new ArrayList<String>();
		// Titles and dates are appended together, so index i in both lists describes the same
		// draft.
		for (File f : fileList) {
			//ファイル名
			String fileName = f.getName();
			boolean isDraftFolder = (fileName.indexOf("Draft") != -1);
			if (f.isDirectory() && isDraftFolder) {
				jsonPath = f.getAbsolutePath() + File.separator + Defines.POST_JSON;
				jsonStr = Utils.readSDCard(jsonPath);
				DraftBean draftBean = JSON.decode(jsonStr, DraftBean.class);
				String jsonTitle = draftBean.getTitle();
				String jsonDate = draftBean.getCreatedDate();
				arrayTitle.add(jsonTitle);
				arrayDate.add(jsonDate);
			}
		}
		arrayDraftList = new ArrayList<HashMap<String, String>>();
		final SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		for(int i = 0; i < arrayTitle.size(); i++){
			final String txtTitle = arrayTitle.get(i);
			// The created date must be a millisecond count in text form; a non-numeric value makes
			// parseLong throw.
			final String txtDate = df.format(Long.parseLong(arrayDate.get(i)));
			// The folder name is rebuilt from the created date, so a draft is found later only if
			// its folder is named Draft_ plus that date, for example Draft_1000 for date 1000.
			final String folderName = "Draft_"+ arrayDate.get(i);
			HashMap<String, String> hash = new HashMap<String, String>(){{
		    	put("txtTitle", txtTitle);
		    	put("txtDate", txtDate);
		    	put("folderName", folderName);
		    }};
			arrayDraftList.add(hash);
		}
	}
	public static void notifyListAdapter(){
		listAdapter.notifyDataSetChanged();
	}
}
