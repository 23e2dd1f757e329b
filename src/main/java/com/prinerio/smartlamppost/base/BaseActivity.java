/*
 * Base screen the app's activities build on. Its onCreate sets the shared activity_base layout,
 * makes the status bar translucent, fetches the AddressManager singleton and builds a loading
 * dialog. addressManager and dialog are left as public fields for subclasses to use once
 * super.onCreate has run.
 */
package com.prinerio.smartlamppost.base;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.xuyang.utilcode.util.StatusBarUtils;

public class BaseActivity extends FragmentActivity {


    private Context mContext = this ;

    public MaterialDialog dialog ;

    public AddressManager addressManager;


    /**
     * Both public fields stay null until this runs, so a subclass must call super.onCreate first.
     * A later setContentView in the subclass replaces activity_base.
     */
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);


        StatusBarUtils.setTranslucentStatus(this);

        addressManager = AddressManager.getInstance(mContext);

        initDialog();
    }

    private void initDialog(){
        // progress(true, 0) gives an indeterminate spinner, tinted with main_bk. The dialog is
        // only built here; callers show and dismiss it.
        dialog = new MaterialDialog.Builder(this).title(R.string.please_wait).content(R.string.loading)
                .progress(true, 0).progressIndeterminateStyle(false).widgetColor(ContextCompat.getColor(this, R.color.main_bk)).build();
    }

}
