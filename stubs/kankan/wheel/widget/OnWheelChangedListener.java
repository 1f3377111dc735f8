/*
 * Stand-in for the kankan wheel widget (not served by any Maven repository): the listener the
 * app registers with WheelView.addChangingListener.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
