/*
 * Adds nothing to BaseActivity; it is the parent that BaseListActivity extends.
 */
package com.melsatec.roadexame.ui.activity;

public class BaseCommonActivity extends BaseActivity {

}
