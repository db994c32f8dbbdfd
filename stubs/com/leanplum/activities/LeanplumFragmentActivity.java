/* Stand-in for the Leanplum SDK's activity base (see com.leanplum.Leanplum): a plain FragmentActivity. */
package com.leanplum.activities;

import android.support.v4.app.FragmentActivity;

public class LeanplumFragmentActivity extends FragmentActivity {
}
