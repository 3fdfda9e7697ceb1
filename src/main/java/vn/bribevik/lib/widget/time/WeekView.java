/*
 * Inflates a layout of seven day labels into itself and looks each label up by id on every update.
 * setWeekDay gives chosen days white text on a solid fill and the other days grey text on a
 * transparent background.
 */
package vn.bribevik.lib.widget.time;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavan.common.R;

/**
 * The seven days of the week, Monday first; the chosen days are marked.
 */
public class WeekView extends LinearLayout {
	private static final int[] DAYS = { R.id.text_mon, R.id.text_tue, R.id.text_wed, R.id.text_thu, R.id.text_fri,
			R.id.text_sat, R.id.text_sun };

	public WeekView(Context context) {
		this(context, null);
	}

	public WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_week_day, this, true);
	}

	/** days[0] is Monday ... days[6] is Sunday. */
	public void setWeekDay(boolean[] days) {
		// Entries are matched to the ids by index, so the array needs at least seven; any entries
		// past the seventh are ignored.
		for (int i = 0; i < DAYS.length; i++) {
			TextView day = (TextView) findViewById(DAYS[i]);
			day.setTextColor(days[i] ? Color.WHITE : Color.GRAY);
			day.setBackgroundColor(days[i] ? 0xff2e7d32 : Color.TRANSPARENT);
		}
	}
}
