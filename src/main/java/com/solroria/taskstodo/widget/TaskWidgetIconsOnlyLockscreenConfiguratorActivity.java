/*
 * Separate configurator class for lockscreen widgets; all behaviour is inherited unchanged.
 */
package com.solroria.taskstodo.widget;

public class TaskWidgetIconsOnlyLockscreenConfiguratorActivity extends TaskWidgetIconsOnlyConfiguratorActivity {

}
