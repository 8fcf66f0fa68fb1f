// Stand-in for LFilePicker's LFilePickerActivity (com.leon:lfilepickerlibrary, not served here). It lists the
// folders and files of external storage (folders first, by name; hidden ones left out); tapping a folder opens it
// and Back goes up again (from the top, Back cancels). Tapping a file ticks or unticks it, and the select button
// returns RESULT_OK with the ticked files' absolute paths as the String ArrayList extra "paths". Settings come in
// the Serializable extra "param" (a ParamEntity: title, title-bar colour, several files or one). The views are
// built in code: the library's layouts and icons are not here.
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.leon.lfilepickerlibrary.model.ParamEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LFilePickerActivity extends Activity {
    private ParamEntity paramEntity;
    private File rootDir;
    private File currentDir;
    private final List<File> entries = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private TextView pathView;
    private Button selectButton;
    private ArrayAdapter<File> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paramEntity = (ParamEntity) getIntent().getSerializableExtra("param");
        if (paramEntity == null) paramEntity = new ParamEntity();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(paramEntity.getTitle());
        titleView.setTextSize(20);
        titleView.setPadding(32, 32, 32, 16);
        if (paramEntity.getBackgroundColor() != null) {
            titleView.setBackgroundColor(Color.parseColor(paramEntity.getBackgroundColor()));
        }
        root.addView(titleView);
        pathView = new TextView(this);
        pathView.setPadding(32, 8, 32, 8);
        root.addView(pathView);
        ListView listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        selectButton = new Button(this);
        selectButton.setOnClickListener(v -> {
            if (selected.isEmpty()) {
                Toast.makeText(this, "Please select a file", Toast.LENGTH_SHORT).show();
            } else {
                finishWith(selected);
            }
        });
        if (paramEntity.isMutilyMode()) root.addView(selectButton);
        setContentView(root);

        adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_multiple_choice, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                row.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
                row.setChecked(selected.contains(file.getAbsolutePath()));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onEntryClick(entries.get(position)));

        rootDir = Environment.getExternalStorageDirectory();
        open(rootDir);
    }

    private void onEntryClick(File file) {
        if (file.isDirectory()) {
            open(file);
        } else if (!paramEntity.isMutilyMode()) {
            ArrayList<String> one = new ArrayList<>();
            one.add(file.getAbsolutePath());
            finishWith(one);
        } else {
            if (!selected.remove(file.getAbsolutePath())) selected.add(file.getAbsolutePath());
            showSelectedCount();
            adapter.notifyDataSetChanged();
        }
    }

    private void open(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden()) entries.add(file);
            }
        }
        entries.sort((a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        showSelectedCount();
        adapter.notifyDataSetChanged();
    }

    private void showSelectedCount() {
        selectButton.setText("Select (" + selected.size() + ")");
    }

    private void finishWith(ArrayList<String> paths) {
        Intent result = new Intent();
        result.putStringArrayListExtra("paths", paths);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (currentDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
            open(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
