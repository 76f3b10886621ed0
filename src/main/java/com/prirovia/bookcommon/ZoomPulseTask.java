/*
 * Timer task that pulses zoomState.zoomPoint, timed by the wall clock from phaseStart. Phase 0
 * scales up to wordZoomX/Y over animStartTime, phase 1 holds, and phase 2 scales back to 1 over
 * animEndTime and cancels. At the change from phase 1 to phase 2 it sets textColor to targetPhase,
 * sets FILL style and hides the state. phaseStart must be set before the first run.
 */
package com.prirovia.bookcommon;

import android.graphics.Paint;

import java.util.TimerTask;

public final class ZoomPulseTask extends TimerTask
{
	/** Elapsed time. */
	long elapsed = 0;

	/** Animation phase. */
	int phase = 0;

	/** Cancelled. */
	boolean cancelled = false;

	/** Last time. */
	long lastTime;

	/** Animation state. */
	ZoomAnimation zoomState;

	int targetPhase;

	/** Phase duration. */
	long phaseDuration;

	/** Phase start time. */
	long phaseStart;

	final ZoomAnimation animation;
	

	public ZoomPulseTask(ZoomAnimation zoomAnimation)
	{
		animation = zoomAnimation;
	}

	@Override
	public final void run()
	{
		// A null state or a set cancelled flag stops the task for good.
		if (zoomState == null || cancelled) {
        	zoomState = null;
            cancel();
            return;
        }
			
		switch (phase)
		{
			case 0:
				elapsed = System.currentTimeMillis() - phaseStart;
				float t = (float)elapsed / AppSettings.animStartTime;
				if (t > 1) {
					// The run that passes animStartTime changes phase without updating zoomPoint,
					// so the scale stays at its last value below the peak.
					phase = 1;
				} else {
					// Scale rises from 1 to wordZoomX in x and wordZoomY in y over
					// animStartTime.
					zoomState.zoomPoint.x = 1.0f + t * (AppSettings.wordZoomX - 1);
					zoomState.zoomPoint.y = 1.0f + t * (AppSettings.wordZoomY - 1);
				}
				break;
				
			case 1: 
				elapsed = System.currentTimeMillis() - phaseStart;
				// phaseStart is not reset on entering phase 1, so phaseDuration counts from the
				// start of phase 0 and includes animStartTime.
				if ((float)elapsed / phaseDuration >= 1.0f) {
					phase = 2;
					zoomState.textColor = targetPhase;
					zoomState.style = Paint.Style.FILL;
					zoomState.visible = false;
					phaseStart = System.currentTimeMillis();
				}
				break;
				
			case 2:
				elapsed = System.currentTimeMillis() - phaseStart;
				float u = (float)elapsed / AppSettings.animEndTime;
				if (u > 1) {
					u = 1;
				} 
				
				zoomState.zoomPoint.x = 1.0f + (1.0f - u) * (AppSettings.wordZoomX - 1);
				zoomState.zoomPoint.y = 1.0f + (1.0f - u) * (AppSettings.wordZoomY - 1);
				// At the end the scale is back to 1 and the task drops its state and cancels.
				if (u == 1f) {
					zoomState = null;
					this.cancel();
				}
				break;
		}
	}
}
