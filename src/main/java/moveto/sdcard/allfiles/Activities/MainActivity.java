/*
 * Lists one folder of external storage at a time and keeps a selection that spans folders.
 * onCreate binds the views and, once the storage permission is granted, calls loadDirectory for
 * storageRoot; loadDirectory rebuilds the FileItem list and a fresh FileAdapter, and showFileList
 * must follow it to swap the list and the empty text. The selection lives in the static
 * selectedPaths with its byte total in selectedSize, and the two change together. Copy and move
 * record isCopy and open the system folder picker; onActivityResult stores the picked tree in
 * treeInfo before showing TransferDialog, and onDismiss then reloads the folder with the selection
 * cleared.
 */
package moveto.sdcard.allfiles.Activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FileAdapter;
import app.filedialog.RenameDialog;
import app.filedialog.TransferDialog;
import app.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import moveto.sdcard.allfiles.R;

/**
 * The file list: browses phone storage from its root, keeps the selection, and copies or moves
 * it into a folder picked with the system folder picker.
 */
public class MainActivity extends AppCompatActivity implements RenameDialog.RenameListener, DialogInterface.OnDismissListener {

    /**
     * Request codes that tell the permission result apart from the folder picker result.
     */
    private static final int REQUEST_STORAGE = 1;
    private static final int REQUEST_FOLDER = 2;

    /**
     * Set in onCreate before any load; back navigation never climbs above it.
     */
    public static String storageRoot;
    /**
     * Static, so paths picked in other folders stay selected while browsing; selectedSize is kept
     * as the sum of the sizes of these items.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    /** The folder that RenameDialog renamed in, reloaded by onRenamed. */
    public static String lastPath;
    /** The picked target folder and whether the sources stay, read by TransferDialog. */
    public static DocumentFile treeInfo;
    public static boolean isCopy;

    public long selectedSize;
    public TextView selectedSizeText;
    public CompoundButton selectAllToggle;

    private String currentPath;
    private ArrayList<FileItem> items = new ArrayList<>();
    private RecyclerView fileList;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

        // The views are found before any load because loadDirectory writes to selectAllToggle,
        // selectedSizeText and fileList.
        selectedSizeText = findViewById(R.id.selected_size);
        selectAllToggle = findViewById(R.id.select_all);
        emptyText = findViewById(R.id.empty_folder);
        fileList = findViewById(R.id.file_list);
        fileList.setLayoutManager(new LinearLayoutManager(this));

        // A click is a tick by hand; FileAdapter's setChecked(false) on an empty selection is not.
        selectAllToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CompoundButton toggles itself before its click listener runs, so isChecked is
                // already the new state.
                selectAll(selectAllToggle.isChecked());
            }
        });

        View.OnClickListener transfer = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both buttons; the choice is kept in a static field because
                // the picker's answer arrives later in onActivityResult.
                isCopy = view.getId() == R.id.copy;
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_FOLDER);
            }
        };
        findViewById(R.id.copy).setOnClickListener(transfer);
        findViewById(R.id.move).setOnClickListener(transfer);

        // Before API 23 the permission comes with the install, so the list loads at once; if the
        // request is denied nothing is loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            loadDirectory(storageRoot, true);
            showFileList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled, hence the length check.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadDirectory(storageRoot, true);
            showFileList();
        }
    }

    /**
     * Lists the folder at path in name order, each item selected when its path is; with
     * clearSelection the selection is emptied first.
     */
    public void loadDirectory(String path, boolean clearSelection) {
        if (clearSelection) {
            selectedPaths.clear();
            selectedSize = 0;
            // setChecked does not fire the click listener, so this does not run selectAll.
            selectAllToggle.setChecked(false);
            selectedSizeText.setText(Formatter.formatShortFileSize(this, selectedSize));
        }
        currentPath = path;
        items = new ArrayList<>();
        // Null when path is not a readable folder; items then stays empty and showFileList shows
        // the empty text.
        File[] files = new File(path).listFiles();
        if (files != null) {
            // File order compares path strings, so ".hidden" sorts before "a.txt" and "docs" after
            // "b.bin".
            Arrays.sort(files);
            for (File file : files) {
                items.add(new FileItem(file, selectedPaths.contains(file.getPath())));
            }
        }
        fileList.setAdapter(new FileAdapter(this, items));
    }

    public void showFileList() {
        fileList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Selects or clears every row of the current folder, touching only rows that change. */
    private void selectAll(boolean select) {
        for (FileItem item : items) {
            // Skipping rows already in the wanted state keeps the total right: an already selected
            // 3000-byte b.bin is not counted twice.
            if (item.isSelected() != select) {
                item.setSelected(select);
                if (select) {
                    selectedPaths.add(item.getPath());
                    selectedSize += item.getSize();
                } else {
                    selectedPaths.remove(item.getPath());
                    selectedSize -= item.getSize();
                }
            }
        }
        selectedSizeText.setText(Formatter.formatShortFileSize(this, selectedSize));
        fileList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onRenamed() {
        loadDirectory(lastPath, false);
        showFileList();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        loadDirectory(currentPath, true);
        showFileList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOLDER && resultCode == RESULT_OK) {
            // RESULT_OK means data carries the picked tree URI; treeInfo is set before the dialog
            // shows so that it can read it.
            treeInfo = DocumentFile.fromTreeUri(this, data.getData());
            new TransferDialog().show(getSupportFragmentManager(), "transfer");
        }
    }

    @Override
    public void onBackPressed() {
        // Climbs one level only while below storageRoot: from root/docs back lists root, and at
        // root itself the default handling finishes the activity.
        if (currentPath != null && !currentPath.equals(storageRoot) && currentPath.startsWith(storageRoot)) {
            loadDirectory(new File(currentPath).getParent(), false);
            showFileList();
        } else {
            super.onBackPressed();
        }
    }
}
