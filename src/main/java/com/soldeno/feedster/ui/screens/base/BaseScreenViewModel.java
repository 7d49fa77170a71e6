/*
 * An empty BaseViewModel subclass that adds no behaviour of its own.
 */
package com.soldeno.feedster.ui.screens.base;

import com.soldeno.feedster.ui.screens.BaseViewModel;

public class BaseScreenViewModel extends BaseViewModel{

    public BaseScreenViewModel(){

    }

}
