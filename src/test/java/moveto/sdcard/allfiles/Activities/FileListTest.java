/*
 * Drives the real MainActivity under Robolectric over a small tree made in external storage before
 * each test: three files in the root and a docs folder with two. Helpers read the rows the
 * RecyclerView has laid out, pick long-press menu entries from the popup and press dialog buttons,
 * idling the main looper after each action so posted work has run. The tests cover browsing and
 * back, the empty folder text, the permission path, selection by tap, tick and select all,
 * renaming and deleting.
 */
package moveto.sdcard.allfiles.Activities;

import static moveto.sdcard.allfiles.Activities.TestHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import moveto.sdcard.allfiles.R;

/** The file list: browse, select, select all, rename and delete, on a storage folder made here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FileListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File root;
    private MainActivity activity;

    @Before
    public void makeStorage() throws Exception {
        // Sizes are chosen so totals are easy to trace: docs holds 100 + 200 = 300 bytes.
        root = Environment.getExternalStorageDirectory();
        write(new File(root, "a.txt"), 1000);
        write(new File(root, "b.bin"), 3000);
        write(new File(root, ".hidden"), 10);
        write(new File(root, "docs/x.txt"), 100);
        write(new File(root, "docs/y.txt"), 200);
        // Granted before the activity is built so onCreate lists the root at once instead of
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        // Writes size zero bytes, enough for length() and the size column to match.
        Files.write(file.toPath(), new byte[size]);
    }

    private List<String> names() {
        // Idling first lets pending layout run so the children reflect the latest adapter.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.file_list);
        // Only attached children are read; the h1000dp qualifier gives the screen room for every
        // row.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.getname)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        RecyclerView list = activity.findViewById(R.id.file_list);
        // Child index equals position in names(), which walks the same children in order.
        return list.getChildAt(names().indexOf(name));
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String size(long bytes) {
        return Formatter.formatShortFileSize(activity, bytes);
    }

    private void longPressAndChoose(String name, int title) {
        assertTrue("the long press is consumed", row(name).performLongClick());
        // The long press shows a popup whose ListView holds the menu; the entry whose title equals
        // the given string is clicked.
        ListView menu = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().equals(activity.getString(title))) {
                menu.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browsesFoldersAndGoesBack() {
        // Sorted by path, so the hidden file comes first.
        assertEquals(List.of(".hidden", "a.txt", "b.bin", "docs"), names());
        assertEquals(size(3000), text(row("b.bin"), R.id.size));
        // A folder shows the total of the files below it, 100 + 200, and their count, while a file
        // row leaves the count empty.
        assertEquals(size(300), text(row("docs"), R.id.size));
        assertEquals("2 files", text(row("docs"), R.id.file));
        assertEquals("", text(row("a.txt"), R.id.file));
        int grey = ContextCompat.getColor(activity, R.color.grey);
        // The hidden file's name is grey and a plain file's is not.
        assertEquals(grey, ((TextView) row(".hidden").findViewById(R.id.getname)).getCurrentTextColor());
        assertTrue(grey != ((TextView) row("a.txt").findViewById(R.id.getname)).getCurrentTextColor());

        row("docs").performClick();
        assertEquals(List.of("x.txt", "y.txt"), names());
        activity.onBackPressed();
        assertEquals(List.of(".hidden", "a.txt", "b.bin", "docs"), names());
        // Back from docs returns to the root; only a second back, at the root, finishes.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFolderShowsItsText() {
        new File(root, "empty").mkdir();
        // false keeps the selection; the empty folder hides the list and shows the text.
        activity.loadDirectory(new File(root, "empty").getPath(), false);
        activity.showFileList();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_folder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.file_list).getVisibility());
    }

    @Test
    public void storageIsListedOnceThePermissionIsGranted() {
        // Denied, so onCreate only requests and lists nothing until the result comes back.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of(), names());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1 and grant result 0 (PERMISSION_GRANTED) match what MainActivity checks.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(List.of(".hidden", "a.txt", "b.bin", "docs"), names());
    }

    @Test
    public void selectsByTapTickAndSelectAll() {
        row("a.txt").performClick();
        // A tapped file is selected and its name turns red.
        assertEquals(Color.RED, ((TextView) row("a.txt").findViewById(R.id.getname)).getCurrentTextColor());
        ((CheckBox) row("b.bin").findViewById(R.id.checkbox)).setChecked(true);
        // After the tick on b.bin both files are selected, listed in the order they were picked.
        assertEquals(List.of(new File(root, "a.txt").getPath(), new File(root, "b.bin").getPath()), MainActivity.selectedPaths);
        // 1000 + 3000 = 4000.
        assertEquals(size(4000), activity.selectedSizeText.getText().toString());
        row("a.txt").performClick();
        // A second tap clears a.txt: 4000 - 1000 = 3000.
        assertEquals(size(3000), activity.selectedSizeText.getText().toString());

        // a tapped folder opens instead, and what was selected elsewhere stays selected
        row("docs").performClick();
        row("x.txt").performClick();
        activity.onBackPressed();
        // x.txt adds 100 bytes in docs, so back at the root the total is 3000 + 100 = 3100.
        assertEquals(size(3100), activity.selectedSizeText.getText().toString());
        assertTrue(((CheckBox) row("b.bin").findViewById(R.id.checkbox)).isChecked());

        activity.selectAllToggle.performClick();
        // Select all adds the three root rows not yet selected to b.bin and x.txt, making five
        // paths; docs counts its full 300 while x.txt's 100 stays in the total.
        assertEquals(5, MainActivity.selectedPaths.size());
        assertEquals(size(1000 + 3000 + 10 + 300 + 100), activity.selectedSizeText.getText().toString());
        assertTrue(((CheckBox) row("a.txt").findViewById(R.id.checkbox)).isChecked());
        activity.selectAllToggle.performClick();
        // Clearing touches only the root's rows, so x.txt from docs stays selected with its 100
        // bytes.
        assertEquals(List.of(new File(root, "docs/x.txt").getPath()), MainActivity.selectedPaths);
        assertEquals(size(100), activity.selectedSizeText.getText().toString());
        assertFalse(((CheckBox) row("docs").findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void renamesAndRefusesAnEmptyName() {
        longPressAndChoose("a.txt", R.string.change);
        EditText name = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        // The rename dialog starts with the current name.
        assertEquals("a.txt", name.getText().toString());
        name.setText("  ");
        answer(DialogInterface.BUTTON_POSITIVE);
        // A name of only spaces is refused with a toast and the file stays.
        assertEquals(activity.getString(R.string.toast_3), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "a.txt").exists());

        longPressAndChoose("a.txt", R.string.change);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("notes.txt");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(root, "a.txt").exists());
        assertEquals(1000, new File(root, "notes.txt").length());
        // The reload puts the renamed file in its sorted place.
        assertEquals(List.of(".hidden", "b.bin", "docs", "notes.txt"), names());
    }

    @Test
    public void deletesAfterAskingOrAtOnceWhenTheQuestionIsOff() {
        // b.bin is selected first so the delete can be seen to clear the selection and its size.
        row("b.bin").performClick();
        longPressAndChoose("b.bin", R.string.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(root, "b.bin").exists());
        assertEquals(List.of(".hidden", "a.txt", "docs"), names());
        assertEquals(List.of(), MainActivity.selectedPaths);
        assertEquals(size(0), activity.selectedSizeText.getText().toString());

        longPressAndChoose("docs", R.string.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        // A folder with files in it is deleted as a whole.
        assertFalse(new File(root, "docs").exists());

        // commit writes at once, so the setting is in place before the next long press; with it
        // false the delete runs without a question.
        app.getSharedPreferences(activity.getString(R.string.pref_appname), Context.MODE_PRIVATE).edit()
                .putBoolean(activity.getString(R.string.pref_dd), false).commit();
        longPressAndChoose("a.txt", R.string.delete);
        assertFalse(new File(root, "a.txt").exists());
        assertEquals(List.of(".hidden"), names());
    }
}
