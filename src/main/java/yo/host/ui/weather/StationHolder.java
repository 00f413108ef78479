/*
 * Binds one station row in a weather list. bindStationItem composes the summary and custom name
 * into a reused builder, then shows or hides the divider, progress, temperature, weather icon,
 * lock and icon from the item's state. Taps on the whole row or on its radio both go to
 * clickListener with the holder's adapter position at tap time. Binding anything other than a
 * StationItem throws IllegalStateException.
 */
package yo.host.ui.weather;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.view.ext.ViewExtKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import yo.app.R;

import yo.host.Host;
import yo.host.config.ProviderConfig;

public final class StationHolder extends TitledViewHolder {
    /**
     * Receives the adapter position of the tapped row. While it is null, taps do nothing.
     */
    private Function1<? super Integer, Unit> clickListener;
    /**
     * Reused across binds and cleared at the start of formatText, so text from a previous item
     * never carries over.
     */
    private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();

    public StationHolder(View itemView) {
        super(itemView);
    }

    /**
     * Builds "summary name". The custom name is bold only for the selected item. For example,
     * summary "Ab" and name "Cd" give "Ab Cd", with the span over 3..5.
     */
    private final void formatText(StationItem item) {
        this.textBuilder.clear();
        CharSequence summary = item.getSummary();
        if (summary != null) {
            this.textBuilder.append(summary);
        }
        String customName = item.getCustomName();
        if (customName != null) {
            // No leading space when the summary is empty. For example, a null summary and name
            // "Cd" give "Cd", with the bold span over 0..2 when the item is selected.
            boolean needsSpace = true;
            if (this.textBuilder.length() <= 0) {
                needsSpace = false;
            }
            if (needsSpace) {
                this.textBuilder.append(" ");
            }
            this.textBuilder.append(customName);
            if (item.isSelected()) {
                this.textBuilder.setSpan(new StyleSpan(Typeface.BOLD), this.textBuilder.length() - customName.length(), this.textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private final View getDivider() {
        return this.itemView.findViewById(R.id.divider);
    }

    private final ImageView getIcon() {
        return this.itemView.findViewById(R.id.icon);
    }

    private final View getLockedView() {
        return this.itemView.findViewById(R.id.locked);
    }

    private final View getProgress() {
        return this.itemView.findViewById(R.id.progress);
    }

    private final RadioButton getRadio() {
        return this.itemView.findViewById(R.id.radio);
    }

    private final TextView getTemperatureView() {
        return this.itemView.findViewById(R.id.temperature);
    }

    private final ImageView getWeatherIcon() {
        return this.itemView.findViewById(R.id.weather_icon);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void bindStationItem(int i2, ProviderItem textItem) {
        // The superclass binds first; this method then fills in the station-specific views.
        super.bindStationItem(i2, textItem);
        boolean z = true;
        if (textItem instanceof StationItem) {
            View divider = getDivider();
            StationItem stationItem = (StationItem) textItem;
            // The divider is visible only for disabled items.
            ViewExtKt.setVisibleOrGone(divider, stationItem.isDisabled());
            formatText(stationItem);
            boolean hasText = this.textBuilder.length() > 0;
            // The summary view is hidden when both summary and custom name are absent, which
            // leaves the builder empty.
            ViewExtKt.setVisibleOrGone(getSummaryView(), hasText);
            if (hasText) {
                getSummaryView().setText(this.textBuilder);
            }
            ItemAction action = textItem.getAction();
            // Weather text counts only if the action exists and its text is non-null and not
            // blank.
            boolean hasWeatherText = action != null && !(action.text == null || StringsKt.isBlank(action.text));
            // Progress is shown until the action is loaded
            ViewExtKt.setVisibleOrGone(getProgress(), textItem.getAction() == null);
            ViewExtKt.setVisibleOrGone(getTemperatureView(), hasWeatherText);
            ViewExtKt.setVisibleOrGone(getWeatherIcon(), hasWeatherText);
            ItemAction action2 = textItem.getAction();
            // Text and icon are set whenever an action exists, even when blank text has hidden
            // those views.
            if (action2 != null) {
                getTemperatureView().setText(action2.text);
                getWeatherIcon().setImageResource(action2.iconId);
            }
            // The checked state is taken from the item on every bind, since the touch listener
            // below stops the radio from changing itself.
            getRadio().setChecked(textItem.isChecked());
            // Returning true consumes every touch, so the radio never toggles itself. Its checked
            // state comes only from the item. The listener fires on ACTION_UP and reads the
            // adapter position at event time, not the bound index.
            getRadio().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    Function1<Integer, Unit> clickListener;
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP && (clickListener = StationHolder.this.getClickListener()) != null) {
                        clickListener.invoke(Integer.valueOf(StationHolder.this.getAdapterPosition()));
                    }
                    return true;
                }
            });
            // A tap on the row body sends the same callback as a tap on the radio.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Function1<Integer, Unit> clickListener = StationHolder.this.getClickListener();
                    if (clickListener != null) {
                        clickListener.invoke(Integer.valueOf(StationHolder.this.getAdapterPosition()));
                    }
                }
            });
            Host host = Host.geti();
            ProviderConfig providerConfig = host.getHostSettings().getProviderConfig();
            // The lock flag starts true and is cleared unless the item is Aeris and the app is not
            // the full version. The lock shows only in that case.
            if (!stationItem.isAeris() || providerConfig.isFullVersion()) {
                z = false;
            }
            ViewExtKt.setVisibleOrGone(getLockedView(), z);
            // An icon id of 0 means no icon. Any other value is passed to getDrawableResource.
            getIcon().setImageDrawable(stationItem.getIconId() == 0 ? null : ViewExtKt.getDrawableResource(this.itemView, stationItem.getIconId()));
            return;
        }
        // Reached only when the item is not a StationItem.
        throw new IllegalStateException("Check failed.".toString());
    }

    public final Function1<Integer, Unit> getClickListener() {
        // Unchecked cast from the wildcard type. Callers only ever get an Integer-accepting
        // function back.
        return (Function1<Integer, Unit>) this.clickListener;
    }

    public final void setClickListener(Function1<? super Integer, Unit> listener) {
        this.clickListener = listener;
    }
}
