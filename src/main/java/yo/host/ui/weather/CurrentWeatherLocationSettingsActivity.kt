/*
 * Screen where the user picks which provider or station supplies current weather for one location.
 * doCreate resolves the location through a LocationPicker, then wires WeatherAdapter row callbacks
 * to a WeatherPresenter, which owns the provider loader and station model. Back navigation checks
 * the presenter's state. If the provider changed and no station was newly selected, it may first
 * show an agreement dialog, then saves through the picker and finishes with RESULT_OK; otherwise
 * it leaves with the default back handling. onStart refreshes the list whenever the metric setting
 * differs from the last value seen.
 */
package yo.host.ui.weather

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.mvp.BaseHostActivity
import app.base.mvp.MvpView
import common.core.Log
import rs.lib.mp.locale.Translator
import yo.app.R
import yo.host.Host

class CurrentWeatherLocationSettingsActivity : BaseHostActivity<MvpView>(Host.getInstance().activityController) {

    private val recyclerView: RecyclerView
        get() = findViewById(R.id.list)

    /**
     * Maps a missing loader or an empty provider id to null, so saveSettings gets null instead of
     * "".
     */
    private val selectedProviderId: String?
        get() {
            val providerId = presenter?.loader?.providerId ?: ""
            return if (providerId == "") null else providerId
        }

    private var presenter: WeatherPresenter? = null

    private var locationModel: LocationPicker? = null
    /**
     * Starts false, so if units are metric the first ready onStart sees a change and refreshes the
     * list once.
     */
    private var lastMetric = false
    /**
     * Starts true; the dialog's third callback sets it false, after which needsForecaConfirmation
     * returns false and the next back press saves without prompting.
     */
    private var providerChanged = true

    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.current_weather_settings_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra means the picker is set to the current location.
        val locationId = intent.getStringExtra("extra_location_id")
        val picker = LocationPicker()
        if (locationId == null) {
            picker.setCurrentLocation()
        } else {
            picker.setLocationId(locationId)
        }
        locationModel = picker

        // Throws IllegalStateException when the picker cannot resolve a location, since nothing
        // below works without one.
        val location = checkNotNull(picker.findLocation())
        val locationInfo = checkNotNull(locationModel?.location)
        title = Translator.translate("Current weather") + " - " + locationInfo.name

        var recyclerView = recyclerView
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        val adapter = WeatherAdapter()
        // Type 0 rows are providers and type 1 rows are stations; check throws if a row's type and
        // class disagree.
        adapter.setOnStationSelectedListener { position ->
            val item = adapter.getItem(position)
            if (item.type == 0) {
                check(item is ProviderItem)
                applyProviderSelection(item)
            } else if (item.type == 1) {
                check(item is StationItem)
                presenter?.selectItem(item)
            }
        }
        adapter.setOnStationClickListener { position ->
            val item = adapter.getItem(position)
            check(item is StationItem)
            presenter?.openStation(item)
        }
        // Station weather is requested lazily, as each station row is bound.
        adapter.setOnItemBoundListener { item ->
            if (item is StationItem) {
                presenter?.stationModel?.requestWeather(item)
            }
        }
        // Type 4 rows are removed before the station reload starts.
        adapter.setOnRetryListener {
            adapter.removeByType(4)
            presenter?.stationModel?.loadStationsAsync()
        }
        recyclerView.adapter = adapter

        val current = locationInfo.getString("current") ?: ""
        // The "current" provider is passed on only when the location has no station id
        // of its own.
        val providerId = if (locationInfo.stationId == null) current else null
        
        presenter = WeatherPresenter(this, location)
        presenter?.setAdapter(adapter)
        presenter?.setLocationPicker(picker)
        
        var host = Host.getInstance()
        val locationManager = host.settings.locationManager
        // The stored provider id is read for the picker's location id under the "current" key.
        val initialProviderId = locationManager.getLocationById(picker.locationId, "current")
        presenter?.startProviderLoad(initialProviderId, providerId)
        presenter?.restoreState()
    }

    override fun doDestroy() {
        presenter?.dispose()
    }

    /**
     * Clears both the station model's selection and the picker's selection before the loader
     * switches provider, so a provider choice replaces any station choice.
     */
    private fun applyProviderSelection(item: ProviderItem) {
        val stationManager = presenter?.stationModel
        stationManager?.clearSelectedStation()

        locationModel?.setSelection(null, null, true)
        presenter?.loader?.selectProvider(item)

        (recyclerView.adapter as WeatherAdapter).checkSingleCurrent()
    }

    override fun onBackPressed() {
        val isProviderChanged = checkNotNull(presenter?.loader?.isProviderChanged)
        val stationManager = checkNotNull(presenter?.stationModel)
        // Counts as a station choice only when the selection changed and a station id is actually
        // set.
        val stationSelected = stationManager.selectionChanged && stationManager.selectedStationId != null
        Log.log("CurrentWeatherLocationSettingsActivity", "onBackPressed: providerChanged=$isProviderChanged, stationSelected=$stationSelected")
        // Example: provider changed and no station chosen means save, possibly after the dialog.
        // Any other combination goes to super.onBackPressed without calling saveSettings.
        if (!stationSelected && isProviderChanged) {
            if (needsForecaConfirmation()) {
                showForecaDialog()
                return
            }
            saveAndFinish()
            return
        }
        super.onBackPressed()
    }

    // A Foreca provider needs confirmation unless Foreca is already the forecast provider
    private fun needsForecaConfirmation(): Boolean {
        val providerId = selectedProviderId
        // Example: provider "foreca" with providerChanged true and a "forecast" value other than
        // "foreca" returns true.
        if (!providerChanged || (providerId != "foreca" && providerId != "foreca-nowcasting")) {
            return false
        }
        return locationModel?.getValue("forecast") != "foreca"
    }

    /**
     * The first callback enables the provider before saving, the second saves without enabling it,
     * and the third only clears providerChanged.
     */
    private fun showForecaDialog() {
        WeatherDialogs.showForecastAgreementDialog(
            this,
            {
                locationModel?.setProviderEnabled("foreca", true)
                saveAndFinish()
            },
            { saveAndFinish() },
            { providerChanged = false })
    }

    private fun saveAndFinish() {
        val selectedProviderId = selectedProviderId
        val stationSelected = checkNotNull(presenter?.stationModel?.selectionChanged)
        // The second argument is the negation of selectionChanged.
        locationModel?.saveSettings(selectedProviderId, !stationSelected, true)
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Skips the units check until the base activity reports it is ready.
        if (!isReady) {
            return
        }
        if (hasUnitsChanged()) {
            lastMetric = Host.getInstance().settings.units.isMetric
            providerAdapter.refresh()
        }
    }

    private val isSaveEnabled: Boolean
        get() = false

    private fun hasUnitsChanged(): Boolean {
        return lastMetric != Host.getInstance().settings.units.isMetric
    }

    private val providerAdapter: WeatherAdapter
        get() {
            // The !! throws if the adapter has not been set on the list yet.
            val adapter = (recyclerView.adapter as WeatherAdapter?)!!
            return adapter
        }
}
