/*
 * Activity that, on creation, only runs the base setup and writes one info-level log entry with an
 * empty message.
 */
package com.dalvitra.api.adserve;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class testshit extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("srgsgsgesrgesgesgesgresrgsegsregserg","");
    }
}
