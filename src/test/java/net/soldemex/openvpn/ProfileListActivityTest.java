/*
 * Drives ProfileListActivity under Robolectric, running the picker, the rename and delete service
 * and the web page from the intents the screen sends. Helpers seed imported profiles before the
 * screen is built and write pickable files in a temporary folder. They then feed the screen a
 * picker result, a context-menu choice or a dialog button press. Each test checks the rows, the
 * stored files, the saved preference or the started intents.
 */
package net.soldemex.openvpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileListActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Imported files are written before setup() so the screen's first load sees them; setup()
     * takes the activity through create, start and resume.
     */
    private ProfileListActivity start(String... imported) throws IOException {
        for (String name : imported) {
            FileUtil.writeFileAppPrivate(app, name, "remote localhost\n");
        }
        return Robolectric.buildActivity(ProfileListActivity.class).setup().get();
    }

    private static List<String> shown(ProfileListActivity screen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            names.add(((ProfileListActivity.Profile) screen.adapter.getItem(i)).get_name());
        }
        return names;
    }

    private File write(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        // Creates any folder in the name, such as sub in sub/site.ovpn.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private static void importFile(ProfileListActivity screen, File f) {
        shadowOf(screen).clickMenuItem(R.id.import_profile);
        // The picker is never run: its intent is only taken so that receiveResult matches the
        // request, and the result carries the path the way OpenVPNFileDialog answers.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_PATH", f.getAbsolutePath()));
    }

    /** Picks the context menu entry id on the row at position, as a long press on that row would. */
    private static void contextMenu(ProfileListActivity screen, int id, final int position) {
        screen.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Only the position is set; the target view is null and the id is 0.
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Idling the main looper runs whatever the button's handler posted before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runStartedService() {
        Intent sent = shadowOf(app).getNextStartedService();
        // Nothing runs started services here on its own, so the intent the screen sent is taken
        // from the queue and its command is run by hand.
        Robolectric.buildService(OpenVPNService.class, sent).create().startCommand(0, 1);
    }

    @Test
    public void listsBundledThenImportedProfilesWithoutSuffix() throws IOException {
        ProfileListActivity screen = start("imported.ovpn", "notes.txt");
        // notes.txt must not be listed, and the bundled local profile comes before the imported
        // ones.
        assertEquals(Arrays.asList("local", "imported"), shown(screen));
        assertEquals(View.VISIBLE, screen.listView.getVisibility());
        assertEquals(View.GONE, screen.no_data.getVisibility());
    }

    @Test
    public void selectButtonStoresProfileAndClosesScreen() throws IOException {
        ProfileListActivity screen = start();
        // getView builds row 0 directly, so its button can be clicked without laying out the list.
        View row = screen.adapter.getView(0, null, screen.listView);
        row.findViewById(R.id.profile_install_btn).performClick();
        assertEquals("local", PreferenceManager.getDefaultSharedPreferences(app).getString("profile", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fileDialogWalksIntoFolderAndAnswersChosenProfile() throws IOException {
        File profile = write("sub/site.ovpn", "remote localhost\n");
        write("sub/readme.txt", "");
        ProfileListActivity screen = start();
        shadowOf(screen).clickMenuItem(R.id.import_profile);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("/sdcard", picker.getStringExtra("START_PATH"));
        // The test's files live in the temporary folder, so the picker is started there instead.
        picker.putExtra("START_PATH", tmp.getRoot().getPath());
        OpenVPNFileDialog dialog = Robolectric.buildActivity(OpenVPNFileDialog.class, picker).setup().get();
        ListView list = (ListView) dialog.findViewById(R.id.file_dialog_list);
        View select = dialog.findViewById(R.id.file_dialog_select);

        // Row 0 is .. for the parent folder, so the only subfolder is row 1.
        assertEquals("sub/", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        select.performClick();
        // Clicking the folder opened it instead of choosing it, so Select had nothing to answer.
        assertFalse("a folder is no answer", dialog.isFinishing());
        // Inside sub the rows are .. and site.ovpn; readme.txt is filtered out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("site.ovpn", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        select.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(profile.getAbsolutePath(), shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH"));
    }

    @Test
    public void importSavesMergedProfileAndListsIt() throws IOException {
        write("ca.crt", "CERT\n");
        File profile = write("site.ovpn", "remote localhost 1194\nca ca.crt\n");
        ProfileListActivity screen = start();
        importFile(screen, profile);
        assertEquals(Arrays.asList("local", "site"), shown(screen));
        // The relative ca path is resolved next to site.ovpn, and the text of ca.crt, trimmed, is
        // inlined between ca tags in place of the ca line.
        assertEquals("remote localhost 1194\n<ca>\nCERT\n</ca>\n", FileUtil.readFileAppPrivate(app, "site.ovpn"));
    }

    @Test
    public void importThatFailsMergeOrEvaluationChangesNothing() throws IOException {
        ProfileListActivity screen = start();
        // The first profile merges but names no server, so evaluation fails; the second references
        // a ca file that doesn't exist, so the merge fails.
        importFile(screen, write("noremote.ovpn", "client\n"));
        importFile(screen, write("noca.ovpn", "remote localhost\nca missing.crt\n"));
        assertEquals(Arrays.asList("local"), shown(screen));
        assertArrayEquals(new String[0], app.fileList());
    }

    @Test
    public void renameThroughServiceRenamesImportedFile() throws IOException {
        ProfileListActivity screen = start("old.ovpn");
        // Context item 1 on row 1, the imported profile, opens the rename dialog, and cancelling
        // it must start no service.
        contextMenu(screen, 1, 1);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedService());

        contextMenu(screen, 1, 1);
        ((EditText) dialog().findViewById(R.id.rename_profile_name)).setText("new");
        press(DialogInterface.BUTTON_POSITIVE);
        // Runs the rename so the file is renamed before the checks.
        runStartedService();

        assertEquals(Arrays.asList("local", "new"), shown(screen));
        assertArrayEquals(new String[] {"new.ovpn"}, app.fileList());
        // A freshly built screen lists storage again, so this shows the rename reached the file
        // and not just the row.
        assertEquals(Arrays.asList("local", "new"), shown(start()));
    }

    @Test
    public void deletingEveryProfileShowsNoData() throws IOException {
        ProfileListActivity screen = start("imported.ovpn");
        // Going from the last row down keeps each position valid after the previous delete; row 1
        // is the imported profile and row 0 the bundled one.
        for (int position = 1; position >= 0; position--) {
            contextMenu(screen, 0, position);
            press(DialogInterface.BUTTON_POSITIVE);
            runStartedService();
        }
        assertArrayEquals(new String[0], app.fileList());
        assertEquals(View.GONE, screen.listView.getVisibility());
        assertEquals(View.VISIBLE, screen.no_data.getVisibility());
        // A new screen still lists local, since deleting a bundled row leaves its asset in place.
        assertEquals(Arrays.asList("local"), shown(start()));
    }

    @Test
    public void bothInstallEntriesOpenTheProfilePage() throws IOException {
        ProfileListActivity screen = start();
        String url = app.getString(R.string.url_line);
        shadowOf(screen).clickMenuItem(R.id.install_profile);
        Intent page = shadowOf(screen).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The WebView is the activity's content view, so it is the first child of
        // android.R.id.content.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        screen.install_btn.performClick();
        // The screen's install button must send the same url extra as the menu entry.
        assertEquals(url, shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
    }
}
