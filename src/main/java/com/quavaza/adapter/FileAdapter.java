/*
 * Shows files as RecyclerView rows with name, formatted size and an icon chosen by view mode, and
 * tracks a multi-selection by row position. Each bound row stores its position as a view tag,
 * which the click handlers read back to pass the file to a FileItemListener. Selection is a
 * SparseBooleanArray keyed by position, and the removal, deletion and path export methods read its
 * keys against the current file list, so both must refer to the same order. Deletion runs on a
 * background task that reports each deleted index back to the UI thread, where the row is dropped
 * and a progress dialog advanced.
 */
package com.quavaza.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavaza.R;
import com.quavaza.common.AppUtils;
import com.quavaza.common.FileItemListener;
import com.quavaza.common.FileUtils;
import com.quavaza.dialog.StatusDialog;
import com.quavaza.filelist.MediaTabFragment;
import com.quavaza.filelist.SentMediaFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileAdapter 
	extends RecyclerView.Adapter 
	implements View.OnClickListener, View.OnLongClickListener {

	private Activity activity;
	private List<File> files;
	private LayoutInflater inflater;
	private FileItemListener itemListener;
	/**
	 * Holds only selected positions; deselecting deletes the key instead of storing false, so
	 * size() equals the number of selected rows.
	 */
	private SparseBooleanArray selection;
	
	/**
	 * Set in onPreExecute and cleared in onPostExecute on either outcome, so a deleteSelected call
	 * made while one is running does nothing.
	 */
	private boolean deleting = false;
	/**
	 * Highest position that has faded in so far; rows at or below it bind without animation.
	 */
	private int lastAnimatedPosition;
	private int viewMode;
	private Fragment fragment;
	private int category;
	private StatusDialog progressDialog;
	
	public FileAdapter(Activity activity, 
						List<File> files,  
						int viewMode,
						Fragment fragment,
						int category) {
		this.activity = activity;
		this.files = files;
		this.viewMode = viewMode;
		this.fragment = fragment;
		this.category = category;
		selection = new SparseBooleanArray();
		inflater = LayoutInflater.from(activity);
	}
	
	/**
	 * With lastAnimatedPosition at 4, binding position 5 fades in and raises the mark to 5, while
	 * binding 3 afterwards shows no fade, so rows fade only when they first appear while moving
	 * down the list.
	 */
	private void runEntranceAnimation(View view, int position) {
		if (position > lastAnimatedPosition) {
			Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
			view.startAnimation(anim);
			lastAnimatedPosition = position;			
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createFileHolder(parent, viewType);		
	}
	
	public FileViewHolder createFileHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.row_item_file, parent, false);
		FileViewHolder holder = new FileViewHolder(view);
		holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
		return holder;
	}
	
	public void clearSelection() {
		selection = new SparseBooleanArray();
		notifyDataSetChanged();
	}	

	public void toggleSelection(int pos) {
		setSelected(pos, !selection.get(pos));
	}
	
	public void setSelected(int pos, boolean selected) {
		if(selected) {
			selection.put(pos, selected);
		}
		else {
			selection.delete(pos);
		}
		notifyDataSetChanged();			
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindFile((FileViewHolder) holder, position);		
	}
	
	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		detachHolder((FileViewHolder) holder);			
	}
	
	/**
	 * Clears any running fade so a recycled view does not carry a half-finished animation into its
	 * next binding.
	 */
	public void detachHolder(FileViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		holder.cancelAnimation();
	}
	
	public void bindFile(FileViewHolder holder, int position) {
		File file = files.get(position);		
		
		holder.nameText.setText(file.getName());
		holder.sizeText.setText(FileUtils.formatSize(file.length()));
		// The click handlers parse this tag back to an int to find the file, so it has to be reset
		// on every bind as views are recycled.
		holder.itemView.setTag(position);
		holder.itemView.setBackgroundColor(selection.get(position) ? Color.parseColor("#1A000000") : Color.WHITE);
		
		// Only modes 2, 3 and 5 set an icon; any other mode leaves whatever image the layout or a
		// previous binding left there.
		if(viewMode == 2) {
			holder.icon.setImageResource(R.mipmap.audio);
		}
		else
		if(viewMode == 3) {
			holder.icon.setImageResource(R.mipmap.voice_notes);
		}
		else
		if(viewMode == 5) {
			holder.icon.setImageResource(R.mipmap.documents);
		}
		
		runEntranceAnimation(holder.itemView, position);
	}
	
	public void setItemListener(FileItemListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public int getItemCount() {
		return files.size();
	}

	@Override
	public void onClick(View v) {
		int position = Integer.parseInt(v.getTag().toString());
		File selectedFile = files.get(position);		
		if(itemListener != null
				&& selectedFile != null) {
			itemListener.onItemClick(v, position, selectedFile);
		}		
	}

	@Override
	public boolean onLongClick(View v) {
        int position = Integer.parseInt(v.getTag().toString());
        File selectedFile = files.get(position);        
        if(itemListener != null
				&& selectedFile != null) {
        	itemListener.onItemSelected(position, selectedFile);
        }           
		return true;
	}
	
	public static class FileViewHolder
			extends RecyclerView.ViewHolder {
		
		public TextView nameText;
		public TextView sizeText;
		public ImageView icon;
		
		public FileViewHolder(View view) {
			super(view);
			nameText = (TextView) view.findViewById(R.id.txtFile);
			sizeText = (TextView) view.findViewById(R.id.txtSize);
			icon = (ImageView) view.findViewById(R.id.imgIcon);
		}
		
		public void cancelAnimation() {
			itemView.clearAnimation();
		}	
	}
	
	public int getSelectedCount() {
		return selection.size();
	}
	
	/**
	 * Any exception is swallowed; when the removal leaves the list empty the listener is asked to
	 * refresh.
	 */
	public void removeAt(int index) {
		try {
			files.remove(index);
			notifyDataSetChanged();
			if(itemListener != null
					&& files != null
					&& files.size() == 0) { 
				itemListener.onRefresh();
			}
		}
		catch(Exception ex) {}
	}
		
	/**
	 * Deletes the selected files from storage on an AsyncTask: onPreExecute shows the dialog and
	 * sets the busy flag, doInBackground deletes highest positions first, onProgressUpdate drops
	 * each row on the UI thread, and onPostExecute re-sorts, ends the host's selection mode and
	 * either reports success or shows a toast.
	 */
	public void deleteSelected() {		
		if(selection.size() > 0
				&& activity != null
				&& !deleting) {
            AsyncTask<Void, Integer, Exception> task = new AsyncTask<Void, Integer, Exception>() {

				@Override
				protected Exception doInBackground(Void... params) {
					Exception error = null;
					try {
						int deletedCount = 0;
						int total = selection.size();
						
						// Walks keys from highest to lowest so removing a row never shifts a
						// position still waiting; for selection {1, 3}, index 3 goes first,
						// whereas removing 1 first would move the file at 3 to position 2.
						for(int i = selection.size() - 1; i >= 0; i--) {
							int index = selection.keyAt(i);
							
							File selectedFile = files.get(index);
							if (!selectedFile.delete()) {
								// The first file that cannot be deleted stops the loop; files
								// already deleted stay deleted and their rows have already been
								// published for removal.
								throw new IOException("Could not delete " + selectedFile);
							}
							
							deletedCount += 1;					
							// The row leaves the list on the UI thread, in onProgressUpdate.
							publishProgress(deletedCount, total, index);
						}
						
					}
					catch(Exception ex) {
						error = ex;
						AppUtils.logCrash(ex);
					}
					return error;
				}
				
				protected void onPostExecute(Exception error) {
					super.onPostExecute(error);					
					
					if(progressDialog != null) {
						progressDialog.dismiss();
					}	
					
					if(error == null) {
						if(files.size() > 0) {
							Collections.sort(files, FileUtils.nameComparator);
						}
						if(fragment != null) {
							if(fragment instanceof MediaTabFragment) {
								((MediaTabFragment)fragment).endSelection();
							}
							if(fragment instanceof SentMediaFragment) {
								((SentMediaFragment)fragment).finishActionMode();
							}
						}
						
						if(itemListener != null
								&& files != null
								&& files.size() == 0) {
							itemListener.onRefresh();
						}
						AppUtils.refreshMediaStore(activity);
						
						notifyDataSetChanged();
						
						AppUtils.sendAnalyticsEvent("Delete", AppUtils.getCategoryName(category), null, 0L);
					}
					else {
						Toast.makeText(activity, activity.getResources().getString(R.string.error_while_delete), Toast.LENGTH_SHORT).show();
					}
					deleting = false;
				}
				
				protected void onProgressUpdate(Integer... params) {
					super.onProgressUpdate(params);
					// params hold deleted count, total and removed index, in the order passed to
					// publishProgress; the cast to int picks List.remove(int) rather than
					// remove(Object).
					files.remove((int) params[2]);
					notifyDataSetChanged();
					
					if(progressDialog != null) { 
						progressDialog.updateProgress(params[0], params[1]);
					}
				}
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					
					deleting = true;
					
					progressDialog = new StatusDialog(activity, activity.getResources().getString(R.string.delete_files));
					progressDialog.show();
				}				
			};
			
			task.execute();
		}
	}
	
	/**
	 * Drops the selected rows from the list without touching storage, using the same highest-first
	 * order as deleteSelected; the selection map itself is left as it was.
	 */
	public void removeSelected() {
		try {
			for(int i = selection.size() - 1; i >= 0; i--) {
				int index = selection.keyAt(i);
				files.remove(index);
			}
			notifyDataSetChanged();
			if(itemListener != null
					&& files != null
					&& files.size() == 0) { 
				itemListener.onRefresh();
			}
		}
		catch(Exception ex) {}
	}
	
	/**
	 * If every row is selected the selection is emptied, otherwise every position is added; with 3
	 * files and 1 selected, all 3 end up selected.
	 */
	public void toggleSelectAll() {
		if(selection != null
				&& files != null) {
			if(selection.size() == files.size()) {
				selection = new SparseBooleanArray();
			}
			else {
				for(int i = 0; i < files.size(); i++) {
					selection.put(i, true);
				}
			}
			notifyDataSetChanged();
		}
	}
	
	public ArrayList<Uri> getSelectedUris() {
		ArrayList<Uri> paths = null;
		try {
			paths = new ArrayList<Uri>();
			for(int i = 0; i < selection.size(); i++) {
				int selectedKey = selection.keyAt(i);
				Uri uri = Uri.parse("file://" + files.get(selectedKey).getPath());				
				paths.add(uri);
			}
		}
		catch(Exception ex) {
			paths = null;
		}
		return paths;
	}
	
	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> paths = null;
		try {
			paths = new ArrayList<String>();
			for(int i = 0; i < selection.size(); i++) {
				int selectedKey = selection.keyAt(i);
				paths.add(files.get(selectedKey).getAbsolutePath());				
			}
		}
		catch(Exception ex) {
			paths = null;
		}
		return paths;
	}
}
