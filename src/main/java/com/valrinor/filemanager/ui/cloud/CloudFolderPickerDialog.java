/*
 * Lets the user browse a cloud account's folders and pick a destination for copying or moving the
 * items whose ids arrive in the arguments. A stack of FileCloudInfo holds the path from the
 * account root to the folder being shown. Tapping a folder pushes it and requests its children,
 * and the back button pops it and requests the parent. The cloud center loads each listing
 * asynchronously and answers through the CloudDataLoadForPickerListener callbacks. On OK the whole
 * stack is checked against the source ids, and the target fragment is told to copy or move into
 * the top folder.
 */
package com.valrinor.filemanager.ui.cloud;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.utils.CommonUtils;
import common.support.logging.util.LogMessageBuilder;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.adapters.FolderMoveAdapter;
import com.valrinor.filemanager.controller.center.BoxCenter;
import com.valrinor.filemanager.controller.center.DropBoxCloudCenter;
import com.valrinor.filemanager.controller.center.GoogleCloudCenter;
import com.valrinor.filemanager.controller.center.OneDriveCenter;
import com.valrinor.filemanager.controller.models.FileCloudInfo;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.cloud.fragment.BaseCloudFragment;
import com.valrinor.filemanager.utils.Constants;

import debug.log.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class CloudFolderPickerDialog extends AppCompatDialogFragment implements CloudDataLoadForPickerListener {

    public RecyclerView dataView;
    public TextView dataEmptyView;
    public ProgressBar dataLoadingView;

    public TextView stackPathView;
    public ImageView backButton;

    /**
     * Kept as Object and cast in requestData according to type, so the object passed in must be
     * the center class that the type string names. Set to null in dismiss, which makes onResume
     * skip its reload.
     */
    public Object cloudCenter;

    public FileCloudFolderPickerAdapter adapter;

    /**
     * The bottom element is the root built by createRoot and the top is the folder being listed.
     * The back button never pops below one element, so lastElement always has a folder to read.
     */
    public Stack<FileCloudInfo> currentStackFolders;

    /**
     * Must be set before createRoot runs, because createRoot switches on it to choose the root
     * name and id.
     */
    public String type;

    public CloudFolderPickerDialog() {
    }

    /**
     * The account type goes into the arguments under "type", even though the parameter is called
     * accountName. The center is kept only in a field, not in the bundle, so an instance rebuilt
     * from its arguments has cloudCenter null and onResume then loads nothing.
     */
    public static CloudFolderPickerDialog newInstance(String title,String accountName, ArrayList<String> listIds,Object cloudCenter){
        CloudFolderPickerDialog cloudFolderPickerDialog = new CloudFolderPickerDialog();

        Bundle args = new Bundle();
        args.putString("title",title);
        args.putString("type",accountName);
        args.putStringArrayList("listIds",listIds);
        cloudFolderPickerDialog.setArguments(args);

        cloudFolderPickerDialog.setCloudCenter(cloudCenter);

        return cloudFolderPickerDialog;
    }

    public void setCloudCenter(Object cloudCenter) {
        this.cloudCenter = cloudCenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentStackFolders = new Stack<>();

        // Read before createRoot is called on the next line, which depends on it.
        type = getArguments().getString("type");

        currentStackFolders.add((FileCloudInfo) createRoot());
    }

    /**
     * Asks the center matching the type to list the folder with the given id, with this dialog as
     * the listener. A type that matches no case sends no request.
     */
    private void requestData(String files){
        String type = getArguments().getString("type");
        switch (type){
            case "GOOGLE_DRIVE":
                ((GoogleCloudCenter)cloudCenter).getListFolder(files,this);
                break;
            case "DROPBOX":
                ((DropBoxCloudCenter)cloudCenter).getListFolder(files,this);
                break;
            case "ONE_DRIVE":
                ((OneDriveCenter)cloudCenter).getListFolder(files,this);
                break;
            case "BOX":
                ((BoxCenter)cloudCenter).getListFolder(files,this);
                break;
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // OK acts only when the target fragment is a BaseCloudFragment, because
        // checkValidPickAndFinish casts it to that class. Cancel has no listener and just closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getTargetFragment() instanceof BaseCloudFragment){
                            AppLogger.log("OK! We can get data");
                            checkValidPickAndFinish();
                        }else {
                            AppLogger.log("No No! We cant get data");
                        }
                    }
                })
                .setNegativeButton(R.string.cancel,null);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cloud_folder_picker,null);

        stackPathView = view.findViewById(R.id.picker_current);
        backButton = view.findViewById(R.id.picker_back);
        dataLoadingView = view.findViewById(R.id.picker_loading_data);
        dataView = view.findViewById(R.id.picker_list_folder);
        dataView.setLayoutManager(new LinearLayoutManager((getActivity())));
        dataView.setItemAnimator(new DefaultItemAnimator());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the root on the stack; otherwise it drops the current folder, refreshes
                // the path text and reloads the parent, which is now on top.
                if (currentStackFolders.size() > 1){
                    currentStackFolders.pop();
                    updateCurrentPath();
                    requestData(currentStackFolders.lastElement().id);
                }
            }
        });

        dataEmptyView = view.findViewById(R.id.picker_suggest_selected);
        // Shows the root's name before any listing has arrived.
        updateCurrentPath();

        builder.setView(view);

        return builder.create();
    }

    /**
     * Shows only the spinner while a request runs; the path argument is not used here.
     */
    @Override
    public void startLoadData(String path) {
        dataLoadingView.setVisibility(View.VISIBLE);
        dataView.setVisibility(View.INVISIBLE);
        dataEmptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void successLoadData(String path, List<FileInfo> data) {
        // A response for a folder that is no longer on top of the stack is ignored.
        if (!currentStackFolders.lastElement().id.equals(path)) {
            return;
        }
        // Reached only for the folder now on top. An empty listing shows the select-this-folder
        // hint instead of the list.
        dataLoadingView.setVisibility(View.INVISIBLE);
        if (data.size() > 0) {
            dataView.setVisibility(View.VISIBLE);
            dataEmptyView.setVisibility(View.INVISIBLE);
        } else {
            dataView.setVisibility(View.INVISIBLE);
            dataEmptyView.setVisibility(View.VISIBLE);
            dataEmptyView.setText(R.string.message_select_this_folder);
        }

        // The adapter is built on the first successful listing; later listings only swap its data.
        if (adapter == null){
            // This listener does nothing; navigation goes through the FolderClickListener set just
            // below.
            adapter = new FileCloudFolderPickerAdapter(getActivity(), data, new FolderMoveAdapter.FolderListener() {
                @Override
                public void onFolderClick(String folderPath) {

                }
            });
            adapter.setClickListener(new FileCloudFolderPickerAdapter.FolderClickListener() {
                @Override
                public void click(int position) {
                    // Pushes the tapped folder before requesting it, so the id check in
                    // successLoadData accepts its reply and drops any reply still pending for the
                    // previous folder.
                    FileCloudInfo fileCloudInfo = adapter.getItemAtPosition(position);
                    currentStackFolders.push(fileCloudInfo);
                    updateCurrentPath();
                    requestData(fileCloudInfo.id);
                }
            });

            dataView.setAdapter(adapter);
        }else {
            adapter.setNewData(data);
        }
    }

    @Override
    public void failLoadData(String path, String error) {
        // Hides the list and shows the network message in the empty view; the adapter keeps its
        // previous data.
        dataLoadingView.setVisibility(View.INVISIBLE);
        dataView.setVisibility(View.INVISIBLE);
        dataEmptyView.setVisibility(View.VISIBLE);
        dataEmptyView.setText(R.string.txt_network_not_found);
    }

    /**
     * Walks the stack from the root upward, because Stack iterates in index order, joining each
     * folder name with "/" through LogMessageBuilder.
     */
    public void updateCurrentPath(){
        String dirName = "";
        Iterator<FileCloudInfo> iterator = currentStackFolders.iterator();
        while (iterator.hasNext()){
            FileCloudInfo fileInfo = iterator.next();
            dirName = LogMessageBuilder.begin(dirName,"/").append(fileInfo.getName()).toString();
        }
        stackPathView.setText(dirName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the folder on top of the stack every time the dialog resumes, when a center is set.
        if (cloudCenter != null) {
            requestData(currentStackFolders.lastElement().id);
        }
    }

    /**
     * Reads the source ids and tests every folder on the path, not just the top one. Example:
     * sources [A] and stack root→A→B; A is on the path, so B is rejected because it lies inside A.
     */
    public void checkValidPickAndFinish(){
        ArrayList<String> listSrcs = getArguments().getStringArrayList("listIds");

        // The destination must not be one of the source folders or lie inside one of them
        boolean isValidFolder = true;
        for (FileCloudInfo f:currentStackFolders){
            if (listSrcs.contains(f.id)){
                isValidFolder = false;
                break;
            }
        }

        // 1011: copy request, 1012: move request
        if (isValidFolder){
            // The destination is the id of the folder on top of the stack. A request code that is
            // neither copy nor move does nothing.
            if (getTargetRequestCode() == Constants.REQUEST_DIALOG_PICK_TO_COPY){
                ((BaseCloudFragment) getTargetFragment()).startCopyTo(listSrcs,currentStackFolders.lastElement().id);
            }else if (getTargetRequestCode() == Constants.REQUEST_DIALOG_PICK_TO_MOVE){
                ((BaseCloudFragment) getTargetFragment()).startMoveTo(listSrcs,currentStackFolders.lastElement().id);
            }
        }else{
            // On a rejected destination it shows the copy-failed or move-failed toast for the
            // request code and calls nothing on the fragment.
            if (getTargetRequestCode() == Constants.REQUEST_DIALOG_PICK_TO_COPY){
                CommonUtils.AppUtils.toast(getActivity(),getActivity().getString(R.string.message_copy_failed));
            }else if (getTargetRequestCode() == Constants.REQUEST_DIALOG_PICK_TO_MOVE){
                CommonUtils.AppUtils.toast(getActivity(),getActivity().getString(R.string.message_move_failed));
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the center after dismissal stops onResume from sending more requests.
        cloudCenter = null;
    }

    /**
     * Builds the bottom stack element, with a provider-specific name and root id. Replies are
     * matched against these ids in successLoadData, so a center must report the same id it was
     * asked for. An unknown type leaves the element's name and id at their defaults.
     */
    public FileInfo createRoot() {
        FileCloudInfo root;

        root = new FileCloudInfo();

        switch (type){
            case "GOOGLE_DRIVE":
                root.setName("GOOGLE_DRIVE");
                root.id = "root";
                break;
            case "DROPBOX":
                root.setName("DROPBOX");
                root.id = "";
                break;
            case "ONE_DRIVE":
                root.setName("ONE_DRIVE");
                root.id = "root";
                break;
            case "BOX":
                root.setName("BOX");
                root.id = "0";
                break;
        }

        return root;
    }
}
