/*
 * Small working replacement for the multi-image-selector picker: lists the jpg/jpeg/png files
 * under the public DCIM and Pictures folders (recursively) as a multiple-choice list, allows at
 * most max_select_count ticks, and "完成" returns the ticked paths as the ArrayList<String>
 * "select_result" with RESULT_OK. The camera and single-mode extras are not used.
 */
package me.nereo.multi_image_selector;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Builds a plain list of image paths once in onCreate, then keeps the list view's checked
 * positions as the only selection state. The click listener runs after the tick is applied, so a
 * tenth tick with the default limit of 9 makes the count 10 and is undone. The done button maps
 * checked positions back to paths, which returns them in sorted order.
 */
public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_RESULT = "select_result";

	private final ArrayList<String> paths = new ArrayList<String>();
	private ListView listView;
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);

		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		Collections.sort(paths);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, paths));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listView.isItemChecked(position) && listView.getCheckedItemCount() > maxCount) {
					listView.setItemChecked(position, false);
					Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + maxCount + "张图片",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		TextView empty = new TextView(this);
		empty.setText("没有找到图片");
		empty.setPadding(20, 20, 20, 20);
		root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		listView.setEmptyView(empty);

		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithSelection();
			}
		});
		root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	private void finishWithSelection() {
		ArrayList<String> selected = new ArrayList<String>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < paths.size(); i++) {
			if (checked != null && checked.get(i)) {
				selected.add(paths.get(i));
			}
		}
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, selected);
		setResult(RESULT_OK, data);
		finish();
	}

	/** Adds the image files under dir (a missing or unreadable folder adds none). */
	private void collect(File dir) {
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f);
			} else {
				String name = f.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
					paths.add(f.getAbsolutePath());
				}
			}
		}
	}
}
