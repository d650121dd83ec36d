package com.ixlefen.androidl.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Slider preference stored as a string. On restore only the leading number is kept, so a stored
 * "12.5sp" comes back as 12.5.
 */
public class SeekBarPreferenceString extends SliderDialogPreference {

	private static Pattern NUMBER_PATTERN = Pattern.compile("(\\d+\\.?\\d*).*");

	public SeekBarPreferenceString(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	@Override
	protected Float readDefaultValue(TypedArray attributes, int index) {
		return parseLeadingNumber(attributes.getString(index));
	}

	@Override
	protected Object onGetDefaultValue(TypedArray attributes, int index) {
		return readDefaultValue(attributes, index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValueObject) {
		if (restorePersistedValue) {
			// With nothing stored, "0.0" is read, which gives 0.
			String persisted = getPersistedString("0.0");
			setSliderValue(parseLeadingNumber(persisted));
		} else {
			float defaultValue = (Float) defaultValueObject;
			setSliderValue(defaultValue);
		}
		persistValue();
	}

	/**
	 * Attempts to find a number at a string's start, returning a float
	 * (defaulting to 0 if no number is found)
	 * 
	 * Examples:
	 * 
	 * 0 ==> 0.0
	 * 10 ==> 10.0
	 * 5.5px ==> 5.5
	 * 2. ==> 2.0
	 * .9 ==> 0.0
	 * 
	 * @param input the string to parse
	 * @return the number at the start of the string
	 */
	private float parseLeadingNumber(String input) {
		Matcher m = NUMBER_PATTERN.matcher(input);
		// matches() must cover the whole input, which the trailing ".*" allows. So "5.5px" yields
		// group "5.5", while "" gives 0.
		return !m.matches() ? 0 : Float.valueOf(m.group(1));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// On cancel the earlier value is restored, and listeners are not notified.
		if (!positiveResult) {
			restoreValue();
			return;
		} 
		
		if (shouldPersist()) {
			persistValue();
			String currentValue = currentValueString();
			persistString(currentValue);
		}
		notifyChanged();
	}

}
