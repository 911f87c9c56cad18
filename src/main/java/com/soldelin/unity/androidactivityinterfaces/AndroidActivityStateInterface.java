package com.soldelin.unity.androidactivityinterfaces;

import android.os.Bundle;

/**
 * Found by scanning com.soldelin classes; needs an accessible no-argument constructor.
 */
public interface AndroidActivityStateInterface {

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onPause();

    void onResume();
}
