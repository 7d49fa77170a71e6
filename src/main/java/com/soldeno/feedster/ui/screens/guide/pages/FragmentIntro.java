/*
 * Shows a fixed guide page by inflating its layout; it holds no state and binds no data.
 */
package com.soldeno.feedster.ui.screens.guide.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldeno.feedster.R;

/**
 * First guide page: a short description of the app.
 */
public class FragmentIntro extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // False for attachToRoot, because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }
}
