/*
 * Backs the draft list: each row shows a draft's title and date, tapping the row loads that draft
 * for editing, and the row's close button deletes it. Loading clears the files in
 * PostActivity.EDIT_FOLDER_PATH, copies the draft folder there, reads Post.json, returns title and
 * editHtml to the caller through setResult, and finishes the activity. The list is the same object
 * DraftListActivity built, so removing an entry here changes its data before notifyListAdapter
 * redraws.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import jp.co.torrevia.android.appxcroozeditor.R;
import jp.co.torrevia.android.appxcroozeditor.Utils.Utils;

import net.arnx.jsonic.JSON;

public class ListAdapterWithButton<T, S> extends BaseAdapter {
	private final List<HashMap<String, String>> arrayDraftList;
	private Activity activity;
	private final LayoutInflater mInflater;
	private final String TAG = "ListAdapterWithButton";
	public ListAdapterWithButton(Activity activity, List<HashMap<String, String>> arrayDraftList) {
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		this.arrayDraftList = arrayDraftList;
	}
	@Override
	public int getCount() {//一覧品目数を取得
		return arrayDraftList.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return arrayDraftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift after a deletion.
		return position;
	}
	
	class ViewHolder {
		FrameLayout layoutDtaftLine;
        TextView txtTitle;
		TextView txtDate;
	    ImageButton btnClose;
	}

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row's
        // listeners capture the position current at binding time.
        final View v = mInflater.inflate(R.layout.draft_line, null);
        final ViewHolder holder = new ViewHolder();
        holder.layoutDtaftLine = (FrameLayout)v.findViewById(R.id.layoutDtaftLine);
        holder.txtTitle = (TextView)v.findViewById(R.id.txtTitle);
        holder.txtDate = (TextView)v.findViewById(R.id.txtDate);
        holder.layoutDtaftLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the entries directly inside the edit folder are deleted before the copy,
				// and a null list is skipped.
				File[] tempImageFileList = Utils.GetFileList(PostActivity.EDIT_FOLDER_PATH);
				if(tempImageFileList != null){
					for(File f : tempImageFileList){
						f.delete();
					}
				}
				final File fromFile = new File(PostActivity.BLOG_FOLDER_PATH+File.separator+arrayDraftList.get(position).get("folderName"));
				final File toFile = new File(PostActivity.EDIT_FOLDER_PATH);
				try {
					Utils.copyDirectory(fromFile, toFile);
					String jsonPath = PostActivity.EDIT_FOLDER_PATH + File.separator + Defines.POST_JSON;
					String jsonStr = Utils.readSDCard(jsonPath);
					DraftBean draftBean = JSON.decode(jsonStr, DraftBean.class);
					String title = draftBean.getTitle();
					String editHtml = draftBean.getBody();
					Intent intent = new Intent();
					intent.putExtra("title", title);
					intent.putExtra("editHtml", editHtml);
					// If copying or decoding throws, the error is logged and setResult is never
					// reached, so the caller gets no title or body; finish in the finally block
					// closes the list either way.
					activity.setResult(activity.RESULT_OK, intent);
				} catch(Exception e){
					Log.e("copyDirectory",e.toString());
				} finally {
					activity.finish();
				}
			}
           
        });
        holder.btnClose = (ImageButton)v.findViewById(R.id.btnClose);
        holder.btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            	// いいえ is the positive button and only closes the dialog; はい, the negative one,
            	// performs the delete.
            	builder.setTitle(arrayDraftList.get(position).get("txtTitle"))
            	.setMessage("この下書きを削除しますか？")
            	.setCancelable(false)
                .setPositiveButton("いいえ", new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int id) {
    		        	dialog.cancel();
    		        }
            	})
            	.setNegativeButton("はい", new DialogInterface.OnClickListener(){
    		        public void onClick(DialogInterface dialog, int id) {
    		        	final File deleteDirectory = new File(PostActivity.BLOG_FOLDER_PATH+File.separator+arrayDraftList.get(position).get("folderName"));
    		    		// After Utils.deleteFile, delete removes the directory itself; the entry
    		    		// at position is then dropped from the shared list and the static hook
    		    		// redraws it, which rebinds every row with fresh positions.
    		    		Utils.deleteFile(deleteDirectory);
    					deleteDirectory.delete();
    					arrayDraftList.remove(position);
    					DraftListActivity.notifyListAdapter();
    	        	}
            	});
            	AlertDialog alert = builder.create();
            	alert.show();
            }
        });
        holder.txtTitle.setText(arrayDraftList.get(position).get("txtTitle"));
        holder.txtDate.setText(arrayDraftList.get(position).get("txtDate"));
        
        v.setTag(holder);
        return v;
    }
}
