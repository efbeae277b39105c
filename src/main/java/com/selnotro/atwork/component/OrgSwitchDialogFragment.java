/*
 * Keeps its title, organizations and listener in plain fields that are set before showing, and
 * builds an AlertDialog from them in onCreateDialog. The organization names become the list items,
 * and a tapped index maps back to the same position in the organization list.
 */
package com.selnotro.atwork.component;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing the user's organizations under a title; a tap reports the organization.
 */
public class OrgSwitchDialogFragment extends DialogFragment {

    public interface OnOrgSelectedListener {
        void onOrgSelected(Organization organization);
    }

    private int mType;

    private String mTitle;

    private List<Organization> mOrganizations = new ArrayList<>();

    private OnOrgSelectedListener mListener;

    /**
     * type 0 switches the current organization.
     */
    public void setTypeAndTitle(int type, String title) {
        mType = type;
        mTitle = title;
    }

    public void setOrganizations(List<Organization> organizations) {
        // The list is kept as given, not copied, and the tapped index is looked up in it, so its
        // order must not change while the dialog is showing.
        mOrganizations = organizations;
    }

    public void setOrgSelectedListener(OnOrgSelectedListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Names are taken in list order, so dialog row i stands for organization i.
        String[] names = new String[mOrganizations.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mOrganizations.get(i).mName;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setItems(names, (dialog, which) -> {
                    if (null != mListener) {
                        // AlertDialog closes itself after an item tap; the listener, if any, gets
                        // the organization at the tapped index.
                        mListener.onOrgSelected(mOrganizations.get(which));
                    }
                })
                .create();
    }
}
