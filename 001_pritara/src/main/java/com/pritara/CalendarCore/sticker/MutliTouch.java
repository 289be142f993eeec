package com.pritara.CalendarCore.sticker;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger gesture reader. Returns {scale, degrees}: scale is the finger distance against the
 * previous event (0 when there is none yet), degrees the absolute rotation, kept in this
 * instance between gestures.
 */
public class MutliTouch {
	float oldDist = 0;
	float oldAngle = 0;
	float degrees = 0;

	public float[] onTouch(View v, MotionEvent event) {
		float dx = event.getX(1) - event.getX(0);
		float dy = event.getY(1) - event.getY(0);
		float dist = (float) Math.sqrt(dx * dx + dy * dy);
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		float[] result = {0, degrees};

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// A new gesture on a sticker starts from that sticker's own rotation.
			if (v instanceof StickerImageView)
				degrees = ((StickerImageView) v).getDegrees();
			oldDist = dist;
			oldAngle = angle;
			result[1] = degrees;
			break;
		case MotionEvent.ACTION_MOVE:
			if (oldDist > 0 && dist > 0)
				result[0] = dist / oldDist;
			// atan2 jumps between 180 and -180, so the step is taken the short way round.
			float step = angle - oldAngle;
			if (step > 180)
				step -= 360;
			else if (step < -180)
				step += 360;
			degrees += step;
			oldDist = dist;
			oldAngle = angle;
			result[1] = degrees;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			oldDist = 0;
			break;
		}
		return result;
	}
}
