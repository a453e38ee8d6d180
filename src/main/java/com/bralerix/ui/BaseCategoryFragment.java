package com.bralerix.ui;

import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * A page of the category screens. Pages that can be edited (deleting local content) say so
 * through setCanEdit; the host, when it is an EditModeListener, enables its Edit item to match.
 */
public abstract class BaseCategoryFragment extends Fragment {

    public interface EditModeListener {
        void onEditModeChanged(boolean enable);
    }

    protected boolean editMode = false;
    private boolean canEdit = false;
    private MaterialDialog dialog;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean canEdit() {
        return canEdit;
    }

    protected void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        if (getActivity() instanceof EditModeListener) {
            ((EditModeListener) getActivity()).onEditModeChanged(canEdit);
        }
    }

    /**
     * Shows the dialog in place of the one shown before, if any.
     */
    public void showDialog(MaterialDialog newDialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = newDialog;
        if (dialog != null && getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        super.onDestroyView();
    }
}
