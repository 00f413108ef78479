package yo.host.ui.weather;

import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;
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

/**
 * Binds one station row. The text builder is reused across binds, so each bind must clear it
 * before building.
 */
public final class StationHolder extends TitledViewHolder {
    private Function1<? super Integer, Unit> clickListener;
    private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();

    public StationHolder(View itemView) {
        super(itemView);
    }

    /**
     * Builds "summary name". The custom name is bold only for the selected item. For example,
     * summary "Ab" and name "Cd" give "Ab Cd", with the span over 3..5. StyleSpan(1) is
     * Typeface.BOLD and 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    private final void formatText(StationItem item) {
        this.textBuilder.clear();
        CharSequence summary = item.getSummary();
        if (summary != null) {
            this.textBuilder.append(summary);
        }
        String customName = item.getCustomName();
        if (customName != null) {
            boolean z = true;
            // The space goes in only when a summary precedes, so a name on its own has no leading
            // space.
            if (this.textBuilder.length() <= 0) {
                z = false;
            }
            if (z) {
                this.textBuilder.append(" ");
            }
            this.textBuilder.append(customName);
            if (item.isSelected()) {
                // The start is counted back from the end so the span covers just the name,
                // whatever came before it.
                this.textBuilder.setSpan(new StyleSpan(1), this.textBuilder.length() - customName.length(), this.textBuilder.length(), 33);
            }
        }
    }

    private final View getDivider() {
        View findViewById = this.itemView.findViewById(R.id.divider);
        return findViewById;
    }

    private final ImageView getIcon() {
        View findViewById = this.itemView.findViewById(R.id.icon);
        return (ImageView) findViewById;
    }

    private final View getLockedView() {
        View findViewById = this.itemView.findViewById(R.id.locked);
        return findViewById;
    }

    private final View getProgress() {
        View findViewById = this.itemView.findViewById(R.id.progress);
        return findViewById;
    }

    private final RadioButton getRadio() {
        View findViewById = this.itemView.findViewById(R.id.radio);
        return (RadioButton) findViewById;
    }

    private final TextView getTemperatureView() {
        View findViewById = this.itemView.findViewById(R.id.temperature);
        return (TextView) findViewById;
    }

    private final ImageView getWeatherIcon() {
        View findViewById = this.itemView.findViewById(R.id.weather_icon);
        return (ImageView) findViewById;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void bindStationItem(int i2, ProviderItem textItem) {
        super.bindStationItem(i2, textItem);
        boolean z = true;
        if (textItem instanceof StationItem) {
            View divider = getDivider();
            StationItem stationItem = (StationItem) textItem;
            ViewExtKt.setVisibleOrGone(divider, stationItem.isDisabled());
            formatText(stationItem);
            // The summary view is hidden when there is neither a summary nor a name.
            boolean z2 = this.textBuilder.length() > 0;
            ViewExtKt.setVisibleOrGone(getSummaryView(), z2);
            if (z2) {
                getSummaryView().setText(this.textBuilder);
            }
            ItemAction action = textItem.getAction();
            // Temperature and icon show only for an action with non-blank text. An action with
            // blank text hides both and shows no progress either.
            boolean z3 = action != null && !(action.text == null || StringsKt.isBlank(action.text));
            // Progress is shown until the action is loaded
            ViewExtKt.setVisibleOrGone(getProgress(), textItem.getAction() == null);
            ViewExtKt.setVisibleOrGone(getTemperatureView(), z3);
            ViewExtKt.setVisibleOrGone(getWeatherIcon(), z3);
            ItemAction action2 = textItem.getAction();
            if (action2 != null) {
                getTemperatureView().setText(action2.text);
                getWeatherIcon().setImageResource(action2.iconId);
            }
            getRadio().setChecked(textItem.isChecked());
            // Returning true consumes every touch, so the radio never toggles itself. Its checked
            // state comes only from the item. The listener fires on ACTION_UP (1) and reads the
            // adapter position at event time, not the bound index.
            getRadio().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    Function1<Integer, Unit> clickListener;
                    if (motionEvent.getAction() == 1 && (clickListener = StationHolder.this.getClickListener()) != null) {
                        clickListener.invoke(Integer.valueOf(StationHolder.this.getAdapterPosition()));
                    }
                    return true;
                }
            });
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
            // The lock shows only for isAeris stations when the full version is not active.
            if (!stationItem.isAeris() || providerConfig.isFullVersion()) {
                z = false;
            }
            ViewExtKt.setVisibleOrGone(getLockedView(), z);
            // An order of 0 means no icon. Any other value is passed to getDrawableResource.
            getIcon().setImageDrawable(stationItem.getOrder() == 0 ? null : ViewExtKt.getDrawableResource(this.itemView, stationItem.getOrder()));
            return;
        }
        // Binding anything other than a StationItem fails here.
        throw new IllegalStateException("Check failed.".toString());
    }

    /**
     * The listener receives the adapter position. A null listener means clicks are ignored.
     */
    public final Function1<Integer, Unit> getClickListener() {
        return (Function1<Integer, Unit>) this.clickListener;
    }

    public final void setClickListener(Function1<? super Integer, Unit> lVar) {
        this.clickListener = lVar;
    }
}
