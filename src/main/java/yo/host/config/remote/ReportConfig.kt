package yo.host.config.remote

/** Whether the weather report button is offered (remote config "report_weather_enabled"). */
class ReportConfig {
    companion object {
        @JvmStatic
        fun isEnabled(): Boolean = RemoteConfig.getBoolean("report_weather_enabled")
    }
}
