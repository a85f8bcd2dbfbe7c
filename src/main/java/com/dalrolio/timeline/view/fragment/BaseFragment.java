package com.dalrolio.timeline.view.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the forum's fragments, the page type that the view pagers hold.
 */
public class BaseFragment extends Fragment {
}
