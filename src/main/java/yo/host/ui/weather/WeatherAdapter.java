/*
 * Keeps the flat list of rows shown in a RecyclerView, mixing provider, station, spinner, error,
 * header and link rows, and maps each row's type to a layout and view holder. Callers reshape the
 * list through add and remove helpers, each of which notifies the RecyclerView of what changed.
 * Clicks inside holders are forwarded to optional listener fields, each null-checked before use.
 * Selecting a row, by a provider click or by selectStation, unchecks the previously checked row of
 * the same type, checks the new one, repaints both and then reports the position.
 */
package yo.host.ui.weather;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import app.view.ext.ViewExtKt;

import rs.lib.mp.Debug;
import rs.lib.mp.locale.Translator;

import yo.app.R;

/**
 * Adapter responsible for rendering the weather measurements list
 * <br/>
 * Each view holder is rendered using one of the supplied item.
 */
public final class WeatherAdapter extends RecyclerView.Adapter<WeatherViewHolder> {
	/**
	 * Called after every bind with the bound item, so it fires on each scroll and repaint, not
	 * only on user action.
	 */
	private Function1<? super AdapterItem, Unit> itemBoundListener;
	/**
	 * Receives the position of the add-station link row when that link is tapped.
	 */
	private Function1<? super Integer, Unit> addStationListener;
	private Function0<Unit> retryListener;
	/**
	 * Receives the position of a row after selectItem has checked it.
	 */
	private Function1<? super Integer, Unit> stationSelectedListener;
	private Function1<? super Integer, Unit> stationClickListener;
	/**
	 * Row order here is the display order; positions passed to listeners index into this list.
	 */
	private List<AdapterItem> items = new ArrayList<>();

	public WeatherAdapter() {
	}

	/**
	 * Error row: a Retry button that calls retryListener and a translated Error message; the
	 * button listener is set anew on every bind.
	 */
	private final WeatherViewHolder createErrorHolder(View view) {
		return WeatherViewHolder.Companion.create(view, new Function3<Integer, AdapterItem, View, Unit>() {

			@Override
			public Unit invoke(Integer position, AdapterItem item, View itemView) {
				bind(position, item, itemView);
				return Unit.INSTANCE;
			}

			public final void bind(int position, AdapterItem item, View view) {
				Intrinsics.checkNotNullParameter(item, "<anonymous parameter 1>");
				Intrinsics.checkNotNullParameter(view, "view");

				final Button button = view.findViewById(R.id.button);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						Function0<Unit> retryListener = WeatherAdapter.this.getRetryListener();
						if (retryListener != null) {
							retryListener.invoke();
						}
					}
				});
				button.setText(Translator.translate("Retry"));

				TextView messageView = view.findViewById(R.id.message);
				Intrinsics.checkNotNullExpressionValue(messageView, "view.findViewById<TextView>(R.id.message)");
				messageView.setText(Translator.translate("Error"));
			}
		});
	}

	/**
	 * Link row: an underlined translated label whose click passes the row's position to
	 * addStationListener.
	 */
	private final WeatherViewHolder createLinkHolder(View view) {
		return WeatherViewHolder.Companion.create(view, new Function3<Integer, AdapterItem, View, Unit>() {

			@Override
			public Unit invoke(Integer position, AdapterItem item, View itemView) {
				bind(position, item, itemView);
				return Unit.INSTANCE;
			}

			public final void bind(final int position, AdapterItem item, View view) {
				Intrinsics.checkNotNullParameter(item, "<anonymous parameter 1>");
				Intrinsics.checkNotNullParameter(view, "view");

				TextView linkView = view.findViewById(R.id.link);
				String message = Translator.translate("Add your weather station");
				SpannableString content = new SpannableString(message);
				// The underline spans the whole translated text, so its length sets the span end.
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				Intrinsics.checkNotNullExpressionValue(linkView, "link");
				linkView.setText(content);
				linkView.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						Function1<Integer, Unit> addStationListener = WeatherAdapter.this.getAddStationListener();
						if (addStationListener != null) {
							addStationListener.invoke(Integer.valueOf(position));
						}
					}
				});
			}
		});
	}

	/**
	 * Checked state is kept per type: at most one checked row of the clicked row's type. Example:
	 * rows [header 5, provider A 0 checked, provider B 0], selectItem(2) finds index 1 as the
	 * checked type-0 row, unchecks and repaints it, checks and repaints index 2, then reports 2.
	 */
	private final void selectItem(int position) {
		AdapterItem item = this.items.get(position);
		int type = item.getType();
		// Selecting an already checked row is a no-op, so the listener is not called again.
		if (item.isChecked()) return;

		// Linear scan for the first checked row with the same type; -1 means none is checked yet.
		Iterator<AdapterItem> iterator = this.items.iterator();
		int checkedIndex = 0;
		while (true) {
			if (!iterator.hasNext()) {
				checkedIndex = -1;
				break;
			}
			AdapterItem next = iterator.next();
			if (next.isChecked() && next.getType() == type) {
				break;
			}
			checkedIndex++;
		}
		if (checkedIndex != -1) {
			this.items.get(checkedIndex).setChecked(false);
			notifyItemChanged(checkedIndex);
		}
		this.items.get(position).setChecked(true);
		notifyItemChanged(position);
		if (position < 0) return;

		Function1<? super Integer, Unit> listener = this.stationSelectedListener;
		if (listener == null) return;
		listener.invoke(Integer.valueOf(position));
	}

	public final Function1<Integer, Unit> getAddStationListener() {
		return (Function1<Integer, Unit>) this.addStationListener;
	}

	public final Function0<Unit> getRetryListener() {
		return this.retryListener;
	}

	public final void setOnAddStationListener(Function1<? super Integer, Unit> listener) {
		this.addStationListener = listener;
	}

	public final void setOnRetryListener(Function0<Unit> listener) {
		this.retryListener = listener;
	}

	public final void setOnStationSelectedListener(Function1<? super Integer, Unit> listener) {
		this.stationSelectedListener = listener;
	}

	/**
	 * Finds the row by identity, not equality, and repaints only that position; an item not in the
	 * list is ignored.
	 */
	public final void updateItem(ProviderItem providerItem) {
		Intrinsics.checkNotNullParameter(providerItem, "item");

		Iterator<AdapterItem> iterator = this.items.iterator();
		int index = 0;
		while (true) {
			if (!iterator.hasNext()) {
				index = -1;
				break;
			} else if (iterator.next() == providerItem) {
				break;
			} else {
				index++;
			}
		}
		if (index == -1) return;

		notifyItemChanged(index);
	}

	public final void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public int getItemViewType(int i) {
		return this.items.get(i).getType();
	}

	public final void addItem(AdapterItem item) {
		Intrinsics.checkNotNullParameter(item, "item");

		this.items.add(item);
		// The new row is appended, so its position is the last index after the add.
		notifyItemInserted(this.items.size() - 1);
	}

	/**
	 * Appends all items at the end of the list and redraws everything, whatever index is passed.
	 */
	public final void addItems(int index, List<? extends AdapterItem> items) {
		Intrinsics.checkNotNullParameter(items, "items");

		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Counts checked rows of every type together, and only when Debug.enabled; two or more checked
	 * rows throw.
	 */
	public final void checkSingleCurrent() {
		// Debug check: no more than one item may be checked at a time
		if (Debug.enabled) {
			ArrayList<AdapterItem> checkedItems = new ArrayList<AdapterItem>();
			for (AdapterItem item : this.items) {
				if (item.isChecked()) {
					checkedItems.add(item);
				}
			}
			if (checkedItems.size() >= 2) {
				throw new IllegalStateException("Check failed.".toString());
			}
		}
	}

	public final AdapterItem getItem(int i) {
		return this.items.get(i);
	}

	public final Function1<Integer, Unit> getStationClickListener() {
		return (Function1<Integer, Unit>) this.stationClickListener;
	}

	@Override
	public void onBindViewHolder(WeatherViewHolder viewHolder, int i) {
		Intrinsics.checkNotNullParameter(viewHolder, "holder");
		// The holder is chosen by onCreateViewHolder from this item's type, so the item passed
		// here matches that holder.
		viewHolder.bind(i, this.items.get(i));
		Function1<? super AdapterItem, Unit> listener = this.itemBoundListener;
		if (listener == null) return;
		listener.invoke(this.items.get(i));
	}

	/**
	 * View types: 0 provider, 1 station, 2 loading spinner, 4 error with retry, 5 header text,
	 * 6 "add station" link. Any other type throws.
	 */
	@Override
	public WeatherViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		Intrinsics.checkNotNullParameter(viewGroup, "parent");
		if (i == 0) {
			View view = ViewExtKt.getInflater(viewGroup).inflate(R.layout.current_provider_item_layout, viewGroup, false);
			Intrinsics.checkNotNullExpressionValue(view, "view");
			ProviderHolder providerHolder = new ProviderHolder(view);
			// A provider click goes through selectItem, which updates checked state before the
			// selected listener runs.
			providerHolder.setOnSelect(new Function1<Integer, Unit>() {

				public final void onClick(int i) {
					WeatherAdapter.this.selectItem(i);
				}

				@Override
				public Unit invoke(Integer num) {
					onClick(num.intValue());
					return Unit.INSTANCE;
				}
			});
			return providerHolder;
		} else if (i != 1) {
			if (i == 2) {
				View view = ViewExtKt.getInflater(viewGroup).inflate(R.layout.loading_item_layout, viewGroup, false);
				Intrinsics.checkNotNullExpressionValue(view, "view");
				return new WeatherViewHolder(view) {
					@Override
					public void bind(int position, AdapterItem item) {
					}
				};
			} else if (i == 4) {
				View view = ViewExtKt.getInflater(viewGroup).inflate(R.layout.error_item_layout, viewGroup, false);
				Intrinsics.checkNotNullExpressionValue(view, "view");
				return createErrorHolder(view);
			} else if (i == 5) {
				Context context = viewGroup.getContext();
				TextView textView = new TextView(context);
				return WeatherViewHolder.Companion.create(textView, new Function3<Integer, AdapterItem, View, Unit>() {

					@Override
					public Unit invoke(Integer position, AdapterItem item, View itemView) {
						bind(position, item, itemView);
						return Unit.INSTANCE;
					}

					public final void bind(int i, AdapterItem item, View view) {
						Intrinsics.checkNotNullParameter(item, "<anonymous parameter 1>");
						Intrinsics.checkNotNullParameter(view, "view");
						((TextView) view).setText(((MessageItem) item).getText());
					}
				});
			} else if (i != 6) {
				throw new Error("Not implemented");
			} else {
				View view = ViewExtKt.getInflater(viewGroup).inflate(R.layout.link_item_layout, viewGroup, false);
				Intrinsics.checkNotNullExpressionValue(view, "view");
				return createLinkHolder(view);
			}
		} else {
			View view = ViewExtKt.getInflater(viewGroup).inflate(R.layout.station_item_layout, viewGroup, false);
			Intrinsics.checkNotNullExpressionValue(view, "view");
			StationHolder stationHolder = new StationHolder(view);
			// A station click only forwards the position; checked state is not changed here,
			// unlike provider rows.
			stationHolder.setClickListener(new Function1<Integer, Unit>() {

				public final void onClick(int i) {
					Function1<Integer, Unit> stationClickListener = WeatherAdapter.this.getStationClickListener();
					if (stationClickListener != null) {
						stationClickListener.invoke(Integer.valueOf(i));
					}
				}

				@Override
				public Unit invoke(Integer num) {
					onClick(num.intValue());
					return Unit.INSTANCE;
				}
			});
			return stationHolder;
		}
	}

	public final void removeByTag(final String tag) {
		Intrinsics.checkNotNullParameter(tag, "tag");
		// Only MessageItem rows can match; the whole list is redrawn only if something was
		// removed.
		if (!CollectionsKt.removeAll(this.items, new Function1<AdapterItem, Boolean>() {
			@Override
			public Boolean invoke(AdapterItem item) {
				if (item instanceof MessageItem) {
					return Boolean.valueOf(Intrinsics.areEqual(((MessageItem) item).getTag(), tag));
				}
				return false;
			}
		})) return;

		notifyDataSetChanged();
	}

	public final void removeByType(final int n) {
		// Removes every row of type n and redraws only if at least one was removed.
		if (!CollectionsKt.removeAll(this.items, new Function1<AdapterItem, Boolean>() {
			public final boolean matches(AdapterItem item) {
				Intrinsics.checkNotNullParameter(item, "it");
				return item.getType() == n;
			}

			@Override
			public Boolean invoke(AdapterItem item) {
				return Boolean.valueOf(matches(item));
			}
		})) return;

		notifyDataSetChanged();
	}

	/**
	 * Looks the station up by identity and selects it; a station not in the list is ignored.
	 */
	public final void selectStation(StationItem stationItem) {
		Intrinsics.checkNotNullParameter(stationItem, "item");
		Iterator<AdapterItem> it = this.items.iterator();
		int n = 0;
		while (true) {
			if (!it.hasNext()) {
				n = -1;
				break;
			} else if (it.next() == stationItem) {
				break;
			} else {
				n++;
			}
		}
		if (n < 0) return;

		selectItem(n);
	}

	public final void setOnItemBoundListener(Function1<? super AdapterItem, Unit> listener) {
		this.itemBoundListener = listener;
	}

	public final void setOnStationClickListener(Function1<? super Integer, Unit> listener) {
		this.stationClickListener = listener;
	}

	// The names the global screen calls these by

	public final void setOnItemClickListener(Function1<? super Integer, Unit> listener) {
		// Alias that sets the listener called after a row is checked by selectItem.
		setOnStationSelectedListener(listener);
	}

	public final void setOnItemSelectListener(Function1<? super AdapterItem, Unit> listener) {
		// Alias that sets the bound listener, which fires after each bind rather than on
		// selection.
		setOnItemBoundListener(listener);
	}

	public final void setOnResetListener(Function0<Unit> listener) {
		// Alias for the Retry button listener of the error row.
		setOnRetryListener(listener);
	}
}
