/*
 * Adapts the files held in a FileDataList to list rows, building or recycling one SDCardFileItem
 * per position and handing it the entry, the shared selection list and the select mode. The
 * constructor rejects a null context, data list or selection list, and updateData replaces the
 * data and the selection together before notifying.
 */
package com.selnotro.atwork.modules.file.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileDataList;
import com.selnotro.atwork.modules.file.component.SDCardFileItem;

import java.util.List;

public class SDCardFileAdapter extends BaseAdapter {
	private static final String TAG = "c";

	private Context mContext;

	private FileDataList dataList;
	private List<FileData> selectedFiles;

	private boolean selectMode;

	public SDCardFileAdapter(Context context, FileDataList dataList, List<FileData> selectedFiles, boolean selectMode) {
		// The three references are checked here only; selectMode is a primitive and needs no
		// check.
		if (context == null || dataList == null || selectedFiles == null) {
			throw new IllegalArgumentException("invalid arguments on " + TAG);
		}

		mContext = context;
		this.dataList = dataList;
		this.selectedFiles = selectedFiles;
		this.selectMode = selectMode;
	}

	/**
	 * Data and selection are swapped in one call so rows never pair new files with an old
	 * selection; selectMode stays as constructed.
	 */
	public void updateData(FileDataList data, List<FileData> selectedFiles){
		this.dataList = data;
		this.selectedFiles = selectedFiles;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.files.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow an entry across updateData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView){
			convertView = new SDCardFileItem(mContext);
		}

		SDCardFileItem item = (SDCardFileItem)convertView;
		// No null check is made here, so a null entry is passed straight to setFileInfo along with
		// the selection and mode.
		FileData data = this.dataList.files.get(position);
		item.setFileInfo(data, this.selectedFiles, this.selectMode);
		return convertView;
	}
}
