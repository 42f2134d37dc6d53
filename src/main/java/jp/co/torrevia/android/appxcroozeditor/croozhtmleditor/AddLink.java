/*
 * Dialog-style screen that collects a link URL: OK hides the keyboard and returns the typed text
 * under the "link" extra with RESULT_OK, Cancel returns RESULT_CANCELED with no data, and both
 * buttons close the screen.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import jp.co.torrevia.android.appxcroozeditor.R;

public class AddLink extends Activity implements View.OnClickListener {

	private InputMethodManager imm;
	private Button btnOK;
	private Button btnCancel;
	private EditText editLink;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_link);

		// キーボード制御の準備
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Stops the soft keyboard from popping up as soon as the screen appears; it opens only
		// when the user focuses the text field.
		getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
		btnOK = (Button)findViewById(R.id.btnOK);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		editLink = (EditText)findViewById(R.id.editLink);
		
		// ボタンに対してリスナーを登録する
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		

		
	}

	/**
	 * クリックされた時の実際の処理
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnOK:
				// キーボードを隠すいわゆるおまじない
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// リンクのURL
				String link = editLink.getText().toString();
				
				// 開いたアクティビティへのデータ受け渡し
				Intent intent = new Intent();
				// The text goes back exactly as typed, with no trimming or checking, so an empty
				// field still returns RESULT_OK with an empty string.
				intent.putExtra("link", link);

				// OKで終了
				setResult(RESULT_OK, intent);

				finish();
				break;
			case R.id.btnCancel:
				// Cancelで終了
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
	}

}
