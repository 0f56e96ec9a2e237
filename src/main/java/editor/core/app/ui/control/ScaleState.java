package editor.core.app.ui.control;

import android.view.MotionEvent;

/**
 * Detects the rotation of a two-finger gesture. The angle is in degrees, counter-clockwise
 * positive, and carries on from where the previous gesture ended, so a listener that keeps the
 * last angle it saw can rotate by the difference without a jump when a new gesture starts.
 */
public class ScaleState {

    public interface Listener {
        void onRotate(ScaleState detector);
    }

    public Listener listener;
    public float angle = 0.0F;
    public float baseAngle = 0.0F;
    public float startLineAngle = 0.0F;
    public int firstPointerId = -1;
    public int secondPointerId = -1;

    public ScaleState(Listener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return this.angle;
    }

    /**
     * Feed every touch event of the view here. Returns true while two fingers are tracked.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.firstPointerId = event.getPointerId(0);
                this.secondPointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (this.secondPointerId == -1 && event.getPointerCount() >= 2) {
                    this.secondPointerId = event.getPointerId(event.getActionIndex());
                    int first = event.findPointerIndex(this.firstPointerId);
                    int second = event.findPointerIndex(this.secondPointerId);
                    if (first < 0 || second < 0) {
                        this.secondPointerId = -1;
                        break;
                    }
                    this.startLineAngle = lineAngle(event, first, second);
                    this.baseAngle = this.angle;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.firstPointerId != -1 && this.secondPointerId != -1) {
                    int first = event.findPointerIndex(this.firstPointerId);
                    int second = event.findPointerIndex(this.secondPointerId);
                    if (first >= 0 && second >= 0) {
                        // A clockwise turn of the fingers lowers the angle: turning 30 degrees
                        // clockwise from a base of 10 gives -20.
                        float turned = normalize(lineAngle(event, first, second) - this.startLineAngle);
                        this.angle = this.baseAngle - turned;
                        if (this.listener != null) {
                            this.listener.onRotate(this);
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int id = event.getPointerId(event.getActionIndex());
                if (id == this.firstPointerId || id == this.secondPointerId) {
                    // The gesture ends when either tracked finger lifts; a new second finger starts
                    // the next one from the current angle.
                    if (id == this.firstPointerId) {
                        this.firstPointerId = this.secondPointerId;
                    }
                    this.secondPointerId = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.firstPointerId = -1;
                this.secondPointerId = -1;
                break;
        }
        return false;
    }

    // Angle in degrees of the line from the first finger to the second, clockwise positive on screen.
    public static float lineAngle(MotionEvent event, int first, int second) {
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first),
                event.getX(second) - event.getX(first)));
    }

    // Brings an angle into -180..180: 270 becomes -90.
    public static float normalize(float degrees) {
        float value = degrees % 360.0F;
        if (value > 180.0F) {
            value -= 360.0F;
        } else if (value < -180.0F) {
            value += 360.0F;
        }
        return value;
    }
}
