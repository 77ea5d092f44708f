/*
 * Shows image files as thumbnails loaded by Glide, with a selection overlay on chosen positions.
 * Each bound image view carries its position as a tag, and clicks on it pass the file to a
 * FileItemListener. Selection is a SparseBooleanArray of positions that removal, deletion and path
 * export read against the images list. Deletion runs on an AsyncTask whose progress callbacks
 * remove each deleted row on the UI thread and advance a dialog.
 */
package com.quavaza.adapter;

import android.app.Activity;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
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

public class ImageAdapter
		extends RecyclerView.Adapter
		implements View.OnClickListener, View.OnLongClickListener {

	private Activity activity;
	private Fragment fragment;
	private LayoutInflater inflater;
	private FileItemListener itemListener;
	private List<File> images;
	/**
	 * Holds only selected positions; deselecting deletes the key, so size() is the selected count.
	 */
	private SparseBooleanArray selection;

	/**
	 * True between onPreExecute and onPostExecute, during which further deleteSelected calls are
	 * ignored.
	 */
	private boolean deleting = false;
	private int lastAnimatedPosition;
	private int category;
	private StatusDialog progressDialog;

	public ImageAdapter(Activity activity,
								 List<File> images,
								 Fragment fragment,
								 int category) {
		this.activity = activity;
		this.images = images;
		this.fragment = fragment;
		this.category = category;
		selection = new SparseBooleanArray();
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Only positions above the highest one already animated fade in: after position 7 has faded,
	 * binding 8 fades and raises the mark, while binding 6 does not.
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
		return createImageHolder(parent, viewType);
	}

	public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.row_item_images, parent, false);
		ImageViewHolder holder = new ImageViewHolder(view);

		// Listeners go on the image view, not the row, so onClick receives the view whose tag
		// bindImage sets.
		holder.image.setOnClickListener(this);
		holder.image.setOnLongClickListener(this);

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
		bindImage((ImageViewHolder) holder, position);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		detachHolder((ImageViewHolder) holder);
	}

	/**
	 * Stops the fade on the image view, the view the entrance animation runs on, before the holder
	 * is reused.
	 */
	public void detachHolder(ImageViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		holder.cancelAnimation();
	}

	public void bindImage(ImageViewHolder holder, int position) {
		File file = images.get(position);

		// Glide decodes the file at most 150 by 150 pixels, and loading into a recycled view
		// replaces any request still pending for it.
		Glide.with(activity)
				.load(file)
				.override(150, 150)
				.into(holder.image);

		holder.image.setTag(position);
		holder.selectionOverlay.setVisibility(selection.get(position) ? View.VISIBLE : View.GONE);

		runEntranceAnimation(holder.image, position);
	}

	public void setItemListener(FileItemListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	@Override
	public void onClick(View v) {
		int position = Integer.parseInt(v.getTag().toString());
		File selectedFile = images.get(position);
		if(itemListener != null
				&& selectedFile != null) {
			itemListener.onItemClick(v, position, selectedFile);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		int position = Integer.parseInt(v.getTag().toString());
		File selectedFile = images.get(position);
		if(itemListener != null
				&& selectedFile != null) {
			itemListener.onItemSelected(position, selectedFile);
		}
		return true;
	}

	public static class ImageViewHolder
			extends RecyclerView.ViewHolder {

		public ImageView image, selectionOverlay;

		public ImageViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.img);
			selectionOverlay = (ImageView) view.findViewById(R.id.imgSelection);
		}

		public void cancelAnimation() {
			image.clearAnimation();
		}
	}

	public int getSelectedCount() {
		return selection.size();
	}

	/**
	 * Any exception is swallowed; an emptied list makes the listener refresh.
	 */
	public void removeAt(int index) {
		try {
			images.remove(index);
			notifyDataSetChanged();
			if(itemListener != null
					&& images != null
					&& images.size() == 0) {
				itemListener.onRefresh();
			}
		}
		catch(Exception ex) {}
	}

	/**
	 * Deletes selected images from storage in the background: onPreExecute shows a status dialog
	 * and sets the busy flag, each deletion is published so the UI thread removes that row, and
	 * onPostExecute re-sorts by name, ends the host fragment's selection mode and either refreshes
	 * the media store or shows an error toast.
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

						// Processes the highest selected position first so earlier indices stay
						// valid as rows are removed; for selection {0, 2}, index 2 is removed
						// before 0, while the reverse order would shift the image at 2 to 1.
						for(int i = selection.size() - 1; i >= 0; i--) {
							int index = selection.keyAt(i);

							File selectedFile = images.get(index);
							if (!selectedFile.delete()) {
								// The first failed delete aborts the remaining ones; earlier files
								// remain deleted and their rows are already published for removal.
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
						if(images.size() > 0) {
							Collections.sort(images, FileUtils.nameComparator);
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
								&& images != null
								&& images.size() == 0) {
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
					// params are deleted count, total and index as published; casting to int
					// selects remove by index, not by object.
					images.remove((int) params[2]);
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
	 * Removes selected rows from the list only, highest position first, without deleting files or
	 * clearing the selection.
	 */
	public void removeSelected() {
		try {
			for(int i = selection.size() - 1; i >= 0; i--) {
				int index = selection.keyAt(i);
				images.remove(index);
			}
			notifyDataSetChanged();
			if(itemListener != null
					&& images != null
					&& images.size() == 0) {
				itemListener.onRefresh();
			}
		}
		catch(Exception ex) {}
	}

	/**
	 * Clears the selection when it covers every image, otherwise selects every position; with 4
	 * images all selected, the result is an empty selection.
	 */
	public void toggleSelectAll() {
		if(selection != null
				&& images != null) {
			if(selection.size() == images.size()) {
				selection = new SparseBooleanArray();
			}
			else {
				for(int i = 0; i < images.size(); i++) {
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
				Uri uri = Uri.parse("file://" + images.get(selectedKey).getPath());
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
				paths.add(images.get(selectedKey).getAbsolutePath());
			}
		}
		catch(Exception ex) {
			paths = null;
		}
		return paths;
	}
}
