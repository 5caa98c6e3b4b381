/*
 * Copies or moves the entries selected in MainActivity into the storage folder granted as a
 * document tree, showing two progress bars while a background task runs. onViewCreated starts
 * CopyTask, which walks each selected path, recurses through folders with copyRecursive and
 * streams each file through the content resolver. It reports progress that onProgressUpdate
 * applies to the views. The Stop button and the task share the cancelled flag, and failures set
 * failed so the finish screen can report them. After the last entry the begin layout is swapped
 * for the finish layout, and Done closes the dialog.
 */
package app.filedialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import moveto.sdcard.allfiles.Activities.MainActivity;
import moveto.sdcard.allfiles.R;

public class TransferDialog extends DialogFragment {

    TextView filesText;
    TextView foldersText;
    TextView percentage1Text;
    TextView percentage2Text;
    Button stopButton;
    Button doneButton;
    ProgressBar progress1Bar;
    ProgressBar progress2Bar;
    LinearLayout finishLayout;
    LinearLayout beginLayout;

    AsyncTask task;
    /**
     * Set by Stop on the UI thread and polled by the task before each entry, before each child and
     * after each written buffer, so copying halts after at most one more buffer.
     */
    boolean cancelled =false;
    /** Set when an entry could not be copied, so the finished dialog does not pass for success. */
    boolean failed =false;
    /**
     * Counts the top-level selected entries handled so far, whether or not they copied, and drives
     * the overall percentage.
     */
    int filesDone =0;

    /**
     * The file being written and its source, overwritten by copyRecursive for each file in turn.
     */
    DocumentFile outputFile;
    File sourceFile;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // Widens the dialog window to the screen width while the height follows the
                // content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.transfer,container);
        filesText = v.findViewById(R.id.files);
        foldersText = v.findViewById(R.id.folders);
        percentage1Text =  v.findViewById(R.id.percentage1);
        percentage2Text =  v.findViewById(R.id.percentage2);
        stopButton =  v.findViewById(R.id.stop);
        doneButton=  v.findViewById(R.id.done);
        progress1Bar =  v.findViewById(R.id.progress1);
        progress2Bar =  v.findViewById(R.id.progress2);
        // Both bars run from 0 to 100 because the task sends whole percentages.
        progress1Bar.setProgress(0);
        progress1Bar.setMax(100);
        progress2Bar.setProgress(0);
        progress2Bar.setMax(100);
        finishLayout = v.findViewById(R.id.finish);
        beginLayout = v.findViewById(R.id.begin);


        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is what the copy loop checks. After cancel, AsyncTask delivers
                // onCancelled rather than onPostExecute, so the finish layout is not shown and the
                // dialog is closed here instead.
                if(task!=null)
                    task.cancel(true);
                cancelled=true;
                getDialog().dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });





        return v;
    }


    /**
     * Looks the type up from the extension of the URI string, lowercased, so a path ending in .JPG
     * maps like .jpg. With no known extension the result is null.
     */
    public String getMimeType(Uri uri) {
        String mimeType = null;

            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

        return mimeType;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // On versions below Lollipop no task is started and the dialog keeps its initial layout.
        // The task is stored so that Stop can cancel it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            try {
                task = new CopyTask().execute();
            }catch (Exception e){
                task = new CopyTask().execute();
            }
            }
        });
        }

    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        try {
            // The title bar has to be removed before the dialog's content is set, which is why it
            // is done while the dialog is built.
            d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        catch (Exception e){e.getMessage();}
        // A stray touch outside the dialog does not close it while the transfer runs.
        d.setCanceledOnTouchOutside(false);
        return d;
    }



    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // Lets the host activity react to the dialog closing, whether by Stop, by Done or
        // otherwise, if the activity implements the dismiss listener.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
        }
    }




    private class CopyTask extends AsyncTask<String,String,String> {

        @Override
        public String doInBackground(String... progress) {

            // Each selected path is one top-level entry. The loop continues past entries that
            // throw, marking failed, and stops before the next entry once cancelled.
            for (String selectedPath : MainActivity.selectedPaths) {

                if (cancelled)
                    break;

                File source = new File(selectedPath);

                    // The overall percent is entries done over entries selected, sent before the
                    // entry is copied. With 4 paths, the second entry shows (int)(1 / 4.0 * 100) =
                    // 25.
                    publishProgress(String.valueOf((int) ((double) filesDone / MainActivity.selectedPaths.size() * 100.0)),source.getName());

                DocumentFile tree = MainActivity.treeInfo;
                // Without a granted tree nothing is copied, but the entry still counts as done.
                if(tree!=null) {
                    try {
                            copyRecursive(source, tree);
                    } catch (Exception e) {
                        failed = true;
                        e.getStackTrace();
                    }
                    catch (Throwable throwable) {
                        failed = true;
                        throwable.printStackTrace();
                    }

                }
                filesDone++;
            }




            return null;
        }




        public void copyRecursive(File source, DocumentFile outputDoc) {

            int result=1;
            // Skip the source that is the target folder itself on primary storage
            if (outputDoc.getUri().getLastPathSegment().startsWith("primary")) {
                String outputPath = "";
                if (outputDoc.getUri().getLastPathSegment().split(":").length > 1) {
                    outputPath = outputDoc.getUri().getLastPathSegment().split(":")[1];
                }

                if (source.getAbsolutePath().split(MainActivity.storageRoot).length > 1 && source.getAbsolutePath().split(MainActivity.storageRoot)[1].toLowerCase().equals(File.separator + outputPath.toLowerCase())) {
                    result=0;
                }
            }
            if(result==0)
                return;

            if (source.isDirectory()) {

                // A folder of that name already on the target is reused, not made again.
                DocumentFile toCreate = outputDoc.findFile(source.getName());

                if (toCreate == null || !toCreate.exists()) {
                    DocumentFile newDir = outputDoc.createDirectory(source.getName());

                    if (source.listFiles() != null) {


                        for (File child : source.listFiles()) {
                            // Cancellation is checked before each child, so a stopped copy leaves
                            // in place the folders and files made so far.
                            if(cancelled)
                                return ;
                            copyRecursive(child, newDir);

                        }
                    }

                } else {

                    if (source.listFiles() != null) {


                        for (File child : source.listFiles()) {
                            if(cancelled)
                                return;
                            copyRecursive(child, toCreate);
                        }
                    }
                }
            } else {
                if(!cancelled) {

                        outputFile = outputDoc.createFile(getMimeType(Uri.fromFile(source)), source.getName());
                        sourceFile = source;


                        FileInputStream inputStream = null;
                        try {
                            inputStream = new FileInputStream(sourceFile);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            failed = true;
                            return;
                        }
                        OutputStream outputStream = null;

                        try {

                            // Bytes go through the content resolver to the document's URI, since a
                            // tree document has no plain file path to write to.
                            outputStream = getActivity().getContentResolver().openOutputStream(outputFile.getUri());
                            double bytesCopied = 0;
                            byte[] buf = new byte[16384];
                            int num = -1;
                            // The source length is read once and is the denominator of the
                            // per-file percentage.
                            long fileSize = sourceFile.length();
                            while (true) {
                                try {
                                    if ((num = inputStream.read(buf)) == -1)
                                        break;
                                    outputStream.write(buf, 0, num);

                                    bytesCopied = bytesCopied + num;
                                    if(cancelled){
                                        // drop the partial copy and keep the source
                                        outputFile.delete();
                                        return;
                                    }
                                    // Per-file progress fills slots 2 and 3 and leaves slots 0 and
                                    // 1 empty, so the overall bar is untouched. After 32768 of
                                    // 65536 bytes it sends 50.
                                    publishProgress("","",String.valueOf((int) (bytesCopied / fileSize * 100.0)),source.getName());
                                } catch (IOException e) {
                                    // drop the partial copy, as on Stop
                                    failed = true;
                                    outputFile.delete();
                                    return ;
                                }
                            }
                            // For a move, the source file is deleted only after every byte was
                            // written. A stop or a write error returns earlier, so the source
                            // stays.
                            if(!MainActivity.isCopy)
                                sourceFile.delete();
                        } catch (IOException e) {
                            // the file is skipped, and reported when the transfer ends
                            failed = true;
                        } finally {
                            // Runs on every exit, including the early returns on stop or on a
                            // write error, so both streams are closed.
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                }
            }
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Shows the finish layout and swaps Stop for Done. The failure toast appears only if
            // some entry or file could not be copied.
            beginLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            if (failed)
                Toast.makeText(getActivity(), R.string.transfer_failed, Toast.LENGTH_LONG).show();

        }

        @Override
        public void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
            // The slots are positional: 0 is the overall percent, 1 the entry name, 2 the file
            // percent and 3 the file name. An empty string means that view is left as it is.
            if(text.length>0) {
                if(!text[0].isEmpty()) {
                    progress1Bar.setProgress(Integer.valueOf(text[0]));
                    percentage1Text.setText(text[0] + "%");
                }
                if(text.length>1) {
                    if (!text[1].isEmpty()) {
                        foldersText.setText(text[1]);
                    }
                }
            }
            if(text.length>2) {
                if(!text[2].isEmpty()) {
                    progress2Bar.setProgress(Integer.valueOf(text[2]));
                    percentage2Text.setText(text[2] + "%");
                }
                if(text.length>3) {
                    if (!text[3].isEmpty()) {
                        filesText.setText(text[3]);
                    }
                }
           }
        }
    }
}
