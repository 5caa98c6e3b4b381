/*
 * Binds a list of FileItem entries to card rows in a RecyclerView and keeps a selection in step
 * with MainActivity's shared selectedPaths list, selectedSize field and selectedSizeText. Tapping
 * a directory row asks MainActivity to load that directory and show the list. Tapping a file row
 * toggles its checkbox: the checkbox listener set in onBindViewHolder adjusts the running size,
 * and the click handler adds or removes the path and repaints the text. A long press opens a popup
 * offering rename for files and delete, with a confirmation dialog unless a stored preference
 * turns it off. Deletion removes the entry from disk recursively, drops it from the selection and
 * the adapter's list, then notifies the RecyclerView.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filedialog.RenameDialog;

import app.model.FileItem;

import java.io.File;
import java.util.ArrayList;

import moveto.sdcard.allfiles.Activities.MainActivity;
import moveto.sdcard.allfiles.R;

/**
 * Holds the caller's list by reference, so removals made here change that list too. The activity
 * is cast to MainActivity wherever navigation or selection state is touched, and to
 * FragmentActivity for the rename dialog, so it must be both.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
    private ArrayList<FileItem> items;
    private Activity activity;
    /**
     * Default text colors of the row layout, used to restore an unselected row whose name does not
     * start with a dot after it was painted red or grey. Each new holder overwrites them with
     * values read from the same layout.
     */
    private ColorStateList nameColors;
    private ColorStateList sizeColors;

    /**
     * One holder per row view; it listens for taps and long presses on the whole card rather than
     * on its child views.
     */
    class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView nameText;
        private TextView sizeText;
        private TextView countText;
        private CardView cardView;
        private CheckBox checkBox;
        private ImageView iconView;


        FileViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.getname);
            sizeText = itemView.findViewById(R.id.size);
            countText = itemView.findViewById(R.id.file);
            cardView = itemView.findViewById(R.id.card_view);
            checkBox = itemView.findViewById(R.id.checkbox);
            iconView = itemView.findViewById(R.id.imagedir);

            // Read at construction, before any bind or click changes the colors, so these are
            // still the layout's own colors.
            nameColors = nameText.getTextColors();
            sizeColors = sizeText.getTextColors();

            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current index in items, which can differ from the
            // position it was bound at once earlier rows have been removed.
            FileItem item = items.get(getAdapterPosition());
            // Only the card has these listeners, so card_view is the only case that can arrive.
            switch (view.getId()) {
                case R.id.card_view:
                    if (item.isDirectory()) {
                        ((MainActivity) activity).loadDirectory(item.getPath(), false);
                        ((MainActivity) activity).showFileList();
                    } else {
                        File file = new File(item.getPath());
                        // A path that is no longer an existing regular file, for example one
                        // deleted since the list was built, is ignored and its selection is left
                        // unchanged.
                        if (!file.isFile())
                            break;
                        // These views are looked up inside the tapped card, so they are the same
                        // views the holder already holds.
                        TextView getname = view.findViewById(R.id.getname);
                        TextView getsize = view.findViewById(R.id.size);
                        CheckBox checkBox = view.findViewById(R.id.checkbox);
                        if (item.isSelected()) {
                            item.setSelected(false);
                            checkBox.setChecked(item.isSelected());
                            // A name starting with a dot goes back to grey, not the default
                            // colors: ".nomedia" has index 0 and turns grey, while "a.txt" has
                            // index 1 and gets the layout colors.
                            if (
                                item.getName().indexOf(".") == 0
                            ) {
                                getname.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                                getsize.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                            } else {
                                getname.setTextColor(nameColors);
                                getsize.setTextColor(sizeColors);
                            }
                            // setChecked above fired the row's checkbox listener, which already
                            // took the item's size off selectedSize; the path goes if still there.
                            if (MainActivity.selectedPaths.contains(item.getPath()))
                                MainActivity.selectedPaths.remove(item.getPath());

                            ((MainActivity) activity).selectedSizeText.setText(
                                    Formatter.formatShortFileSize(
                                            activity, ((MainActivity) activity).selectedSize
                                    )
                            );

                            // When the last selected path is gone, the select-all toggle is
                            // cleared so it never shows checked with nothing selected.
                            if (MainActivity.selectedPaths.size() == 0) {
                                ((MainActivity) activity).selectAllToggle.setChecked(false);
                            }
                        } else {
                            item.setSelected(true);
                            checkBox.setChecked(item.isSelected());
                            // Red marks a selected row; onBindViewHolder repaints the same red
                            // from item.isSelected() when the row is recycled.
                            getname.setTextColor(Color.RED);
                            getsize.setTextColor(Color.RED);

                            // The contains check keeps selectedPaths free of duplicates; the
                            // checkbox listener fired by setChecked above already added the size.
                            if (!MainActivity.selectedPaths.contains(item.getPath()))
                                MainActivity.selectedPaths.add(item.getPath());

                            ((MainActivity) activity).selectedSizeText.setText(
                                    Formatter.formatShortFileSize(
                                            activity, ((MainActivity) activity).selectedSize
                                    )
                            );
                        }
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            FileItem item = items.get(getAdapterPosition());
            switch (view.getId()) {
                case R.id.card_view:
                    // The popup is anchored to this row's card so it opens next to the pressed
                    // entry.
                    PopupMenu popupMenu = new PopupMenu(activity, cardView);

                    popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
                    // Rename is hidden for directories, judged by the file on disk rather than by
                    // the item's stored directory flag.
                    if (new File(item.getPath()).isDirectory()) {
                        popupMenu.getMenu().findItem(R.id.menu_rename).setVisible(false);
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item1) {
                            // item1 is the chosen menu entry; item still refers to the row's
                            // FileItem captured when the long press happened.
                            if (item1.getItemId() == R.id.menu_rename) {
                                File file = new File(item.getPath());
                                if (file.isFile()) {
                                    FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
                                    DialogFragment dialog = RenameDialog.newInstance(item.getPath());
                                    // Not cancelable, so the rename dialog closes only through its
                                    // own buttons.
                                    dialog.setCancelable(false);
                                    dialog.show(manager, "fragment_alert");
                                }

                            } else if (item1.getItemId() == R.id.menu_delete) {
                                File file = new File(item.getPath());

                                if (file.exists()) {
                                    // The preference file is named by pref_appname and the key by
                                    // pref_dd; a missing key defaults to true, so confirmation is
                                    // shown until the setting is turned off.
                                    SharedPreferences preferences = activity.getSharedPreferences(
                                            activity.getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE
                                    );
                                    boolean showDialog = preferences.getBoolean(
                                            activity.getResources().getString(R.string.pref_dd),
                                            true
                                    );
                                    if (showDialog) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                activity
                                        );
                                        Spanned message = null;
                                        // From API 24 the two-argument fromHtml with legacy mode
                                        // is used; older versions take the one-argument form. Both
                                        // branches build the same markup.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            // The message names the entry kind, then the file name
                                            // and its formatted size in bold; for a directory it
                                            // also appends its file count in bold, for example a
                                            // count of 12 followed by the files resource word.
                                            message = Html.fromHtml(
                                                    activity.getResources().getString(R.string.dialog_dc_1) + (item.isDirectory() ? (" " + activity.getResources().getString(R.string.image_dirfile)) : (" " + activity.getResources().getString(R.string.file))) + " " + activity.getResources().getString(R.string.dialog_dc_2) + " : <b>" + file.getName() + "</b> " + activity.getResources().getString(R.string.dialog_dc_3) + " : <b>" + Formatter.formatShortFileSize(activity, item.getSize()) + (item.isDirectory() ? ("</b> " + activity.getResources().getString(R.string.dialog_dc_4) + " <b>" + String.valueOf(item.getFileCount()) + " " + activity.getResources().getString(R.string.files) + "</b>") : "</b>"),
                                                    Html.FROM_HTML_MODE_LEGACY
                                            );
                                        } else {
                                            message = Html.fromHtml(
                                                    activity.getResources().getString(R.string.dialog_dc_1) + (item.isDirectory() ? (" " + activity.getResources().getString(R.string.image_dirfile)) : (" " + activity.getResources().getString(R.string.file))) + " " + activity.getResources().getString(R.string.dialog_dc_2) + " : <b>" + file.getName() + "</b> " + activity.getResources().getString(R.string.dialog_dc_3) + " : <b>" + Formatter.formatShortFileSize(activity, item.getSize()) + (item.isDirectory() ? ("</b> " + activity.getResources().getString(R.string.dialog_dc_4) + " <b>" + String.valueOf(item.getFileCount()) + " " + activity.getResources().getString(R.string.files) + "</b>") : "</b>")
                                            );
                                        }
                                        builder.setMessage(
                                                message
                                        ).setPositiveButton(
                                                R.string.agree, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialogInterface,
                                                            int i
                                                    ) {
                                                        // Runs only after the user confirms; the steps match
                                                        // the no-confirmation branch below.
                                                        try {
                                                            deleteRecursively(
                                                                    new File(item.getPath())
                                                            );            //Actually delete the selected file
                                                            // A path that could not be deleted stays listed.
                                                            if (file.exists())
                                                                return;
                                                            // selectedSize counts only selected entries, so the
                                                            // size is subtracted only when the path was in the
                                                            // selection.
                                                            if (MainActivity.selectedPaths.contains(item.getPath())) {
                                                                MainActivity.selectedPaths.remove(item.getPath());
                                                                ((MainActivity) activity).selectedSize -= (item.getSize());
                                                                ((MainActivity) activity).selectedSizeText.setText(
                                                                        Formatter.formatShortFileSize(
                                                                                activity, ((MainActivity) activity).selectedSize
                                                                        )
                                                                );
                                                            }
                                                            // The list entry is removed before notifying, and
                                                            // the range change rebinds the following rows so
                                                            // their positions refresh. The position is read once,
                                                            // as the holder has none once its removal is notified.
                                                            int position = getAdapterPosition();
                                                            items.remove(position);
                                                            notifyItemRemoved(position);
                                                            notifyItemRangeChanged(position, items.size());
                                                        } catch (Exception e) {
                                                            // Any exception from deletion or the list update is
                                                            // caught here, and the dialog closes with nothing
                                                            // further done.
                                                            e.getStackTrace();
                                                        }
                                                    }
                                                }
                                        ).setCancelable(
                                                false
                                        ).setNegativeButton(
                                                R.string.cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which
                                                    ) {
                                                        // Cancel leaves the file, the list and the selection
                                                        // untouched.
                                                        dialog.dismiss();
                                                    }
                                                }
                                        ).create().show();
                                    } else {
                                        // With confirmation turned off, the entry is deleted at
                                        // once using the same steps as the dialog's agree button.
                                        try {
                                            deleteRecursively(
                                                    new File(item.getPath())
                                            );            //Actually delete the selected file
                                            // Returning true here still reports the menu click as
                                            // handled while leaving the row in the list.
                                            if (file.exists())
                                                return true;
                                            if (MainActivity.selectedPaths.contains(item.getPath())) {
                                                MainActivity.selectedPaths.remove(item.getPath());
                                                ((MainActivity) activity).selectedSize -= (item.getSize());
                                                ((MainActivity) activity).selectedSizeText.setText(
                                                        Formatter.formatShortFileSize(
                                                                activity, ((MainActivity) activity).selectedSize
                                                        )
                                                );
                                            }
                                            // The position is read once, before removal, because
                                            // the holder has no adapter position once its removal
                                            // is notified.
                                            int position = getAdapterPosition();
                                            items.remove(position);
                                            notifyItemRemoved(position);
                                            notifyItemRangeChanged(position, items.size());
                                        } catch (Exception e) {
                                            e.getStackTrace();
                                        }
                                    }
                                }
                            }
                            // Every menu click is reported as handled, whichever entry was chosen.
                            return true;
                        }
                    });

                    // The popup is shown only after its listener is attached, so no choice can
                    // arrive without a handler.
                    popupMenu.show();
                    break;
            }
            // The long press is consumed, so no click follows it when the finger lifts.
            return true;
        }
    }

    /**
     * Stores both references as given; no copy of the list is made.
     */
    public FileAdapter(Activity activity, ArrayList<FileItem> items) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Deletes children before the directory itself, because File.delete does not remove a
     * directory that still holds entries.
     */
    private void deleteRecursively(final File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the listing fails; then only this directory's own delete
            // is tried, which fails if it is not empty.
            if (children != null) {
                for (File child : children)
                    deleteRecursively(child);
            }
        }

        // A toast is shown for each entry visited, so a directory holding two files produces three
        // toasts: one for each file, then one for the directory.
        if (file.delete()) {
            Toast.makeText(
                    activity, activity.getResources().getString(
                            R.string.toast_7
                    ), Toast.LENGTH_SHORT
            ).show();
        } else {
            Toast.makeText(
                    activity, activity.getResources().getString(
                            R.string.toast_8
                    ), Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list, so it reflects removals made by the delete handlers.
        return items.size();
    }

    @Override
    public void onBindViewHolder(final FileViewHolder holder, int position) {
        final FileItem item = items.get(position);
        // The recycled holder's previous listener belongs to another item; clearing it stops the
        // setChecked call below from firing it and changing selectedSize for the wrong entry.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.nameText.setText(item.getName());
        holder.sizeText.setText(String.valueOf(
                Formatter.formatShortFileSize(activity, item.getSize())
        ));
        // Directories show their file count with a plural word only above one: 5 gives "5" plus
        // the files resource, while 0 or 1 use the singular file resource. Files get an empty
        // count text.
        holder.countText.setText(
                String.valueOf((item.isDirectory() ? (String.valueOf(item.getFileCount())
                + (item.getFileCount() > 1 ?
                (" "+activity.getResources().getString(R.string.files))
                : (" "+activity.getResources().getString(R.string.file)))
        ) : ""))
        );

        // Names starting with a dot are painted grey here; the selection block below then sets the
        // final color either way.
        if (item.getName().toLowerCase().indexOf(".") == 0) {
            holder.nameText.setTextColor(ContextCompat.getColor(activity, R.color.grey));
            holder.sizeText.setTextColor(ContextCompat.getColor(activity, R.color.grey));
        }

        // Selected rows are red regardless of name; unselected rows get grey for dot names and the
        // layout colors otherwise.
        if (item.isSelected()) {
            holder.nameText.setTextColor(Color.RED);
            holder.sizeText.setTextColor(Color.RED);
        } else {
            if (item.getName().indexOf(".") != 0) {
                holder.nameText.setTextColor(nameColors);
                holder.sizeText.setTextColor(sizeColors);
            } else {
                holder.nameText.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                holder.sizeText.setTextColor(ContextCompat.getColor(activity, R.color.grey));
            }
        }

        // The icon is chosen from the item's directory flag, not from a check of the disk.
        if (item.isDirectory()) {
            holder.iconView.setImageDrawable(
                    ContextCompat.getDrawable(
                    activity, R.drawable.folder_00
            ));
        } else {
            holder.iconView.setImageDrawable(
                    ContextCompat.getDrawable(
                            activity, R.drawable.files_00
            ));
        }
        // The stored selection is restored while no listener is attached, so rebinding never adds
        // the item's size to selectedSize a second time.
        holder.checkBox.setChecked(item.isSelected());
        // This listener is where checking or unchecking changes selectedSize; the card click
        // handler relies on it, calling setChecked and then handling only the path list.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item's flag follows the checkbox, so a later bind of this item shows the
                // same state.
                item.setSelected(isChecked);
                if (isChecked) {
                    holder.nameText.setTextColor(Color.RED);
                    holder.sizeText.setTextColor(Color.RED);

                    // The contains check keeps each path once even though both this listener and
                    // the card click handler add it.
                    if (!MainActivity.selectedPaths.contains(item.getPath()))
                        MainActivity.selectedPaths.add(item.getPath());

                    ((MainActivity) activity).selectedSize += item.getSize();
                    ((MainActivity) activity).selectedSizeText.setText(
                            Formatter.formatShortFileSize(
                                    activity, ((MainActivity) activity).selectedSize
                            )
                    );
                } else {
                    // Unchecking restores the same colors onBindViewHolder would give an
                    // unselected row with this name.
                    if (item.getName().indexOf(".") == 0) {
                        holder.nameText.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                        holder.sizeText.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                    } else {
                        holder.nameText.setTextColor(nameColors);
                        holder.sizeText.setTextColor(sizeColors);
                    }

                    // On uncheck the path is removed and the item's size subtracted, mirroring the
                    // add on check.
                    if (MainActivity.selectedPaths.contains(item.getPath()))
                        MainActivity.selectedPaths.remove(item.getPath());

                    ((MainActivity) activity).selectedSize -= item.getSize();
                    ((MainActivity) activity).selectedSizeText.setText(
                            Formatter.formatShortFileSize(
                                    activity, ((MainActivity) activity).selectedSize
                            )
                    );

                    // Clearing the last selection also clears the select-all toggle, as the click
                    // handler does.
                    if (MainActivity.selectedPaths.size() == 0)
                        ((MainActivity) activity).selectAllToggle.setChecked(false);
                }
            }
        });
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false, since the RecyclerView attaches the view
        // itself.
        return new FileViewHolder(
                LayoutInflater.from(
                        parent.getContext()
                ).inflate(R.layout.my_videos_view, parent, false)
        );
    }
}
