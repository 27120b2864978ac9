/*
 * CheckBoxPreference subclass that adds no behaviour beyond keeping its inflating context in a
 * field.
 */
package bratelix.portfolio4android.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class MyCheckBoxPreference extends CheckBoxPreference {

	private Context context;

	public MyCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
}
