package moveto.sdcard.allfiles.Activities;

import static moveto.sdcard.allfiles.Activities.FileListTest.write;
import static moveto.sdcard.allfiles.Activities.TestHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import moveto.sdcard.allfiles.R;
import storage.LocalDocumentsProvider;

/** Copy and move of the selection into a folder picked on the SD card, played by a local DocumentsProvider. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProvider.class)
public class TransferTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File root;
    private File sdFolder;
    private MainActivity activity;

    @Before
    public void makeStorageAndSdCard() throws Exception {
        root = Environment.getExternalStorageDirectory();
        write(new File(root, "a.txt"), 1000);
        Files.write(new File(root, "b.bin").toPath(), "some bytes".getBytes());
        write(new File(root, "docs/x.txt"), 100);
        write(new File(root, "docs/sub/y.txt"), 200);
        LocalDocumentsProvider.rootId = "1A2B-3C4D";
        LocalDocumentsProvider.rootDir = folder.getRoot();
        sdFolder = folder.newFolder("Backup");
        ProviderInfo info = new ProviderInfo();
        info.authority = LocalDocumentsProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(LocalDocumentsProvider.class).create(info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses Copy or Move, and answers the folder picker with the SD folder; returns the dialog. */
    private Dialog transferTo(int button, String documentId) {
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(LocalDocumentsProvider.AUTHORITY, documentId)));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void transferAll(int button) throws Exception {
        activity.selectAllToggle.performClick();
        Dialog dialog = transferTo(button, "1A2B-3C4D:Backup");
        View done = dialog.findViewById(R.id.done);
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        done.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(), MainActivity.selectedPaths);
        assertFalse(activity.selectAllToggle.isChecked());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copiesFilesAndFolderTreesAndKeepsTheSources() throws Exception {
        transferAll(R.id.copy);
        assertArrayEquals(Files.readAllBytes(new File(root, "b.bin").toPath()), Files.readAllBytes(new File(sdFolder, "b.bin").toPath()));
        assertEquals(1000, new File(sdFolder, "a.txt").length());
        assertEquals(100, new File(sdFolder, "docs/x.txt").length());
        assertEquals(200, new File(sdFolder, "docs/sub/y.txt").length());
        assertTrue(new File(root, "a.txt").exists());
        assertTrue(new File(root, "docs/sub/y.txt").exists());
    }

    @Test
    public void moveDeletesEachSourceFileOnceCopied() throws Exception {
        transferAll(R.id.move);
        assertEquals(1000, new File(sdFolder, "a.txt").length());
        assertEquals(200, new File(sdFolder, "docs/sub/y.txt").length());
        assertFalse(new File(root, "a.txt").exists());
        assertFalse(new File(root, "b.bin").exists());
        assertFalse(new File(root, "docs/sub/y.txt").exists());
    }

    @Test
    public void stopClosesTheDialogDropsThePartialCopyAndKeepsTheSource() throws Exception {
        File big = new File(root, "big.bin");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(256L << 20);
        }
        activity.loadDirectory(root.getPath(), true);
        MainActivity.selectedPaths.add(big.getPath());
        Dialog dialog = transferTo(R.id.move, "1A2B-3C4D:Backup");
        dialog.findViewById(R.id.stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        waitFor(() -> sdFolder.list().length == 0);
        Thread.sleep(300);
        assertEquals(0, sdFolder.list().length);
        assertTrue(big.exists());
    }

    @Test
    public void aFileThatCannotBeCopiedIsReportedWhenTheTransferEnds() throws Exception {
        // selected, then removed by another app before the copy
        File gone = new File(root, "gone.txt");
        write(gone, 10);
        MainActivity.selectedPaths.add(gone.getPath());
        gone.delete();
        Dialog dialog = transferTo(R.id.copy, "1A2B-3C4D:Backup");
        waitFor(() -> dialog.findViewById(R.id.done).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.transfer_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFolderIsNotCopiedIntoItselfOnPrimaryStorage() throws Exception {
        LocalDocumentsProvider.rootId = "primary";
        LocalDocumentsProvider.rootDir = root;
        MainActivity.selectedPaths.add(new File(root, "docs").getPath());
        Dialog dialog = transferTo(R.id.copy, "primary:docs");
        waitFor(() -> dialog.findViewById(R.id.done).getVisibility() == View.VISIBLE);
        String[] names = new File(root, "docs").list();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"sub", "x.txt"}, names);
    }
}
