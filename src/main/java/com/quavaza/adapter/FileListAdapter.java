/*
 * Backs a list widget with File objects, rendering each as a single TextView with a folder or file
 * icon on its left according to isDirectory. setFiles swaps in the caller's list and clear empties
 * the current one, and both trigger a refresh.
 */
package com.quavaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavaza.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter
		extends BaseAdapter {

	private Context context;
	private final LayoutInflater inflater;
	private List<File> files;
	
	public FileListAdapter(Context context) {
		this.files = new ArrayList<File>();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public File getFile(int position) {
		return files.get(position);
	}
	
	public void clear() {
		// Empties whichever list was last passed to setFiles, so the caller's own list object is
		// emptied too.
		files.clear();
		notifyDataSetChanged();
	}
	
	public void setFiles(List<File> files) {
		this.files = files;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return getFile(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		View newView = view;
		if (newView == null) {
			newView = inflater.inflate(R.layout.file, viewGroup, false);
		}

		// The row layout's root has to be a TextView, since the inflated or recycled view is cast
		// to one directly.
		TextView textView = (TextView) newView;
		File file = getFile(position);

		textView.setText(file.getName());
		textView.setCompoundDrawablesWithIntrinsicBounds(file.isDirectory() ? R.mipmap.ic_folder : R.mipmap.ic_file, 0, 0, 0);

		return textView;
	}
}
