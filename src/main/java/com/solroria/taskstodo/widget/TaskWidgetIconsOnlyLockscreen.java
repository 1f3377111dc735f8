/*
 * Separate provider class whose entire behaviour is inherited from TaskWidgetIconsOnly.
 */
package com.solroria.taskstodo.widget;

public class TaskWidgetIconsOnlyLockscreen extends TaskWidgetIconsOnly {

}
