package app.forecast.ui;

/** A HUD part the screen may hold; this build's screen has none, so it has no members. */
public class StatusController {
}
