/*
 * Opens a function-guide screen for a given guide type and display name. The static launch method
 * packs both values into the Intent, and onCreate sets the content layout. The declared fields are
 * not assigned by any code in this class.
 */
package com.pririvo.mvp.ui.activity.usermanual.functionguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.mvp.ui.activity.BaseActivity;
import com.valrinor.filemanager.R;

public class FunctionGuideDetailActivity extends BaseActivity {

    /**
     * Guide type codes passed to launch. The values are not in declaration order: application
     * locking is 7, and the CPU and whitelist codes are 5 and 6.
     */
    public static final int FUNCTION_GUIDE_TYPE_CLEAN = 1;
    public static final int FUNCTION_GUIDE_TYPE_BOOST = 2;
    public static final int FUNCTION_GUIDE_TYPE_BATTERY = 3;
    public static final int FUNCTION_GUIDE_TYPE_SECURITY = 4;
    public static final int FUNCTION_GUIDE_TYPE_APPLOCKER = 7;
    public static final int FUNCTION_GUIDE_TYPE_CPU = 5;
    public static final int FUNCTION_GUIDE_TYPE_WHITELIST = 6;
    public static final int FUNCTION_GUIDE_TYPE_PERMISSION = 8;


    public RecyclerView mFunctionGuideRv;
    public TextView mTitleTv;
    public FunctionGuideAdapter mFunctionAdapter;
    public int functionType;
    public String functionName;

    /**
     * Callers must use the extra keys "type" and "functionName" to read the values back from the
     * starting Intent.
     */
    public static void launch(Context context, int type, String functionName) {
        Intent intent = new Intent(context, FunctionGuideDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("functionName", functionName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_functioin_guide);
    }
}
