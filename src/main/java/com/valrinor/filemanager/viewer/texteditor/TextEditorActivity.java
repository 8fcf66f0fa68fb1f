/*
 * Shows a text file so the user can edit it, writes the text locally and, for cloud files, uploads
 * the written file to the matching provider. The intent action picks one of four modes: new or
 * edit, each either local or cloud. Cloud modes derive a local cache path from the cloud type,
 * name and id and create that provider's helper. save always writes the local file first. Local
 * modes finish there, while cloud modes go through handleActionWithCloud to a per-provider create
 * or update call, which returns through updateActionAfterNewFileSave or
 * updateActionAfterFileModified. Those callbacks change the shared path, action, cloudPathId and
 * isEditText, so after a successful first upload, later saves update that file.
 */
package com.valrinor.filemanager.viewer.texteditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import app.core.utils.CommonUtils;
import debug.log.AppLogger;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ads.InterstitialAdManager;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.models.CloudActionMessageObject;
import com.valrinor.filemanager.observer.ObserverService;
import com.valrinor.filemanager.ui.base.BaseActivity;
import com.valrinor.filemanager.utils.ActionMessageObject;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.MediaStoreUtils;
import com.valrinor.filemanager.utils.Utils;

import java.io.File;

public class TextEditorActivity extends BaseActivity {

    /**
     * Intent extra keys and action names. PATH is read only in the two local modes.
     */
    public static final String PATH = "PATH_TEXT";
    public static final String CLOUD_TYPE = "CLOUD_TYPE";
    public static final String CLOUD_FILE_NAME = "CLOUD_FILE_NAME";
    public static final String CLOUD_PATH_ID = "CLOUD_PATH_ID";
    public static final String CLOUD_PARENT_PATH_ID = "CLOUD_PARENT_PATH_ID";
    public static final String ACTION_NEW_LOCAL_FILE = "ACTION_NEW_LOCAL_FILE";
    public static final String ACTION_EDIT_LOCAL_FILE = "ACTION_EDIT_LOCAL_FILE";
    public static final String ACTION_NEW_CLOUD_FILE = "ACTION_NEW_CLOUD_FILE";
    public static final String ACTION_EDIT_CLOUD_FILE = "ACTION_EDIT_CLOUD_FILE";

    /**
     * The local file that is always read and written. In cloud modes it is a cached copy that the
     * upload reads from.
     */
    public String path;
    public String cloudType = "";
    public String cloudFileName = "";
    public String cloudPathId = "";
    public String cloudParentPathId = "";
    public EditText editor;
    /**
     * Dirty flag. It is set by typing or by the edit menu item, cleared by save, and set again
     * when a cloud save fails, so back navigation prompts once more.
     */
    public boolean isEditText = false;
    public MenuItem editMenuItem, saveMenuItem;
    public InterstitialAdManager interstitialAdManager;
    public String action;
    public View rootView;

    /**
     * Only the helper that matches cloudType is created. The cloud methods below dereference it
     * directly.
     */
    public EditorDropBoxHelper editorDropBoxHelper;
    public EditorBoxHelper editorBoxHelper;
    public EditorGoogleDriveHelper editorGoogleDriveHelper;
    public EditorOneDriveHelper editorOneDriveHelper;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_text_editor);
        interstitialAdManager = InterstitialAdManager.getInstance(this);
        if (interstitialAdManager == null) {
            interstitialAdManager = InterstitialAdManager.getInstance(this);
        }
        interstitialAdManager.initAd();
        rootView = findViewById(R.id.root_view);
        editor = findViewById(R.id.text_editor_content);
        Intent intent = getIntent();
        action = intent.getAction();
        // A missing action is treated as editing a local file, so an intent with only a PATH extra
        // still opens it.
        if (action == null) {
            action = ACTION_EDIT_LOCAL_FILE;
        }
        // An action that matches none of the four leaves path null, so the loading block below is
        // skipped.
        if (!(ACTION_NEW_LOCAL_FILE.equals(action) || ACTION_EDIT_LOCAL_FILE.equals(action))) {
            if (ACTION_NEW_CLOUD_FILE.equals(action)) {
                cloudType = intent.getStringExtra(CLOUD_TYPE);
                cloudFileName = intent.getStringExtra(CLOUD_FILE_NAME);
                cloudParentPathId = intent.getStringExtra(CLOUD_PARENT_PATH_ID);
                // No cloud id exists yet, so the cache path uses only the root folder for the type
                // plus the name. For example, root "R" and name "a.txt" give "R/a.txt".
                path = Utils.getRootPathDataDownload(this, cloudType) + "/" + cloudFileName;
                createHandlerForCloudType();
            } else if (ACTION_EDIT_CLOUD_FILE.equals(action)) {
                cloudType = intent.getStringExtra(CLOUD_TYPE);
                cloudPathId = intent.getStringExtra(CLOUD_PATH_ID);
                cloudFileName = intent.getStringExtra(CLOUD_FILE_NAME);
                // This path derivation matches the one updateActionAfterNewFileSave uses after a
                // create, so both routes reach the same cache file.
                path = Utils.getDataPathDownload(this, cloudType, cloudPathId, cloudFileName);
                createHandlerForCloudType();
            }
        } else {
            path = getIntent().getStringExtra(PATH);
        }
        String title = FileNameUtils.getFileNameFromPath(path);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (path != null) {
            // Stops ObserverService tracking this path before reading; save does the same before
            // each write.
            ObserverService.untrackPath(this, path);
            ActionMessageObject messageObject = FileUtils.readFromFile(this, path);
            if (messageObject.isSuccess())
                editor.setText(messageObject.getMessage());
            else
                Toast.makeText(this, messageObject.getMessage(), Toast.LENGTH_SHORT).show();
            // The watcher is added after setText, so loading the file does not mark it dirty; only
            // later edits do.
            editor.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!isEditText) isEditText = true;
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    /**
     * The cloud type must match one of these exact strings. Any other value creates no helper.
     */
    public void createHandlerForCloudType() {
        switch (cloudType) {
            case "DROPBOX":
                editorDropBoxHelper = new EditorDropBoxHelper(this);
                break;
            case "GOOGLE_DRIVE":
                editorGoogleDriveHelper = new EditorGoogleDriveHelper(this);
                break;
            case "ONE_DRIVE":
                editorOneDriveHelper = new EditorOneDriveHelper(this);
                break;
            case "BOX":
                editorBoxHelper = new EditorBoxHelper(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AppLogger.log("onBackPressed");
        // Unsaved changes show the save prompt instead of leaving.
        if (isEditText) {
            showAlertSaveFileInExit(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_text_editor, menu);
        editMenuItem = menu.findItem(R.id.text_editor_edit);
        saveMenuItem = menu.findItem(R.id.text_editor_save);
        // New-file modes start editable with Save shown. Edit modes start read-only until the user
        // picks the edit item. This runs when the menu is built, after onCreate.
        if (ACTION_NEW_LOCAL_FILE.equals(action) || ACTION_NEW_CLOUD_FILE.equals(action)) {
            AppLogger.log(action);
            editMenuItem.setVisible(false);
            saveMenuItem.setVisible(true);
            enableEditor();
        } else {
            AppLogger.log(action);
            editMenuItem.setVisible(true);
            saveMenuItem.setVisible(false);
            disableEditor();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if(isEditText)
                    showAlertSaveFileInExit(true);
                else {
                    Utils.showOrHideKeyboard(this, false);
                    finish();
                }
                break;
            case R.id.text_editor_edit:
                // Marks the text dirty before any typing, so Save works and back navigation
                // prompts even if nothing changes.
                isEditText = true;
                enableEditor();
                editMenuItem.setVisible(false);
                saveMenuItem.setVisible(true);
                break;
            case R.id.text_editor_save:
                // No follow-up action, so the activity stays open after saving.
                save(null);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes the field read-only by removing focus and long-press, without touching its text.
     */
    private void disableEditor() {
        AppLogger.log("disableEditor");
        editor.setFocusable(false);
        editor.setFocusableInTouchMode(false);
        editor.setLongClickable(false);
    }

    private void enableEditor() {
        AppLogger.log("enableEditor");
        editor.setFocusableInTouchMode(true);
        editor.setLongClickable(true);
        editor.setFocusable(true);
        editor.requestFocus();
        Utils.showOrHideKeyboard(this, true);
    }

    private void save(final Runnable preAction) {
        AppLogger.log("save");
        // When nothing is dirty, nothing is written and preAction is not run either.
        if (!isEditText) {
            return;
        }
        ObserverService.untrackPath(this, path);
        Utils.showOrHideKeyboard(this, false);

        // The text is trimmed before writing, so leading and trailing whitespace is lost. Every
        // mode writes locally first, and cloud uploads send this file.
        ActionMessageObject messageObject = FileUtils.saveTextToFile(this, path, editor.getText().toString().trim());
        // Cleared before the outcome is known. The cloud callbacks set it back to true when they
        // receive a failed result.
        isEditText = false;
        if (ACTION_NEW_LOCAL_FILE.equals(action) || ACTION_EDIT_LOCAL_FILE.equals(action)) {
            CommonUtils.AppUtils.toast(this, messageObject.getMessage());
            if (messageObject.isSuccess()) {
                setResult(RESULT_OK);
                MediaStoreUtils.addToMediaStore(this, path);
            }
            // Runs even when the local write failed, so exit-after-save still finishes the
            // activity. It runs after setResult, so a finish here still carries RESULT_OK.
            if (preAction != null) {
                preAction.run();
            }
        } else if (ACTION_NEW_CLOUD_FILE.equals(action)) {
            // In cloud modes preAction is handed on and runs only from a successful cloud
            // callback.
            handleActionWithCloud(preAction);
        } else if (ACTION_EDIT_CLOUD_FILE.equals(action)) {
            handleActionWithCloud(preAction);
        }
    }

    /**
     * When isExitByCancel is true, Cancel discards the edits and finishes. OK shows an
     * interstitial ad and saves only after it closes. Both callers pass true.
     */
    private void showAlertSaveFileInExit(final boolean isExitByCancel) {
        AppLogger.log("showAlertSaveFileInExit");
        new AlertDialog.Builder(this)
                .setMessage(R.string.message_text_editor_save)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (isExitByCancel) {
                            Utils.showOrHideKeyboard(TextEditorActivity.this, false);
                            finish();
                        }
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With no ad manager, OK just closes the dialog without saving.
                        if (interstitialAdManager == null) {
                            return;
                        }
                        interstitialAdManager.showAd(new InterstitialAdManager.InterstitialAdListener() {
                            @Override
                            public void onAdClose() {
                                // finish is passed as preAction, so the activity closes only when
                                // save reaches it: always for local files, and only on success for
                                // cloud files.
                                save(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onPreloadAd() {
                                interstitialAdManager.preloadAd();
                            }
                        });
                    }
                }).show();
    }

    /**
     * Moves the file with File.renameTo, logs the boolean outcome and returns it.
     */
    private boolean moveFile(File from, String toPath) {
        File to = new File(toPath);
        AppLogger.log("Must move\nfrom:" + from.getPath() +
                "\nto:" + to.getPath());
        boolean r = from.renameTo(to);
        AppLogger.log("Result : " + r);
        return r;
    }

    /**
     * Routes by mode, then by provider. A cloud type that matches no case uploads nothing, and
     * preAction never runs.
     */
    private void handleActionWithCloud(final Runnable preAction) {
        if (ACTION_NEW_CLOUD_FILE.equals(action)) {
            switch (cloudType) {
                case "DROPBOX":
                    createNewFileInDropBox(preAction);
                    break;
                case "GOOGLE_DRIVE":
                    createNewFileInGoogleDrive(preAction);
                    break;
                case "ONE_DRIVE":
                    createNewFileInOneDrive(preAction);
                    break;
                case "BOX":
                    createNewFileInBox(preAction);
                    break;
            }
        } else if (ACTION_EDIT_CLOUD_FILE.equals(action)) {
            switch (cloudType) {
                case "DROPBOX":
                    updateFileInDropBox(preAction);
                    break;
                case "GOOGLE_DRIVE":
                    updateFileInGoogleDrive(preAction);
                    break;
                case "ONE_DRIVE":
                    updateFileInOneDrive(preAction);
                    break;
                case "BOX":
                    updateFileInBox(preAction);
                    break;
            }
        }
    }

    /**
     * After the first successful upload of a new file, this records the returned id and switches
     * to edit mode, so later saves update that file instead of creating another. The cache file
     * moves from its name-only path to the id-based path, e.g. id "X" gives
     * getDataPathDownload(type, "X", name).
     */
    private void updateActionAfterNewFileSave(CloudActionMessageObject object, final Runnable preAction) {
        if (!object.isSuccess()) {
            // A failed result marks the text dirty again, so leaving still prompts.
            isEditText = true;
            return;
        }
        AppLogger.log("File ID: " + object.getId());
        setResult(RESULT_OK);
        cloudPathId = object.getId();
        action = ACTION_EDIT_CLOUD_FILE;
        String toPath = Utils.getDataPathDownload(this, cloudType, cloudPathId, cloudFileName);
        File file = new File(path);
        // The result of the move is not checked before path is switched to the target.
        moveFile(file, toPath);
        path = toPath;
        if (preAction != null) {
            preAction.run();
        }
    }

    /**
     * On success this sets RESULT_OK and runs preAction. On failure it only sets the dirty flag
     * again; path and action stay unchanged.
     */
    private void updateActionAfterFileModified(CloudActionMessageObject object, final Runnable preAction) {
        if (!object.isSuccess()) {
            isEditText = true;
        } else {
            setResult(RESULT_OK);
            if (preAction != null) {
                preAction.run();
            }
        }
    }

    private void createNewFileInDropBox(final Runnable preAction) {
        // The execute arguments are, in order: file name, parent folder id, local path.
        new EditorDropBoxHelper.CreateNewFileInDropBox(this, editorDropBoxHelper.mDbxClient) {
            @Override
            public void onPostExecute(CloudActionMessageObject object) {
                // The helper's own onPostExecute runs before the result is acted on here.
                super.onPostExecute(object);
                if (!object.isSuccess())
                    return;
                updateActionAfterNewFileSave(object, preAction);
            }

        }.execute(cloudFileName, cloudParentPathId, path);
    }

    private void createNewFileInGoogleDrive(final Runnable preAction) {
        new EditorGoogleDriveHelper.CreateNewFileInGoogleDrive(this, editorGoogleDriveHelper.googleDrive) {
            @Override
            public void onPostExecute(CloudActionMessageObject cloudActionMessageObject) {
                super.onPostExecute(cloudActionMessageObject);
                if (!cloudActionMessageObject.isSuccess())
                    return;
                updateActionAfterNewFileSave(cloudActionMessageObject, preAction);
            }
        }.execute(cloudFileName, cloudParentPathId, path);
    }

    private void createNewFileInOneDrive(final Runnable preAction) {
        EditorOneDriveHelper.CreateNewFileInOneDrive createNewFileInOneDrive =
                new EditorOneDriveHelper.CreateNewFileInOneDrive(
                        this,
                        editorOneDriveHelper.mOneDriveClient,
                        cloudFileName,
                        cloudParentPathId,
                        path
                );
        // OneDrive reports through a listener rather than onPostExecute. On failure nothing
        // happens here, so isEditText stays false from save and preAction is not run.
        createNewFileInOneDrive.setFileListener(new EditorOneDriveHelper.FileListener() {
            @Override
            public void success(CloudActionMessageObject object) {
                updateActionAfterNewFileSave(object, preAction);
            }

            @Override
            public void fail(CloudActionMessageObject object) {

            }
        });
        createNewFileInOneDrive.start();
    }

    private void createNewFileInBox(final Runnable preAction) {
        new EditorBoxHelper.CreateNewFileInBox(
                this,
                editorBoxHelper.mBoxApiFile
        ) {

            @Override
            public void onPostExecute(CloudActionMessageObject object) {
                super.onPostExecute(object);
                if (!object.isSuccess())
                    return;
                updateActionAfterNewFileSave(object, preAction);
            }
        }.execute(cloudFileName, cloudParentPathId, path);
    }

    private void updateFileInDropBox(final Runnable preAction) {
        // Updating reuses the Dropbox create task but passes the file's own cloudPathId in place
        // of a parent folder id.
        new EditorDropBoxHelper.CreateNewFileInDropBox(this, editorDropBoxHelper.mDbxClient) {
            @Override
            public void onPostExecute(CloudActionMessageObject object) {
                super.onPostExecute(object);
                updateActionAfterFileModified(object, preAction);
            }

        }.execute(cloudFileName, cloudPathId, path);
    }

    private void updateFileInGoogleDrive(final Runnable preAction) {
        // The second argument is the file's own cloudPathId, not a parent folder id.
        new EditorGoogleDriveHelper.EditFileInGoogleDrive(this, editorGoogleDriveHelper.googleDrive) {
            @Override
            public void onPostExecute(CloudActionMessageObject cloudActionMessageObject) {
                super.onPostExecute(cloudActionMessageObject);
                updateActionAfterFileModified(cloudActionMessageObject, preAction);
            }
        }.execute(cloudFileName, cloudPathId, path);
    }

    private void updateFileInOneDrive(final Runnable preAction) {
        // Built with the file's own id, so the upload overwrites that item's content.
        EditorOneDriveHelper.EditFileInOneDrive editFileInOneDrive = new EditorOneDriveHelper.EditFileInOneDrive(
                this,
                editorOneDriveHelper.mOneDriveClient,
                cloudFileName,
                cloudPathId,
                path
        );
        editFileInOneDrive.setFileListener(new EditorOneDriveHelper.FileListener() {
            @Override
            public void success(CloudActionMessageObject object) {
                updateActionAfterFileModified(object, preAction);
            }

            @Override
            public void fail(CloudActionMessageObject object) {

            }
        });
        // The listener is already set, which EditFileInOneDrive needs before start.
        editFileInOneDrive.start();
    }

    private void updateFileInBox(final Runnable preAction) {
        // The Box update passes the file's own id as the second argument; the result then goes
        // through updateActionAfterFileModified.
        new EditorBoxHelper.EditFileInBox(
                this,
                editorBoxHelper.mBoxApiFile
        ) {
            @Override
            public void onPostExecute(CloudActionMessageObject object) {
                super.onPostExecute(object);
                updateActionAfterFileModified(object, preAction);
            }
        }.execute(cloudFileName, cloudPathId, path);
    }
}
