package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Stand-in for the searchable spinner library, which no registry here serves. The app uses it only
 * as a Spinner (adapter, selection, listener), so this is a plain spinner without the search box.
 */
public class SearchableSpinner extends AppCompatSpinner {
    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
