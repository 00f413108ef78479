/*
 * Binds the name and optional summary of a provider item into a row's title and summary text
 * views, hiding the summary view when there is nothing to show.
 */
package yo.host.ui.weather;

import android.view.View;
import android.widget.TextView;

import app.view.ext.ViewExtKt;
import kotlin.jvm.internal.Intrinsics;

import yo.app.R;

public class TitledViewHolder extends WeatherViewHolder {
	public TitledViewHolder(View view) {
		super(view);
		Intrinsics.checkNotNullParameter(view, "itemView");
	}

	public void bindStationItem(int i, ProviderItem stationItem) {
		Intrinsics.checkNotNullParameter(stationItem, "item");
		getTitleView().setText(stationItem.getItemName());
		CharSequence summary = stationItem.getSummary();
		TextView summaryView = getSummaryView();
		// A null or empty summary makes the view gone rather than leaving a blank line in the row.
		ViewExtKt.setVisibleOrGone(summaryView, summary != null && summary.length() > 0);
		CharSequence summary2 = stationItem.getSummary();
		// Falls back to an empty string so setText never gets null and a recycled view drops the
		// previous row's summary.
		if (summary2 == null) summary2 = "";
		summaryView.setText(summary2);
	}

	@Override
	public void bind(int i, AdapterItem item) {
		Intrinsics.checkNotNullParameter(item, "item");

		// Only ProviderItem rows may reach this holder; any other item throws.
		if (!(item instanceof ProviderItem)) {
			throw new IllegalStateException("Check failed.".toString());
		}
		bindStationItem(i, (ProviderItem) item);
	}

	protected final TextView getSummaryView() {
		return this.itemView.findViewById(R.id.summary);
	}

	protected final TextView getTitleView() {
		return this.itemView.findViewById(R.id.title);
	}
}
