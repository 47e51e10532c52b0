/*
 * Lists the OpenVPN profiles found by ProfileUtil and lets the user pick, rename, delete or import
 * one. onCreate wires the views, loads profileList, then wraps that same list in AppListAdapter,
 * so later edits to profileList followed by notifyDataSetChanged show up in the ListView. Picking
 * a row stores its name in preferences under "profile" and closes the screen. Rename and delete
 * change profileList in place and send the file change to OpenVPNService as intents. Import goes
 * through OpenVPNFileDialog and onActivityResult, then rebuilds the list from storage.
 */
package net.soldemex.openvpn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.openvpn.openvpn.ClientAPI_Config;
import net.openvpn.openvpn.ClientAPI_MergeConfig;
import net.openvpn.openvpn.ClientAPI_OpenVPNClient;

public class ProfileListActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    AppListAdapter adapter;
    ListView listView;
    LinearLayout no_data;
    Button install_btn;
    /**
     * Backing list shared with the adapter; ArrayAdapter keeps this reference, so it must be
     * mutated in place, never reassigned.
     */
    private List<Profile> profileList = new ArrayList<>();
    private PrefUtil prefs;
    String TAG = "线路选择";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = new PrefUtil(PreferenceManager.getDefaultSharedPreferences(this));
        // initView must run first because initData toggles listView and no_data visibility.
        initView();
        initData();
        // Created after initData so the adapter starts with the loaded profiles; the callback
        // receives the row button, whose tag getView set to that row's Profile.
        adapter = new AppListAdapter(ProfileListActivity.this, R.layout.profile_list_item, profileList, new Callback() {
            @Override
            public void list_onclick(View view) {
                Profile p=(Profile)view.getTag();
                // The chosen profile is remembered only by name, under the "profile" preference
                // key.
                prefs.set_string("profile", p.get_name());
                finish();
            }
        });
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
    }

    /**
     * Appends to profileList rather than replacing it, so a caller that reloads must clear the
     * list first, as the import path does.
     */
    public void initData() {

        ArrayList<String> profiles = (new ProfileUtil(this)).get_profile_list();
        for (int i = 0; i < profiles.size(); i++) {
            Profile p = new Profile(profiles.get(i));
            profileList.add(p);
        }

        // The empty-state view and the list are mutually exclusive. Delete doesn't call this, and
        // shows no_data itself when it removes the last profile.
        if(profileList.size()==0){
            listView.setVisibility(View.GONE);
            no_data.setVisibility(View.VISIBLE);
        }else{
            no_data.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);

        return true;
    }


    /**
     * Each handled case still falls through to super, and the method returns whatever super
     * returns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.install_profile:
                Intent intent = new Intent(ProfileListActivity.this, WebViewActivity.class);
                intent.putExtra("url", getString(R.string.url_line));
                startActivity(intent);
                break;
            case R.id.import_profile:
                // Request code 0 is the one onActivityResult treats as a profile import.
                raise_file_selection_dialog(0, R.string.select_profile);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The empty-state install button opens the same web page as the install_profile menu item.
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.profile_list_view);
        no_data=(LinearLayout)findViewById(R.id.no_data);
        install_btn=(Button)findViewById(R.id.profile_install_btn);
        install_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileListActivity.this, WebViewActivity.class);
                intent.putExtra("url", getString(R.string.url_line));
                startActivity(intent);
            }
        });
    }


    /**
     * action becomes the request code for the result; the extras ask the file dialog to start at
     * /sdcard, allow files only and show only .ovpn names.
     */
    private void raise_file_selection_dialog(int action, int id) {
        Intent intent = new Intent(ProfileListActivity.this, OpenVPNFileDialog.class)
                .putExtra("START_PATH", "/sdcard")
                .putExtra("CAN_SELECT_DIR", false)
                .putExtra(
                        "SELECTION_MODE",
                        1)
                .putExtra("OPTION_ONE_CLICK_SELECT", false)
                .putExtra("FORMAT_FILTER", new String[]{".ovpn"})
                .putExtra("OPTION_PROMPT", resString(id));
        startActivityForResult(intent, action);

    }


    private String resString(int id) {
        return getResources().getString(id);
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu contextMenu,
            View view,
            ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle("请选择：");
        // Item ids 0, 1 and 2 are what onContextItemSelected switches on; id 2 (cancel) has no
        // case and only reaches super.
        contextMenu.add(0, 0, 0, R.string.profile_context_menu_delete);
        contextMenu.add(0, 1, 0, R.string.profile_context_menu_rename);
        contextMenu.add(0, 2, 0, R.string.profile_context_cancel);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The position is the index into profileList, since the adapter shows that list in order.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem
                .getMenuInfo();

        switch (menuItem.getItemId()) {
            case 0:
                submitDeleteProfileIntentWithConfirm(menuInfo.position);
                break;
            case 1:
                launch_rename_profile_dialog(menuInfo.position);
                break;

        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * The position is captured when the dialog opens and used again when it is confirmed.
     */
    private void launch_rename_profile_dialog(final int position) {
        final String orig_prof_name = profileList.get(position).get_name();

        LayoutInflater li = getLayoutInflater();
        View v = li.inflate(R.layout.rename_profile_dialog, null);
        final EditText name_field = v.findViewById(R.id.rename_profile_name);

        name_field.setText(orig_prof_name);
        name_field.selectAll();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                    default:
                        return;
                }
                // The service is given the old name so it can find the stored profile; the local
                // list is then renamed in place instead of being reloaded.
                submitRenameProfileIntent(orig_prof_name, name_field.getText().toString());
                // Writes the private field directly, which the outer class can do for its inner
                // Profile class.
                profileList.get(position).name=name_field.getText().toString();
                adapter.notifyDataSetChanged();
            }
        };

        (new AlertDialog.Builder(this)).setTitle(R.string.rename_profile_title)
                .setView(v)
                .setPositiveButton(R.string.rename_profile_yes, listener)
                .setNegativeButton(R.string.rename_profile_cancel, listener)
                .show();
    }

    /**
     * The rename itself happens in OpenVPNService; this only sends the old and new names as
     * extras.
     */
    private void submitRenameProfileIntent(String origname, String newname) {
        Intent conn = new Intent(this, OpenVPNService.class)
                .setAction("net.soldemex.openvpn.RENAME_PROFILE")
                .putExtra("net.soldemex.openvpn.PROFILE", origname)
                .putExtra("net.soldemex.openvpn.NEW_PROFILE", newname);
        startService(conn);
    }

    private void submitDeleteProfileIntent(String profname) {
        startService(
                (new Intent(this, OpenVPNService.class))
                        .setAction("net.soldemex.openvpn.DELETE_PROFILE")
                        .putExtra("net.soldemex.openvpn.PROFILE", profname));
    }

    /**
     * The dialog message shows the profile name so the user sees what will be deleted before
     * confirming.
     */
    private void submitDeleteProfileIntentWithConfirm(final int pos) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                    default:
                        return;
                }
                // The name is read before remove, because after removal pos refers to a different
                // row or is out of range.
                ProfileListActivity.this.submitDeleteProfileIntent(profileList.get(pos).get_name());
                profileList.remove(pos);
                adapter.notifyDataSetChanged();
                // Only this branch switches to the empty state; a non-empty list keeps its current
                // visibility.
                if (profileList.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                }
            }
        };

        (new AlertDialog.Builder(this)).setTitle(R.string.delete_profile_confirm_title)
                .setMessage(profileList.get(pos).get_name())
                .setPositiveButton(R.string.delete_profile_confirm_yes, listener)
                .setNegativeButton(R.string.delete_profile_confirm_cancel, listener)
                .show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerForContextMenu in onCreate.
        unregisterForContextMenu(listView);
    }


    /**
     * Imports a .ovpn file by path: the OpenVPN client library merges it, the merged content is
     * checked, and the result is saved to app-private storage under the merged basename. Any
     * failure returns without changing the list.
     */
    protected void submitImportProfileViaPathIntent(String filename) {
        String profname = "";
        String profcontent = "";
        ClientAPI_MergeConfig mc = ClientAPI_OpenVPNClient.merge_config_static(filename, true);
        // The library status is prefixed with "PROFILE_" before comparing, so success is the
        // string PROFILE_MERGE_SUCCESS.
        String status = "PROFILE_" + mc.getStatus();
        if (status.equals("PROFILE_MERGE_SUCCESS")) {
            profcontent = mc.getProfileContent();
            profname = mc.getBasename();
            ClientAPI_Config config = new ClientAPI_Config();
            config.setContent(profcontent);
            // The merged text is evaluated as a client config, and a config that reports an error
            // is not saved.
            if (ClientAPI_OpenVPNClient.eval_config_static(config).getError()) {
                return;
            }
        } else {
            return;
        }

        try {
            FileUtil.writeFileAppPrivate(this, profname, profcontent);
            // Clears before initData because initData only appends; without it every profile would
            // be listed twice.
            profileList.clear();
            initData();
            adapter.notifyDataSetChanged();
        } catch (IOException e) {
            return;
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        Log.d(TAG, String.format("CLI: onActivityResult request=%d result=%d", request, result));
        switch (request) {
            case 0:
                if (result == RESULT_OK) {
                    // RESULT_PATH is the file the user picked in OpenVPNFileDialog.
                    String path = data.getStringExtra("RESULT_PATH");
                    Log.d(TAG, String.format("CLI: IMPORT_PROFILE: %s", path));
                    submitImportProfileViaPathIntent(path);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * Counts ten one-second steps, publishing progress 10, 20 … 100, and checks for cancellation
     * after each step. An interrupted sleep is logged and the loop continues with the next step.
     */
    private class MyTask extends AsyncTask<Void, Integer, String> {
        private static final String TAG = "MyTask";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute");
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d(TAG, "doInBackground");
            synchronized (this) {
                // 进行一些耗时操作
                for (int i = 1; i <= 10; i++) {
                    try {
                        Thread.sleep(1000);
                        publishProgress(i * 10);
                        // 判断当前Task是否被取消
                        if (this.isCancelled()) {
                            return "Task cancelled";
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return "Task executed";
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            super.onProgressUpdate(progresses);
            Log.d(TAG, "onProgressUpdate");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(TAG, result);
            Log.d(TAG, "onPostExecute");
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            Log.d(TAG, s);
            Log.d(TAG, "onCancelled");
        }
    }

    /**
     * Each row binds a Profile name and tags the row's button with that Profile, so clicks can be
     * routed to the Callback.
     */
    public class AppListAdapter extends ArrayAdapter implements View.OnClickListener {

        private Callback mCallback;
        private int resId;

        public AppListAdapter(Context context, int resource, List<Profile> list, Callback callback) {
            super(context, resource, list);
            resId = resource;
            mCallback = callback;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Profile profile = (Profile) getItem(position);
            View view;
            ViewHolder viewHolder;
            // Recycled views reuse their ViewHolder from the tag instead of looking up child views
            // again.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resId, parent, false);
                viewHolder = new ViewHolder();   // 调用ViewHolder的构造函数
                viewHolder.profilename = view.findViewById(R.id.profile_name);
                viewHolder.selectBtn = view.findViewById(R.id.profile_install_btn);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();   // 重新获取ViewHolder
            }
            viewHolder.profilename.setText(profile.get_name());
            // The tag is reset on every bind, so a recycled button always carries the Profile now
            // shown in its row.
            viewHolder.selectBtn.setTag(profile);
            viewHolder.selectBtn.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            // Only clicks from the row's button are passed on to the callback.
            if(v.getId()==R.id.profile_install_btn){

                mCallback.list_onclick(v);
            }
        }

        public class ViewHolder {
            TextView profilename;
            Button selectBtn;
        }
    }

    class Profile {
        private String name;

        Profile(String name) {
            this.name = name;
        }

        String get_name() {
            return this.name;
        }
    }

    public interface Callback {
        void list_onclick(View view);
    }

}
