package common.ui.dialog;

/**
 * The dialog that asks whether to replace a file already at a copy's destination. FileUtils keeps
 * a field of this type; nothing shows one yet.
 */
public class ReplaceDialog {
}
