/*
 * Screen with a seek bar for picking an image width. OK returns the caller's "id" extra unchanged
 * with the bar's position as "size". Cancel returns RESULT_CANCELED with no data.
 */
package jp.co.torrevia.android.appxcroozeditor.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import jp.co.torrevia.android.appxcroozeditor.R;

/**
 * プレビュー上の画像の幅を選ぶ画面.
 * OKで"id"と"size"(幅)を返す.
 */
public class ImageSizeControll extends Activity implements View.OnClickListener {

	private SeekBar seekImageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_size_controll);

		// Kept in a field because onClick reads its progress only when OK is tapped.
		seekImageSize = (SeekBar) findViewById(R.id.seekImageSize);
		((Button) findViewById(R.id.btnOK)).setOnClickListener(this);
		((Button) findViewById(R.id.btnCancel)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOK:
				Intent intent = new Intent();
				// The id is handed back so the caller can tell which image the width belongs to;
				// it comes back null if the starting intent had no "id" extra.
				intent.putExtra("id", getIntent().getStringExtra("id"));
				// The raw progress int, from zero up to the bar's maximum, with no scaling.
				intent.putExtra("size", seekImageSize.getProgress());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.btnCancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
	}
}
