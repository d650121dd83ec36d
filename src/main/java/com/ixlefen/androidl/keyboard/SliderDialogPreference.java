/*
 * Base for preferences edited with a SeekBar in a dialog, where value = min + progress * step.
 * Subclasses read their attributes through initAttributes and readDefaultValue and decide when to
 * call persistValue or restoreValue, for example from the dialog's buttons. The slider exists only
 * after onCreateDialogView, so setSliderValue may run earlier and the new slider then starts from
 * the stored value.
 */
package com.ixlefen.androidl.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A dialog preference with a slider from min to max in steps of step. The value last persisted is
 * kept so that a cancelled dialog can go back to it.
 */
public abstract class SliderDialogPreference extends DialogPreference {

	private float min;
	/**
	 * Defaults kept when the attributes give no min, max or step: 0 to 100 in steps of 1.
	 */
	private float max = 100;
	private float step = 1;
	private float value;
	private float persistedValue;
	private SeekBar slider;

	public SliderDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void initAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderDialogPreference);
		// The current fields are the fallbacks, so an attribute left out keeps its default.
		min = a.getFloat(R.styleable.SliderDialogPreference_min, min);
		max = a.getFloat(R.styleable.SliderDialogPreference_max, max);
		step = a.getFloat(R.styleable.SliderDialogPreference_step, step);
		// The TypedArray is returned to the system once all three values have been read.
		a.recycle();
	}

	protected abstract Float readDefaultValue(TypedArray attributes, int index);

	protected void setSliderValue(float value) {
		this.value = value;
		if (slider != null)
			slider.setProgress(Math.round((value - min) / step));
	}

	protected void persistValue() {
		// Only copies value into persistedValue; writing to shared preferences is up to the
		// subclass.
		persistedValue = value;
	}

	protected void restoreValue() {
		setSliderValue(persistedValue);
	}

	protected String currentValueString() {
		return String.valueOf(value);
	}

	@Override
	protected View onCreateDialogView() {
		slider = new SeekBar(getContext());
		// Number of steps in the range: 0 to 100 in steps of 1 gives a max of 100.
		slider.setMax(Math.round((max - min) / step));
		slider.setProgress(Math.round((value - min) / step));
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user moves change value, since setSliderValue has already set it; with min
				// 0 and step 50, progress 4 gives 200.
				if (fromUser)
					value = min + progress * step;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		return slider;
	}
}
