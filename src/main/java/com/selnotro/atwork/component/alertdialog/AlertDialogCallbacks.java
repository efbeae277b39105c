package com.selnotro.atwork.component.alertdialog;

/**
 * Callbacks of AtworkAlertDialog.
 */
public interface AlertDialogCallbacks {

    /**
     * The confirm button was pressed; the dialog has already been dismissed.
     */
    interface AlertDialogCallback {
        void onClick(AtworkAlertDialog dialog);
    }
}
