/*
 * Runnable that delivers a loaded package list to the presenter's view by calling appsLoaded
 * through the stored outer object's this$0 field.
 */
package com.pririvo.mvp.ui.toolkit.appmanager;

import java.util.ArrayList;

public class AppManagerPresenter$1$1 implements Runnable
{
    
    public final AppManagerPresenter$1 outer;
    
    public final ArrayList list;
    
    public AppManagerPresenter$1$1(AppManagerPresenter$1 outer, ArrayList list)
    {
        this.outer = outer;
        this.list = list;
    }


    @Override
    public void run()
    {
        outer.this$0.mAppManagerView.appsLoaded(list);
    }
}
