/*
 * Lets the user choose which weather provider, or which weather station, supplies current weather
 * for the default location. doCreate loads WeatherSettings, builds a WeatherAdapter and sends its
 * clicks to a WeatherPresenter, which loads the provider and station lists. On back, a provider
 * change with no newly selected station is handled before the screen closes: an optional forecast
 * agreement prompt comes first, then either a Yes/No dialog or a direct save. onStart refreshes
 * the list when the Aeris-enabled flag differs from the snapshot taken at creation.
 */
package yo.host.ui.weather

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.mvp.BaseHostActivity
import app.base.mvp.MvpView
import common.core.Log
import rs.lib.mp.locale.Translator as Localization
import yo.app.R
import yo.host.Host
import yo.lib.mp.model.weather.WeatherManager

class CurrentWeatherSettingsActivity: BaseHostActivity<MvpView>(Host.getInstance().presenterFactory) {
    private var presenter: WeatherPresenter? = null
    private var settings: WeatherSettings? = null
    /**
     * Set only when the forecast agreement is accepted, and read by saveProvider when the user
     * answers Yes.
     */
    private var forecastEnabled = false
    private var initialAerisEnabled = false
    /**
     * Cleared once the user disagrees or cancels, so later back presses skip the forecast prompt.
     */
    private var forecastAllowed = true

    override fun doCreate(savedInstanceState: Bundle?) {
        this.setContentView(R.layout.current_weather_settings_activity)
        // Baseline that hasSettingsChanged compares against in onStart.
        this.initialAerisEnabled = Host.getInstance().services.weatherServices.isAerisEnabled()
        val toolbar = this.findViewById<View>(R.id.toolbar) as Toolbar
        this.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { v: View? -> this.onBackPressed() }
        val actionBar = this.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        this.title = Localization.get("Current weather")
        val settings = WeatherSettings()
        settings.load()
        this.settings = settings
        this.getRecyclerView().layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val adapter = WeatherAdapter()
        adapter.setOnItemClickListener { position ->
            val item = adapter.getItem(position)
            // Type 0 rows are applied here as the provider choice, and type 1 rows are handed to
            // the presenter.
            if (item.type == 0) {
                this.applyProviderItem(item)
            } else if (item.type == 1) {
                presenter?.selectItem(item)
            }
        }

        adapter.setOnStationClickListener { position ->
            val item = adapter.getItem(position)
            // check throws IllegalStateException if the clicked row is not a StationItem.
            check(item is StationItem)
            presenter?.openStation(item)
        }

        adapter.setOnItemSelectListener { item ->
            if (item is StationItem) {
                presenter?.stationModel?.requestWeather(item)
            }
        }

        adapter.setOnResetListener {
            // Rows of type 4 are dropped before the station list is reloaded asynchronously.
            adapter.removeByType(4)
            presenter?.stationModel?.loadStationsAsync()
        }

        this.getRecyclerView().adapter = adapter
        // Becomes "" when no provider is stored for "current"; a location bound to a station then
        // overrides it with null.
        var providerId: String? = WeatherManager.getProviderFor("current") ?: ""
        // Creation cannot go on without a default location, so a null one throws here.
        val location = settings.defaultLocation ?: error("Required value was null.")
        // A location bound to a station does not preselect a provider
        if (location.stationId != null) {
            providerId = null
        }

        presenter = WeatherPresenter(this, location)
        presenter?.setAdapter(adapter)
        presenter?.setLocationPicker(settings)
        val resolvedProviderId = Host.getInstance().services.locationService.findLocation(location.id, "current")
        presenter?.startProviderLoad(resolvedProviderId, providerId)
        // The extra defaults to true, so state is restored unless the caller passed false.
        if (this.isStationSettingsAllowed()) {
            presenter?.restoreState()
        }
    }

    override fun doDestroy() {
        presenter?.dispose()
    }

    private fun isStationSettingsAllowed(): Boolean {
        return this.intent.getBooleanExtra("allow_station_settings", true)
    }

    override fun onBackPressed() {
        // Throws if the presenter or its loader is missing.
        val providerChanged = presenter?.loader?.providerChanged ?: error("Required value was null.")
        val stationModel = presenter?.stationModel
        val stationSelected = stationModel != null && stationModel.selectionChanged && stationModel.selectedStationId != null
        Log.info("CurrentWeatherSettingsActivity", "onBackPressed: providerChanged=$providerChanged, stationSelected=$stationSelected")
        // With the provider changed and no station picked, the method returns without closing,
        // because the prompt or confirm dialog calls finish from its own callbacks. If
        // ensureStationSelected saves directly, it returns true and the back press goes on to
        // close the screen.
        if (providerChanged && !stationSelected) {
            if (shouldConfirmForecast()) {
                showForecastPrompt()
                return
            }

            if (!ensureStationSelected()) {
                return
            }
        }

        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        if (!this.isReady()) {
            return
        }

        var modified = false
        // Refreshes only when the Aeris flag changed, then resets the snapshot so the next onStart
        // does not refresh again.
        if (modified || this.hasSettingsChanged()) {
            initialAerisEnabled = Host.getInstance().services.weatherServices.isAerisEnabled()
            this.getProviderAdapter().refresh()
        }
    }

    private fun hasSettingsChanged(): Boolean {
        return initialAerisEnabled != Host.getInstance().services.weatherServices.isAerisEnabled()
    }

    private fun getProviderAdapter(): WeatherAdapter {
        return getRecyclerView().adapter as WeatherAdapter
    }

    private fun getRecyclerView(): RecyclerView {
        return this.findViewById<View>(R.id.list) as RecyclerView
    }

    private fun getProviderId(): String? {
        val providerState = presenter?.loader
        // An empty id becomes null, so getProviderTitle falls back to the default "current"
        // provider.
        return providerState?.getProviderId().let { if (it == "") null else it }
    }

    private fun applyProviderItem(item: AdapterItem) {
        check(item is ProviderItem)
        presenter?.loader?.setProviderItem(item)
        // Picking a provider clears any station choice, so the two never stay selected together.
        presenter?.stationModel?.clearSelectedStation()
        this.getProviderAdapter().checkSingleCurrent()
    }

    private fun getProviderTitle(): String {
        return WeatherManager.getDisplayName(this.getProviderId() ?: WeatherManager.getDefaultProvider("current"))
    }

    private fun shouldConfirmForecast(): Boolean {
        val providerId = this.getProviderId()
        // For example, with "foreca-nowcasting" chosen and a different forecast provider stored,
        // this is true until forecastAllowed is cleared.
        return forecastAllowed && ("foreca" == providerId || "foreca-nowcasting" == providerId) && "foreca" != WeatherManager.getProviderFor("forecast")
    }

    private fun showConfirmDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage(Localization.format("Do you want to use \"{0}\" for \"{1}\"?", this.getProviderTitle(), settings?.getLocation()?.getName()))
        builder.setPositiveButton(Localization.get("Yes"), DialogInterface.OnClickListener { dialog, id ->
            this.saveProvider(true)
            this.finish()
        })

        builder.setNegativeButton(Localization.get("No"), DialogInterface.OnClickListener { dialog, id ->
            this.saveProvider(false)
            this.finish()
        })

        val dialog = builder.create()
        dialog.show()
    }

    private fun showForecastPrompt() {
        WeatherDialogs.showForecastAgreementDialog(this,
                agreeCallback = {
                    forecastEnabled = true
                    settings?.setProvider("foreca", "forecast")
                    if (ensureStationSelected()) {
                        finish()
                    }
                },
                disagreeCallback = {
                    forecastAllowed = false
                    if (ensureStationSelected()) {
                        finish()
                    }
                },
                cancelCallback = {
                    forecastAllowed = false
                }
        )
    }

    private fun ensureStationSelected(): Boolean {
        // An existing "current" entry needs the user's confirmation, so the dialog is shown and
        // false tells the caller not to finish. Otherwise the provider is saved directly and the
        // caller may close the screen.
        if (settings?.getProvider("current") != null) {
            this.showConfirmDialog()
            return false
        }

        this.saveProvider(false)
        return true
    }

    private fun saveProvider(saveSettings: Boolean) {
        val providerId = this.getProviderId()
        if (saveSettings) {
            settings?.removeProvider("current")
            if (forecastEnabled) {
                settings?.removeProvider("forecast")
            }
        }

        // providerId may be null when no provider row is active.
        settings?.setProvider(providerId, "current")
    }
}
