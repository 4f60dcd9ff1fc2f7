/*
 * Empty support-library Fragment with no view or behaviour of its own.
 */
package com.pelbetia.fragment;

import android.support.v4.app.Fragment;

public class SlidingRightFragment extends Fragment {

}
