/*
 * Shows a one-field dialog that renames a single file or folder in place, keeping it in the same
 * parent folder. The path arrives through the fragment arguments, onCreateDialog fills the title
 * and the field from it, and the positive button performs the rename and calls back the host
 * activity, which onAttach has bound as the listener.
 */
package app.filedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;

import moveto.sdcard.allfiles.Activities.MainActivity;
import moveto.sdcard.allfiles.R;

public class RenameDialog extends DialogFragment {

    /**
     * Stores the path in the arguments bundle rather than in a field, so it is restored when the
     * system recreates the fragment.
     */
    public static RenameDialog newInstance(String filePath) {

        RenameDialog dialog = new RenameDialog();

        Bundle args = new Bundle();
        args.putString("filepath", filePath);
        dialog.setArguments(args);

        return dialog;
    }

    public RenameListener listener;

    String filePath="";
    String parentDir="";
    String dialogTitle="";


    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // A host that does not implement RenameListener fails at attach time, with a message
        // naming the activity, instead of failing later on the first rename.
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                listener = (RenameListener)activity;
            }
            catch (final ClassCastException e){
                throw new ClassCastException(activity.toString() + " must implement RenameListener");
            }
            catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final EditText input = new EditText(getActivity());
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        File rename ;
        // The argument decides the title: an existing file gets the file title and an existing
        // folder gets the folder title. Either way the field starts with the current name, and
        // parentDir is where the renamed entry will go.
        if((filePath = getArguments().getString("filepath"))!=null && new File(filePath).isFile()) {
            dialogTitle = getResources().getString(R.string.changefile);
            parentDir = new File(filePath).getParent();
            rename =new File(filePath);
            input.setText(rename .getName());
        }

        else if(filePath !=null && new File(filePath).isDirectory()) {
            dialogTitle = getResources().getString(R.string.changedir);
            parentDir = new File(filePath).getParent();
            rename =new File(filePath);
            input.setText(rename .getName());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());




        builder.setTitle(dialogTitle);
        builder.setView(input);
        builder.setPositiveButton(getResources().getString(R.string.change), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                try {

                    // A name made only of spaces, such as three spaces, is empty once the spaces
                    // are removed, so it is refused with a toast and nothing is renamed.
                    if (input.getText().toString().isEmpty() || input.getText().toString().replace(" ", "").isEmpty()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_3), Toast.LENGTH_SHORT).show();
                    } else {
                        File from = new File(filePath);
                        // Line breaks typed into the field become spaces and carriage returns are
                        // dropped, so a break typed between a and b.txt gives the name "a b.txt"
                        // in the same parent folder.
                        File to = new File(parentDir, input.getText().toString().replace("\n", " ").replace("\r", ""));
                        // The shared last path is set to the parent before the rename is tried, so
                        // it changes whether or not the rename succeeds.
                        MainActivity.lastPath = parentDir;
                        if (from.renameTo(to)) {
                            listener.onRenamed();
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_1), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_2), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_2), Toast.LENGTH_LONG).show();
                }
            }
        });



        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
            }
        });

        return builder.create();
    }

    public interface RenameListener {

        void onRenamed();
    }
}
