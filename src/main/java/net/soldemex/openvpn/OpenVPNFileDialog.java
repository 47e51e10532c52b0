/*
 * onCreate reads its options from intent extras, wires the row and Select clicks, then opens
 * START_PATH, and open_dir rebuilds the rows for each folder visited. Unless one-click select is
 * on, a plain click on a file only records it in chosen until Select is pressed. answer ends the
 * activity with the result.
 */
package net.soldemex.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user walk the folders from START_PATH and choose a file whose name ends with one of
 * FORMAT_FILTER. Answers RESULT_OK with the file's absolute path under RESULT_PATH; back answers
 * RESULT_CANCELED. SELECTION_MODE 1, the only mode, opens an existing file.
 */
public class OpenVPNFileDialog extends Activity {

    private File dir;
    /**
     * Null until a file is clicked without one-click select, and cleared again on every folder
     * change.
     */
    private File chosen;
    /**
     * Entry i is the File behind adapter row i, so open_dir must add to both lists in the same
     * order.
     */
    private List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView path_view;
    private ListView listView;
    private boolean can_select_dir;
    private boolean one_click_select;
    private String[] format_filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_dialog);
        Intent intent = getIntent();
        can_select_dir = intent.getBooleanExtra("CAN_SELECT_DIR", false);
        one_click_select = intent.getBooleanExtra("OPTION_ONE_CLICK_SELECT", false);
        format_filter = intent.getStringArrayExtra("FORMAT_FILTER");
        ((TextView) findViewById(R.id.file_dialog_prompt)).setText(intent.getStringExtra("OPTION_PROMPT"));
        path_view = findViewById(R.id.file_dialog_path);
        listView = findViewById(R.id.file_dialog_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = entries.get(position);
                if (f.isDirectory()) {
                    open_dir(f);
                } else if (one_click_select) {
                    answer(f);
                } else {
                    chosen = f;
                }
            }
        });
        findViewById(R.id.file_dialog_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A chosen file wins over the shown folder; with neither, the click is ignored and
                // the screen stays open.
                if (chosen != null) {
                    answer(chosen);
                } else if (can_select_dir) {
                    answer(dir);
                }
            }
        });
        open_dir(new File(intent.getStringExtra("START_PATH")));
    }

    private void open_dir(File d) {
        dir = d;
        // Dropping the choice keeps a file from the folder just left from being answered by a
        // later Select.
        chosen = null;
        listView.clearChoices();
        path_view.setText(d.getAbsolutePath());
        entries.clear();
        adapter.clear();
        // The root has no parent, so it gets no .. row.
        if (d.getParentFile() != null) {
            entries.add(d.getParentFile());
            adapter.add("..");
        }
        // A folder that can't be read lists nothing.
        File[] files = d.listFiles();
        if (files == null) {
            files = new File[0];
        }
        // The files are sorted by path and then walked twice, folders first and matching files
        // after. With a/, b.ovpn and c.txt under filter .ovpn, the rows are .., a/ and b.ovpn.
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                entries.add(f);
                adapter.add(f.getName() + "/");
            }
        }
        for (File f : files) {
            if (f.isFile() && matches(f.getName())) {
                entries.add(f);
                adapter.add(f.getName());
            }
        }
    }

    private boolean matches(String name) {
        for (String ext : format_filter) {
            // The suffix test is case-sensitive, so with filter .ovpn a file named SITE.OVPN is
            // not listed.
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private void answer(File f) {
        setResult(RESULT_OK, new Intent().putExtra("RESULT_PATH", f.getAbsolutePath()));
        finish();
    }
}
